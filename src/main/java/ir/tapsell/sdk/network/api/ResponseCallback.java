/*
 * Receives a typed result on success, or a response code with its throwable on failure.
 */
package ir.tapsell.sdk.network.api;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(int responseCode, Throwable throwable);

    void onStart();
}
