// Stand-in for the benchmark SDK's network hook (not served by any registry): the host app
// carries the SDK's requests and downloads.
package com.benchmark.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface IByteBenchNetWorker {
    ByteArrayOutputStream execute(ByteBenchRequest request, ByteBenchResponse response) throws IOException;

    boolean downloadFile(String zipUrl, String folderPath, String md5);
}
