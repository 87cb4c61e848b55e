package cn.uc.librendr.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.librendr.lib.jni.LibrendrEnvironment;
import cn.uc.librendr.lib.log.LibLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the recording library's resource pack (filters, overlay art) from its URL into the
 * app's files, unpacks it when it is a zip, loads the native renderer and points it at the
 * resources. Listener calls arrive on the main thread.
 */
public final class ResourceLoader {
  private static volatile boolean loaded;

  private final Context context;
  private final String url;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public interface ResourceLoadListener {
    void onLoaded();

    void onProgress(float progress);

    void onError(String message);
  }

  public ResourceLoader(Context context, String url) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.url = url;
  }

  public static boolean isLoaded() {
    return loaded;
  }

  public void load(final ResourceLoadListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          File root = new File(context.getFilesDir(), "librendr");
          fetch(root, listener);
          System.loadLibrary("rendr");
          LibrendrEnvironment.setResourceRootPath(root.getAbsolutePath());
          loaded = true;
          LibLogger.info("resources loaded into %s", root);
          if (listener != null) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                listener.onLoaded();
              }
            });
          }
        } catch (final Throwable e) {
          LibLogger.error("loading resources from %s failed: %s", url, e);
          if (listener != null) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                listener.onError(String.valueOf(e));
              }
            });
          }
        }
      }
    }, "librendr-resource").start();
  }

  private void fetch(File root, final ResourceLoadListener listener) throws Exception {
    root.mkdirs();
    String name = new File(new URL(url).getPath()).getName();
    File pack = new File(root, name.isEmpty() ? "resource" : name);
    URLConnection connection = new URL(url).openConnection();
    long total = connection.getContentLengthLong();
    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(pack)) {
      byte[] buffer = new byte[16 * 1024];
      long done = 0;
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
        done += n;
        if (listener != null && total > 0) {
          final float progress = (float) done / total;
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              listener.onProgress(progress);
            }
          });
        }
      }
    }
    if (!pack.getName().endsWith(".zip")) {
      return;
    }
    try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(pack))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        File target = new File(root, entry.getName());
        if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
          throw new SecurityException("zip entry outside the resource folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
          byte[] buffer = new byte[16 * 1024];
          for (int n; (n = zip.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        }
      }
    }
  }
}
