package ir.tapsell.sdk.network.queue;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the queued requests on a background thread.
 */
public class QueueRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    final Context context;
    final RequestQueue queue;

    private QueueRunner(Context context) {
        this.context = context.getApplicationContext();
        this.queue = RequestQueue.getInstance(context);
    }

    /**
     * Runs QueueTask until the queue is drained or a request is kept for a later run.
     */
    public static Future<?> run(Context context) {
        final QueueRunner runner = new QueueRunner(context);
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                QueueTask task = new QueueTask(runner);
                while (runner.queue.size() > 0 && task.call()) {
                }
                return null;
            }
        });
    }
}
