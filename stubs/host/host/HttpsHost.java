/*
 * Stand-in for the vendor's HTTPS servers (a host, compiled with the tests and the launcher only):
 * api.vendor.example (app update manifest and APK) and firmware.example (firmware check). One
 * server on 127.0.0.1:443 with a self-signed certificate for those names, made by keytool at start
 * and trusted as this JVM's default (SSLContext.setDefault, HttpsURLConnection's default factory).
 * The names reach 127.0.0.1 through the run's hosts file: -Djdk.net.hosts.file=src/test/resources/hosts.
 *
 *   HttpsHost.serve("/mapi/oa/public/app/update", 200, json.getBytes(UTF_8));  // replaces what that path served
 *   HttpsHost.handle("/mapi/oa/public/eeg-firmware/", exchange -> ...);          // a handler of its own (FirmwareBackend)
 */
package host;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsHost {

    private static HttpsServer server;

    /** Serves body with status at path (and below it), for any method and query. */
    public static void serve(String path, int status, byte[] body) throws Exception {
        handle(path, exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Lets handler answer path (and below it), replacing what that path served. */
    public static synchronized void handle(String path, HttpHandler handler) throws Exception {
        if (server == null) {
            server = start();
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notServedYet) {
            // first time for this path
        }
        server.createContext(path, handler);
    }

    private static HttpsServer start() throws Exception {
        File dir = Files.createTempDirectory("https-host").toFile();
        File keyStoreFile = new File(dir, "host.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=api.vendor.example",
                "-ext", "SAN=dns:api.vendor.example,dns:firmware.example",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.start();
        return https;
    }
}
