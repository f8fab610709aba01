/*
 * Call-to-action creative mapped by Gson; isCtaValid uses the cta type code to decide which of the
 * URL and action fields must be present.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallToAction extends Creative implements Serializable {


    @SerializedName("ctaType")
    private Integer ctaType;

    @SerializedName("ctaUrl")
    private String ctaUrl;

    @SerializedName("skipStartPercentage")
    private SkipStartPercentage skipStartPercentage;


    @SerializedName("action")
    private Action action;

    public Action getAction() {
        return action;
    }


    public SkipStartPercentage getSkipStartPercentage() {
        return skipStartPercentage;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public Integer getCtaType() {
        return ctaType;
    }

    public boolean isCtaValid() {
        if (ctaType == null) return false;
        // Types 1 and 3 need a URL plus an action of type 1 with a value, so type 3 with an action
        // of type 2 is invalid. Type 2 needs only the URL, and a missing or any other type is
        // invalid.
        if (ctaType == 3 || ctaType == 1) {
            return action != null &&
                    ctaUrl != null &&
                    action.getType() != null &&
                    action.getType() == 1 &&
                    action.getValue() != null;
        } else if (ctaType == 2) {
            return ctaUrl != null;
        }
        return false;
    }
}
