package com.meltador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-ins for the app's servers, once per JVM (for tests and for the start command):
 * <ul>
 * <li>the web backend ({@link Backend}, state from stubs/seed.json) behind an HttpServer on 127.0.0.1:80 and an
 *     HttpsServer on 127.0.0.1:443 (certificate from stubs/gen-certs.sh); each JVM logs the requests to target/stubs/backend.log;</li>
 * <li>the XMPP server chat-server.example: Debian's prosody (stubs/prosody.cfg.lua) as a child process, stopped by a
 *     shutdown hook.</li>
 * </ul>
 * The names in stubs/hosts reach 127.0.0.1 through -Djdk.net.hosts.file. Robolectric loads this class again in each
 * sandbox, so a static field can't tell whether the servers run; a System property, shared by every class loader, does.
 */
public final class Stubs {
    private static final String STARTED = "meltador.stubs.started";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Starts the stand-ins unless this JVM already runs them. */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            File stubs = new File(System.getProperty("stubs.dir", "stubs")).getAbsoluteFile();
            File work = new File(System.getProperty("stubs.work", "target/stubs")).getAbsoluteFile();
            try {
                startProsody(new File(stubs, "prosody.cfg.lua"), work); // first: it is the one that can fail
                startBackend(new Backend(new File(stubs, "seed.json")), work);
            } catch (Exception e) {
                throw new IllegalStateException("could not start the stand-in servers (stubs dir " + stubs + ")", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** Runs the stand-ins alone until killed. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stand-ins running: http(s)://127.0.0.1:80,443 and prosody on 127.0.0.1:5222");
        Thread.currentThread().join();
    }

    private static void startBackend(final Backend backend, File work) throws Exception {
        final PrintStream log = new PrintStream(new FileOutputStream(new File(work, "backend.log")), true, "UTF-8");
        HttpHandler handler = new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException { answer(exchange, backend, log); }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(work, "server.p12"))) { keys.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS code fills its table of EC groups once, on first use, with the security providers of that moment.
        // Robolectric later puts Conscrypt first, which rejects some of them (ExceptionInInitializerError: unhandled
        // field class ECFieldF2m), so use it now. Started inside a sandbox, SSLContext "TLS" is Conscrypt's anyway.
        tls.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.start();
    }

    private static void answer(HttpExchange exchange, Backend backend, PrintStream log) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        Backend.Reply reply;
        try {
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            reply = backend.handle(path, params);
        } catch (RuntimeException e) {
            e.printStackTrace(log);
            reply = Backend.Reply.text(500, "text/plain", String.valueOf(e));
        }
        StringBuilder shown = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            shown.append(' ').append(e.getKey()).append('=').append(clip(e.getValue(), 40));
        }
        log.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path + shown + " -> " + reply.status
                + (reply.type.startsWith("image") ? "" : " " + clip(new String(reply.body, "UTF-8"), 400)));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(reply.body); }
    }

    private static String clip(String text, int max) {
        return text.length() > max ? text.substring(0, max) + "…(" + text.length() + " chars)" : text;
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void startProsody(File config, File work) throws Exception {
        killLeftover(new File(work, "prosody.pid"));
        ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", config.getPath());
        builder.environment().put("STUBS_DIR", work.getPath());
        builder.redirectErrorStream(true).redirectOutput(new File(work, "prosody.out"));
        final Process prosody = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override public void run() {
                prosody.destroy(); // SIGTERM: prosody closes its sessions and removes its pid file
                try {
                    if (!prosody.waitFor(5, TimeUnit.SECONDS)) prosody.destroyForcibly();
                } catch (InterruptedException ignored) {
                }
            }
        }));
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", 5222)) {
                return;
            } catch (IOException notYet) {
                if (!prosody.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IOException("prosody did not come up on 127.0.0.1:5222; see " + work + "/prosody.out and prosody.log");
                }
                Thread.sleep(50);
            }
        }
    }

    /** A JVM that was killed (kill -9) could not stop its prosody, which would still hold port 5222. */
    private static void killLeftover(File pidFile) throws Exception {
        if (!pidFile.isFile()) return;
        String pid = new String(Files.readAllBytes(pidFile.toPath()), "UTF-8").trim();
        File cmdline = new File("/proc/" + pid + "/cmdline");
        if (pid.matches("\\d+") && cmdline.isFile() && new String(Files.readAllBytes(cmdline.toPath()), "UTF-8").contains("prosody")) {
            new ProcessBuilder("kill", pid).inheritIO().start().waitFor();
            for (int i = 0; i < 100 && cmdline.exists(); i++) Thread.sleep(50);
        }
        pidFile.delete();
    }
}
