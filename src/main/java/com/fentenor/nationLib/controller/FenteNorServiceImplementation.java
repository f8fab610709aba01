package com.fentenor.nationLib.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenor.nationLib.AdsNationRunner;
import com.fentenor.nationLib.FenteNorActivity;
import com.fentenor.nationLib.FenteNorWebView;
import com.fentenor.nationLib.R;
import com.fentenor.nationLib.controller.enumeration.AdsActionType;
import com.fentenor.nationLib.controller.enumeration.AdsType;
import com.fentenor.nationLib.model.request.GetAdRequestModel;
import com.fentenor.nationLib.model.response.GetAdsImageResponseModel;
import com.fentenor.nationLib.model.response.GetAdsTextResponseModel;
import com.fentenor.nationLib.vasttool.util.Assets;
import com.fentenor.nationLib.vasttool.vast.VASTPlayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Instance state is overwritten by each loader call, so it always describes the most recently
 * shown ad, while the activity and Utility are static and shared by every instance.
 */
public class FenteNorServiceImplementation {
    /**
     * Static, so a later init or initActivity on any instance replaces the activity that all
     * instances use for views, toasts and intents.
     */
    private static Activity mActivity;
    private static Utility mUtility;
    /**
     * Relative path that DataController.postMethod receives for the ad request, with the request
     * JSON as body.
     */
    public static final String methodName = "GetAd/";
    private GsonUtility gson;
    /**
     * Lowercased AdsType name such as "banner" or "fullscreen", set by setAdsType; it is sent as
     * the requested ad type and chooses both the fullscreen path in makeAdsFromType and the
     * failure report in onPostExecute.
     */
    private String adsType;
    /**
     * Action id from the last parsed text or image reply; clickOnAdsView compares it with the
     * webpage code and maps it back through AdsActionType.get.
     */
    private int adsActionType;
    private WebView copyRightView;
    private String copyRightLanding = "";
    /**
     * Either the reply's click address or, when that is blank, its action value; a null here keeps
     * the ad views hidden.
     */
    private String adsLanding = "";
    /**
     * Address posted by callServiceToSendReport; only the text and image loaders set it.
     */
    private String clickAction = "";
    private RelativeLayout relative;
    private TextView mainText, explainText;
    private VASTPlayer vastPlayer;
    /**
     * A RelativeLayout rule added to each banner container; CENTER_VERTICAL by default, and
     * setAdsTypeViewMode must be called before an ad loads to change it.
     */
    private int adsTypeViewMode = RelativeLayout.CENTER_VERTICAL;
    /**
     * Kept as a field so the Runnable in loadAdsImage can read the parsed reply after that method
     * has moved on.
     */
    private GetAdsImageResponseModel baseResponseModel;
    /**
     * First child of the activity's content frame, found in init; every banner root is added here.
     */
    ViewGroup viewGroup = null;
    /**
     * Container for the current banner: created in init and reused by the image and ad-tag
     * loaders, but replaced by a fresh one in loadAdsText.
     */
    private RelativeLayout relativeLayoutRoot;
    public static final int TEXT = 10, IMAGE = 11, WEB = 12;

    /**
     * When a click is made on ads state
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All views that take this listener share one click path, so landing, action type and
            // report address come from the fields of the last loaded ad.
            clickOnAdsView();
        }
    };

    /**
     * When a click is made on ads, the method select the appropriate action, and after that
     * create a new thread to send a request to the Ads specialized server to record the click
     */
    private void clickOnAdsView() {
        // The runner is told "true" first, so the result is reported even before the action runs.
        AdsNationRunner.onResultBanner("true");
        // Clicks whose action is the webpage code are not reported; every other action type posts
        // to clickAction.
        if (AdsActionType.webpage.getCode() != adsActionType) {
            //called service to report click
            callServiceToSendReport();
        }
        //do ads action
        mUtility.dependOnActionType(AdsActionType.get(adsActionType), adsLanding);
    }

