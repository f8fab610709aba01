/*
 * Converts ad models to and from JSON text using org.json. toJson writes a request model as a flat
 * JSON object. fromJson reads a response body into a fresh image or text response model, chosen by
 * the runtime type of the object passed in. Each response field is read through
 * Utility.parseStringJson or Utility.parseIntJson, so a key that is missing or unreadable becomes
 * "" or 0 rather than aborting the whole parse.
 */
package com.fentenor.nationLib.controller;

import com.fentenor.nationLib.model.request.GetAdRequestModel;
import com.fentenor.nationLib.model.response.GetAdsImageResponseModel;
import com.fentenor.nationLib.model.response.GetAdsTextResponseModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter only types toJson's argument; fromJson takes and returns plain Object, and
 * neither method keeps instance state.
 */
public class GsonUtility<T> implements Serializable {

    /**
     * Only a GetAdRequestModel is serialised; any other argument, including null, fails the
     * instanceof test and returns "".
     */
    public String toJson(T object) throws JSONException {
        String result = "";

        if (object instanceof GetAdRequestModel) {
            GetAdRequestModel model = (GetAdRequestModel) object;

            JSONObject jsonObject = new JSONObject();

            // Keys are case-sensitive and must stay spelled as they are. A getter that returns
            // null leaves its key out, because JSONObject.put with a null value removes the
            // mapping.
            jsonObject.put("DeviceId", model.getDeviceId());
            jsonObject.put("AppId", model.getAppId());
            jsonObject.put("AdType", model.getAdType());
            jsonObject.put("Location", model.getLocation());
            jsonObject.put("UserOperator", model.getUserOperator());
            jsonObject.put("Ip", model.getIp());
            jsonObject.put("NetworkType", model.getNetworkType());
            jsonObject.put("DeviceType", model.getDeviceType());
            jsonObject.put("DeviceBrand", model.getDeviceBrand());
            jsonObject.put("Width", model.getWidth());
            jsonObject.put("Height", model.getHeight());
            jsonObject.put("OsVersion", model.getOsVersion());
            jsonObject.put("IMEI", model.getImei());
            // This is the only key here that begins with a lowercase letter.
            jsonObject.put("deviceModel", model.getDeviceModel());
            jsonObject.put("TestMode", model.getTestMode());
            jsonObject.put("SDKVersion", model.getSDKVersion());

            result = jsonObject.toString();

        }

        return result;
    }

