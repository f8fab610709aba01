/*
 * Handles one entry of the shared static RequestQueue per call, driven by a QueueRunner that
 * supplies the context and the queue used for saving. The entry at the end of the list is sent
 * outside the lock, and the list is changed only while holding RequestQueue.lock, then saved. The
 * result is true when the queue is empty or the request was dropped, and false when the request
 * was kept for later or something threw.
 */
package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.logging.DebugLogger;
import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.network.api.HttpClient;
import ir.tapsell.sdk.network.api.HttpResult;
import ir.tapsell.sdk.network.api.SuggestionApi;

import java.util.concurrent.Callable;

class QueueTask implements Callable<Boolean> {
    final QueueRunner owner;

    QueueTask(QueueRunner owner) {
        this.owner = owner;
    }

    public Boolean processQueue() {
        try {
            // The size check is repeated under the lock because another thread may empty the list
            // between the two checks; in that case request stays null and the method returns
            // false.
            if (RequestQueue.requests != null && RequestQueue.requests.size() > 0) {
                QueuedRequest request = null;
                synchronized (RequestQueue.lock) {
                    if (RequestQueue.requests != null && RequestQueue.requests.size() > 0)
                        request = RequestQueue.requests.get(RequestQueue.requests.size() - 1);

                }
                if (request != null) {
                    HttpResult requestResult = SuggestionApi.suggest(owner.context, request);
                    // A 401 leads to one handleUnauthorized call and one resend before the result
                    // is judged.
                    if (requestResult != null && requestResult.getStatusCode() != null && requestResult.getStatusCode() == 401) {
                        HttpClient.getInstance().handleUnauthorized(owner.context);
                        requestResult = SuggestionApi.suggest(owner.context, request);
                    }
                    DebugLogger.log("RequestQueue: url: " + request.getUrl());
                    DebugLogger.log("RequestQueue: result: " + requestResult + ", result successful? " + (requestResult != null && requestResult.isSuccessful()));
                    DebugLogger.log("RequestQueue: result response " + (requestResult == null ? "null" : requestResult.getBody()));
                    // Status 500 and -1 count as final, just like success: a 500 drops the request
                    // and returns true, while any other unsuccessful status keeps it and returns
                    // false.
                    if (requestResult != null && (requestResult.isSuccessful() || requestResult.getStatusCode() == 500 || requestResult.getStatusCode() == -1)) {
                        synchronized (RequestQueue.lock) {
                            RequestQueue.requests.remove(request);
                        }
                        // A failed save is only logged; the list has already changed and the
                        // return value is unaffected.
                        try {
                            owner.queue.persist(owner.context);
                        } catch (Throwable th) {
                            ErrorLogger.log(th);
                        }
                        return true;
                    } else {
                        synchronized (RequestQueue.lock) {
                            // Remove-then-add puts the request back at the head, so the requests
                            // behind it are tried before it is tried again.
                            RequestQueue.requests.remove(request);
                            RequestQueue.requests.add(0, request);
                        }
                        try {
                            owner.queue.persist(owner.context);
                        } catch (Throwable th) {
                            ErrorLogger.log(th);
                        }
                        return false;
                    }
                }
            } else {
                return true;
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return false;
    }

    @Override
    public Boolean call() throws Exception {
        return processQueue();
    }
}
