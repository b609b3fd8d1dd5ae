/*
 * Sends HTTP POST requests with HttpURLConnection, each on a new thread, and hands the reply body
 * to an ApiCallback on the main thread. post sends a URL-encoded form. execute tries a login URL
 * and falls back to a register URL on 404. uploadFile builds a multipart body in memory from the
 * session fields and a file. All three go through send, which gives a null body on any failure or
 * on a status of 400 or more, and through deliver, which posts the callback to the main looper.
 */
package com.free.data.recharge.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.free.data.recharge.utils.UserSession;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Form posts to the server on a background thread; the callback runs on the main thread.
 */
public class ApiRequest {
    /**
     * One handler on the main looper is shared by all requests, so callbacks run in the order they
     * were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Posts the params as an application/x-www-form-urlencoded form (UTF-8). */
    public void post(Context context, final String url, final List<NameValuePair> params, final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There is no cancellation: the callback runs even after the caller is gone, so
                // callers must check their own state.
                Reply reply = send(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params));
                deliver(callback, reply.body);
            }
        }).start();
    }

    /** Posts to loginUrl; when the server answers 404 (email not known), posts the same params to registerUrl. */
    public void execute(Activity activity, final String loginUrl, final String registerUrl, final List<NameValuePair> params, final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body is encoded once and reused for the register post, so both URLs get
                // identical bytes.
                byte[] body = formBody(params);
                Reply reply = send(loginUrl, "application/x-www-form-urlencoded; charset=UTF-8", body);
                // Only a 404 triggers the second post; a connection failure leaves the status at
                // -1 and there is no retry.
                if (reply.status == HttpURLConnection.HTTP_NOT_FOUND) {
                    reply = send(registerUrl, "application/x-www-form-urlencoded; charset=UTF-8", body);
                }
                deliver(callback, reply.body);
            }
        }).start();
    }

    /** Uploads the file as multipart/form-data field "image" with user_id, token and auth_token. */
    public void uploadFile(Activity activity, final String filePath, final ApiCallback callback) {
        UserSession session = new UserSession(activity);
        // Session values are read on the calling thread before the worker starts; only strings are
        // passed into the runnable.
        final String url = session.getBaseUrl() + UserSession.UPLOAD_PATH;
        final List<String[]> fields = new ArrayList<String[]>();
        fields.add(new String[]{"user_id", session.getUserId()});
        fields.add(new String[]{"token", session.getToken()});
        fields.add(new String[]{"auth_token", session.getAuthToken()});
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The boundary includes the current time so that it is unlikely to appear in the
                // file's bytes.
                String boundary = "----FreeDataBoundary" + System.currentTimeMillis();
                Reply reply;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (String[] field : fields) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                                + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
                    }
                    File file = new File(filePath);
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    // The closing boundary ends with two dashes, as multipart/form-data requires.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    reply = send(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
                } catch (Exception e) {
                    reply = new Reply();
                }
                deliver(callback, reply.body);
            }
        }).start();
    }

    /**
     * status stays -1 when no response code was read; body stays null unless the status was below
     * 400.
     */
    private static class Reply {
        int status = -1;
        String body;
    }

    /**
     * Example: the pairs (a, "x y") and (b, null) give "a=x+y&b=". A null list gives an empty
     * body.
     */
    private static byte[] formBody(List<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        try {
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            return form.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static Reply send(String url, String contentType, byte[] body) {
        Reply reply = new Reply();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting times out after 15 s and reading after 30 s; either timeout lands in the
            // catch with a null body.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends the body without buffering it again and sets
            // Content-Length to body.length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            reply.status = connection.getResponseCode();
            // No body is read for a status of 400 or more, so the caller sees null and never gets
            // the server's error text.
            if (reply.status < HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    copy(in, text);
                    reply.body = text.toString("UTF-8");
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any status already read is kept; execute uses it to decide on the fallback.
            reply.body = null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, failures included.
                connection.disconnect();
            }
        }
        return reply;
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; smaller reads are written as they come.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void deliver(final ApiCallback callback, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }
}
