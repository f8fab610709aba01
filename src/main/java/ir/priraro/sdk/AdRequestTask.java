/*
 * Connects a BaseAd to the impression service. requestAd sends the owner's step type, zone, size
 * and preloadMode flag to a new ImpressionRequester. The listener routes success to
 * onImpressionReceived and failure to onAdRequestFailed.
 */
package ir.priraro.sdk;

final class AdRequestTask {

    BaseAd owner;
    volatile ImpressionHandler listener;

    AdRequestTask(BaseAd owner) {
        this.owner = owner;
        listener = new ImpressionHandler() {
            @Override
            public final void onSuccess(ImpressionDetail impressionDetail) {
                owner.onImpressionReceived(impressionDetail);
            }

            @Override
            public final void onFailure(MagnetErrors error) {
                owner.onAdRequestFailed(error);
            }
        };
    }

    final void requestAd() {
        ImpressionSource impressionSource = new ImpressionRequester();
        impressionSource.requestImpression(owner.getStepType(), owner.zoneId, BaseAd.getAppContext(),
                listener, owner.width, owner.height, owner.preloadMode);
    }
}
