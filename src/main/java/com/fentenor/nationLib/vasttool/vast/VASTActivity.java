package com.fentenor.nationLib.vasttool.vast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fentenor.nationLib.controller.Utility;

/**
 * The screen of VASTPlayer.play: plays the media file with the copyright badge over it.
 */
public class VASTActivity extends Activity {

    /**
     * Extra keys that VASTPlayer.play fills in when it opens this screen.
     */
    static final String COPYRIGHT_LANDING = "copyrightLanding";
    static final String COPYRIGHT_IMAGE = "copyrightImage";

    private VASTPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first, even before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        player = VASTPlayer.current;
        // Without a current player there is nothing to play, so the screen closes at once.
        if (player == null) {
            finish();
            return;
        }
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);

        VideoView videoView = new VideoView(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoParams);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, but only ACTION_DOWN acts. It opens the click-through
                // when one was given, and reports the click either way.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (player.clickThrough != null && !player.clickThrough.isEmpty())
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(player.clickThrough)));
                    player.listener.vastClick();
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener hears completion before the screen finishes.
                player.listener.vastComplete();
                finish();
            }
        });
        layout.addView(videoView);

        final String landing = getIntent().getStringExtra(COPYRIGHT_LANDING);
        WebView badge = new WebView(this);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        badge.setLayoutParams(badgeParams);
        badge.setBackgroundColor(Color.TRANSPARENT);
        badge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A badge touch opens the landing page only when one was passed, and is never
                // reported to the listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !TextUtils.isEmpty(landing))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landing)));
                return true;
            }
        });
        // String.valueOf turns a missing extra into the text "null". htmlEncode escapes quotes and
        // similar characters, so the value stays inside the single-quoted src attribute.
        String image = TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra(COPYRIGHT_IMAGE)));
        badge.loadDataWithBaseURL("", Utility.injectDirectionToHtml(
                "<img style='width:24px;height:24px;' src='" + image + "'/>"), "text/html", "UTF-8", "");
        layout.addView(badge);

        setContentView(layout);
        // The video URI is set, and playback started, only after the layout is the content view.
        videoView.setVideoURI(Uri.parse(player.mediaFileUrl));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Back reports a dismiss, which is distinct from completion.
        player.listener.vastDismiss();
        finish();
    }
}
