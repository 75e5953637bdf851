/*
 * Sends the app's HTTP requests. JSON calls go through one shared OkHttp client: request() builds
 * a Request from the url and headers, and the call runs synchronously and hands back the open
 * Response. Chunk uploads write head, payload and tail bytes as one POST body over a connection
 * from CoreHttpUtils, and return the reply text even for error statuses. Downloads create the root
 * folder and then delegate to CoreHttpUtils, passing progress to an optional listener.
 */
package net.quarora.crm.corelib.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.corelib.util.CoreHttpUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP calls: JSON requests through OkHttp (the caller reads the Response), multipart
 * chunk uploads and file downloads through HttpURLConnection.
 */
public class HttpUtilCore {

    public enum Method {
        Get, Post
    }

    public interface DownloadListener {
        void onProgress(int progress);
    }

    /**
     * All calls share one client, so its connections are pooled. Connecting waits up to 30 s, and
     * reading and writing up to 60 s each.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Sets each header whose value is not null; header() replaces an earlier value of the same
     * name. A null map adds no headers.
     */
    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * POSTs json with the given headers; the caller reads and closes the response.
     */
    public static Response postToService(MediaType type, String url, String json, Map<String, String> headers) throws Exception {
        // A null json is sent as an empty body rather than failing.
        return client.newCall(request(url, headers).post(RequestBody.create(type, json == null ? "" : json)).build()).execute();
    }

    public static Response getToService(String url, Map<String, String> headers) throws Exception {
        return client.newCall(request(url, headers).get().build()).execute();
    }

    public static HttpURLConnection getHttpConnection(String url) throws Exception {
        return CoreHttpUtils.getHttpConnection(url);
    }

    /**
     * Uploads one chunk as multipart: startline, the part headers paramstr, the bytes, endline.
     * Returns the response body.
     */
    public static String interactUploadWithServer(String path, byte[] bytes, Map<String, String> properties,
                                                  String startline, String endline, String paramstr) throws Exception {
        return upload(path, bytes, properties, startline + paramstr, endline);
    }

    /**
     * As above, for a paramstr that already starts with the boundary line.
     */
    public static String interactUploadWithServer(String path, byte[] bytes, Map<String, String> properties,
                                                  String endline, String paramstr) throws Exception {
        return upload(path, bytes, properties, paramstr, endline);
    }

    /**
     * Shared by both upload variants. head is written as UTF-8 before the payload and endline
     * after it, all in one request body.
     */
    private static String upload(String path, byte[] bytes, Map<String, String> properties, String head, String endline) throws Exception {
        HttpURLConnection conn = getHttpConnection(path);
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // properties must not be null, unlike the headers of request(). Entries with a null
            // value are skipped.
            for (Map.Entry<String, String> e : properties.entrySet()) {
                if (e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Headers must already be set here, since HttpURLConnection fixes them once output
            // starts.
            OutputStream out = conn.getOutputStream();
            out.write(head.getBytes("UTF-8"));
            out.write(bytes);
            out.write(endline.getBytes("UTF-8"));
            out.flush();
            out.close();
            // For status 400 and above the error stream is read, so a server error's body comes
            // back as text instead of throwing. getErrorStream can return null, hence the check
            // below.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buff = new byte[4096];
                int read;
                while ((read = in.read(buff)) != -1) {
                    body.write(buff, 0, read);
                }
                in.close();
            }
            // Decodes the whole body as UTF-8. A missing or empty stream yields "".
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including exceptions from writing or reading.
            conn.disconnect();
        }
    }

    /**
     * Downloads url into the file filePath, making the app folder root and the folder fileSrc
     * first. Returns "200" on success, null on failure.
     */
    public static String downloadFile(File root, String url, String fileSrc, String filePath, final DownloadListener listener) {
        // Creates root and its parents. The boolean result is ignored, so a folder that already
        // exists is fine.
        root.mkdirs();
        // Wraps the optional listener so CoreHttpUtils always gets a non-null one. Progress is
        // forwarded, but onFailed does nothing here, so the caller learns of failure only from the
        // return value.
        return CoreHttpUtils.downloadFile(url, fileSrc, filePath, new CoreHttpUtils.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
