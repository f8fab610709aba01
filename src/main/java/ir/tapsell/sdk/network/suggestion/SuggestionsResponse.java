package ir.tapsell.sdk.network.suggestion;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.model.CallToAction;
import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.util.List;

/**
 * The suggestions the server returns.
 */
public class SuggestionsResponse {

    /** A suggestion whose creative is a call to action. */
    public static class CallToActionSuggestion extends Suggestion<CallToAction> {
    }

    @SerializedName("suggestions")
    private List<CallToActionSuggestion> suggestions;

    public List<CallToActionSuggestion> getSuggestions() {
        return suggestions;
    }
}
