/*
 * An Android service that, when started with an intent whose "bundle" extra has action 1, sends a
 * GET request for each URL in that bundle's "trackerUrl" list. Before sending, placeholder macros
 * such as %%LAT%% are stripped from every URL that UrlUtils accepts, and each request carries the
 * device user-agent header. Location tracking through LocationHelper starts when the service is
 * created and stops when it is destroyed. Binding is not supported.
 */
package com.ga.g.sdk.m.p.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ga.g.sdk.m.p.location.LocationHelper;
import com.ga.g.sdk.m.p.util.DeviceUtils;
import com.ga.g.sdk.m.p.util.Logger;
import com.ga.g.sdk.m.p.util.UrlUtils;
import com.ga.g.sdk.http.HttpRequest;
import com.ga.g.sdk.http.HttpResponse;
import com.ga.g.sdk.http.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;

public class GSEventHandleService extends Service {
    private final String TAG = "GSEventHandleService";

    public GSEventHandleService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "on Bind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "start command");
        // Intents without the bundle, or with any other action, are ignored. START_NOT_STICKY
        // means the system does not recreate the service after killing it.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null && bundle.getInt("action") == 1) {
                final ArrayList<String> trackerList = bundle.getStringArrayList("trackerUrl");
                // Reported off the main thread, as reportEvent sleeps 500 ms after each URL.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reportEvent(trackerList);
                    }
                }).start();
            }
        }
        return START_NOT_STICKY;
    }

    private void reportEvent(ArrayList<String> trackerList) {
        Logger.info(TAG, "report size " + trackerList.size());
        for (String str : trackerList) {
            Logger.info(TAG, "report url " + str);
            String reportUrl = decodeMacro(str);
            HttpRequest httpRequest = new HttpRequest(reportUrl, null);
            HashMap<String, String> header = new HashMap<>();
            header.put("User-Agent", DeviceUtils.getUserAgent(getApplicationContext()));
            httpRequest.setHeaders(header);
            // false selects GET here, the last false is the waitForResult flag, and the callback
            // only logs the response body.
            HttpTask httpTask = new HttpTask(false, new HttpTask.ResponseCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    // HttpExecutor never returns null: a failed request has a null body.
                    Logger.info(TAG, "report response " + response.getBody());
                }
            }, false);
            // start returns at once and the request runs on HttpTask's shared pool, so requests
            // can still overlap when a response takes longer than the pause.
            httpTask.start(httpRequest);
            try {
                // Spaces the requests 500 ms apart on the reporting thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Macros are replaced with nothing, not with real values. For example
     * "…?lat=%%LAT%%&lon=%%LON%%" becomes "…?lat=&lon=". URLs that fail UrlUtils.isValid are
     * returned unchanged.
     */
    private String decodeMacro(String url) {
        String reportUrl = url;
        if (UrlUtils.isValid(url)) {
            for (String macro : MACRO) {
                if (reportUrl.contains(macro)) {
                    reportUrl = reportUrl.replace(macro, "");
                }
            }
        }
        return reportUrl;
    }

    private final String[] MACRO = new String[]{"%%LAT%%", "%%LON%%", "%%DOWNX%%", "%%DOWNY%%", "%%UPX%%", "%%UPY%%"};

    @Override
    public void onDestroy() {
        // Stops the location updates that onCreate started.
        LocationHelper.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "service on create");
        LocationHelper.getInstance().start(getApplicationContext());
        super.onCreate();
    }
}
