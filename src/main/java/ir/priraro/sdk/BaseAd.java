/*
 * Holds an ad's shared state and drives its load cycle. load records the zone and container and
 * starts an AdRequestTask, whose callbacks land in onImpressionReceived or onAdRequestFailed. A
 * received impression is stored, may start a refresh timer, and is handed to the subclass's
 * render; failures go to onRequestError. Both listener fields start as no-op implementations until
 * callers replace them.
 */
package ir.priraro.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

abstract class BaseAd {

    protected MagnetStepType stepType;
    protected MagnetAdLoadListener adLoadListener;
    protected MagnetRewardListener rewardListener;
    /**
     * Static, so each new BaseAd replaces the context that every instance and AdRequestTask read
     * through getAppContext.
     */
    protected static Context appContext;

    protected ViewGroup adContainer;
    private Timer refreshTimer;
    private boolean refreshEnabled = false;

    boolean preloadMode = false;
    /**
     * Blocks load from starting a second request while one is pending. In this class only
     * onAdRequestFailed clears it; subclasses can also write it because it is protected.
     */
    protected boolean loading = false;
    ImpressionDetail impression;
    String zoneId;

    int width = 0;
    int height = 0;

    protected BaseAd(Context appContext, MagnetStepType stepType,
                     boolean enableRefresh, boolean preloadMode) {
        BaseAd.appContext = appContext;
        this.stepType = stepType;
        adLoadListener = new MagnetAdLoadListener() {
            @Override
            public void onReceive() {
            }

            @Override
            public void onPreload(int status, String message) {
            }

            @Override
            public void onFail(int error, String message) {
            }
        };
        rewardListener = new MagnetRewardListener() {
            @Override
            public void onRewardSuccessful(String token, String transactionCode) {
            }

            @Override
            public void onRewardFail(int code, String message) {
            }
        };
        refreshEnabled = enableRefresh;
        this.preloadMode = preloadMode;
    }

    static Context getAppContext() {
        return appContext;
    }

    final void onImpressionReceived(ImpressionDetail response) {
        impression = response;

        if (refreshEnabled) {
            // Runs on the Timer's own thread. It requests a new impression only while the
            // container is on screen, the keyguard is not restricting input and RefreshState is
            // not suspended; each result comes back into this method.
            final TimerTask refreshAdImpressionTask = new TimerTask() {
                @Override
                public void run() {
                    if (adContainer != null && adContainer.isShown() &&
                            !((KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                        if (!RefreshState.isSuspended()) {
                            new AdRequestTask(BaseAd.this).requestAd();
                        }

                    }
                }
            };
            // Every refreshed impression re-enters this method, so cancelling the old timer before
            // replacing it keeps a single refresh schedule per ad.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            long adRefreshInterval = response.getRefreshInterval();
            // The interval is taken in milliseconds for both the first delay and the period; Timer
            // throws IllegalArgumentException if it is zero or negative.
            refreshTimer.scheduleAtFixedRate(refreshAdImpressionTask, adRefreshInterval, adRefreshInterval);
        }

        render();
    }

    protected final void load(String adzoneId, ViewGroup adContainer) {

        if (loading) {
            return;
        }
        loading = true;
        zoneId = adzoneId;
        this.adContainer = adContainer;
        new AdRequestTask(this).requestAd();
    }

    final MagnetStepType getStepType() {
        return stepType;
    }

    final void onAdRequestFailed(MagnetErrors errors) {
        loading = false;
        onRequestError(errors);
    }

    abstract void onRequestError(MagnetErrors errors);

    abstract void render();

    final void notifyRewardError(final MagnetErrors errors) {
        SdkUtils.post(new Runnable() {
            @Override
            public void run() {
                // Makes one onRewardFail call per entry in the error list; a null listener or null
                // errors makes the posted task do nothing.
                if (rewardListener != null && errors != null) {
                    for (Errors error : errors.getErrors()) {
                        rewardListener.onRewardFail(error.getCode(), error.getMessage());
                    }
                }
            }
        });
    }

    public void setAdLoadListener(MagnetAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setRewardListener(MagnetRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}
