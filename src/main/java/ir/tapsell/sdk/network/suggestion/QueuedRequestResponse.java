package ir.tapsell.sdk.network.suggestion;

/**
 * The answer to a queued request.
 */
public class QueuedRequestResponse {
}
