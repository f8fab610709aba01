/*
 * Builds the on-screen view for one zone's loaded ad by switching on the content's format. Video
 * content becomes a VideoAdView, and HTML and image content become a configured WebAdView. Format
 * None fills in a caller-supplied NativeAdView when the step type is Native. Any exception inside
 * a branch makes the method return null, which is also the result for unhandled formats and for
 * None without a native target, so callers must treat null as "no view".
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

final class AdViewFactory {
  static View createView(NativeAdView nativeAdView, ImpressionDetail loadedAd, String zoneId, Context context) {
    View newAdView = null;

    // The step type and the format come from the same zone content; the step type only matters in
    // the None branch.
    MagnetStepType stepType = loadedAd.getContent(zoneId).getStepType();
    MagnetFormats type = loadedAd.getContent(zoneId).getFormat();
    switch (type) {
      case Video:
        try {
          newAdView = new VideoAdView(loadedAd, zoneId, context);
        } catch (Exception ex) {
          newAdView = null;
        }
        break;
      case Html:
        try {
          final WebAdView webView = new WebAdView(loadedAd, zoneId, context);
          // HTML content is loaded straight from contentUrl, with the chrome and view clients
          // attached after the load has been started.
          webView.loadUrl(webView.contentUrl);
          webView.setVisibility(View.VISIBLE);
          webView.setWebChromeClient(new WebAdView.HtmlChromeClient(webView));
          webView.setWebViewClient(new WebAdView.HtmlViewClient(webView));
          newAdView = webView;
        } catch (Exception ex) {
          newAdView = null;
        }
        break;
      case Image:
        try {
          final WebAdView webView = new WebAdView(loadedAd, zoneId, context);
          final String html;
          // Banner containers pin the image to the bottom edge and other containers center it;
          // background-size 100% auto scales the image to the full width and keeps its aspect
          // ratio.
          if (webView.container instanceof BannerContainer) {
            html = "<html><body " +
                "style=\"background:url('" +
                webView.contentUrl + "') no-repeat; " +
                "background-size:100% auto; " +
                "background-position:center bottom; " +
                "\"" +
                "></body></html>";
          } else {
            html = "<html><body " +
                "style=\"background:url('" +
                webView.contentUrl + "') no-repeat; " +
                "background-size:100% auto; " +
                "background-position:center center; " +
                "\"" +
                "></body></html>";
          }
          // A null base URL loads the inline page, so the image URL inside the CSS is the only
          // thing fetched remotely.
          webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
          webView.setVisibility(View.VISIBLE);
          webView.setWebViewClient(new WebAdView.ImageViewClient(webView));
          newAdView = webView;
        } catch (Exception ex) {
          newAdView = null;
        }
        break;
      case None:
        try {
          if (stepType == MagnetStepType.Native && nativeAdView != null) {
            NativeAdView n = nativeAdView;
            // The cast assumes that content for a Native step is a NativeAdContent; any other type
            // throws, and the branch returns null.
            n.content = (NativeAdContent) loadedAd.getContent(zoneId);

            NetworkImageLoader.loadImage(n.coverImage, n.content.getMediaFile().FileUrl);
            NetworkImageLoader.loadImage(n.iconImage, n.content.getIconFile().FileUrl);
            NetworkImageLoader.loadImage(n.backgroundImage, null);
            NetworkImageLoader.loadImage(n.logoImage, n.content.getLogo());
            NetworkImageLoader.loadImage(n.shadowImage, n.content.getShadow());

            TextView title = n.titleView;
            String sTitle = n.content.getTitle();
            boolean isPreview = n.content.isPreview();
            // Preview content gets no click listener, so tapping the title of a preview does
            // nothing here.
            View.OnClickListener clickListener = isPreview ? null : new NativeAdView.TitleClickListener(n, loadedAd, zoneId, context);
            if (title != null) {
              // Clearing first means a reused view never keeps an earlier title when the new title
              // is null.
              title.setText(null);
              if (sTitle != null) {
                title.setText(sTitle);
              }
              if (clickListener != null) {
                title.setOnClickListener(clickListener);
              }
            }
            newAdView = n;
          }
        } catch (Exception ex) {
          newAdView = null;
        }
        break;
      default:
        break;
    }

    return newAdView;
  }
}
