/*
 * Gson model for a request body about a suggestion. Each field is written under the key named in
 * its SerializedName, and the setters are the only way to fill it.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.UUID;

/**
 * What is sent back to the server about a suggestion.
 */
public class RequestModel {

    @SerializedName("tapsellRequestId")
    private Integer tapsellRequestId;

    @SerializedName("suggestionId")
    private UUID suggestionId;

    /**
     * A free-form map of extra values, serialized as given.
     */
    @SerializedName("extras")
    private Map<String, Object> extras;

    public void setTapsellRequestId(Integer tapsellRequestId) {
        this.tapsellRequestId = tapsellRequestId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
