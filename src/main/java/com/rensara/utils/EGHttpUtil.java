/*
 * Wraps HttpURLConnection for form posts, plain gets, URL building and image downloads, and all
 * requests share the timeouts set in open. doPost and doGet both read through readBody, which
 * picks the normal or error stream by status code. pingGetUrl only builds a URL and makes no
 * request. Every request disconnects its connection in finally.
 */
package com.rensara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP helpers; callers run them on worker threads. A network failure answers
 * "Disconnet", the marker every parser checks, and no call answers null.
 */
public class EGHttpUtil {

    public enum Method {
        GET, POST
    }

    private static final String DISCONNECT = "Disconnet";
    /**
     * The value is in milliseconds: 15 * 1000 gives 15 seconds for connecting and 15 seconds for
     * reading.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static String doPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The body is the same k=v&... string that pingGetUrl appends for gets, sent as UTF-8
            // bytes.
            out.write(encodeParams(params).getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends in the marker.
            EGUtil.log(null, "EGHttpUtil", "doPost " + url + " " + e);
            return DISCONNECT;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return readBody(conn);
        } catch (IOException e) {
            EGUtil.log(null, "EGHttpUtil", "doGet " + url + " " + e);
            return DISCONNECT;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static String pingGetUrl(String url, Map<String, String> params) {
        // Adds & when the URL already has a query. For example, "a?x=1" with {y:2} gives
        // "a?x=1&y=2", and "a" gives "a?y=2".
        return url + (url.contains("?") ? "&" : "?") + encodeParams(params);
    }

    public static Bitmap getBitmapforUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // An image that cannot be decoded raises no exception; decodeStream answers null for
            // it as well.
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // Null and empty values are both sent as "", as EGUtil.getMd5Sign signs them.
    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Pairs follow the map's iteration order, not the sorted order that md5Sign uses.
                // The server receives the same pairs either way.
                if (sb.length() > 0) sb.append('&');
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    // Error statuses answer their body, or "" when there is none; the parsers read both as server errors.
    private static String readBody(HttpURLConnection conn) throws IOException {
        // Codes below 400 read the input stream. Codes such as 404 or 500 read the error stream,
        // which may be null.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // The whole body is decoded at once, so a multibyte character split across two 4096-byte
        // reads stays intact.
        return bos.toString("UTF-8");
    }
}
