/*
 * Base model for one ad suggestion, generic over its creative type, with fields filled by Gson
 * through their serialized names. It can build a RequestModel keyed by the suggestion id.
 * isValidFor checks the installed packages against the suggestion's validation rule and reports
 * whether it is valid on this device.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.network.requestmodels.RequestModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class Suggestion<T extends Creative> implements Serializable {


    @SerializedName("suggestionId")
    private UUID id;

    @SerializedName("suggestionValidationRule")
    private ValidationRule validationRule;

    @SerializedName("callToActionId")
    private UUID callToActionId;

    @SerializedName("tracker")
    private Tracker tracker;

    @SerializedName("expirationTimeInMillis")
    private Long expirationTimeInMillis;

    @SerializedName("creative")
    private T creative;

    /**
     * returns a requestModel
     *
     * @param tapsellRequestId : the requestId be set to the model
     */
    public RequestModel toRequestModel(Integer tapsellRequestId) {
        RequestModel requestModel = new RequestModel();
        requestModel.setTapsellRequestId(tapsellRequestId);
        requestModel.setSuggestionId(id);
        // Only the request id and the suggestion id are set, and the extras map starts empty
        // rather than null.
        requestModel.setExtras(new HashMap<>());
        return requestModel;
    }

    public UUID getId() {
        return id;
    }

    public boolean isValidFor(Context context) {
        // Valid is the default: no rule, no rule type, a null package name, a package that is not
        // installed and any unknown rule type all leave it true.
        boolean valid = true;
        if (validationRule != null && validationRule.getType() != null) {
            switch (validationRule.getType()) {
                case 2:
                    // invalid when the package is installed
                    if (validationRule.getPackageName() != null) {
                        // Lists every installed application and compares names one by one, so each
                        // call scans the whole list.
                        List<ApplicationInfo> packages =
                                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                        for (ApplicationInfo packageInfo : packages) {
                            if (validationRule.getPackageName().equals(packageInfo.packageName)) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    // invalid when the package is installed, unless its version code is below the required one
                    if (validationRule.getPackageName() != null) {
                        PackageManager packageManager = context.getPackageManager();
                        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                        for (ApplicationInfo packageInfo : packages) {
                            if (validationRule.getPackageName().equals(packageInfo.packageName)) {
                                try {
                                    // A required version of 50 with version 40 installed is valid,
                                    // while version 60 installed is invalid; a null or -1 required
                                    // version makes any installed copy invalid.
                                    valid = validationRule.getVersionCode() != null && validationRule.getVersionCode() != -1 && packageManager.getPackageInfo(packageInfo.packageName, 0).versionCode < validationRule.getVersionCode();
                                } catch (PackageManager.NameNotFoundException e) {
                                    ErrorLogger.logWithTag("AppSuggestion", e);
                                    valid = true;
                                }
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return valid;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public Long getExpirationTimeInMillis() {
        return expirationTimeInMillis;
    }

    public T getCreative() {
        return creative;
    }
}