    /**
     * In this method a new thread to send a request to the Ads specialized server to record the click
     */
    private void callServiceToSendReport() {
        // The post runs on its own thread so the UI thread is not held while it waits; nothing
        // waits for or joins this thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends an empty body to the click address saved from the last text or image
                    // reply.
                    DataController.postMethod(clickAction, "");
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is only printed, so the click action still runs.
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * this method is called once per publisher uses
     *
     * @param _mActivity
     */
    public void init(Activity _mActivity) {
        // Stored statically so initActivity and other instances see the same activity.
        FenteNorServiceImplementation.mActivity = _mActivity;
        mUtility = Utility.getInstance(mActivity);
        // The generated device UUID is kept as a string in Utility's imei field and later sent as
        // the request's imei.
        mUtility.imei = mUtility.generateDeviceUuid() + "";
        gson = new GsonUtility();

        // The content view must already be set, since getChildAt(0) returns null on an empty
        // content frame and the later addView calls would then throw.
        viewGroup = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);

        // Root used by loadAdsImage and loadWeb; it is attached to viewGroup only when an ad
        // loads.
        relativeLayoutRoot = new RelativeLayout(mActivity);
    }

    public void initActivity(Activity _mActivity) {
        // Only the activity changes; viewGroup and relativeLayoutRoot still point at the views
        // found by init.
        FenteNorServiceImplementation.mActivity = _mActivity;
    }

