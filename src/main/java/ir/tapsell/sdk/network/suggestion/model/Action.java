/*
 * Serializable Gson model of an action: a type code and a string value, read from the JSON keys
 * "type" and "value".
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Action implements Serializable {

    @SerializedName("type")
    private Integer type;

    @SerializedName("value")
    private String value;

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
