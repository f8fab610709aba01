package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.network.api.HttpMethod;

import java.util.Map;

/**
 * A request kept to be sent later. Type 1 goes through the response callback (a 401 is re-sent
 * there); other types are sent plainly.
 */
public class QueuedRequest {
    private final int type;
    private final String url;
    private final Map<String, String> headers;
    private final Object body;
    private final HttpMethod method;

    public QueuedRequest(int type, String url, Map<String, String> headers, Object body, HttpMethod method) {
        this.type = type;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.method = method;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getBody() {
        return body;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
