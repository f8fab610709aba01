package ir.tapsell.sdk.network.api;

public enum HttpMethod {
    GET,
    /** a POST whose body is sent as JSON */
    POST_JSON
}
