// Stand-in for the maker's crash SDK (Npth, not served): reads the GNU build id note of a shared library (an ELF file) by path.
package com.bytedance.crash.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeTools {
    private static final NativeTools INSTANCE = new NativeTools();

    public static NativeTools get() {
        return INSTANCE;
    }

    /** The build id in hex, or "" when the file is no ELF file with a build id note. */
    public String getBuildID(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(data);
            ByteBuffer buf = ByteBuffer.wrap(data).order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            if (buf.getInt(0) != 0x7f454c46 && buf.getInt(0) != 0x464c457f) {
                return "";
            }
            // Scan for a note named "GNU" of type 3 (NT_GNU_BUILD_ID).
            for (int i = 0; i + 16 <= data.length; i += 4) {
                if (buf.getInt(i) == 4 && buf.getInt(i + 8) == 3 && data[i + 12] == 'G' && data[i + 13] == 'N' && data[i + 14] == 'U' && data[i + 15] == 0) {
                    int size = buf.getInt(i + 4);
                    if (size <= 0 || i + 16 + size > data.length) {
                        continue;
                    }
                    StringBuilder hex = new StringBuilder();
                    for (int j = 0; j < size; j++) {
                        hex.append(String.format("%02x", data[i + 16 + j]));
                    }
                    return hex.toString();
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
