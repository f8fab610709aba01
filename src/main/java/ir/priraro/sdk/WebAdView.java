package ir.priraro.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an Html or Image ad. A link the user follows in it opens in the browser.
 */
final class WebAdView extends WebView {
  final String contentUrl;
  /**
   * The ad's container; an interstitial has none.
   */
  final ViewGroup container;

  WebAdView(ImpressionDetail impression, String zoneId, Context context) {
    super(context);
    contentUrl = impression.getContent(zoneId).getMediaFile().FileUrl;
    container = null;
    getSettings().setJavaScriptEnabled(true);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);
  }

  private static boolean openInBrowser(WebView view, String url) {
    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    return true;
  }

  /**
   * Writes the page's console messages to the SDK's log.
   */
  static final class HtmlChromeClient extends WebChromeClient {
    private final WebAdView view;

    HtmlChromeClient(WebAdView view) {
      this.view = view;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
      Logger.logMessage(view.contentUrl + ": " + message.message());
      return true;
    }
  }

  /**
   * Keeps the ad's own page in the view; other pages open in the browser.
   */
  static final class HtmlViewClient extends WebViewClient {
    private final WebAdView view;

    HtmlViewClient(WebAdView view) {
      this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      return !url.equals(view.contentUrl) && openInBrowser(webView, url);
    }
  }

  /**
   * The image ad holds no page of its own: every link opens in the browser.
   */
  static final class ImageViewClient extends WebViewClient {
    ImageViewClient(WebAdView view) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      return openInBrowser(webView, url);
    }
  }
}
