package com.tencent.mtt.miniqb.basemodule.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The requesters of RequesterFactory execute an MttRequestBase against a server on
 * 127.0.0.1 that answers with what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class RequesterTest {

    /**
     * Made anew for each test and stopped in tearDown.
     */
    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        MiniQbHost.boot();
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    // Closing in finally ends every exchange even when answer throws, so a client
                    // is not left waiting on it.
                    exchange.close();
                }
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    // /echo answers "METHOD\n" + the request headers (one "Name: value" a line) + "\n" + the body;
    // /moved answers 302 to /echo; anything else 404 with a text body
    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/moved")) {
            exchange.getResponseHeaders().set("Location", "/echo");
            // A length of -1 sends the 302 with no body, only its Location header.
            exchange.sendResponseHeaders(302, -1);
            return;
        }
        if (!path.equals("/echo")) {
            byte[] body = "no such page".getBytes(StandardCharsets.UTF_8);
            // The length is given before writing so the client receives the whole text body with
            // the 404.
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            return;
        }
        StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            for (String value : header.getValue()) {
                // Header names are lowercased because HttpServer changes their case, so the tests
                // can match fixed forms such as user-agent.
                text.append(header.getKey().toLowerCase()).append(": ").append(value).append('\n');
            }
        }
        // The empty line separates headers from body, so a POST's body ends the echo after a
        // newline.
        text.append('\n').append(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        // Both headers are set before any status is sent, so a HEAD reply carries them too.
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("ETag", "\"v1\"");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // HEAD gets the status and headers, with -1 for no body, even though the echo text was
            // built.
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    /**
     * Reads until end of stream in 4096-byte chunks; an empty stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String body(MttResponse response) throws IOException {
        // Reads the whole response body as UTF-8; getInputStream is null for a HEAD reply, so this
        // must not be called on one.
        return new String(readAll(response.getInputStream().getImpl()), StandardCharsets.UTF_8);
    }

    /**
     * The default requester sends GET and POST with the request's own User-Agent, the host's
     * cookie for the URL, its Q-UA and Q-UA2, and its GUID to the WUP server's host; the
     * response has status, headers, content type and body.
     */
    @Test
    public void getAndPostWithTheHeadersOfTheHost() throws Exception {
        // The host's QUA preference becomes the q-ua header.
        MiniQbHost.hostService().setPreference("QUA", "TEST-QUA");
        // The cookie is stored for the server's base URL, so the default requester finds it for
        // the echo URL.
        android.webkit.CookieManager.getInstance().setCookie(mBase + "/", "sid=abc");

        // With no implementation named, getRequester gives the one that adds the host's headers.
        Requester requester = RequesterFactory.getRequester(Requester.REQUEST_REMOTE);
        MttRequestBase get = RequesterFactory.getMttRequestBase();
        get.setUrl(mBase + "/echo");
        // A User-Agent set on the request itself is the one sent.
        get.addHeader("User-Agent", "TestAgent/1.0");
        MttResponse response = requester.execute(get);

        assertEquals(Integer.valueOf(200), response.getStatusCode());
        assertEquals("\"v1\"", response.getETag());
        // The content type text/plain; charset=utf-8 parses into type text, value plain and
        // encoding utf-8.
        assertEquals("text", response.getContentType().getType());
        assertEquals("plain", response.getContentType().getTypeValue());
        assertEquals("utf-8", response.getContentType().getEncoding());
        String echo = body(response);
        assertTrue(echo, echo.startsWith("GET\n"));
        assertTrue(echo, echo.contains("user-agent: TestAgent/1.0\n"));
        assertTrue(echo, echo.contains("cookie: sid=abc\n"));
        assertTrue(echo, echo.contains("q-ua: TEST-QUA\n"));
        assertTrue(echo, echo.contains("q-ua2: " + TbsInfoUtils.getQUA2() + "\n"));
        assertTrue(TbsInfoUtils.getQUA2().startsWith("PL=ADR&PP=com.cyrofen.ruifu"));
        assertTrue(echo, echo.contains("q-guid: " + GUIDFactory.getInstance().getStrGuid() + "\n"));
        // The requester is closed after each response and still used again for the POST.
        requester.close();

        MttRequestBase post = RequesterFactory.getMttRequestBase();
        post.setUrl(mBase + "/echo");
        post.setMethod(MttRequestBase.METHOD_POST);
        post.setPostData("a=1&b=测试".getBytes(StandardCharsets.UTF_8));
        post.setReferer("http://page.example/");
        echo = body(requester.execute(post));
        assertTrue(echo, echo.startsWith("POST\n"));
        assertTrue(echo, echo.contains("referer: http://page.example/\n"));
        // The body follows the echo's blank line, so the echo ends with a newline and then the
        // exact bytes posted.
        assertTrue(echo, echo.endsWith("\na=1&b=测试"));
        requester.close();
    }

    /**
     * A redirect comes back with its Location and is not followed (the tasks count their
     * redirects); an error status comes back with its body instead of an exception; HEAD has
     * no body.
     */
    @Test
    public void redirectsErrorsAndHeadComeBackAsResponses() throws Exception {
        // The same request object is reused, changing only its URL and then its method.
        Requester requester = RequesterFactory.getRequester(Requester.REQUEST_REMOTE, RequesterFactory.IMPL_JDK);
        MttRequestBase request = RequesterFactory.getMttRequestBase();
        request.setUrl(mBase + "/moved");
        MttResponse moved = requester.execute(request);
        assertEquals(Integer.valueOf(302), moved.getStatusCode());
        // The Location comes back as the server wrote it, relative, and no request is made to it.
        assertEquals("/echo", moved.getLocation());

        request.setUrl(mBase + "/gone");
        MttResponse missing = requester.execute(request);
        assertEquals(Integer.valueOf(404), missing.getStatusCode());
        // A 404 is a normal response whose body can be read.
        assertEquals("no such page", body(missing));

        request.setUrl(mBase + "/echo");
        request.setMethod(MttRequestBase.METHOD_HEAD);
        MttResponse head = requester.execute(request);
        assertEquals(Integer.valueOf(200), head.getStatusCode());
        // A HEAD response has no input stream at all, not an empty one.
        assertNull(head.getInputStream());
        requester.close();
    }

    /**
     * The plain (JDK) requester adds none of the host's headers, and the GUID goes only to the
     * WUP server's host: "localhost" is the same server under another name.
     */
    @Test
    public void hostHeadersOnlyWhereTheyBelong() throws Exception {
        android.webkit.CookieManager.getInstance().setCookie(mBase + "/", "sid=abc");
        // The JDK requester sends none of the host's cookie, Q-UA2 or GUID headers.
        Requester plain = RequesterFactory.getRequester(Requester.REQUEST_REMOTE, RequesterFactory.IMPL_JDK);
        MttRequestBase request = RequesterFactory.getMttRequestBase();
        request.setUrl(mBase + "/echo");
        String echo = body(plain.execute(request));
        assertFalse(echo, echo.contains("cookie:"));
        assertFalse(echo, echo.contains("q-ua2:"));
        assertFalse(echo, echo.contains("q-guid:"));
        plain.close();

        // The HC requester adds the host's headers, yet leaves out the GUID when the same server
        // is named localhost, so the GUID is tied to the host name as written.
        Requester withHost = RequesterFactory.getRequester(Requester.REQUEST_REMOTE, RequesterFactory.IMPL_HC);
        request = RequesterFactory.getMttRequestBase();
        request.setUrl("http://localhost:" + mServer.getAddress().getPort() + "/echo");
        echo = body(withHost.execute(request));
        assertTrue(echo, echo.contains("q-ua2:"));
        assertFalse(echo, echo.contains("q-guid:"));
        withHost.close();
    }
}
