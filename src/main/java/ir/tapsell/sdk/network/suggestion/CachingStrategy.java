package ir.tapsell.sdk.network.suggestion;

/**
 * The answer of the caching-strategy endpoint.
 */
public class CachingStrategy {
}
