/*
 * Full-size video ad layout that plays a cached or remote media file, with a countdown ring at the
 * bottom left and a sound toggle at the bottom right. The constructor builds the child views and
 * sets the video source. Playback starts in the prepared callback, which also sizes the
 * ScalableVideoView, records the start time and starts a countdown. When hosted by
 * MagnetInterstitialActivity, it reports close-enabled, video-started and video-finished events to
 * the AdStateListener. release drops the views, timer and listener, and the prepared, timer and
 * delayed callbacks check these for null so they stop acting afterward.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import java.io.File;

final class VideoAdView extends RelativeLayout implements AdLifecycle {
  ScalableVideoView videoView;
  CircleProgressView progressView;
  String fileId;
  CountDownTimer countDownTimer;
  MediaPlayer mediaPlayer;
  /**
   * Starts from the global sound setting and then follows the toggle; onPrepared mutes the player
   * when this is false.
   */
  boolean soundOn = true;
  AdContent content;
  AdStateListener stateListener;
  /**
   * closeDelay counts from the moment playback starts and nativeCloseDelay from construction;
   * whichever elapses first fires onCloseEnabled, and the other fires it again later.
   */
  long closeDelay;
  long nativeCloseDelay;
  Context context;

  VideoAdView(ImpressionDetail loadedAd, String zoneId, Context context) {
    super(context);
    this.context = context;

    content = loadedAd.getContent(zoneId);
    if (!MagnetSDK.getSettings().soundEnabled) {
      soundOn = false;
    }
    fileId = content.getMediaFile().FileId;

    closeDelay = content.getCloseDelay();
    nativeCloseDelay = content.getNativeCloseDelay();

    FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    relLayoutParams.gravity = Gravity.CENTER;
    removeAllViews();
    setLayoutParams(relLayoutParams);
    setGravity(Gravity.CENTER);

    videoView = new ScalableVideoView(context);
    FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    videoView.setLayoutParams(videoLayoutParams);
    // Fixed id that the RelativeLayout rules for the progress ring and the sound toggle align
    // against.
    videoView.setId(0xFF);

    // set MediaController for video view
    MediaController mediaController = new MediaController(context);
    // The controller stays hidden because pause and resume come from ScalableVideoView's own click
    // handling.
    mediaController.setVisibility(View.GONE);
    mediaController.setAnchorView(videoView);
    videoView.setMediaController(mediaController);
    addView(videoView);

    progressView = new CircleProgressView(context);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    RelativeLayout.LayoutParams progressLayoutParams =
        new RelativeLayout.LayoutParams((int) (40 * metrics.density), (int) (40 * metrics.density));
    progressLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
    progressLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, videoView.getId());
    // The margins are raw pixels, while the ring's size is scaled by screen density.
    progressLayoutParams.setMargins(15, 0, 0, 5);
    progressView.color = 0xFFFFFFFF;
    progressView.setLayoutParams(progressLayoutParams);
    addView(progressView);

    addView(createSoundToggle(context));

    try {
      // A file named by FileId in the SDK files folder is played locally; otherwise the remote
      // FileUrl is streamed.
      String videoPath = SdkUtils.getFilesFolder(this.context).toString() + File.separator + content.getMediaFile().FileId;
      File mediaFile = new File(videoPath);
      Uri videoUri;
      if (mediaFile.exists()) {
        videoUri = Uri.parse(videoPath);
      } else {
        String videoUrl = content.getMediaFile().FileUrl;
        videoUri = Uri.parse(videoUrl);
      }
      videoView.setVideoURI(videoUri);
    } catch (Exception e) {
      Logger.logError("playVideo");
      Logger.logException(e);
    }
    videoView.requestFocus();
    videoView.setClickable(true);

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(final MediaPlayer mp) {
        // A view released before its video is prepared never starts it.
        if (videoView == null) {
          return;
        }
        mediaPlayer = mp;

        final int videoWidth = mp.getVideoWidth();
        final int videoHeight = mp.getVideoHeight();

        if (!soundOn) {
          mediaPlayer.setVolume(0, 0);
        }

        videoView.videoWidth = videoWidth;
        videoView.videoHeight = videoHeight;
        try {
          videoView.getHolder().setFixedSize(videoWidth, videoHeight);
          videoView.requestLayout();
          videoView.invalidate();
        } catch (Exception e) {
          Logger.logError("setVideoSize");
          Logger.logException(e);
        }

        videoView.start();

        // The start time is stored in whole seconds.
        content.setStartTime(System.currentTimeMillis() / 1000L);

        if (isInterstitialContext()) {

          Handler h = new Handler();
          h.postDelayed(
              new Runnable() {
                public void run() {
                  if (stateListener != null) {
                    stateListener.onCloseEnabled();
                  }
                }
              },
              closeDelay
          );
        }

        if (isInterstitialContext()) {
          if (stateListener != null) {
            stateListener.onVideoStarted();
          }
        }

        long duration = mp.getDuration();

        // Ticks every 50 ms over the full duration. For example, a 10 s video gives 36 degrees per
        // second, so with 4 s left the ring shows "4" and 144 degrees.
        countDownTimer = new CountDownTimer(duration, 50) {
          public void onTick(long millisUntilFinished) {
            if (progressView != null) {
              int remainedtime = ((int) millisUntilFinished / 1000);
              progressView.setText(String.valueOf(remainedtime));

              float degPerSecond = 360 / ((float) duration / 1000);
              float degRemained = degPerSecond * ((float) millisUntilFinished / 1000);
              int degs = (int) degRemained;
              progressView.setProgress(degs);
            }
          }

          public void onFinish() {
            if (progressView != null) {
              progressView.setText("0");
              progressView.setProgress(0);

              if (isInterstitialContext()) {
                if (stateListener != null) {
                  stateListener.onVideoFinished();
                }
              }
            }
          }
        }.start();
      }
    });

    if (isInterstitialContext()) {
      Handler h = new Handler();
      h.postDelayed(
          new Runnable() {
            public void run() {
              if (stateListener != null) {
                stateListener.onCloseEnabled();
              }
            }
          },
          nativeCloseDelay
      );
    }
  }

  private boolean isInterstitialContext() {
    // Compares against the context's string form, so this is true when that string begins with the
    // interstitial activity's class name, as the default Object.toString form does for an instance
    // of that class.
    return context.toString().startsWith(MagnetInterstitialActivity.class.getCanonicalName());
  }

  /**
   * Builds a two-child ViewSwitcher with the sound image at index 0 and the mute image at index 1,
   * adding each only if its cached file exists; the displayed index mirrors soundOn.
   */
  private ViewSwitcher createSoundToggle(final Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams((int) (35 * metrics.density), (int) (35 * metrics.density));
    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
    layoutParams.setMargins(0, 5, 20, 10);

    final ViewSwitcher toggle = new ViewSwitcher(context);

    File soundImagePath = null;
    try {
      soundImagePath = new File(SdkUtils.getFilesFolder(context).toString() + File.separator + "sound");
    } catch (Exception ignored) {

    }
    if (soundImagePath != null && soundImagePath.exists()) {
      ImageView soundImage = new ImageView(context);
      final Bitmap bitmap = BitmapFactory.decodeFile(soundImagePath.getAbsolutePath());
      soundImage.setImageBitmap(bitmap);
      toggle.addView(soundImage);
    }

    File muteImagePath = null;
    try {
      muteImagePath = new File(SdkUtils.getFilesFolder(context).toString() + File.separator + "mute");
    } catch (Exception ignored) {

    }
    if (muteImagePath != null && muteImagePath.exists()) {
      ImageView muteImage = new ImageView(context);
      final Bitmap bitmap = BitmapFactory.decodeFile(muteImagePath.getAbsolutePath());
      muteImage.setImageBitmap(bitmap);
      toggle.addView(muteImage);
    }

    toggle.setVisibility(View.VISIBLE);
    toggle.setDisplayedChild(soundOn ? 0 : 1);
    toggle.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (toggle.getDisplayedChild() == 0) {
          toggle.setDisplayedChild(1);
          if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
          }
          soundOn = false;
        } else {
          toggle.setDisplayedChild(0);
          AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

          // Maps the system music volume onto a player gain with a log curve, assuming a maximum
          // of 15 steps. For example, level 5 gives ln(10)/ln(15) ≈ 0.85, so the gain is about
          // 0.15; level 15 or above gives gain 1, and level 0 gives gain 0.
          int volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // get the current level
          int max_volume = 15;

          int volume_differ = max_volume - volume_level;

          double volume = 0;
          if (volume_differ > 0) {
            volume = Math.log(volume_differ);
          }

          double playerVolume = 1 - (volume / Math.log(max_volume));
          if (mediaPlayer != null) {
            mediaPlayer.setVolume((float) playerVolume, (float) playerVolume);
          }

          soundOn = true;
        }
      }
    });
    toggle.setLayoutParams(layoutParams);
    return toggle;
  }

  @Override
  public final void release() {
    // Nulling progressView and videoView makes any pending tick, finish and prepared callbacks
    // return without acting.
    progressView = null;

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownTimer = null;
    videoView = null;

    stateListener = null;
  }

  @Override
  public final void setStateListener(AdStateListener stateListener) {
    this.stateListener = stateListener;
  }
}
