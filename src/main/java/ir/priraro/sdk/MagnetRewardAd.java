/*
 * Rewarded variant of the interstitial ad, kept as a single process-wide instance that can defer
 * fetching its data until the app asks for it.
 */
package ir.priraro.sdk;

import android.content.Context;

public class MagnetRewardAd extends MagnetInterstitialAd {
  private boolean manualLoading;
  private static MagnetRewardAd instance;

  private MagnetRewardAd(final Context context) {
    super(context, true);
    manualLoading = false;
  }

  /**
   * Only the first call creates the instance, so the first context is kept and contexts passed
   * later are ignored.
   */
  public static MagnetRewardAd create(final Context context) {
    if (instance == null) {
      instance = new MagnetRewardAd(context);
    }

    return instance;
  }

  static MagnetRewardAd getInstance() {
    return instance;
  }

  @Override
  final void onLoadFinished() {
    // In manual mode the listener receives the preload code and data, and loading waits for
    // retrieveData(); otherwise the data loads straight away. enableManualLoading only has an
    // effect if it runs before loading finishes.
    if (manualLoading) {
      adLoadListener.onPreload(impression.getPreloadCode(), impression.getPreloadData());
    } else {
      loadData();
    }
  }

  // with manual loading, data is only fetched when retrieveData() is called
  public void enableManualLoading() {
    manualLoading = true;
  }

  public void retrieveData() {
    loadData();
  }

  // called by user and shows ad on the screen
  public void show(final MagnetRewardListener rewardActionListener) {
    super.setRewardListener(rewardActionListener);
    super.show();
  }
}
