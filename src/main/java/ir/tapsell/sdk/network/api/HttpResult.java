/*
 * Holds the outcome of one request: its status, its body, and the error when no response came.
 */
package ir.tapsell.sdk.network.api;

/**
 * What a request came back with. A request that got no response has status -1 and its error.
 */
public class HttpResult {
    private final Integer statusCode;
    private final String body;
    private final Throwable error;

    HttpResult(Integer statusCode, String body, Throwable error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    public static HttpResult fromError(Throwable error) {
        return new HttpResult(-1, null, error);
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        // statusCode is an Integer, so it is checked for null first. The -1 from fromError is
        // never successful.
        return statusCode != null && statusCode >= 200 && statusCode < 300;
    }

    @Override
    public String toString() {
        // The body is left out of the text.
        return "HttpResult{statusCode=" + statusCode + (error == null ? "" : ", error=" + error) + "}";
    }
}
