/*
 * Checks three rules of the request layer in one test. The authentication header is
 * "token:signature", where the signature is the Base64 of the hex HMAC-SHA1 of the method, URL and
 * parameters. GetImageRequest's reader must handle both gzip and plain response bodies.
 * ServerCommunicator must raise CommunicationException on a 500 status and on a refused
 * connection, recording the status code or -1.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetCouponsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetImageRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

/**
 * The three checks run in a fixed order within one test, so they share one Robolectric environment
 * and one StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestRulesTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void signingReadersAndCommunicatorErrors() throws Exception {
        authenticationHeaderIsTokenColonSignature();
        entityReaderReadsGzipAndPlainBodies();
        communicatorRaisesOnServerErrorAndRefusedConnection();
    }

    private void authenticationHeaderIsTokenColonSignature() throws Exception {
        // Header values are read from SessionManager, so a token is set here; each later call sees
        // the token set before it.
        SessionManager.setUserToken(new UserToken("abc", 1));
        String url = "http://127.0.0.1/v3/account/authenticate";
        String params = "user%5Bemail%5D=a%40b.example";
        // Base string: uppercase method, URL-encoded URL and URL-encoded parameters, joined by
        // "&". The parameters are already encoded once and are encoded again here.
        String base = "POST&" + java.net.URLEncoder.encode(url, "UTF-8") + "&" + java.net.URLEncoder.encode(params, "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_CONSUMER_KEY".getBytes(), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 MAC gives 40
        // characters. Those characters are Base64-encoded without line breaks.
        for (byte b : mac.doFinal(base.getBytes())) hex.append(String.format("%02x", b));
        String signature = Base64.encodeToString(hex.toString().getBytes(), Base64.NO_WRAP);

        // The method is passed as "post" but the expected value is built from "POST", so the
        // header must uppercase the method before signing.
        assertEquals("abc:" + signature, new LoginMapCaseUserRequest("a@b.example", "pw").getAuthenticationHeader(params, "post", url));
        // A GET with null parameters carries the token and a colon but no signature.
        assertEquals("abc:", new GetCouponsRequest().getAuthenticationHeader(null, "GET", url));
        SessionManager.setUserToken(new UserToken(null, 0));
        // With no token the header is only ":".
        assertEquals(":", new GetCouponsRequest().getAuthenticationHeader(null, "GET", url));
    }

    private void entityReaderReadsGzipAndPlainBodies() throws Exception {
        StubServer server = StubServer.start();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream writes the gzip trailer, so toByteArray below returns a
        // complete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("[\"zipped\"]".getBytes(StandardCharsets.UTF_8));
        }
        server.handle("/test/gzip", ex -> {
            // The encoding header is set before send, which writes the headers with the status.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            StubServer.send(ex, 200, "application/json", zipped.toByteArray());
        });
        server.handle("/test/plain", ex -> StubServer.sendJson(ex, 200, "[\"plain\"]"));

        GetImageRequest gzipRequest = new GetImageRequest(server.baseUrl() + "/test/gzip");
        gzipRequest.send();
        // Both requests must yield the same decoded text line, so the reader has to detect the
        // encoding from the response.
        assertEquals("[\"zipped\"]", gzipRequest.getEntityReader().readLine());
        GetImageRequest plainRequest = new GetImageRequest(server.baseUrl() + "/test/plain");
        plainRequest.send();
        assertEquals("[\"plain\"]", plainRequest.getEntityReader().readLine());
    }

    private void communicatorRaisesOnServerErrorAndRefusedConnection() throws Exception {
        StubServer server = StubServer.start();
        server.handle("/test/fail", ex -> StubServer.sendJson(ex, 500, "{}"));
        GetImageRequest failing = new GetImageRequest(server.baseUrl() + "/test/fail");
        try {
            ServerCommunicator.getInstance().sendRequest(failing);
            // fail throws AssertionError, which the catch below does not catch, so the test fails
            // if no exception is raised.
            fail("500 must raise");
        } catch (CommunicationException expected) {
            // The status code is kept on the request even though sending failed.
            assertEquals(500, failing.getHttpStatusCode());
        }

        int closedPort;
        // Port 0 asks the OS for a free port, and the socket is closed when the try block ends, so
        // connecting to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GetImageRequest refused = new GetImageRequest("http://127.0.0.1:" + closedPort + "/x.png");
        try {
            ServerCommunicator.getInstance().sendRequest(refused);
            fail("a refused connection must raise");
        } catch (CommunicationException expected) {
            // With no response the status code is -1.
            assertEquals(-1, refused.getHttpStatusCode());
        }
    }
}
