/*
 * Robolectric tests for HttpTask and HttpRequest against a real local HttpServer. Each task is an
 * AsyncTask whose results are delivered on the main looper, so the helpers poll and idle that
 * looper until the expected number of results arrives. The tests cover how GET and POST carry
 * parameters and headers, the reply bodies, the null body after a failed connection, the order of
 * lifecycle listeners around cancellation, and form-encoding of parameters.
 */
package com.ga.g.sdk.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private final List<HttpResponse> responses = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 200 times at 25 ms each, about 5 seconds, and idles the main looper each round
     * so posted callbacks run. It then asserts the exact size, so a timeout fails showing the
     * count actually reached.
     */
    private static void idleUntil(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    /**
     * Sends one request with a fixed X-Test header and waits for exactly one more response. Calls
     * made one after another therefore finish in order, and each response keeps its index.
     */
    private void send(boolean isByPost, String url, Map<String, Object> params) throws InterruptedException {
        new HttpTask(isByPost, responses::add, true)
                .start(new HttpRequest(url, params).setHeaders(Collections.singletonMap("X-Test", "t")));
        idleUntil(responses, responses.size() + 1);
    }

    @Test
    public void getAndPostReachTheServerAndTheReplyOrNullBodyTheCallback() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the method, the path with its query, the X-Test and Content-Type headers and the
        // raw body, then echoes the body after "reply ". Each callback body therefore shows what
        // the server received.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(("reply " + body).getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        // GET puts the params in the query, with 1 becoming "a=1" and the space in "x y" becoming
        // "+". The request body is empty, so the reply is "reply ".
        send(false, url, params);
        send(true, url, params);
        // Once the server stops, the third GET cannot connect, the server records nothing, and the
        // callback still runs with a null body.
        server.stop(0);
        send(false, url, params);

        assertEquals(Arrays.asList("GET /p?a=1&b=x+y t null ",
                "POST /p t application/x-www-form-urlencoded a=1&b=x+y"), received);
        assertEquals("reply ", responses.get(0).getBody());
        assertEquals("reply a=1&b=x+y", responses.get(1).getBody());
        assertNull(responses.get(2).getBody());
    }

    @Test
    public void listenersAreCalledBeforeOnStartAndOnCancel() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        // The URL "not a url" cannot be parsed. Cancelling an AsyncTask makes it deliver
        // onCancelled instead of onPostExecute, which is why no response is expected.
        AsyncTask<HttpRequest, Integer, HttpResponse> running = new HttpTask(false, responses::add, true)
                .setPreExecuteListener(() -> calls.add("pre"))
                .setStartListener(() -> {
                    calls.add("start");
                    started.countDown();
                })
                .setCancelListener(() -> calls.add("cancel"))
                .start(new HttpRequest("not a url", null));
        // The result of await is ignored. If start never fires, the later size check fails
        // instead.
        started.await(5, TimeUnit.SECONDS);
        running.cancel(true);
        idleUntil(calls, 3);

        assertEquals(Arrays.asList("pre", "start", "cancel"), calls);
        assertEquals(0, responses.size());
    }

    @Test
    public void encodeParamsEncodesValuesAndGivesEmptyForNone() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", null);
        params.put("b", "x y&=/é");
        assertEquals("a=&b=x+y%26%3D%2F%C3%A9", new HttpRequest("u", params).encodeParams());
        assertEquals("", new HttpRequest("u", null).encodeParams());
    }
}
