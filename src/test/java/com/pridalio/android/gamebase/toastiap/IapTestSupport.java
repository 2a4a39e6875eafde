/*
 * Helpers shared by the IAP tests. toastIap builds a GamebaseToastIap whose configuration points
 * at the server's IAP URL and maps the given store code to APP_KEY. post calls the same server
 * over HTTP, as a game server would, and returns its "result" object. Answer collects a callback's
 * data and error and waits for them while running the main looper.
 */
package com.pridalio.android.gamebase.toastiap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.PlatformServer;

/** A GamebaseToastIap on the IAP server stand-in, and the answers of its callbacks. */
final class IapTestSupport {
    /**
     * The same key is used in the module's configuration and in the post path, so module and test
     * requests reach the same app on the server.
     */
    static final String APP_KEY = "local-iap-app-key";

    private IapTestSupport() {
    }

    static GamebaseToastIap toastIap(Activity activity, PlatformServer server, String storeCode) {
        // Map.of holds only the given store code, so only that store has an app key.
        return new GamebaseToastIap(activity, GamebaseWebSocket.getInstance(), new GamebaseToastIapConfiguration(
                activity, server.httpUrl() + "iap", Map.of(storeCode, APP_KEY), storeCode, "real", "ALL"));
    }

    /** Posts to the stand-in as a game server would; answers its "result". */
    static JSONObject post(PlatformServer server, String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server.httpUrl() + "iap/v1/apps/" + APP_KEY + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response. optJSONObject returns null when the body has no
        // "result" object.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).optJSONObject("result");
        }
    }

    /** A callback's answer, awaited while the main looper runs. */
    static final class Answer<T> implements GamebaseDataCallback<T> {
        /**
         * Completes once with the callback's value. The error is set before completion, so it is
         * visible to a thread whose get returns.
         */
        private final CompletableFuture<T> data = new CompletableFuture<>();
        GamebaseException error;

        @Override
        public void onCallback(T value, GamebaseException exception) {
            error = exception;
            data.complete(value);
        }

        T await() throws Exception {
            long end = System.currentTimeMillis() + 10_000;
            // Runs the main looper every 10 ms until the callback arrives or 10 seconds pass.
            // get(0, …) then throws TimeoutException if it never came.
            while (!data.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return data.get(0, TimeUnit.SECONDS);
        }
    }
}
