package com.dalrito.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Counts requests to both /flaky and /cut, so tests that use it more than once reset it in
     * between.
     */
    private final AtomicInteger flaky = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound,
        // so parallel runs don't collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Gzipped request bodies are inflated first, so /echo shows the same text whether or not
        // the client compressed it.
        if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        if (path.startsWith("/redirect/")) {
            int left = Integer.parseInt(path.substring("/redirect/".length()));
            // Each hop counts down by one: /redirect/N reaches /json after N+1 redirects, so
            // /redirect/3 takes four hops and /redirect/6 takes seven.
            exchange.getResponseHeaders().set("Location", left == 0 ? "/json" : "/redirect/" + (left - 1));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        int status = 200;
        byte[] out;
        if (path.equals("/json")) {
            out = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/echo")) {
            out = (exchange.getRequestHeaders().getFirst("Content-Type") + "|" + new String(body, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/status/")) {
            status = Integer.parseInt(path.substring("/status/".length()));
            // A 204 must carry no body, and the empty array makes the line below send length -1.
            out = (status == 204 ? "" : "status").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/flaky")) {
            // The first two calls answer 503 and every later call answers 200.
            status = flaky.incrementAndGet() <= 2 ? 503 : 200;
            out = "flaky".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/cut") && flaky.incrementAndGet() <= 1) {
            // The first answer breaks off after part of its body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("file".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            // Length 0 means a chunked body; throwing after a partial write ends the exchange
            // before the last chunk, so the client sees a cut-off body.
            throw new IOException("connection lost");
        } else {
            out = "file content".getBytes(StandardCharsets.UTF_8);
        }
        // HttpServer treats 0 as chunked, so an empty body has to be sent as -1.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Test
    public void requestsGetPostGzipAndDownloadWithDigest() throws Exception {
        // With a digest, download returns the hex digest of the bytes it wrote.
        HttpClient client = new HttpClient(base, MessageDigest.getInstance("MD5"), null);
        assertEquals(1, client.getJson("json").getInt("a"));
        assertEquals("application/json|{\"b\":2}", client.requestJson("/echo", new JSONObject().put("b", 2), true));
        assertEquals("text/plain; charset=UTF-8|hello", client.requestText("/echo", "hello", false));

        File dest = File.createTempFile("download", ".bin");
        String digest = client.download("/file", dest);
        assertEquals("file content", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        assertEquals(HexUtil.toHex(MessageDigest.getInstance("MD5").digest("file content".getBytes(StandardCharsets.UTF_8))), digest);
        // Without a digest the file is still written, but the result is null.
        assertNull(new HttpClient(base, null, null).download("/file", dest));

        // A download that breaks off leaves the digest clean for the next one.
        try {
            client.download("/cut", dest);
            fail();
        } catch (IOException expected) {
        }
        // Matching the first digest shows the partial bytes from /cut were not left in the digest.
        assertEquals(digest, client.download("/file", dest));
    }

    @Test
    public void redirectsAreFollowedUpToTheCapAndErrorsMapToTheirTypes() throws Exception {
        HttpClient client = new HttpClient(base, null, null);
        assertEquals(1, client.getJson("/redirect/3").getInt("a"));
        // Seven hops exceed the cap and surface as HttpException with code 310, while four hops
        // succeed.
        assertHttpError(client, "/redirect/6", 310);
        assertHttpError(client, "/status/404", 404);
        // Without a certificate to pin, HTTPS uses the platform's trust: this plain server fails
        // the handshake.
        try {
            new HttpClient(base.replace("http:", "https:"), null, null).requestText("/json", null, false);
            fail();
        } catch (IOException expected) {
        }
        // A 204 reads as empty text, not as an error.
        assertEquals("", client.requestText("/status/204", null, false));
        try {
            // A 503 fails as an IOException on the plain client.
            client.getJson("/status/503");
            fail();
        } catch (IOException expected) {
        }
    }

    private static void assertHttpError(HttpClient client, String path, int code) throws Exception {
        try {
            client.requestText(path, null, false);
            fail();
        } catch (HttpException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void retryingClientRetriesIOExceptionsAndReportsTheCount() throws Exception {
        final List<Integer> retries = new ArrayList<Integer>();
        // With up to two retries, /flaky succeeds on the third request, and the retry listener
        // receives 2.
        RetryingHttpClient client = new RetryingHttpClient(base, () -> 2, () -> 1L, null, retries::add, null);
        assertEquals("flaky", client.requestText("/flaky", null, false));
        assertEquals(3, flaky.get());
        assertEquals(List.of(2), retries);

        flaky.set(0);
        try {
            // One retry is not enough: both requests get 503.
            new RetryingHttpClient(base, () -> 1, () -> 1L).requestText("/flaky", null, false);
            fail();
        } catch (IOException expected) {
        }
        assertEquals(2, flaky.get());

        // A retry with no delay keeps only the body of the attempt that succeeded.
        flaky.set(0);
        assertEquals("file content", new RetryingHttpClient(base, () -> 1, () -> 0L).requestText("/cut", null, false));
        try {
            // A 404 still surfaces as an HttpException through the retrying client.
            client.requestText("/status/404", null, false);
            fail();
        } catch (HttpException expected) {
        }
    }
}
