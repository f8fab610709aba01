package ir.tapsell.sdk.network.queue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests waiting to be sent, kept in the shared preferences so that they survive a restart.
 * The newest is sent first (see QueueTask).
 */
public class RequestQueue {
    private static final String PREFERENCES = "tapsell_request_queue";
    private static final String REQUESTS = "requests";

    static List<QueuedRequest> requests;
    static final Object lock = new Object();
    private static final RequestQueue INSTANCE = new RequestQueue();

    /**
     * The queue, with the persisted requests read back on first use.
     */
    public static RequestQueue getInstance(Context context) {
        synchronized (lock) {
            if (requests == null) {
                String stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REQUESTS, null);
                requests = stored == null ? new ArrayList<QueuedRequest>()
                        : GsonHelper.getCustomGson().<List<QueuedRequest>>fromJson(stored, new TypeToken<ArrayList<QueuedRequest>>() {
                }.getType());
            }
        }
        return INSTANCE;
    }

    /**
     * Queues a request and persists the queue; QueueRunner.run sends it.
     */
    public void add(Context context, QueuedRequest request) {
        synchronized (lock) {
            requests.add(request);
        }
        persist(context);
    }

    public int size() {
        synchronized (lock) {
            return requests.size();
        }
    }

    void persist(Context context) {
        String json;
        synchronized (lock) {
            json = GsonHelper.getCustomGson().toJson(requests);
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REQUESTS, json).commit();
    }
}
