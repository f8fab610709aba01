package com.fentenor.nationLib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentenor.nationLib.controller.DataController;
import com.fentenor.nationLib.controller.GsonUtility;
import com.fentenor.nationLib.controller.Utility;
import com.fentenor.nationLib.controller.enumeration.AdsActionType;
import com.fentenor.nationLib.model.request.GetAdRequestModel;
import com.fentenor.nationLib.model.response.GetAdsImageResponseModel;
import com.fentenor.nationLib.model.response.GetAdsTextResponseModel;
import com.fentenor.nationLib.vasttool.util.Assets;
import com.fentenor.nationLib.vasttool.vast.VASTPlayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class FenteNorActivity extends Activity {
    Activity mActivity;
    Utility mUtility;
    private String copyRightLanding = "";
    /**
     * Landing handed to Utility.dependOnActionType on an ad click: the click address for webpage
     * actions, the action value for every other action type.
     */
    private String adsLanding = "";
    /**
     * Address posted to by callServiceToSendReport when a non-webpage ad is clicked.
     */
    private String clickAction = "";
    private RelativeLayout relativeLayout;
    private WebView copyRightView;
    private GsonUtility gson;
    /**
     * Set by the first ad touch; close and back report "false" to AdsNationRunner only while it is
     * still false.
     */
    private boolean isClicked;
    /**
     * Raw action id from the model, compared against AdsActionType codes when the ad is clicked.
     */
    private int adsActionType;
    private boolean isVast;
    private VASTPlayer vastPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title request come before super.onCreate and before any content
        // view is added, since a feature request made after content exists throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        mUtility = Utility.getInstance(mActivity);
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.DKGRAY);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        gson = new GsonUtility<>();
        // A missing extra defaults to image mode.
        isVast = getIntent().getBooleanExtra("isVast", false);
        if (isVast) {
            ProgressBar progressBar = new ProgressBar(mActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);
            relativeLayout.addView(progressBar);
            // In video mode the layout only holds a centred spinner; the rest happens
            // asynchronously after callVideoService.
            addContentView(relativeLayout, viewParams);
            callVideoService();
        } else {
            final WebView webAds = new WebView(this);
            // Width is 300 density-independent pixels converted to pixels, e.g. density 2.0 gives
            // 600 px; the height follows the content.
            RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
                    (int) (300 * Resources.getSystem().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Each new touch-down counts as a click, and returning false still passes the event to
            // the WebView so the page receives it.
            webAds.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        clickOnAdsView();
                    return false;
                }
            });
            webAds.setVerticalScrollBarEnabled(false);
            webAds.setHorizontalScrollBarEnabled(false);
            webAds.getSettings().setJavaScriptEnabled(true);
            webAds.getSettings().setUseWideViewPort(true);
            webAds.setInitialScale(mUtility.getScale(mActivity));
            webAds.setLayoutParams(adsParams);
            RelativeLayout adsLayout = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (300 * Resources.getSystem().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adsLayout.setLayoutParams(adsLayoutParams);
            adsLayout.addView(webAds);
            copyRightView = new WebView(this);
            copyRightView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Fires the click listener attached below at touch-down; returning false
                        // still leaves the event to the WebView.
                        v.performClick();
                    }
                    return false;
                }
            });
            copyRightView.setVerticalScrollBarEnabled(false);
            copyRightView.setHorizontalScrollBarEnabled(false);
            copyRightView.getSettings().setJavaScriptEnabled(true);
            copyRightView.setInitialScale(mUtility.getScale(mActivity));
            copyRightView.setVisibility(View.GONE);
            // Width is a fixed 64 raw pixels, not scaled by density, pinned to the bottom of the
            // 300dp ad container.
            RelativeLayout.LayoutParams copyParams = new RelativeLayout.LayoutParams(
                    64,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            copyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            copyRightView.setLayoutParams(copyParams);
            copyRightView.setBackgroundColor(Color.parseColor("#95DDDDDD"));
            adsLayout.addView(copyRightView);
            relativeLayout.addView(adsLayout);
            copyRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(copyRightLanding)));
                }
            });
            String result = getIntent().getStringExtra("result");
            GetAdsImageResponseModel model;
            try {
                // A parse failure falls back to an empty model instead of aborting, so the code
                // below runs on that model's default values.
                model = (GetAdsImageResponseModel) gson.fromJson(result, new GetAdsImageResponseModel());
            } catch (JSONException e) {
                model = new GetAdsImageResponseModel();
            }
            if (AdsActionType.webpage.getCode() == model.getActionId())
                adsLanding = model.getClickAddress();
            else
                adsLanding = model.getActionValue();
            // The close image is attached to the root layout whether or not the ad itself ends up
            // shown.
            loadCross();
            adsActionType = model.getActionId();
            copyRightLanding = model.getCopyrightLanding();
            clickAction = model.getClickAddress();
            // The root layout becomes content only when a landing exists; with a null landing
            // nothing is added to the window.
            if (adsLanding != null) {
                webAds.setVisibility(View.VISIBLE);
                switch (model.getType()) {
                    case "adtag":
                        webAds.loadDataWithBaseURL("", Utility.injectDirectionToHtmlWithSize(model.getAdTag()), "text/html", "UTF-8", "");
                        break;
                    case "fullscreen":
                        // The image URL is HTML-escaped before it goes inside the single-quoted
                        // src attribute, so a quote in the URL cannot end the attribute.
                        webAds.loadDataWithBaseURL("", Utility.injectDirectionToHtml("<img src='" + htmlAttribute(model.getImageUrlBanner()) + "'/>"), "text/html", "UTF-8", "");
                        break;
                }
                copyRightView.setVisibility(View.VISIBLE);
                String copyright = "<img style='width:24px;height:24px;' src='" + htmlAttribute(model.getCopyright()) + "'/>";
                copyRightView.loadDataWithBaseURL("", Utility.injectDirectionToHtml(copyright), "text/html", "UTF-8", "");
                addContentView(relativeLayout, viewParams);
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", so the encoded result is never null.
     */
    private static String htmlAttribute(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Parses a GetAd response and starts VAST playback once the player signals ready; an empty
     * result just closes the activity.
     */
    private void loadVast(String result) {
        if (result.equals("")) {
            finish();
            return;
        }
        GetAdsImageResponseModel model;
        try {
            model = (GetAdsImageResponseModel) gson.fromJson(result, new GetAdsImageResponseModel());
        } catch (JSONException e) {
            model = new GetAdsImageResponseModel();
            e.printStackTrace();
        }
        final String adTag = model.getAdTag();
        final String click = model.getCopyrightLanding();
        final String load = model.getCopyright();
        vastPlayer = new VASTPlayer(mActivity, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                vastPlayer.play(click, load);
                // The activity closes as soon as play is called; the other listener callbacks do
                // nothing.
                finish();
            }

            @Override
            public void vastError(int error) {

            }

            @Override
            public void vastClick() {

            }

            @Override
            public void vastDismiss() {

            }

            @Override
            public void vastComplete() {

            }
        });
        // Loading starts here, and vastReady arrives later through the listener above.
        vastPlayer.loadVideoWithData(adTag);
    }

    /**
     * Adds a 100x100 pixel close image at the parent's right edge, decoded through Assets from the
     * embedded base64 data.
     */
    private void loadCross() {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(100, 100);
        imageParams.addRule(RelativeLayout.LEFT_OF);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView imgView = new ImageView(mActivity);
        Drawable select = Assets.getDrawableFromBase64(mActivity.getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJ bWFnZVJlYWR5ccllPAAAA2hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdp bj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6 eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0 NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJo dHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlw dGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEu MC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVz b3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1N Ok9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpGRUU5MjA4OTBDMjA2ODExODA4M0YyQ0E4QjA4 M0I1MCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo2MzBFQTlFQTYxMjAxMUUzQjhCRkRDNTJC NjI0NTY5OCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo2MzBFQTlFOTYxMjAxMUUzQjhCRkRD NTJCNjI0NTY5OCIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChNYWNpbnRv c2gpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6QTlBRDI1 MTgxMDIwNjgxMTgwODNGMkNBOEIwODNCNTAiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6RkVF OTIwODkwQzIwNjgxMTgwODNGMkNBOEIwODNCNTAiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRm OlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz6uekVTAAADwElEQVR42uyZXUgV QRTHvX5lGZVCWkpUWlhU+HD9qAcRNIoyQaV6sYfoQYKw8qUgK4LqWmJU9JhW0AfkQ4UFERFCL2Jh BqVkIopkaqIWpVh+bP+h/4Xltrt3Zu/erLgDP+S6Z878d3b2zDmzLk3Twv615gqJDokOiTZsySAL ZIMNYAmIBZNgFHSCFtAMWsHMbIl2gW2gDGwHUfz/CBgE4yASxIMkEMHr7eAmuAU+2BpZiLZBPmjS frUf4C7YA9aAuSCCdmJSokEi2Ao8oJP9PoNjtFcaX1VsDKjhoBPgDFiu6EPcRBF4QT+tIDNYouPB Ew70EKy2+ZT04g+B75yAYqdFLwYvKfgEH3uYQ2SBbvoudUq0WBJP6fSAg2L1rADvwBTY7IToCxR8 MkiCvaSBIdAPkgMRnUvBj4Is2Esxx7ttV7QIW81gjI/PzE6ErF2SorLBRj82Nyg8147oAnY+bWET Be7QrsqPmAw+/mGKt1rfE4xUyqIbwDhIMrm+gI9R36osBPfr7AZBjsXYdbRbryI6ifGz3sLxbs24 eXzsMn0Ee1sjiDTxnUObShXRJRJxM5ozayXcDT4aXG9jtDDzPYc3+lxF9Dk6T5N4ucyE1+o2DX1r BykSfu+BL2CRrGixnkcVkhmPJtfa/UQiPWfZZ52s6BYOEK4QY8UgMxaC34CVCv72s99vL2y4ScYq EvgxxWS9Elw3uTYECkG3gr+v/Bvje8FMtMak3qUwiBvkmFxbCPYqpvreomJGtggQb20vNw+ZRyni cJ/EmvYoLI8j7JMlu6avMeNKkHDuNonDwybCqyRFXwWTRkWGWYdyDpAnMcNGgt+CVeBUADP+CnQZ bUBWYjSWU2Y2m8Ank40jRSIc1uhqSV/E7E5zO5feXMTddbAIjbIQPSK5cRhtQBctQupB2hSoJkxH 2bHQT6o5ILlx6Ge82k960MFAME9VdCLL/BY/UUQE/8cgVWKdiiVxyY/NPt5Yhd3K5TgdlP+hymUp X+wupr62RM8Hr5mUZwRZsKjwH3CSigItbN0suXoUkh07VFPwZafOPXbS4XujrMsBztP/fb6Ijp0w lep2uhIH13A9/YqlERuMs7wtuh2wNoCjMXEAVMZaUWNEkc1zbJ2aLtNV4NPMU/IoxKpfOLf2Cp4m aYwSyk8tkPPpfHAY7ODvftAE2sAA82FxJp0AUnngnk7bHnAF1IEvs/ElIJ3CxcH6WhBnYDMFekEj aADPWGT8Fd9c4vgpI44VhxD7jTPfF+hni9CHopDo/1X0TwEGAMn4kfWfS4oUAAAAAElFTkSuQmCC");
        imgView.setImageDrawable(select);

        imgView.setLayoutParams(imageParams);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setPadding(0, 0, 0, 0);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        imgView.setVisibility(View.VISIBLE);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports "false" only if the ad was never touched, so a clicked ad yields the
                // single "true" sent by clickOnAdsView.
                if (!isClicked) {
                    AdsNationRunner.onResultFullscreen("false");
                }
                finish();
                // Stops the AdsNationRunner service together with the activity.
                stopService(new Intent(mActivity, AdsNationRunner.class));
            }
        });
        relativeLayout.addView(imgView);
    }

    /**
     * Marks the ad clicked and reports "true" at once. It sends a click report only for
     * non-webpage actions, then lets Utility open the landing according to the action type.
     */
    private void clickOnAdsView() {
        isClicked = true;
        AdsNationRunner.onResultFullscreen("true");
        if (AdsActionType.webpage.getCode() != adsActionType) {
            callServiceToSendReport();
        }
        // A landing equal to the literal text "null" is treated as absent, and no action is run.
        if (!"null".equals(adsLanding))
            mUtility.dependOnActionType(AdsActionType.get(adsActionType), adsLanding);
    }

    /**
     * Posts to clickAction with an empty body on a new thread, so the network call stays off the
     * UI thread; an encoding failure is only printed.
     */
    private void callServiceToSendReport() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataController.postMethod(clickAction, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Reports "0" in video mode, or "false" in image mode when the ad was never touched; after a
     * click it reports nothing. It then closes and stops the service, as the close image does.
     */
    @Override
    public void onBackPressed() {
        if (isVast)
            AdsNationRunner.onResultVast("0");
        else if (!isClicked && !isVast)
            AdsNationRunner.onResultFullscreen("false");
        finish();
        stopService(new Intent(mActivity, AdsNationRunner.class));
    }

    /**
     * Fills a GetAd request with device parameters and screen dimensions, then posts it as JSON on
     * an AsyncTask whose onPostExecute drives the rest.
     */
    private void callVideoService() {
        GetAdRequestModel model = new GetAdRequestModel();
        getPublicParameterToCallServices(model);
        // Index 0 holds the width and index 1 the height.
        int[] dimensions = mUtility.getDimensionOfImageAds(mActivity);
        model.setWidth(dimensions[0]);
        model.setHeight(dimensions[1]);
        AsyncTaskCallServices asyncTaskCallServices = new AsyncTaskCallServices();
        try {
            // A serialisation failure is only printed; no request is sent and the spinner stays on
            // screen.
            asyncTaskCallServices.execute(gson.toJson(model));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPublicParameterToCallServices(GetAdRequestModel model) {
        // With an empty appId the model keeps its defaults and is still sent by callVideoService;
        // only a toast is shown.
        if (!"".equals(Utility.appId)) {

            model.setDeviceId(Utility.generateDeviceUuid().toString());
            model.setAppId(Utility.appId);
            // Ad type is fixed to "video", the IP to "0" and test mode to true.
            model.setAdType("video");
            model.setLocation("");
            model.setUserOperator(mUtility.getOperator(mActivity));
            model.setIp("0");
            model.setNetworkType(mUtility.getNetworkClass(mActivity));
            model.setDeviceType(Utility.OS);
            model.setDeviceBrand(Utility.getDeviceName());
            model.setOsVersion(mUtility.getOSVersion());
            model.setImei(Utility.imei);
            model.setDeviceModel(Build.MODEL);
            model.setSDKVersion(Utility.getSDKVersion());
            model.setTestMode(true);
        } else
            Toast.makeText(mActivity, "\u0639\u062f\u0645 \u062a\u0648\u0627\u0646\u0627\u06cc\u06cc \u062f\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 \u0634\u0646\u0627\u0633\u0647 \u0628\u0631\u0646\u0627\u0645\u0647", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the POST on a background thread and handles the response on the UI thread.
     */
    public class AsyncTaskCallServices extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                result = DataController.postMethod("GetAd/", params[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On an encoding failure, a placeholder text is returned in place of a server
                // response.
                result = "Download failed";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            GetAdsTextResponseModel getAdsTextResponseModel;
            try {
                getAdsTextResponseModel = (GetAdsTextResponseModel) gson.fromJson(result, new GetAdsTextResponseModel());
            } catch (JSONException e) {
                // An unparseable response closes the activity, stops the service and reports "-1".
                finish();
                stopService(new Intent(mActivity, AdsNationRunner.class));
                AdsNationRunner.onResultVast("-1");
                e.printStackTrace();
                return;
            }
            // A missing model, a type that prints as "null", or any message other than "success"
            // counts as no video. For example, message "error" reports "false" and closes.
            if (getAdsTextResponseModel == null || "null".equals("" + getAdsTextResponseModel.getType()) || !"success".equals(getAdsTextResponseModel.getMessage())) {
                AdsNationRunner.onVideoAvailableCallback("false");
                finish();
                // The server's message is shown only in developer mode.
                if (AdsNationRunner.developerMode && getAdsTextResponseModel != null)
                    Toast.makeText(mActivity, getAdsTextResponseModel.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                // Passes the raw response text on, and loadVast parses it again as an image
                // response model.
                loadVast(result);
            }
        }
    }
}