    /**
     * The second argument only picks the model type and is never filled in. A new instance is
     * returned, so callers must use the return value and cast it.
     */
    public Object fromJson(String jsonString, Object object) throws JSONException {

        // Parsing happens before the type check, so malformed JSON throws JSONException even when
        // the argument type is not handled.
        JSONObject jsonObject = new JSONObject(jsonString);

        if (object instanceof GetAdsImageResponseModel) {
            GetAdsImageResponseModel model = new GetAdsImageResponseModel();
            // The image model reads "email" where the text model reads "Action". The remaining
            // keys are the same in both branches.
            model.setEmail(Utility.parseStringJson(jsonObject, "email"));
            model.setActionValue(Utility.parseStringJson(jsonObject, "ActionValue"));
            model.setBgColor(Utility.parseStringJson(jsonObject, "BgColor"));
            // CampId and ActionId are the only integer fields. A missing or non-numeric value
            // becomes 0, so 0 cannot be told apart from an absent key.
            model.setCampId(Utility.parseIntJson(jsonObject, "CampId"));
            model.setCampType(Utility.parseStringJson(jsonObject, "CampType"));
            model.setClickAddress(Utility.parseStringJson(jsonObject, "ClickAddress"));
            model.setEndAnimation(Utility.parseStringJson(jsonObject, "EndAnimation"));
            model.setExplainText(Utility.parseStringJson(jsonObject, "ExplainText"));
            model.setImageType(Utility.parseStringJson(jsonObject, "ImageType"));
            model.setImageUrlBanner(Utility.parseStringJson(jsonObject, "ImageUrlBanner"));
            model.setImageUrlLargeBanner(Utility.parseStringJson(jsonObject, "ImageUrlLargeBanner"));
            model.setImageUrlMediumRectangle(Utility.parseStringJson(jsonObject, "ImageUrlMediumRectangle"));
            model.setImageUrlFullBanner(Utility.parseStringJson(jsonObject, "ImageUrlFullBanner"));
            model.setImageUrlLeaderBoard(Utility.parseStringJson(jsonObject, "ImageUrlLeaderBoard"));
            model.setLogoUrl(Utility.parseStringJson(jsonObject, "LogoUrl"));
            model.setMainText(Utility.parseStringJson(jsonObject, "MainText"));
            model.setPackageName(Utility.parseStringJson(jsonObject, "PackageName"));
            model.setReplaceText(Utility.parseStringJson(jsonObject, "ReplaceText"));
            model.setStartAnimation(Utility.parseStringJson(jsonObject, "StartAnimation"));

            model.setVideoUrl(Utility.parseStringJson(jsonObject, "VideoUrl"));
            model.setType(Utility.parseStringJson(jsonObject, "Type"));
            model.setAdTag(Utility.parseStringJson(jsonObject, "AdTag"));
            model.setMessage(Utility.parseStringJson(jsonObject, "Message"));
            model.setPixel(Utility.parseStringJson(jsonObject, "Pixel"));
            model.setCopyright(Utility.parseStringJson(jsonObject, "Copyright"));
            model.setCopyrightLanding(Utility.parseStringJson(jsonObject, "CopyrightLanding"));
            model.setActionId(Utility.parseIntJson(jsonObject, "ActionId"));


            return model;
        } else if (object instanceof GetAdsTextResponseModel) {
            GetAdsTextResponseModel model = new GetAdsTextResponseModel();
            model.setAction(Utility.parseStringJson(jsonObject, "Action"));
            model.setActionValue(Utility.parseStringJson(jsonObject, "ActionValue"));
            model.setBgColor(Utility.parseStringJson(jsonObject, "BgColor"));
            model.setCampId(Utility.parseIntJson(jsonObject, "CampId"));
            model.setCampType(Utility.parseStringJson(jsonObject, "CampType"));
            model.setClickAddress(Utility.parseStringJson(jsonObject, "ClickAddress"));
            model.setEndAnimation(Utility.parseStringJson(jsonObject, "EndAnimation"));
            model.setExplainText(Utility.parseStringJson(jsonObject, "ExplainText"));

            model.setImageType(Utility.parseStringJson(jsonObject, "ImageType"));
            model.setImageUrlBanner(Utility.parseStringJson(jsonObject, "ImageUrlBanner"));
            model.setImageUrlLargeBanner(Utility.parseStringJson(jsonObject, "ImageUrlLargeBanner"));
            model.setImageUrlMediumRectangle(Utility.parseStringJson(jsonObject, "ImageUrlMediumRectangle"));
            model.setImageUrlFullBanner(Utility.parseStringJson(jsonObject, "ImageUrlFullBanner"));
            model.setImageUrlLeaderBoard(Utility.parseStringJson(jsonObject, "ImageUrlLeaderBoard"));

            model.setLogoUrl(Utility.parseStringJson(jsonObject, "LogoUrl"));
            model.setMainText(Utility.parseStringJson(jsonObject, "MainText"));
            model.setPackageName(Utility.parseStringJson(jsonObject, "PackageName"));
            model.setReplaceText(Utility.parseStringJson(jsonObject, "ReplaceText"));
            model.setStartAnimation(Utility.parseStringJson(jsonObject, "StartAnimation"));

            model.setVideoUrl(Utility.parseStringJson(jsonObject, "VideoUrl"));
            model.setType(Utility.parseStringJson(jsonObject, "Type"));
            model.setAdTag(Utility.parseStringJson(jsonObject, "AdTag"));
            model.setMessage(Utility.parseStringJson(jsonObject, "Message"));
            model.setPixel(Utility.parseStringJson(jsonObject, "Pixel"));

            model.setCopyright(Utility.parseStringJson(jsonObject, "Copyright"));
            model.setCopyrightLanding(Utility.parseStringJson(jsonObject, "CopyrightLanding"));
            model.setActionId(Utility.parseIntJson(jsonObject, "ActionId"));


            return model;
        } else {
            // Unhandled types come back as the same object that was passed in, not as a parsed
            // result.
            return object;
        }
    }
}
