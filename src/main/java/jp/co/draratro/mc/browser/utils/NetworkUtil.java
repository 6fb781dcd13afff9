/*
 * Runs small HTTP jobs on the shared app executor so each public method returns at once. Results
 * arrive through Callback on an executor thread, not on the caller's thread. A single lazily
 * created instance holds that executor. Every connection uses 20-second connect and read timeouts.
 * onSuccess receives a status code plus a body, a header value or an empty string; onError
 * receives the IOException or an Exception whose message is "code: message".
 */
package jp.co.draratro.mc.browser.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import jp.co.draratro.mc.browser.App;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    private static NetworkUtil INSTANCE;

    /**
     * Created on first call and reused afterwards.
     */
    public static NetworkUtil getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new NetworkUtil();
        }
        return INSTANCE;
    }

    private NetworkUtil() {
        // no op
    }

    /**
     * Initialized when the instance is constructed, so App.getAppExecutor must already return a
     * usable executor before the first getInstance call.
     */
    private ExecutorService mExecutor = App.getAppExecutor();

    /**
     * Any status whose body can be read goes to onSuccess; HttpURLConnection throws an IOException
     * from getInputStream for error statuses such as 404, and those reach onError.
     */
    public void get(String url, Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    callback.onSuccess(conn.getResponseCode(), streamToString(conn.getInputStream()));
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        };
        mExecutor.execute(runnable);
    }

    /**
     * Sends the request string as a UTF-8 JSON body. Only status 200 reaches onSuccess, so for
     * example 201 or 204 is reported through onError as "201: Created".
     */
    public void post(String url, String request, Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "post request: " + request);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    // Output must be enabled before getOutputStream can be used, and the stream is
                    // closed before getResponseCode so the full body is sent first.
                    conn.setDoOutput(true);

                    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                    outputStream.write(request.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    outputStream.close();
                    int responseCode = conn.getResponseCode();
                    Log.d(TAG, "http post " + url + "\n" + request + " || response: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(conn.getResponseCode(), streamToString(conn.getInputStream()));
                    } else {
                        callback.onError(new Exception(responseCode + ": " + conn.getResponseMessage()));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "post: ", e);
                    callback.onError(e);
                }
            }
        };
        mExecutor.execute(runnable);
    }

    /**
     * HEAD fetches headers without a body; the Content-Type value passed on is null when the
     * server sends none.
     */
    public void getContentType(String url, Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(conn.getResponseCode(), conn.getHeaderField("content-type"));
                    } else {
                        callback.onError(new Exception(conn.getResponseCode() + ": " + conn.getResponseMessage()));
                    }
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        };
        mExecutor.execute(runnable);
    }

    /**
     * Uses GET but only reads the ETag header and never the body; disconnect runs after either
     * callback on the non-exception path.
     */
    public void getEtag(String url, Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(conn.getResponseCode(), conn.getHeaderField("etag"));
                    } else {
                        callback.onError(new Exception(conn.getResponseCode() + ": " + conn.getResponseMessage()));
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        };
        mExecutor.execute(runnable);
    }

    public void downloadFile(Context context, String url, Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                try (InputStream input = new URL(url).openStream();
                     OutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    byte[] chunk = new byte[1024];
                    int read;
                    // InputStream.read with a non-empty buffer returns at least one byte or -1, so
                    // the loop ends at end of stream.
                    while ((read = input.read(chunk)) > 0) {
                        output.write(chunk, 0, read);
                    }

                    // There is no status check here; success is reported as 200 with an empty body
                    // once the whole stream has been copied.
                    callback.onSuccess(HttpURLConnection.HTTP_OK, "");
                } catch (IOException e) {
                    Log.e(TAG, "downloadFile : " ,e);
                    callback.onError(e);
                }
            }
        };
        mExecutor.execute(runnable);
    }

    /**
     * Collects all bytes before decoding as UTF-8, so a multi-byte character split across two
     * 1024-byte reads is still decoded correctly. The stream is not closed here.
     */
    private String streamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Both methods run on an executor thread, so implementations must switch threads before
     * touching views.
     */
    public interface Callback {
        void onSuccess(int code, String body);
        void onError(Exception e);
    }
}
