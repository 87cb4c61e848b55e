// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): the bundle downloader (fetches <gumiho host>/gumiho/bundle/<module>.zip; no gecko service).
package g.ugg.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.react.framework.core.BRNBundleListener;
import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Bundle downloader: fetches &lt;gumiho host&gt;/gumiho/bundle/&lt;module&gt;.zip for each module and
 * unpacks it into the module's bundle folder, replacing the old copy. The listener hears once per
 * batch, on the main thread.
 */
public class gj {
    public static final gj a = new gj();
    private static final String TAG = "gj";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private volatile BRNBundleListener mListener;

    public static gj a() {
        return a;
    }

    public void a(BRNBundleListener listener) {
        mListener = listener;
    }

    /** Starts the first batch; false when no host is set, so the caller tries again next time. */
    public boolean a(List<String> modules) {
        if (TextUtils.isEmpty(BRNManager.newInstance().getGumihoHost())) {
            return false;
        }
        b(modules);
        return true;
    }

    public static void b(List<String> modules) {
        final List<String> batch = new ArrayList<>(modules);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (String module : batch) {
                    try {
                        download(module);
                    } catch (Exception e) {
                        BRNLogger.e(TAG, "download " + module + " failed: " + e);
                        error = module + ": " + e.getMessage();
                    }
                }
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BRNBundleListener listener = a.mListener;
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    private static void download(String module) throws Exception {
        String host = BRNManager.newInstance().getGumihoHost();
        URL url = new URL((host.endsWith("/") ? host : host + "/") + "gumiho/bundle/" + module + ".zip");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            File dir = new File(new File(BundlePathHelper.getBasePath(), BundlePathHelper.getBundleDirName()), module);
            File temp = new File(dir.getPath() + ".tmp");
            FileHelper.delete(temp);
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(temp, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    copy(zip, new FileOutputStream(out));
                }
            }
            FileHelper.delete(dir);
            if (!temp.renameTo(dir)) {
                throw new Exception("cannot move " + temp);
            }
            BRNLogger.d(TAG, "downloaded " + module + " to " + dir);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        try (OutputStream o = out) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                o.write(buf, 0, n);
            }
        }
    }
}
