/*
 * Bridges a Unity game to an ad service: Unity calls the static entry points, which start this
 * Service and hand each ad kind to a new FenteNorServiceImplementation bound to the stored
 * Activity. Results go back to Unity as string messages sent to the "adsNation" object. init must
 * run before the Start, CloseBannerAds and CheckVideoAvailability calls, since they read the
 * Activity, Intent and helpers it keeps in static fields. The video check builds its own request,
 * posts it on an AsyncTask and reports "true" or "false" from onPostExecute.
 */
package com.fentenor.nationLib;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.fentenor.nationLib.controller.FenteNorServiceImplementation;
import com.fentenor.nationLib.controller.DataController;
import com.fentenor.nationLib.controller.GsonUtility;
import com.fentenor.nationLib.controller.Utility;
import com.fentenor.nationLib.controller.enumeration.AdsType;
import com.fentenor.nationLib.model.request.GetAdRequestModel;
import com.fentenor.nationLib.model.response.GetAdsTextResponseModel;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AdsNationRunner extends Service {

    public static final String MY_SERVICE = "com.fentenor.nationLib.AdsNationRunner";

    /**
     * Set by init; onPostExecute parses every availability response with it, so init must have run
     * before a check is made.
     */
    private static GsonUtility gson;

    private static Utility mUtility;

    private static AdsType type;

    /**
     * Host Activity from init, used to start the service, to initialise each ad implementation and
     * to show toasts.
     */
    private static Activity mContext;

    /**
     * Holds the first service object that received a non-null start intent; it is not cleared
     * anywhere here.
     */
    public static AdsNationRunner instance;

    private static Intent intent;

    /**
     * Last mode passed to StartBannerAdsNation; getBannerAds reads it, so it has to be stored
     * before that call.
     */
    private static int adsViewMode;

    public static boolean crossLoaded;

    /**
     * When true, a failed availability check whose response parsed shows the server message as a
     * toast.
     */
    public static boolean developerMode;

    /**
     * The implementation that shows the banner of the latest StartBannerAdsNation; CloseBannerAds
     * removes its views.
     */
    private static FenteNorServiceImplementation bannerAds;

    /**
     * Records this object only on the first call and only then reports "true" to Unity's initial
     * callback; later calls return the stored object and send nothing.
     */
    public AdsNationRunner getInstance() {
        if (instance == null) {
            instance = this;
            onResultInitial("true");
        }
        return instance;
    }


    public AdsNationRunner() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            StopService();
        } else {
            getInstance();
        }
        // START_NOT_STICKY stops the system from recreating the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            StopService();
        }
        // Returning null means clients cannot bind to this service.
        return null;
    }


    //region Initial

    public static void init(final Activity cont, String appId) {
        // A null Activity returns before any field changes, so no initial callback is sent and
        // earlier values stay in place.
        if (cont == null) {
            return;
        }
        mContext = cont;
        gson = new GsonUtility();
        mUtility = new Utility();
        Utility.appId = appId;
        intent = new Intent(cont, AdsNationRunner.class);
        // Each successful call sends "true", separately from the one getInstance sends on the
        // first service start.
        onResultInitial("true");
    }

    public static void StartVideoAdsNation() {
        // startService returns at once, so the ad request below runs without waiting for
        // onStartCommand.
        mContext.startService(intent);
        type = AdsType.VIDEO;
        getVideoAds();
    }

    public static void DeveloperMode(boolean mode) {
        developerMode = mode;
        onExceptionCallBack("DeveloperMode is  ==> " + ((developerMode) ? "true" : "false"));
    }

    /**
     * mode is stored and handed to the banner request as its view mode. isCross stays readable
     * through the public crossLoaded field.
     */
    public static void StartBannerAdsNation(int mode, boolean isCross) {
        // The mode is stored before getBannerAds runs because that method reads adsViewMode to
        // configure the implementation.
        mContext.startService(intent);
        adsViewMode = mode;
        type = AdsType.BANNER;
        crossLoaded = isCross;
        getBannerAds();
    }

    public static void StartFullscreenAdsNation() {
        mContext.startService(intent);
        type = AdsType.FULLSCREEN;
        getFullscreenAds();
    }

    public static void CloseBannerAds() {
        // Reuses the implementation from the latest banner request so ClickedBanner acts on that
        // banner; with none yet, a fresh instance is bound to the Activity through initActivity.
        FenteNorServiceImplementation fenteNorServiceImplementation = bannerAds != null ? bannerAds : new FenteNorServiceImplementation();
        fenteNorServiceImplementation.initActivity(mContext);
        fenteNorServiceImplementation.ClickedBanner();
    }

    //endregion

    //region Flow

    public static void getVideoAds() {
        FenteNorServiceImplementation fenteNorServiceImplementation = new FenteNorServiceImplementation();
        // The implementation is given the Activity before setAdsType, the same order the banner
        // and fullscreen flows use.
        fenteNorServiceImplementation.init(mContext);
        fenteNorServiceImplementation.setAdsType(AdsType.VIDEO);
    }

    public static void getBannerAds() {
        FenteNorServiceImplementation fenteNorServiceImplementation = new FenteNorServiceImplementation();
        // Kept so CloseBannerAds can reach it; each new banner request replaces it.
        bannerAds = fenteNorServiceImplementation;
        fenteNorServiceImplementation.init(mContext);
        fenteNorServiceImplementation.setAdsTypeViewMode(adsViewMode);
        fenteNorServiceImplementation.setAdsType(AdsType.BANNER);
    }

    public static void getFullscreenAds() {
        FenteNorServiceImplementation fenteNorServiceImplementation = new FenteNorServiceImplementation();
        fenteNorServiceImplementation.init(mContext);
        fenteNorServiceImplementation.setAdsType(AdsType.FULLSCREEN);
    }

    //endregion

    //region Callback

    public static void onResultInitial(String report) {
        // String.valueOf turns a null report into the text "null", so Unity always receives a
        // string.
        UnityPlayer.UnitySendMessage("adsNation", "onInitialCallback", String.valueOf(report));
    }

    public static void onResultVast(String report) {
        UnityPlayer.UnitySendMessage("adsNation", "onVideoCallback", String.valueOf(report));
    }

    public static void onResultFullscreen(String report) {
        UnityPlayer.UnitySendMessage("adsNation", "onFullscreenCallback", String.valueOf(report));
    }

    public static void onResultBanner(String report) {
        UnityPlayer.UnitySendMessage("adsNation", "onBannerCallback", String.valueOf(report));
    }

    public static void onExceptionCallBack(String report) {
        UnityPlayer.UnitySendMessage("adsNation", "onExceptionCallback", String.valueOf(report));
    }

    public static void onVideoAvailableCallback(String report) {
        UnityPlayer.UnitySendMessage("adsNation", "onVideoAvailableCallback", String.valueOf(report));
    }
    //endregion

    //region CheckVideo
    public static void CheckVideoAvailability() {
        mContext.startService(intent);
        type = AdsType.VIDEO;

        FenteNorServiceImplementation fenteNorServiceImplementation = new FenteNorServiceImplementation();
        fenteNorServiceImplementation.init(mContext);
        GetAdRequestModel adRequestModel = new GetAdRequestModel();
        getPublicParameterToCallServices(adRequestModel);
        // Index 0 is used as the width and index 1 as the height of the requested ad.
        int[] imageAdsDimension = mUtility.getDimensionOfImageAds(mContext);
        adRequestModel.setWidth(imageAdsDimension[0]);
        adRequestModel.setHeight(imageAdsDimension[1]);
        GsonUtility gson = new GsonUtility();
        AsyncTaskCallServices asyncTaskCallServices = new AsyncTaskCallServices();
        try {
            // If serialisation throws, the task never starts and Unity receives no availability
            // callback.
            asyncTaskCallServices.execute(gson.toJson(adRequestModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void getPublicParameterToCallServices(GetAdRequestModel adRequestModel) {
        // With an empty app id, no request fields are filled and a long toast is shown instead,
        // but the caller still sends the request.
        if (!"".equals(Utility.appId)) {
            adRequestModel.setDeviceId(Utility.generateDeviceUuid().toString());
            adRequestModel.setAppId(Utility.appId);
            adRequestModel.setAdType("video");
            adRequestModel.setLocation("");
            adRequestModel.setUserOperator(mUtility.getOperator(mContext));
            adRequestModel.setIp("0");
            adRequestModel.setNetworkType(mUtility.getNetworkClass(mContext));
            adRequestModel.setDeviceType(Utility.OS);
            adRequestModel.setDeviceBrand(Utility.getDeviceName());
            adRequestModel.setOsVersion(mUtility.getOSVersion());
            adRequestModel.setImei(String.valueOf(Utility.generateDeviceUuid()));
            adRequestModel.setDeviceModel(Build.MODEL);
            adRequestModel.setSDKVersion(Utility.getSDKVersion());
            // The request always asks for test mode.
            adRequestModel.setTestMode(true);
        } else {
            Toast.makeText(mContext, "عدم توانایی در خواندن شناسه برنامه", Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    @Override
    public boolean onUnbind(Intent intent) {
        StopService();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StopService();
    }

    public void StopService() {

    }

    //region AsyncTask

    private static class AsyncTaskCallServices extends AsyncTask<String, Void, String> {

        public AsyncTaskCallServices() {
        }

        @Override
        protected String doInBackground(String... adsRequestModel) {
            String response;
            try {
                //////call service
                response = DataController.postMethod("GetAd/", adsRequestModel[0]);
            } catch (UnsupportedEncodingException e) {
                // This text becomes the response and is handed to onPostExecute like any other
                // body.
                response = "Download failed";
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            GetAdsTextResponseModel getAdsTextResponseModel = null;
            try {
                // Runs on the main thread; a JSONException leaves the model null, which leads to a
                // "false" report.
                getAdsTextResponseModel = (GetAdsTextResponseModel) gson.fromJson(result, new GetAdsTextResponseModel());
            } catch (JSONException e) {
            }
            // The type is joined with "" so a null type compares as "null"; for example a message
            // of "success" with a null type still reports "false".
            if (getAdsTextResponseModel != null && !"null".equals(getAdsTextResponseModel.getType() + "") && "success".equals(getAdsTextResponseModel.getMessage())) {
                onVideoAvailableCallback("true");
            } else {
                onVideoAvailableCallback("false");
                // A parse failure shows no toast even in developer mode, since there is no message
                // to show.
                if (developerMode && getAdsTextResponseModel != null) {
                    Toast.makeText(mContext, getAdsTextResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    //endregion
}
