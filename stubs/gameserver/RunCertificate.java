// The certificate made for a run (by the JDK's keytool) that the HTTPS stand-ins on this machine
// serve: the licence server's (on the loopback IP) and VK's API and sign-in servers' (api.vk.com,
// oauth.vk.com, which the phone's hosts file points here). It is made once a run; the phone
// trusts it as one installed on it (clientSocketFactory() of the servers that serve it).
package gameserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class RunCertificate {
    private static final char[] STORE_PASSWORD = "run-certificate".toCharArray();
    private static SSLContext context;

    private RunCertificate() {
    }

    /** Keys for the servers and trust for the phone: the run's one certificate. */
    static synchronized SSLContext context() throws Exception {
        if (context != null) {
            return context;
        }
        File store = File.createTempFile("run-certificate", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "RSA", "-alias", "run", "-dname", "CN=localhost",
                "-ext", "san=ip:" + InetAddress.getLoopbackAddress().getHostAddress() + ",dns:api.vk.com,dns:oauth.vk.com",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the run's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext made = SSLContext.getInstance("TLS");
        made.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        context = made;
        return made;
    }
}
