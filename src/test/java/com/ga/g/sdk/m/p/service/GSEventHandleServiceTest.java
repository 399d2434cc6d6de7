/*
 * Robolectric tests for GSEventHandleService that cover two things: reporting the tracker URLs of
 * action 1, and following the location from onCreate to onDestroy. Start intents carry a Bundle
 * under "bundle" holding an int "action" and a "trackerUrl" string list. Results are checked in
 * two ways. A local HttpServer records each request's path and User-Agent. ShadowLog messages are
 * captured from the service and from LocationHelper.
 */
package com.ga.g.sdk.m.p.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GSEventHandleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the start intent the service reads. With no URLs given, the tracker list is empty
     * rather than missing.
     */
    private Intent intent(int action, String... trackerUrls) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putStringArrayList("trackerUrl", new ArrayList<>(Arrays.asList(trackerUrls)));
        return new Intent(app, GSEventHandleService.class).putExtra("bundle", bundle);
    }

    /**
     * Collects the messages logged under one tag that start with the prefix; an empty prefix keeps
     * every message.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void reportsEachTrackerUrlOfAction1WithoutPlaceholders() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 sends the 200 status with no response body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Fails early if the manifest does not declare the service, since the intent would not
        // resolve.
        assertNotNull(app.getPackageManager().resolveService(intent(1), 0));

        // The first start command carries action 2 with "/other", which must never reach the
        // server. The action 1 intent is set for the second command.
        ServiceController<GSEventHandleService> service = Robolectric.buildService(GSEventHandleService.class,
                intent(2, base + "/other")).create().startCommand(0, 1)
                .withIntent(intent(1, base + "/a?lat=%%LAT%%&lon=%%LON%%", base + "/b?%%DOWNX%%x=%%UPY%%"));
        // The second command must return within 500 ms, so the tracker requests cannot be made
        // synchronously inside onStartCommand.
        long start = System.nanoTime();
        service.startCommand(0, 2);
        assertTrue(System.nanoTime() - start < 500_000_000L);
        // Waits up to about 5 seconds for two "report response" log lines, idling the main looper
        // so delivered callbacks run.
        for (int i = 0; i < 200 && logs("GSEventHandleService", "report response").size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        server.stop(0);

        String userAgent = WebSettings.getDefaultUserAgent(app);
        // The test expects every %%...%% placeholder to be removed rather than filled, so
        // "lat=%%LAT%%" arrives as "lat=". Each request is expected to carry the WebView default
        // user agent.
        assertEquals(Arrays.asList("/a?lat=&lon= " + userAgent, "/b?x= " + userAgent), received);
        assertEquals(Arrays.asList("report response null", "report response null"),
                logs("GSEventHandleService", "report response"));
    }

    /**
     * Pushes a fix through the shadow LocationManager, then idles the main looper so listeners
     * registered there receive it.
     */
    private void simulateLocation(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void locationIsFollowedFromCreateToDestroyWithThePermissionOnly() {
        // Without the permission, start logs "no location permission" and registers nothing, so
        // the fix at latitude 1.5 must not be logged.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<GSEventHandleService> service = Robolectric.buildService(GSEventHandleService.class).create();
        simulateLocation(1.5);
        service.destroy();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, a new service subscribes, and its fix logs as "2.5,0.0"
        // because the longitude was never set.
        service = Robolectric.buildService(GSEventHandleService.class).create();
        simulateLocation(2.5);
        service.destroy();
        // This fix arrives after onDestroy and must not be logged, showing the service stopped
        // LocationHelper when destroyed.
        simulateLocation(3.5);

        assertEquals(Arrays.asList("no location permission", "location 2.5,0.0"), logs("LocationHelper", ""));
    }
}
