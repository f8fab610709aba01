/*
 * Sends a Volley request that turns an optional body into UTF-8 JSON and reads the answer into
 * type with one shared Gson. The public constructors fix the method: a GET without a body, a POST
 * with one. A parsed result reaches the listener through deliverResponse, a parse failure becomes
 * a ParseError, and an error response with a body is rewrapped.
 */
package ir.priraro.sdk;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose answer is read with Gson: a GET, or a POST of body as JSON. A network
 * error carries the server's error body as its message.
 */
final class GsonRequest<T> extends Request<T> {
  private static final Gson gson = new Gson();
  private final Class<T> type;
  private final Object body;
  private final Response.Listener<T> listener;
  private final Priority priority;

  GsonRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
    this(Method.GET, url, type, null, listener, errorListener, priority);
  }

  GsonRequest(String url, Class<T> type, Object body, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
    this(Method.POST, url, type, body, listener, errorListener, priority);
  }

  private GsonRequest(int method, String url, Class<T> type, Object body, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
    super(method, url, errorListener);
    this.type = type;
    this.body = body;
    this.listener = listener;
    this.priority = priority;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=utf-8";
  }

  @Override
  public byte[] getBody() {
    // Without a body, as with the GET constructor, this returns null, so nothing is sent.
    return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Any exception while decoding, malformed JSON included, is returned as a ParseError rather
      // than thrown to Volley.
      T result = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
      return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      return Response.error(new ParseError(e));
    }
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError error) {
    // Only a non-empty body is wrapped; otherwise the original error, with its networkResponse, is
    // returned unchanged.
    if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
      VolleyError withBody = new VolleyError(new String(error.networkResponse.data, StandardCharsets.UTF_8));
      // The new error has no networkResponse of its own; initCause keeps the original, and its
      // status, reachable through getCause.
      withBody.initCause(error);
      return withBody;
    }
    return error;
  }

  @Override
  protected void deliverResponse(T response) {
    listener.onResponse(response);
  }
}
