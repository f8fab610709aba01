/*
 * Owns the process-wide Volley request queue and image loader as an enum singleton and creates
 * each one lazily on first use. The request classes here submit their calls through
 * addToRequestQueue.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

enum VolleyManager {

    INSTANCE;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    VolleyManager() {
        // Runs once when the enum is initialized and turns off Volley's debug logging.
        VolleyLog.DEBUG = false;
    }

    private synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Uses the application context so the queue does not keep a reference to an Activity
            // passed in; the synchronized method makes concurrent callers share one queue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    final synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            RequestQueue requestQueue = getRequestQueue(context);
            // Caches decoded bitmaps in memory by URL in one LruBitmapCache shared by every load.
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruBitmapCache(20);
                @Override
                public final Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                @Override
                public final void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
            });
        }
        return imageLoader;
    }

    final <T> void addToRequestQueue(Context context, Request<T> req) {
        // Marks each request so Volley's retry policy also retries server error responses.
        req.setShouldRetryServerErrors(true);
        getRequestQueue(context).add(req);
    }
}
