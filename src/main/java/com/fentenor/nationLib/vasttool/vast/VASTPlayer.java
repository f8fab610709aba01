package com.fentenor.nationLib.vasttool.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Plays a VAST (linear) ad: loadVideoWithData reads the VAST XML, play opens VASTActivity on it.
 */
public class VASTPlayer {

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastClick();

        void vastDismiss();

        void vastComplete();
    }

    /**
     * VAST error codes: the XML could not be parsed; no media file that this device can play.
     */
    public static final int ERROR_XML_PARSE = 100;
    public static final int ERROR_NO_MEDIA_FILE = 403;

    private static final List<String> PLAYABLE_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    /**
     * The player whose screen is open; VASTActivity reports through its listener.
     */
    static VASTPlayer current;

    private final Context context;
    final VASTPlayerListener listener;
    String mediaFileUrl;
    String clickThrough;

    public VASTPlayer(Context context, VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Picks the first MediaFile of a playable type and the ClickThrough, then reports vastReady,
     * or vastError when the XML can't be read or has no playable media file.
     */
    public void loadVideoWithData(String xmlData) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xmlData)));
            NodeList mediaFiles = document.getElementsByTagName("MediaFile");
            for (int i = 0; i < mediaFiles.getLength() && mediaFileUrl == null; i++) {
                Element mediaFile = (Element) mediaFiles.item(i);
                String url = mediaFile.getTextContent().trim();
                if (!url.isEmpty() && PLAYABLE_TYPES.contains(mediaFile.getAttribute("type")))
                    mediaFileUrl = url;
            }
            NodeList clickThroughs = document.getElementsByTagName("ClickThrough");
            if (clickThroughs.getLength() > 0)
                clickThrough = clickThroughs.item(0).getTextContent().trim();
        } catch (Exception e) {
            listener.vastError(ERROR_XML_PARSE);
            return;
        }
        if (mediaFileUrl == null)
            listener.vastError(ERROR_NO_MEDIA_FILE);
        else
            listener.vastReady();
    }

    /**
     * Opens the player screen.
     *
     * @param copyrightLanding opened when the copyright badge is touched
     * @param copyrightImage   the copyright badge image shown over the video
     */
    public void play(String copyrightLanding, String copyrightImage) {
        current = this;
        Intent intent = new Intent(context, VASTActivity.class);
        intent.putExtra(VASTActivity.COPYRIGHT_LANDING, copyrightLanding);
        intent.putExtra(VASTActivity.COPYRIGHT_IMAGE, copyrightImage);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
