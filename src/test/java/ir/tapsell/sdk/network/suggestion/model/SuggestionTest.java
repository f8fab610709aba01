/*
 * Checks CallToActionSuggestion as parsed by GsonHelper's custom Gson: whether it is valid given
 * the installed packages, the request model it builds, and whether its creative's call to action
 * is valid. install registers a package with Robolectric's package manager so that validation
 * rules can see it.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.network.suggestion.SuggestionsResponse;
import ir.tapsell.sdk.utils.GsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static SuggestionsResponse.CallToActionSuggestion suggestion(String json) {
        return GsonHelper.getCustomGson().fromJson(json, SuggestionsResponse.CallToActionSuggestion.class);
    }

    private static boolean ctaValid(String creative) {
        // Wraps the creative JSON in a suggestion and asks the creative itself for its validity.
        return suggestion("{\"creative\":" + creative + "}").getCreative().isCtaValid();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void validityFollowsTheInstalledPackageAndItsVersion() {
        install("com.game.installed", 5);
        // A suggestion without a validation rule is valid.
        assertTrue(suggestion("{}").isValidFor(app));
        // Type 2 is valid only while the named package is absent from the device.
        assertTrue(suggestion("{\"suggestionValidationRule\":{\"type\":2,\"packageName\":\"com.game.other\"}}").isValidFor(app));
        assertFalse(suggestion("{\"suggestionValidationRule\":{\"type\":2,\"packageName\":\"com.game.installed\"}}").isValidFor(app));
        // Type 3 against installed version 5 is valid only when the rule's versionCode is higher:
        // 6 passes, while 5 and -1 fail.
        assertTrue(suggestion("{\"suggestionValidationRule\":{\"type\":3,\"packageName\":\"com.game.installed\",\"versionCode\":6}}").isValidFor(app));
        assertFalse(suggestion("{\"suggestionValidationRule\":{\"type\":3,\"packageName\":\"com.game.installed\",\"versionCode\":5}}").isValidFor(app));
        assertFalse(suggestion("{\"suggestionValidationRule\":{\"type\":3,\"packageName\":\"com.game.installed\",\"versionCode\":-1}}").isValidFor(app));
    }

    @Test
    public void requestModelCarriesTheIdsAndEmptyExtras() throws Exception {
        String json = GsonHelper.getCustomGson().toJson(
                suggestion("{\"suggestionId\":\"6f1c5a8e-0000-4000-8000-000000000001\"}").toRequestModel(7));
        JSONObject model = new JSONObject(json);
        assertEquals(7, model.getInt("tapsellRequestId"));
        assertEquals("6f1c5a8e-0000-4000-8000-000000000001", model.getString("suggestionId"));
        assertEquals(0, model.getJSONObject("extras").length());
    }

    @Test
    public void callToActionNeedsItsUrlAndForTypesOneAndThreeAnActionOfTypeOne() {
        // ctaType 2 needs only a ctaUrl and fails without one.
        assertTrue(ctaValid("{\"ctaType\":2,\"ctaUrl\":\"https://x\"}"));
        assertFalse(ctaValid("{\"ctaType\":2}"));
        // ctaType 1 passes with an action of type 1 that has a value; for ctaType 3, an action of
        // type 2, or of type 1 without a value, fails.
        assertTrue(ctaValid("{\"ctaType\":1,\"ctaUrl\":\"https://x\",\"action\":{\"type\":1,\"value\":\"open\"}}"));
        assertFalse(ctaValid("{\"ctaType\":3,\"ctaUrl\":\"https://x\",\"action\":{\"type\":2,\"value\":\"open\"}}"));
        assertFalse(ctaValid("{\"ctaType\":3,\"ctaUrl\":\"https://x\",\"action\":{\"type\":1}}"));
        // Any other ctaType, such as 4, or a creative with no fields at all, is invalid.
        assertFalse(ctaValid("{\"ctaType\":4,\"ctaUrl\":\"https://x\"}"));
        assertFalse(ctaValid("{}"));
    }
}
