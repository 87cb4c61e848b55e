/*
 * Checks HTTPS server certificate chains first against a trust manager built from one certificate
 * bundled as a raw resource, and falls back to the platform's default trust store when that check
 * fails. The constructor builds both managers once per instance and reads the resource through the
 * context from SSLDiagnosticUtils. A chain passes if either manager accepts it, and only the
 * default manager's exception is rethrown. Client certificate checks always throw.
 */
package com.privotix.common.network.http;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;
    private final X509TrustManager customTrustManager;
    private String mTag = "CustomTrustManager";

    public CustomTrustManager() throws Exception {
        // 获取默认的 X.509 信任管理器
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust anchors, and the first
        // manager it returns is cast to X509TrustManager.
        tmf.init((KeyStore) null);
        defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        // 加载自定义证书
        KeyStore customKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store, which must happen before any entry
        // can be added.
        customKeyStore.load(null, null);


        // 将 raw 目录下的证书文件加载到 KeyStore 中
        loadCertificateFromRaw(SSLDiagnosticUtils.getApplicationContext().getResources(), customKeyStore, "isrg_root_x1", R.raw.isrg_root_x1);

        // 创建自定义的 TrustManager
        TrustManagerFactory customTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // This manager trusts only the entries that loadCertificateFromRaw added to the store.
        customTmf.init(customKeyStore);
        customTrustManager = (X509TrustManager) customTmf.getTrustManagers()[0];
    }

    // 从 raw 目录加载证书
    private void loadCertificateFromRaw(Resources resources, KeyStore keyStore, String certAlias, int certRawId) {
        InputStream inputStream = null;
        try {
            // Errors while opening or parsing the resource are logged and not rethrown, so the
            // constructor goes on without that alias.
            inputStream = resources.openRawResource(certRawId);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate certificate = cf.generateCertificate(inputStream);

            // 将证书添加到 keyStore 中
            keyStore.setCertificateEntry(certAlias, certificate);
            Log.d(mTag, "CustomTrustManager, loadCertificateFromRaw, alias: " + certAlias);
        } catch (Exception e) {
            Log.e(mTag, "CustomTrustManager, loadCertificateFromRaw, Exception:" + e);
        } finally {
            // The stream is closed in finally so it is released whether or not parsing succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // 忽略关闭时的异常
                }
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // 不支持客户端证书校验
        throw new CertificateException("Not Support");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // 首先尝试使用自定义的 TrustManager 校验证书
        try {
            // The custom manager's exception is dropped; only the default manager's failure
            // reaches the caller.
            customTrustManager.checkServerTrusted(chain, authType);
            Log.d(mTag, "CustomTrustManager, checkServerTrusted, check customTrustManager success");
        } catch (CertificateException e) {
            // 如果自定义证书校验失败，尝试使用默认的 TrustManager
            try {
                defaultTrustManager.checkServerTrusted(chain, authType);
                Log.d(mTag, "CustomTrustManager, checkServerTrusted, check defaultTrustManager success");
            } catch (CertificateException e1) {
                Log.e(mTag, "CustomTrustManager, checkServerTrusted, check all failed :" + e1);
                throw e1;  // 如果两者都失败，抛出异常
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers, whatever anchors the two managers hold.
        return new X509Certificate[0];
    }
}
