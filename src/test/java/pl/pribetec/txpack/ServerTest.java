/*
 * Base of the plugin tests. A local HTTP server, shared by every test of a class, serves the pack
 * ZIPs and a web page, and each test gets a new temporary folder with a fresh StandinServer and
 * the loaded plugin. All server output is captured, and run, ticks and until drain it, so each
 * call returns only what is new since the last one; has and lacks then search that text.
 */
package pl.pribetec.txpack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandinServer;

/**
 * Starts TxPack on the stand-in server in a temporary folder, as plugin.yml names it, and
 * serves two ZIPs ({@code /a.zip}, {@code /b.zip}) and a web page on 127.0.0.1.
 */
abstract class ServerTest {

    /**
     * ZIP_A is built once so that ZIP_A_SHA1 matches the bytes served. Zip entries take the
     * current time, so /b.zip, which is built on every request, may differ between requests.
     */
    static final byte[] ZIP_A = zip("a");
    static final String ZIP_A_SHA1 = sha1(ZIP_A);
    private static HttpServer http;

    @TempDir
    File folder;
    StandinServer server;
    TxPackPlugin plugin;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;

    @BeforeAll
    static void serve() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            final byte[] body = switch (exchange.getRequestURI().getPath()) {
                case "/a.zip" -> ZIP_A;
                case "/b.zip" -> zip("b");
                case "/page.html" -> "<html>not a pack</html>".getBytes(StandardCharsets.UTF_8);
                default -> null;
            };
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
    }

    @AfterAll
    static void stopServing() {
        http.stop(0);
    }

    @BeforeEach
    void start() throws Exception {
        // Autoflush puts each printed line into the buffer at once.
        this.server = new StandinServer(this.folder, new PrintStream(this.output, true, StandardCharsets.UTF_8));
        this.plugin = (TxPackPlugin) this.server.load();
        this.console = new Console(this.server);
    }

    @AfterEach
    void stop() {
        // Stopping the server after each test disables the plugin.
        this.server.stop();
    }

    static String url(final String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Handles console lines and returns what has been printed since the last call. */
    String run(final String... lines) {
        for (final String line : lines) {
            this.console.handle(line);
        }
        return this.printed();
    }

    String ticks(final int count) {
        for (int i = 0; i < count; i++) {
            this.server.tick();
        }
        return this.printed();
    }

    /** Runs ticks until the text is printed: a pack check downloads on another thread. */
    String until(final String text) throws InterruptedException {
        final StringBuilder seen = new StringBuilder();
        // Runs at most 1000 rounds of a 10 ms sleep plus one tick, so ten seconds or more, before
        // has fails and lists everything seen.
        for (int i = 0; i < 1000 && !seen.toString().contains(text); i++) {
            Thread.sleep(10);
            seen.append(this.ticks(1));
        }
        has(seen.toString(), text);
        // Returns all the output seen, so callers can also check lines printed before the awaited
        // text.
        return seen.toString();
    }

    /** Sets the slot from the console and waits until it is saved. */
    void set(final int slot, final String path) throws InterruptedException {
        this.run("txpack set " + slot + " " + url(path));
        this.until("Slot " + slot + " saved");
    }

    String printed() {
        final String text = this.output.toString(StandardCharsets.UTF_8);
        // The reset makes the next call see only later output.
        this.output.reset();
        return text;
    }

    static void has(final String printed, final String... texts) {
        for (final String text : texts) {
            // The lambda builds the output dump only when the check fails.
            assertTrue(printed.contains(text), () -> "missing \"" + text + "\" in:\n" + printed);
        }
    }

    static void lacks(final String printed, final String text) {
        assertFalse(printed.contains(text), () -> "unexpected \"" + text + "\" in:\n" + printed);
    }

    private static String sha1(final byte[] bytes) {
        try {
            // HexFormat gives lowercase hex, 40 digits for SHA-1.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (final NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] zip(final String name) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
            // The name goes into the description so that a.zip and b.zip differ.
            zip.write(("{\"pack\":{\"pack_format\":34,\"description\":\"" + name + "\"}}").getBytes(StandardCharsets.UTF_8));
        } catch (final IOException ex) {
            // fail throws, so no partial ZIP is returned.
            fail(ex);
        }
        return bytes.toByteArray();
    }
}
