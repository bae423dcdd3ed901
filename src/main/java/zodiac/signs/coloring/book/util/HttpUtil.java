/*
 * Starts asynchronous GET requests on one shared OkHttp client, given a 30-second connect timeout
 * once at class load; OkHttp calls the callback from its own worker threads.
 */
package zodiac.signs.coloring.book.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    public static void fetch(String url, Callback callback) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
        }
    }
}
