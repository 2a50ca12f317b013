/*
 * Serves the payment answers from a minimal HttpServer bound to PlatformServer.PORT and checks the
 * code purchaseisPurchased returns for each. One handler answers every path with whatever status
 * and body the two fields hold when the request arrives, so the same server covers every case.
 * Traced from the assertions: 403 and 401 give -7, 400 gives -5, and 404, a 200 that is not JSON
 * and an empty 204 all give -6.
 */
package com.norratro.purchase;

import static org.junit.Assert.assertEquals;

import com.norratro.stub.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment server's answers as MyGgee's result codes (PaymentApi status, then the controller's mapping). */
@RunWith(RobolectricTestRunner.class)
public class PaymentResultCodeTest {
    private HttpServer payment;
    private int status;
    private String body;

    @After
    public void stopServer() {
        // stop(0) frees the port at once, with no delay for exchanges still in progress.
        payment.stop(0);
    }

    @Test
    public void answersMapToResultCodes() throws Exception {
        RunningGame game = RunningGame.start(new PlatformServer());
        payment = HttpServer.create(new InetSocketAddress("127.0.0.1", PlatformServer.PORT), 0);
        payment.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which tells HttpServer there is no body at
            // all; this is how the 204 case answers.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        payment.start();

        assertEquals(-7, answer(game, 403, "{\"error\":\"ACCESS_TOKEN_ERROR\"}"));
        assertEquals(-7, answer(game, 401, "Unauthorized"));
        assertEquals(-5, answer(game, 400, "{\"error\":\"PARAMETER_ERROR\"}"));
        assertEquals(-6, answer(game, 404, "{\"error\":\"NOT_FOUND\"}"));
        assertEquals(-6, answer(game, 200, "<html>maintenance</html>"));
        assertEquals(-6, answer(game, 204, ""));
    }

    /**
     * The fields are set before the call, because the handler reads them while answering the
     * request.
     */
    private int answer(RunningGame game, int code, String text) {
        status = code;
        body = text;
        return game.ggee.purchaseisPurchased("token", "item001");
    }
}
