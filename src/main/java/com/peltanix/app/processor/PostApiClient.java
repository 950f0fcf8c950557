/*
 * Each call to executePostRequestWithToken starts a new thread that runs the blocking post and
 * hands its text to the shared OnResultReceived. The callback therefore runs on that worker
 * thread, not the main thread. setRequestSource must be called before executing, because the
 * thread reads requestSource only when the answer is ready; a change made in between retags a
 * request that is still in flight.
 */
package com.peltanix.app.processor;

import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body off the main thread and hands the response body to dispatchString, tagged
 * with the request source. "-2" stands for no answer and "-3" for an answer whose HTTP status is
 * not a success.
 */
public class PostApiClient {
    private final OnResultReceived onResultReceived;
    private RequestSource requestSource;

    public PostApiClient(OnResultReceived onResultReceived) {
        this.onResultReceived = onResultReceived;
    }

    public void setRequestSource(RequestSource requestSource) {
        this.requestSource = requestSource;
    }

    public void executePostRequest(String url, String json) {
        executePostRequestWithToken(url, json, null);
    }

    public void executePostRequestWithToken(final String url, final String json, final String authorization) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onResultReceived.dispatchString(requestSource, post(url, json, authorization));
            }
        }).start();
    }

    private static String post(String url, String json, String authorization) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A 15 s connect timeout and a 30 s read timeout bound a stalled server; either one
            // throws, and the request ends as "-2".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // executePostRequest passes null, which sends no Authorization header at all.
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200–299, such as 401 or 500, returns "-3" without reading the
            // error body.
            if (status < 200 || status > 299) {
                connection.disconnect();
                return "-3";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream, and keeps the
            // whole body in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every exception ends here, including a malformed url, a refused connection, a
            // timeout and a null json, whose getBytes throws.
            return "-2";
        }
    }
}
