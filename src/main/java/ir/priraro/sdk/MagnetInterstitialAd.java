package ir.priraro.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * A full-screen ad: load it for a zone, then show it on MagnetInterstitialActivity.
 */
public class MagnetInterstitialAd extends BaseAd {

  MagnetInterstitialAd(Context context, boolean rewarded) {
    super(context, MagnetStepType.Interstitial, false, rewarded);
  }

  /**
   * Asks the ad server for an ad of the zone; the load listener hears of the outcome. A call
   * while a load runs is ignored.
   */
  public void load(String zoneId) {
    load(zoneId, null);
  }

  @Override
  final void render() {
    onLoadFinished();
  }

  /**
   * The impression has arrived: fetch its data.
   */
  void onLoadFinished() {
    loadData();
  }

  /**
   * Downloads the video of the impression into the SDK's files folder under its FileId, checks
   * it against the impression's checksum when there is one, then tells the load listener.
   */
  final void loadData() {
    final AdContent content = impression.getContent(zoneId);
    if (content.getFormat() != MagnetFormats.Video) {
      onDataLoaded(0, null);
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          AdContent.MediaFile mediaFile = content.getMediaFile();
          SdkUtils.copyResource(appContext, mediaFile.FileUrl, mediaFile.FileId, null);
          File file = new File(SdkUtils.getFilesFolder(appContext), mediaFile.FileId);
          if (mediaFile.Checksum != null && !mediaFile.Checksum.isEmpty() && !FileChecksum.verifyMd5(mediaFile.Checksum, file)) {
            file.delete();
            onDataLoaded(-1, "video file is damaged");
          } else {
            onDataLoaded(0, null);
          }
        } catch (Exception e) {
          Logger.logException(e);
          onDataLoaded(-1, "video could not be downloaded");
        }
      }
    }).start();
  }

  private void onDataLoaded(final int error, final String message) {
    SdkUtils.post(new Runnable() {
      @Override
      public void run() {
        loading = false;
        if (message == null) {
          adLoadListener.onReceive();
        } else {
          adLoadListener.onFail(error, message);
        }
      }
    });
  }

  /**
   * The load listener gets the first error.
   */
  @Override
  final void onRequestError(final MagnetErrors errors) {
    SdkUtils.post(new Runnable() {
      @Override
      public void run() {
        List<Errors> list = errors == null ? null : errors.getErrors();
        if (list == null || list.isEmpty()) {
          adLoadListener.onFail(-1, "unexpected error happened");
        } else {
          adLoadListener.onFail(list.get(0).getCode(), list.get(0).getMessage());
        }
      }
    });
  }

  /**
   * Opens the loaded ad's screen.
   */
  void show() {
    MagnetInterstitialActivity.ad = this;
    appContext.startActivity(new Intent(appContext, MagnetInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }
}
