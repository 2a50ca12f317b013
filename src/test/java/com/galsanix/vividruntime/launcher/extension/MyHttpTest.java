/*
 * Drives MyHttp against the platform server's echo endpoint the way the engine does. The GET is
 * run blocking with connectRun and its results are read at once. The form POST is started with
 * connect, which returns straight away, and is polled through checkBody until a body arrives. That
 * body is then read both whole and part by part, and the two readings must match byte for byte.
 * After the POST, each multipart boundary call is checked to answer -31.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyHttp as the engine makes it (new MyHttp(ptr)) talks to the platform server. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpTest extends GameTest {
    /**
     * The echo endpoint's answers, as the assertions read them: the request method comes back in
     * the X-Method header, and the query string or form body comes back as the response body.
     */
    private static final String ECHO = "http://127.0.0.1:18553/api/echo";

    @Test
    public void getsAndPostsAndReadsTheBodyWholeAndInParts() throws Exception {
        game.start();
        MyHttp get = new MyHttp(1);
        // The third numeric argument is 1 here and 2 on the POST below. The method the server saw,
        // GET or POST, is checked through X-Method.
        assertEquals(0, get.init(ECHO + "?q=1", 0, 1, 0));
        // connectRun returns only when the exchange is done, so the code, header and body can be
        // read on the next lines without waiting.
        get.connectRun();
        assertEquals(200, get.getResponseCode());
        assertEquals("GET", get.getHeader("X-Method"));
        assertEquals("q=1", new String(get.getBody(), StandardCharsets.UTF_8));

        // A 6000-character value makes the body long enough to arrive in two parts, the count
        // asserted below.
        String big = "x".repeat(6000);
        MyHttp post = new MyHttp(2);
        post.init(ECHO, 0, 2, 0);
        // Keys and values are set in turn. The echoed body joins them as key=value pairs with '&',
        // in the order they were set.
        post.SetPostKey("name");
        post.SetPostValue("vivid runtime&co");
        post.SetPostKey("big");
        post.SetPostValue(big);
        assertEquals(0, post.connect());   // on its own thread
        // The poll gives up after at most 100 rounds of 50 ms, about 5 seconds; checkBody stays 0
        // until the body is there.
        for (int i = 0; i < 100 && post.checkBody() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(200, post.getResponseCode());
        assertEquals("POST", post.getHeader("X-Method"));
        // Index 1 is the second echo request, since the GET above was the first.
        assertEquals("vivid runtime&co", server.requests("echo").get(1).get("name"));
        byte[] whole = post.getBody();
        assertEquals("name=vivid runtime&co&big=" + big, new String(whole, StandardCharsets.UTF_8));
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        int count = 0;
        // getBodyLocal gives the current part, getNextBody moves to the next one, and
        // getBodyDataSize drops to 0 once every part has been read. Put together, the parts must
        // equal getBody's bytes.
        while (post.getBodyDataSize() > 0) {   // as the callers read it
            parts.write(post.getBodyLocal());
            post.getNextBody();
            count++;
        }
        assertEquals(2, count);
        assertArrayEquals(whole, parts.toByteArray());

        assertEquals(-31, post.setBoundaryBegin());
        assertEquals(-31, post.setBoundaryHeader("Content-Type: text/plain"));
        assertEquals(-31, post.setBoundaryFile("/tmp/a"));
        assertEquals(-31, post.setBoundaryBuffer(new byte[1], 1));
        assertEquals(-31, post.setBoundaryEnd());
    }
}