    /**
     * This method is called after the init method.
     * in this method getting adsType parameter
     * according to adsType, ads are called and executed by publisher, according to ads type parameter
     *
     * @param type
     */
    public void setAdsType(AdsType type) {
        // For example BANNER becomes "banner", the exact string that onPostExecute switches on.
        this.adsType = type.name().toLowerCase();
        // Depends on init having set mUtility and gson; an AdsType constant not listed here sends
        // no request.
        switch (type) {
            case BANNER:
                callBannerService();
                break;
            case FULLSCREEN:
                callFullScreenService();
                break;
            case VIDEO:
                // Video needs no ad request here; FenteNorActivity is started with isVast set to
                // true instead.
                loadVast();
                break;
        }
    }
    /**
     * In this method for banner type a request achieve to Ads specialized server to receive Ads
     */
    private void callBannerService() {
        GetAdRequestModel getAdRequestModel = new GetAdRequestModel();
        getPublicParameterToCallServices(getAdRequestModel);
        // The array holds width then height; the loaders later multiply the height by screen
        // density to get pixels.
        int[] dimensionAds = mUtility.getDimensionOfImageAds(mActivity);
        getAdRequestModel.setWidth(dimensionAds[0]);
        getAdRequestModel.setHeight(dimensionAds[1]);
        AsyncTaskCallServices method = new AsyncTaskCallServices();
        try {
            // The JSON becomes urls[0] in doInBackground; as with any AsyncTask, execute must be
            // called on the UI thread.
            method.execute(gson.toJson(getAdRequestModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * In this method for fullscreen type a request achieve to Ads specialized server to receive Ads
     */
    private void callFullScreenService() {
        GetAdRequestModel getAdRequestModel = new GetAdRequestModel();
        getPublicParameterToCallServices(getAdRequestModel);
        // Fullscreen always asks for a fixed 300 by 250 size rather than one derived from the
        // screen.
        getAdRequestModel.setWidth(300);
        getAdRequestModel.setHeight(250);
        AsyncTaskCallServices method = new AsyncTaskCallServices();
        try {
            method.execute(gson.toJson(getAdRequestModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * getting public parameter of devices and then set in getAdsModel for call services
     *
     * @param getAdRequestModel
     */
    private void getPublicParameterToCallServices(GetAdRequestModel getAdRequestModel) {
        // With an empty app id only a toast is shown and the model stays unfilled, yet the caller
        // still sends it.
        if (!"".equals(Utility.appId)) {
            getAdRequestModel.setDeviceId(Utility.generateDeviceUuid().toString());
            getAdRequestModel.setAppId(Utility.appId);
            getAdRequestModel.setAdType(adsType);
            // Location is sent empty and ip as "0", and every request is flagged as test mode.
            getAdRequestModel.setLocation("");
            getAdRequestModel.setUserOperator(mUtility.getOperator(mActivity));
            getAdRequestModel.setIp("0");
            getAdRequestModel.setNetworkType(mUtility.getNetworkClass(mActivity));
            getAdRequestModel.setDeviceType(mUtility.OS);
            getAdRequestModel.setDeviceBrand(mUtility.getDeviceName());
            getAdRequestModel.setOsVersion(mUtility.getOSVersion());
            getAdRequestModel.setImei(mUtility.imei);
            getAdRequestModel.setDeviceModel(Build.MODEL);
            getAdRequestModel.setSDKVersion(mUtility.getSDKVersion());
            getAdRequestModel.setTestMode(true);
        } else {
            // The toast text is the only sign that the app id could not be read; no exception is
            // thrown.
            Toast.makeText(mActivity, "عدم توانایی در خواندن شناسه برنامه", Toast.LENGTH_LONG).show();
        }
    }

    // Responsible for ads page show
    private void makeAdsFromType(String adType, String response) {
        // A fullscreen request always opens the fullscreen activity, whatever type the reply
        // names.
        if ("fullscreen".equals(this.adsType)) {
            loadFullScreen(response);
        } else {
            // The reply type "ad" means an image banner and "adtag" an HTML tag; any other type
            // shows nothing.
            switch (adType) {
                case "text":
                    loadAdsText(response);
                    break;

                case "ad":
                    loadAdsImage(response);
                    break;

                case "adtag":
                    loadWeb(response);
                    break;

                case "fullscreen":
                    loadFullScreen(response);
                    break;

            }
        }
    }

    /**
     * this method call for load fullscreen Ads page
     *
     * @param response
     */
    private void loadFullScreen(String response) {
        try {
            // This local model shadows the field and is used only to read the pixel.
            GetAdsImageResponseModel baseResponseModel = (GetAdsImageResponseModel) gson.fromJson(response, new GetAdsImageResponseModel());
            loadPixel(baseResponseModel.getPixel());
            Intent intent = new Intent(mActivity, FenteNorActivity.class);
            intent.putExtra("isVast", false);
            // The raw JSON reply goes in the "result" extra, with isVast false.
            intent.putExtra("result", response);
            // An empty reply stops here, before the activity starts.
            if ("".equals(response))
                return;
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * this method call for load VAST page was organized
     */
    private void loadVast() {
        Intent intent = new Intent(mActivity, FenteNorActivity.class);
        intent.putExtra("isVast", true);
        mActivity.startActivity(intent);
    }

    /**
     * this method call for load adTag ads page
     *
     * @param response
     */
    private void loadWeb(String response) {
        // An empty reply builds no views at all.
        if ("".equals(response))
            return;
        RelativeLayout imageBackgroundLayout = new RelativeLayout(mActivity);

        GetAdsImageResponseModel baseResponseModel;
        try {
            // On a parse failure an empty model is used, so the layout is still built.
            baseResponseModel = (GetAdsImageResponseModel) gson.fromJson(response, new GetAdsImageResponseModel());
        } catch (JSONException e) {
            baseResponseModel = new GetAdsImageResponseModel();
            e.printStackTrace();
        }
        String adTag = baseResponseModel.getAdTag();
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayoutRoot.setLayoutParams(relativeLayoutParams);

        WebView w = new WebView(mActivity);

        int[] dimensionAds = mUtility.getDimensionOfImageAds(mActivity);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Height is the ad height in dp scaled to pixels minus errorRate; for example 50 dp at
        // density 2.0 gives 100 minus 40, so 60 pixels.
        int height = (int) (dimensionAds[1] * density - errorRate);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mUtility.getWidthOfDevice(mActivity), height);
        // The vertical rule comes from adsTypeViewMode and the ad is centered horizontally at full
        // device width.
        layoutParams.addRule(getAdsTypeViewMode());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageBackgroundLayout.setLayoutParams(layoutParams);

        // block scrolling of the ad tag content
        w.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed, so drags cannot scroll the tag while taps still
                // reach its content.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
        w.setLayoutParams(layoutParams);
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setUseWideViewPort(true);
        // The same initial scale from Utility is used for every ad WebView.
        w.setInitialScale(mUtility.getScale(mActivity));
        // The tag HTML is loaded unchanged with JavaScript enabled and an empty base URL.
        w.loadDataWithBaseURL("", adTag, "text/html", "UTF-8", "");
        imageBackgroundLayout.addView(w);
        // loadCross adds the close button and also attaches imageBackgroundLayout to
        // relativeLayoutRoot.
        loadCross(imageBackgroundLayout);

        copyRightView = new WebView(mActivity);
        // Hidden until the reply proves to have a landing address.
        copyRightView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(getAdsTypeViewMode());
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        copyRightView.getSettings().setJavaScriptEnabled(true);
        copyRightView.setInitialScale(mUtility.getScale(mActivity));
        copyRightView.setLayoutParams(rl);
        copyRightView.setBackgroundColor(Color.TRANSPARENT);
        imageBackgroundLayout.addView(copyRightView);
        copyRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(copyRightLanding)));

            }
        });
        // loadCross has already given the layout a parent, and addView throws
        // IllegalStateException for a child that has one, so it is detached before being added
        // again.
        if (imageBackgroundLayout.getParent() != null)
            ((ViewGroup) imageBackgroundLayout.getParent()).removeView(imageBackgroundLayout);

        relativeLayoutRoot.addView(imageBackgroundLayout);
        viewGroup.addView(relativeLayoutRoot);
        // Trimmed address plus "null" equals "null" only when the address is blank; "  " becomes
        // "null" and the action value is used, while "abc" becomes "abcnull" and is kept.
        if (!"null".equals(baseResponseModel.getClickAddress().trim() + "null"))
            adsLanding = baseResponseModel.getClickAddress();
        else {
            adsLanding = baseResponseModel.getActionValue();
        }
        copyRightLanding = baseResponseModel.getCopyrightLanding();
        if (adsLanding != null) {
            imageBackgroundLayout.setVisibility(View.VISIBLE);
            copyRightView.setVisibility(View.VISIBLE);
            String copyright = "<img style='width:24px;height:24px;' src='" + htmlAttribute(baseResponseModel.getCopyright()) + "'/>";
            copyRightView.loadDataWithBaseURL("", Utility.injectDirectionToHtml(copyright), "text/html", "UTF-8", "");
        }
        // The pixel fires after the views are attached.
        loadPixel(baseResponseModel.getPixel());
    }

    /**
     * this method call for load plain text ads page
     *
     * @param response
     */
    private void loadAdsText(String response) {
        if ("".equals(response))
            return;
        // Unlike the image and ad-tag loaders, each text ad gets a fresh root container.
        relativeLayoutRoot = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayoutRoot.setLayoutParams(relativeLayoutParams);
        relativeLayoutRoot.setBackgroundColor(Color.TRANSPARENT);
        relative = new RelativeLayout(mActivity);
        // The bar is 48 dp tall; at density 2.0 that is 96 pixels.
        int ht = (int) (48.0f * Resources.getSystem().getDisplayMetrics().density);
        RelativeLayout.LayoutParams layoutParamsForRelative = new RelativeLayout.LayoutParams(mUtility.getWidthOfDevice(mActivity), ht);
        layoutParamsForRelative.addRule(getAdsTypeViewMode());
        layoutParamsForRelative.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relative.setLayoutParams(layoutParamsForRelative);
        // The bar stays hidden until the parsed reply has a landing address.
        relative.setVisibility(View.GONE);

        final WebView image = new WebView(mActivity);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts the ad action at once, and returning false lets the WebView still
                // handle the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickOnAdsView();
                }
                return false;
            }
        });
        image.setVerticalScrollBarEnabled(false);
        image.setHorizontalScrollBarEnabled(false);


        // The logo WebView is 48 dp wide and pinned to the right edge.
        int width = (int) (48.0f * Resources.getSystem().getDisplayMetrics().density);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Resource ids let both text views sit LEFT_OF the logo.
        image.setId(R.id.image);
        image.setLayoutParams(imageLayoutParams);
        image.setOnClickListener(onClickListener);
        relative.setOnClickListener(onClickListener);
        relative.addView(image);

        RelativeLayout.LayoutParams mainTextlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mainTextlayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.image);
        mainText = new TextView(mActivity);
        mainText.setTypeface(null, Typeface.BOLD);
        mainText.setId(R.id.mainText);
        // Padding values are raw pixels, not dp.
        mainText.setPadding(0, 10, 25, 0);
        mainText.setTextColor(Color.WHITE);

