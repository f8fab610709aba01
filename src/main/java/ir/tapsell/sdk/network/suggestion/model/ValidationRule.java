package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * When a suggestion may be shown: type 2, when packageName is not installed; type 3, when it is
 * not installed or its version code is below versionCode.
 */
public class ValidationRule implements Serializable {

    @SerializedName("type")
    private Integer type;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("versionCode")
    private Integer versionCode;

    public Integer getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }
}
