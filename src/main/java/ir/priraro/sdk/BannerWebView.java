/*
 * Builds a fixed-size WebView that ignores clicks and focus and shows one image as a CSS
 * background, scaled to full width and pinned bottom-left. The image depends on screen
 * orientation: a stored file in the SDK storage directory if it exists, otherwise the portrait or
 * landscape URL from AdConfig.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;

final class BannerWebView extends WebView {

    BannerWebView(Context context, int width, int height) {
        super(context);
        // Width and height are in dp and are converted to pixels by the display density, so width
        // 320 at density 2.0 gives 640 px; the int cast truncates any fraction.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (width * context.getResources().getDisplayMetrics().density),
                (int) (height * context.getResources().getDisplayMetrics().density));
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);

        this.getSettings().setLoadWithOverviewMode(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setSupportMultipleWindows(false);
        this.getSettings().setDefaultTextEncodingName("utf-8");
        this.getSettings().setAppCacheEnabled(true);

        // remove scroll bars
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // no one should click on that
        this.setClickable(false);
        this.setFocusable(false);

        String html = null;

        int orientation = context.getResources().getConfiguration().orientation;

        File file = null;
        try {
            // Any orientation other than portrait, including undefined, uses the landscape file
            // and URL.
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                file = new File(SdkUtils.getStorageDir(context).toString() + File.separator + "bannerConfirmPortrait");
            else
                file = new File(SdkUtils.getStorageDir(context).toString() + File.separator + "bannerConfirmLandscape");
        } catch (Exception e) {
            // If the storage directory cannot be resolved, file stays null and the remote URL is
            // used below.
            Logger.logError("webview orientation");
            Logger.logException(e);
        }

        if (file == null || !file.exists()) {
            String url;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                url = AdConfig.confirmBannerPortraitUrl;
                // Everything from the first question mark onward is dropped; a URL without one is
                // kept whole.
                url = url.split("\\?")[0];
                html = "<html><body style=\"background:url('" + url + "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
            } else {
                url = AdConfig.confirmBannerLandscapeUrl;
                url = url.split("\\?")[0];
                html = "<html><body style=\"background:url('" + url + "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
            }
        } else {
            html = "<html><body style=\"background:url('file:///" +
                    file.getAbsolutePath() + "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
        }
        // With a null base URL the page gets about:blank as its base, so the image reference in
        // the markup must be absolute.
        this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

}