        mainText.setLayoutParams(mainTextlayoutParams);
        relative.addView(mainText);


        RelativeLayout.LayoutParams explainTextlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        explainTextlayoutParams.addRule(getAdsTypeViewMode());
        explainTextlayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.image);
        explainText = new TextView(mActivity);
        // The explanation text sits lower than the main text because of its larger top padding.
        explainText.setPadding(0, 20, 25, 25);
        explainText.setTextSize(12);
        explainText.setTextColor(Color.WHITE);
        explainText.setLayoutParams(explainTextlayoutParams);
        relative.addView(explainText);

        copyRightView = new WebView(mActivity);
        copyRightView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(getAdsTypeViewMode());
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        copyRightView.getSettings().setJavaScriptEnabled(true);
        copyRightView.setInitialScale(mUtility.getScale(mActivity));
        copyRightView.setLayoutParams(rl);
        copyRightView.setBackgroundColor(Color.TRANSPARENT);
        relative.addView(copyRightView);
        copyRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(copyRightLanding)));

            }
        });

        // Views are attached before the reply is parsed; the bar shows only later, when a landing
        // exists.
        relativeLayoutRoot.addView(relative);
        viewGroup.addView(relativeLayoutRoot);

        GetAdsTextResponseModel baseResponseModel;
        try {
            // On a parse failure an empty model is used so the steps below still run.
            baseResponseModel = (GetAdsTextResponseModel) gson.fromJson(response, new GetAdsTextResponseModel());
        } catch (JSONException e) {
            baseResponseModel = new GetAdsTextResponseModel();
            e.printStackTrace();
        }
        if (!"null".equals(baseResponseModel.getClickAddress().trim() + "null"))
            adsLanding = baseResponseModel.getClickAddress();
        else {
            adsLanding = baseResponseModel.getActionValue();
        }
        mainText.setText(baseResponseModel.getMainText());
        explainText.setText(baseResponseModel.getExplainText());
        // Action id and click address are saved here for clickOnAdsView and the click report.
        adsActionType = baseResponseModel.getActionId();
        copyRightLanding = baseResponseModel.getCopyrightLanding();
        clickAction = baseResponseModel.getClickAddress();
        if (adsLanding != null) {
            relative.setVisibility(View.VISIBLE);
            // The reply's background color is passed through Utility.getBackgroundColor before
            // Color.parseColor.
            relative.setBackgroundColor(Color.parseColor(mUtility.getBackgroundColor(baseResponseModel.getBgColor())));
            String logo = "<img src='" + htmlAttribute(baseResponseModel.getLogoUrl()) + "'/>";
            // The logo is loaded as a single img tag whose URL is escaped by htmlAttribute.
            image.loadDataWithBaseURL("", Utility.injectDirectionToHtml(logo), "text/html", "UTF-8", "");

            copyRightView.setVisibility(View.VISIBLE);
            String copyright = "<img style='width:24px;height:24px;' src='" + htmlAttribute(baseResponseModel.getCopyright()) + "'/>";
            copyRightView.loadDataWithBaseURL("", Utility.injectDirectionToHtml(copyright), "text/html", "UTF-8", "");
        }
        loadPixel(baseResponseModel.getPixel());
    }

    /**
     * this method call for load image ads page
     *
     * @param response
     */
    private void loadAdsImage(String response) {
        // Reuses the root created in init instead of making a new one.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayoutRoot.setLayoutParams(relativeLayoutParams);
        relativeLayoutRoot.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout imageBackgroundLayout = new RelativeLayout(mActivity);
        imageBackgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        int[] dimensionAds = mUtility.getDimensionOfImageAds(mActivity);
        // Ad height in dp scaled to pixels without the errorRate cut used by loadWeb; 50 dp at
        // density 2.0 gives 100 pixels.
        int height = (int) (dimensionAds[1] * Resources.getSystem().getDisplayMetrics().density);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mUtility.getWidthOfDevice(mActivity), height);
        layoutParams.addRule(getAdsTypeViewMode());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageBackgroundLayout.setLayoutParams(layoutParams);

        final WebView image = new WebView(mActivity);
        image.setBackgroundColor(Color.TRANSPARENT);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press starts the ad action, and returning false still lets the WebView
                    // handle the touch.
                    clickOnAdsView();
                }
                return false;
            }
        });
        image.setVerticalScrollBarEnabled(false);
        image.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(mUtility.getWidthOfDevice(mActivity), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(getAdsTypeViewMode());
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image.getSettings().setJavaScriptEnabled(true);
        image.getSettings().setUseWideViewPort(true);
        image.setInitialScale(mUtility.getScale(mActivity));
        image.setLayoutParams(imageLayoutParams);
        // Hidden until the Runnable below shows it with the banner image.
        image.setVisibility(View.GONE);
        image.setOnClickListener(onClickListener);
        imageBackgroundLayout.addView(image);

        copyRightView = new WebView(mActivity);
        copyRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        copyRightView.setLayoutParams(rl);
        copyRightView.setBackgroundColor(Color.TRANSPARENT);
        imageBackgroundLayout.addView(copyRightView);
        copyRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(copyRightLanding)));

            }
        });

        loadCross(imageBackgroundLayout);

        // Clearing the root drops earlier banners and detaches the layout that loadCross just
        // added, so the next addView does not throw.
        relativeLayoutRoot.removeAllViews();
        relativeLayoutRoot.addView(imageBackgroundLayout);
        viewGroup.addView(relativeLayoutRoot);

        // Reset first so a failed parse cannot leave the previous ad's model in place.
        baseResponseModel = null;
        try {
            baseResponseModel = (GetAdsImageResponseModel) gson.fromJson(response, new GetAdsImageResponseModel());
        } catch (JSONException e) {
            baseResponseModel = new GetAdsImageResponseModel();
            e.printStackTrace();
        }

        if (!"null".equals(baseResponseModel.getClickAddress().trim() + "null"))
            adsLanding = baseResponseModel.getClickAddress();
        else {
            adsLanding = baseResponseModel.getActionValue();
        }

        adsActionType = baseResponseModel.getActionId();
        copyRightLanding = baseResponseModel.getCopyrightLanding();
        clickAction = baseResponseModel.getClickAddress();
        if (adsLanding != null) {

            // onPostExecute already runs on the UI thread, where runOnUiThread runs the Runnable
            // at once.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    image.setVisibility(View.VISIBLE);
                    // The banner image URL is escaped into a single img tag.
                    String imageUrl = "<img src='" + htmlAttribute(baseResponseModel.getImageUrlBanner()) + "'/>";
                    image.loadDataWithBaseURL("", Utility.injectDirectionToHtml(imageUrl), "text/html", "UTF-8", "");
                    copyRightView.setVisibility(View.VISIBLE);
                    String copyright = "<img style='width:24px;height:24px;' src='" + htmlAttribute(baseResponseModel.getCopyright()) + "'/>";
                    copyRightView.loadDataWithBaseURL("", Utility.injectDirectionToHtml(copyright), "text/html", "UTF-8", "");

                }
            });
        }
        // The pixel fires whether or not a landing was found.
        loadPixel(baseResponseModel.getPixel());
    }

    /**
     * This method request to load the pixel address the before server, and then send the request in the WebView
     *
     * @param pixel
     */
    private void loadPixel(String pixel) {
        // Skips an empty pixel, a null one (since "" + null is "null") and the literal text
        // "null".
        if (!"".equals(pixel) && !"null".equals("" + pixel)) {
            // The pixel WebView is never added to a layout; it only loads the pixel HTML with
            // JavaScript enabled.
            FenteNorWebView webViewPixel = new FenteNorWebView(mActivity);
            webViewPixel.getSettings().setJavaScriptEnabled(true);
            webViewPixel.loadDataWithBaseURL("", pixel, "text/html", "UTF-8", "");
        }
    }

    /**
     * Loaded close button
     *
     * @param layout
     */

    public void loadCross(RelativeLayout layout) {
        // The button is 100 by 100 raw pixels, not dp, in the top-right corner.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView w = new ImageView(mActivity);

        // The icon comes from base64 image data embedded in the call, decoded by
        // Assets.getDrawableFromBase64.
        Drawable d = Assets.getDrawableFromBase64(mActivity.getResources(), "iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJ bWFnZVJlYWR5ccllPAAAA2hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdp bj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6 eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0 NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJo dHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlw dGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEu MC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVz b3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1N Ok9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpGRUU5MjA4OTBDMjA2ODExODA4M0YyQ0E4QjA4 M0I1MCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo2MzBFQTlFQTYxMjAxMUUzQjhCRkRDNTJC NjI0NTY5OCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo2MzBFQTlFOTYxMjAxMUUzQjhCRkRD NTJCNjI0NTY5OCIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChNYWNpbnRv c2gpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6QTlBRDI1 MTgxMDIwNjgxMTgwODNGMkNBOEIwODNCNTAiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6RkVF OTIwODkwQzIwNjgxMTgwODNGMkNBOEIwODNCNTAiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRm OlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz6uekVTAAADwElEQVR42uyZXUgV QRTHvX5lGZVCWkpUWlhU+HD9qAcRNIoyQaV6sYfoQYKw8qUgK4LqWmJU9JhW0AfkQ4UFERFCL2Jh BqVkIopkaqIWpVh+bP+h/4Xltrt3Zu/erLgDP+S6Z878d3b2zDmzLk3Twv615gqJDokOiTZsySAL ZIMNYAmIBZNgFHSCFtAMWsHMbIl2gW2gDGwHUfz/CBgE4yASxIMkEMHr7eAmuAU+2BpZiLZBPmjS frUf4C7YA9aAuSCCdmJSokEi2Ao8oJP9PoNjtFcaX1VsDKjhoBPgDFiu6EPcRBF4QT+tIDNYouPB Ew70EKy2+ZT04g+B75yAYqdFLwYvKfgEH3uYQ2SBbvoudUq0WBJP6fSAg2L1rADvwBTY7IToCxR8 MkiCvaSBIdAPkgMRnUvBj4Is2Esxx7ttV7QIW81gjI/PzE6ErF2SorLBRj82Nyg8147oAnY+bWET Be7QrsqPmAw+/mGKt1rfE4xUyqIbwDhIMrm+gI9R36osBPfr7AZBjsXYdbRbryI6ifGz3sLxbs24 eXzsMn0Ee1sjiDTxnUObShXRJRJxM5ozayXcDT4aXG9jtDDzPYc3+lxF9Dk6T5N4ucyE1+o2DX1r BykSfu+BL2CRrGixnkcVkhmPJtfa/UQiPWfZZ52s6BYOEK4QY8UgMxaC34CVCv72s99vL2y4ScYq EvgxxWS9Elw3uTYECkG3gr+v/Bvje8FMtMak3qUwiBvkmFxbCPYqpvreomJGtggQb20vNw+ZRyni cJ/EmvYoLI8j7JMlu6avMeNKkHDuNonDwybCqyRFXwWTRkWGWYdyDpAnMcNGgt+CVeBUADP+CnQZ bUBWYjSWU2Y2m8Ank40jRSIc1uhqSV/E7E5zO5feXMTddbAIjbIQPSK5cRhtQBctQupB2hSoJkxH 2bHQT6o5ILlx6Ge82k960MFAME9VdCLL/BY/UUQE/8cgVWKdiiVxyY/NPt5Yhd3K5TgdlP+hymUp X+wupr62RM8Hr5mUZwRZsKjwH3CSigItbN0suXoUkh07VFPwZafOPXbS4XujrMsBztP/fb6Ijp0w lep2uhIH13A9/YqlERuMs7wtuh2wNoCjMXEAVMZaUWNEkc1zbJ2aLtNV4NPMU/IoxKpfOLf2Cp4m aYwSyk8tkPPpfHAY7ODvftAE2sAA82FxJp0AUnngnk7bHnAF1IEvs/ElIJ3CxcH6WhBnYDMFekEj aADPWGT8Fd9c4vgpI44VhxD7jTPfF+hni9CHopDo/1X0TwEGAMn4kfWfS4oUAAAAAElFTkSuQmCC");

        w.setImageDrawable(d);
        w.setLayoutParams(imageLayoutParams);
        w.setScaleType(ImageView.ScaleType.CENTER_CROP);
        w.setPadding(0, 0, 0, 0);
        w.setBackgroundColor(Color.TRANSPARENT);
        w.setVisibility(View.VISIBLE);
        w.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the button runs the full teardown in closeClicked.
                closeClicked();

            }
        });
        layout.addView(w);
        // Attaching the layout here is a side effect; callers must detach it before adding it
        // anywhere else.
        relativeLayoutRoot.addView(layout);
        // Visibility follows the runner's crossLoaded flag at this moment; a later change to the
        // flag does not update the button.
        if (!AdsNationRunner.crossLoaded)
            w.setVisibility(View.GONE);
        else
            w.setVisibility(View.VISIBLE);
    }

    /**
     * this method called by this SDK when user click to close button, this method, close all ads pages
     * and remove them from memory
     */
    public void closeClicked() {
        try {
            // Stops the service, reports "false", clears the root, then detaches it; any
            // exception, such as one from fields left null because init never ran, is swallowed.
            mActivity.stopService(new Intent(mActivity, AdsNationRunner.class));
            AdsNationRunner.onResultBanner("false");
            relativeLayoutRoot.removeAllViews();

            viewGroup.removeView(relativeLayoutRoot);
        } catch (Exception e) {

        }
    }

    /**
     * Stops the runner service and removes all ads pages without reporting a banner result
     */
    public void ClickedBanner() {
        try {
            // Same teardown as closeClicked but without the "false" report; exceptions are
            // swallowed here too.
            mActivity.stopService(new Intent(mActivity, AdsNationRunner.class));
            relativeLayoutRoot.removeAllViews();
            viewGroup.removeView(relativeLayoutRoot);
        } catch (Exception e) {
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so every loader
     * builds its views on the UI thread.
     */
    public class AsyncTaskCallServices extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = null;
            try {
                // urls[0] holds the request JSON, not a URL; it is posted to methodName.
                result = DataController.postMethod(methodName, urls[0]);

            } catch (UnsupportedEncodingException e) {
                // On an encoding failure this marker text is handed to onPostExecute as the
                // result.
                result = "Download failed";
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            GetAdsTextResponseModel baseResponseModel;
            try {
                // Every reply is first parsed as a text model only to read its type and message.
                baseResponseModel = (GetAdsTextResponseModel) gson.fromJson(result, new GetAdsTextResponseModel());
            } catch (JSONException e) {
                baseResponseModel = new GetAdsTextResponseModel();
                // On a parse failure a banner request reports "false", a fullscreen one reports
                // "-1", and any other type reports nothing.
                switch (adsType) {
                    case "banner":
                        AdsNationRunner.onResultBanner("false");
                        break;
                    case "fullscreen":
                        AdsNationRunner.onResultFullscreen("-1");
                        break;
                    default:
                        break;
                }
                e.printStackTrace();
            }
            // "" + null is "null", so a reply without a type is rejected, as is any message other
            // than "success".
            if (baseResponseModel != null && !"null".equals(baseResponseModel.getType() + "") && "success".equals(baseResponseModel.getMessage())) {
                // The raw reply is passed on so each loader parses it into its own model.
                makeAdsFromType(baseResponseModel.getType(), result);
            } else {
                // In developer mode the server's message is shown as a toast instead of an ad.
                if (AdsNationRunner.developerMode && baseResponseModel != null)
                    Toast.makeText(mActivity, baseResponseModel.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String htmlAttribute(String value) {
        // String.valueOf turns null into "null", and htmlEncode escapes quotes, ampersands and
        // angle brackets; for example a'b becomes a&#39;b.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    public int getAdsTypeViewMode() {
        return adsTypeViewMode;
    }

    public void setAdsTypeViewMode(int adsTypeViewMode) {
        // Affects only ad views built after this call.
        this.adsTypeViewMode = adsTypeViewMode;
    }

    /**
     * Pixels subtracted from the scaled ad height in loadWeb only.
     */
    private float errorRate = 40f;
}
