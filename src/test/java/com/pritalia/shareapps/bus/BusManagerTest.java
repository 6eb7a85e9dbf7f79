/*
 * Sends two Volley string requests through BusManager to a local NanoHTTPD server. The test checks
 * that each request's listeners get its outcome: the body for /hello, and a VolleyError carrying
 * the 404 response for any other path.
 */
package com.pritalia.shareapps.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class BusManagerTest {
    private NanoHTTPD server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back with getListeningPort.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/hello")) return newFixedLengthResponse("hello");
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "none");
            }
        };
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postedRequestsBringTheAnswerOrTheErrorToTheirListeners() throws Exception {
        String base = "http://127.0.0.1:" + server.getListeningPort();
        List<String> answers = new ArrayList<>();
        List<VolleyError> errors = new ArrayList<>();
        BusManager bus = BusManager.getInstance(RuntimeEnvironment.getApplication());
        bus.post(new StringRequest(base + "/hello", answers::add, errors::add));
        bus.post(new StringRequest(base + "/missing", answers::add, errors::add));
        // Polls up to 400 times at 25 ms, about ten seconds, and idles the main looper each time
        // because Volley delivers responses on the main thread.
        for (int i = 0; i < 400 && answers.size() + errors.size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("hello"), answers);
        assertEquals(1, errors.size());
        // For an HTTP error the VolleyError carries networkResponse, so the status code can be
        // read from it.
        assertEquals(404, errors.get(0).networkResponse.statusCode);
    }
}
