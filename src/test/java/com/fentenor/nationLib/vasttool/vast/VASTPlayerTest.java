/*
 * Checks VASTPlayer's parsing and its player screen. Each listener callback is recorded as a
 * string in events, so their order can be asserted. The activity built for each test instance is
 * the context the player starts VASTActivity from.
 */
package com.fentenor.nationLib.vasttool.vast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VASTPlayerTest {
    /**
     * The same VAST document used by the fullscreen tests.
     */
    private static final String VAST = com.fentenor.nationLib.FenteNorActivityTest.VAST;
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private VASTPlayer player() {
        return new VASTPlayer(activity, new VASTPlayer.VASTPlayerListener() {
            public void vastReady() { events.add("ready"); }
            public void vastError(int error) { events.add("error " + error); }
            public void vastClick() { events.add("click"); }
            public void vastDismiss() { events.add("dismiss"); }
            public void vastComplete() { events.add("complete"); }
        });
    }

    @Test
    public void vastWithoutAPlayableMediaFileOrUnreadableIsAnError() {
        // With the MIME type changed, no media file is playable, which gives error 403; text that
        // is not XML gives error 100. Each call uses its own player, but both append to the same
        // events list.
        player().loadVideoWithData(VAST.replace("video/mp4", "application/x-shockwave-flash"));
        player().loadVideoWithData("not xml");
        assertEquals(List.of("error 403", "error 100"), events);
    }

    @Test
    public void playerScreenReportsClickCompleteAndDismiss() {
        VASTPlayer player = player();
        player.loadVideoWithData(VAST);
        player.play("http://127.0.0.1/about", "http://127.0.0.1/c.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VASTActivity screen = Robolectric.buildActivity(VASTActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);

        // Touching the video opens ClickThrough and reports click. Touching child 1, the badge,
        // then opens the landing address and adds no event.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("http://127.0.0.1/landing", shadowOf(screen).getNextStartedActivity().getDataString());
        layout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("http://127.0.0.1/about", shadowOf(screen).getNextStartedActivity().getDataString());
        // Completion is driven through the listener the screen set on the VideoView; it reports
        // complete and finishes the screen, and back then reports dismiss.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
        screen.onBackPressed();
        assertEquals(List.of("ready", "click", "complete", "dismiss"), events);
    }
}
