// Stand-in for the game's native 7-Zip wrapper (Z7Extractor over a JNI 7-Zip library), which no
// registry serves. It keeps the wrapper's calls and does the real extraction with
// commons-compress's 7z reader.
package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Z7Extractor {
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_EXTRACT = 2;

    public interface IExtractCallback {
        void onStart();

        void onGetFileNum(int fileNum);

        void onProgress(String name, long size);

        void onError(int errorCode, String message);

        void onSucceed();
    }

    public static String getVersion() {
        return "commons-compress-7z";
    }

    /** Extracts a 7z archive file into outPath, reporting through the callback on this thread. */
    public static void extractFile(String filePath, String outPath, IExtractCallback callback) {
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(filePath)).get()) {
            extract(archive, outPath, callback);
        } catch (IOException e) {
            callback.onError(ERROR_OPEN, e.toString());
        }
    }

    /**
     * Extracts a 7z archive from the APK's assets into outDir on a worker thread. The handler gets
     * messages whose arg1 is 0 (start), 1 (entry count in arg2), 2 (an entry done: its number in
     * arg2, its name in obj), 3 (failure: code in arg2, message in obj) or 4 (done).
     */
    public static void startExtractAsset(final AssetManager assets, final String assetName,
                                         final String outDir, final Handler handler) {
        new Thread(() -> {
            IExtractCallback toHandler = new IExtractCallback() {
                private int done;

                @Override
                public void onStart() {
                    send(handler, 0, 0, null);
                }

                @Override
                public void onGetFileNum(int fileNum) {
                    send(handler, 1, fileNum, null);
                }

                @Override
                public void onProgress(String name, long size) {
                    send(handler, 2, ++done, name);
                }

                @Override
                public void onError(int errorCode, String message) {
                    send(handler, 3, errorCode, message);
                }

                @Override
                public void onSucceed() {
                    send(handler, 4, 0, null);
                }
            };
            byte[] bytes;
            try (InputStream in = assets.open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                bytes = out.toByteArray();
            } catch (IOException e) {
                toHandler.onError(ERROR_OPEN, e.toString());
                return;
            }
            try (SevenZFile archive = SevenZFile.builder()
                    .setSeekableByteChannel(new SeekableInMemoryByteChannel(bytes)).get()) {
                extract(archive, outDir, toHandler);
            } catch (IOException e) {
                toHandler.onError(ERROR_OPEN, e.toString());
            }
        }, "Z7Extractor-" + assetName).start();
    }

    private static void extract(SevenZFile archive, String outDir, IExtractCallback callback) {
        callback.onStart();
        int count = 0;
        for (SevenZArchiveEntry entry : archive.getEntries()) {
            if (!entry.isDirectory()) {
                count++;
            }
        }
        callback.onGetFileNum(count);
        try {
            File root = new File(outDir);
            byte[] buf = new byte[16384];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = archive.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
                callback.onProgress(entry.getName(), entry.getSize());
            }
        } catch (IOException e) {
            callback.onError(ERROR_EXTRACT, e.toString());
            return;
        }
        callback.onSucceed();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    private static void send(Handler handler, int what, int arg2, Object obj) {
        Message message = handler.obtainMessage();
        message.arg1 = what;
        message.arg2 = arg2;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
