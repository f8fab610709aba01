package ir.tapsell.sdk.caching;

/**
 * The network's bandwidth in kilobits per second, measured from what HttpClient downloads. Until
 * something is measured it reports DEFAULT_BANDWIDTH; it never reports 0.
 */
public class BandwidthMeter {
    public static final long DEFAULT_BANDWIDTH = 1000;
    private static final BandwidthMeter INSTANCE = new BandwidthMeter();
    private long bytes;
    private long millis;

    public static BandwidthMeter getInstance() {
        return INSTANCE;
    }

    public synchronized void addSample(long byteCount, long elapsedMillis) {
        bytes += byteCount;
        millis += Math.max(1, elapsedMillis);
    }

    public synchronized long getBandwidth() {
        return millis == 0 ? DEFAULT_BANDWIDTH : Math.max(1, bytes * 8 / millis);
    }
}
