package com.fentenor.nationLib.model.response;

import java.io.Serializable;

/**
 * Like the image model, it implements Serializable with only String and int fields, so every field
 * is part of its default serialized form.
 */
public class GetAdsTextResponseModel implements Serializable {
    /**
     * Action and ActionId are kept separately with no link between them; setting one leaves the
     * other unchanged.
     */
    private String Action;
    private String ActionValue;
    private String BgColor;
    /**
     * After the no-argument constructor CampId is 0, which cannot be told apart from a campaign id
     * of 0.
     */
    private int CampId;
    private String CampType;
    private String ClickAddress;
    private String EndAnimation;
    private String ExplainText;
    private String ImageType;
    /**
     * Five separate image URL slots; each is read and written on its own, and none falls back to
     * another when empty.
     */
    private String ImageUrlBanner;
    private String ImageUrlLargeBanner;
    private String ImageUrlMediumRectangle;
    private String ImageUrlFullBanner;
    private String ImageUrlLeaderBoard;
    private String LogoUrl;
    private String MainText;
    private String PackageName;
    private String ReplaceText;
    private String StartAnimation;
    private String VideoUrl;
    private String Type;
    private String AdTag;
    private String Message;
    private String Pixel;
    /**
     * These two are outside the positional constructor and toString, so they can only be filled by
     * their setters and never show in toString output.
     */
    private String Copyright;
    private String CopyrightLanding;
    
    private int ActionId;

    /**
     * Every String starts empty rather than null, so a fresh instance prints '' for each one.
     */
    public GetAdsTextResponseModel() {
        Action = "";
        ActionValue = "";
        BgColor = "";
        CampId = 0;
        CampType = "";
        ClickAddress = "";
        EndAnimation = "";
        ExplainText = "";
        ImageType = "";
        ImageUrlBanner = "";
        ImageUrlLargeBanner = "";
        ImageUrlMediumRectangle = "";
        ImageUrlFullBanner = "";
        ImageUrlLeaderBoard = "";
        LogoUrl = "";
        MainText = "";
        PackageName = "";
        ReplaceText = "";
        StartAnimation = "";
        VideoUrl = "";
        Type = "";
        AdTag = "";
        Message = "";
        Pixel = "";
        Copyright = "";
        CopyrightLanding = "";
        ActionId = 0;
    }

    /**
     * Arguments are assigned by position. Nearly all are Strings, so swapping two of them still
     * compiles, and null values are stored as given. The three fields that are not passed in are
     * reset.
     */
    public GetAdsTextResponseModel(String action, String actionValue, String bgColor, int campId, String campType, String clickAddress, String endAnimation, String explainText, String imageType, String imageUrlBanner, String imageUrlLargeBanner, String imageUrlMediumRectangle, String imageUrlFullBanner, String imageUrlLeaderBoard, String logoUrl, String mainText, String packageName, String replaceText, String startAnimation, String videoUrl, String type, String adTag, String message, String pixel) {
        // Each parameter differs from its field only in the case of the first letter, which Java
        // treats as a distinct name, so no this. prefix is needed; giving a parameter the exact
        // field name would make its line assign the parameter to itself.
        Action = action;
        ActionValue = actionValue;
        BgColor = bgColor;
        CampId = campId;
        CampType = campType;
        ClickAddress = clickAddress;
        EndAnimation = endAnimation;
        ExplainText = explainText;
        ImageType = imageType;
        ImageUrlBanner = imageUrlBanner;
        ImageUrlLargeBanner = imageUrlLargeBanner;
        ImageUrlMediumRectangle = imageUrlMediumRectangle;
        ImageUrlFullBanner = imageUrlFullBanner;
        ImageUrlLeaderBoard = imageUrlLeaderBoard;
        LogoUrl = logoUrl;
        MainText = mainText;
        PackageName = packageName;
        ReplaceText = replaceText;
        StartAnimation = startAnimation;
        VideoUrl = videoUrl;
        Type = type;
        AdTag = adTag;
        Message = message;
        Pixel = pixel;
        Copyright = "";
        CopyrightLanding = "";
        ActionId = 0;
    }

    public String getAction() {
        return Action;
    }

    /**
     * Stores null as given; toString would then print Action='null'.
     */
    public void setAction(String action) {
        Action = action;
    }

    public String getActionValue() {
        return ActionValue;
    }

    public void setActionValue(String actionValue) {
        ActionValue = actionValue;
    }

    public String getBgColor() {
        return BgColor;
    }

    public void setBgColor(String bgColor) {
        BgColor = bgColor;
    }

    public int getCampId() {
        return CampId;
    }

    public void setCampId(int campId) {
        CampId = campId;
    }

    public String getCampType() {
        return CampType;
    }

    public void setCampType(String campType) {
        CampType = campType;
    }

    public String getClickAddress() {
        return ClickAddress;
    }

    /**
     * Stored as given with no format check; null and an empty string are both kept.
     */
    public void setClickAddress(String clickAddress) {
        ClickAddress = clickAddress;
    }

    public String getEndAnimation() {
        return EndAnimation;
    }

    public void setEndAnimation(String endAnimation) {
        EndAnimation = endAnimation;
    }

    public String getExplainText() {
        return ExplainText;
    }

    public void setExplainText(String explainText) {
        ExplainText = explainText;
    }

    public String getImageType() {
        return ImageType;
    }

    public void setImageType(String imageType) {
        ImageType = imageType;
    }

    public String getImageUrlBanner() {
        return ImageUrlBanner;
    }

    public void setImageUrlBanner(String imageUrlBanner) {
        ImageUrlBanner = imageUrlBanner;
    }

    public String getImageUrlLargeBanner() {
        return ImageUrlLargeBanner;
    }

    public void setImageUrlLargeBanner(String imageUrlLargeBanner) {
        ImageUrlLargeBanner = imageUrlLargeBanner;
    }

    public String getImageUrlMediumRectangle() {
        return ImageUrlMediumRectangle;
    }

    public void setImageUrlMediumRectangle(String imageUrlMediumRectangle) {
        ImageUrlMediumRectangle = imageUrlMediumRectangle;
    }

    public String getImageUrlFullBanner() {
        return ImageUrlFullBanner;
    }

    public void setImageUrlFullBanner(String imageUrlFullBanner) {
        ImageUrlFullBanner = imageUrlFullBanner;
    }

    public String getImageUrlLeaderBoard() {
        return ImageUrlLeaderBoard;
    }

    public void setImageUrlLeaderBoard(String imageUrlLeaderBoard) {
        ImageUrlLeaderBoard = imageUrlLeaderBoard;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    public String getMainText() {
        return MainText;
    }

    public void setMainText(String mainText) {
        MainText = mainText;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getReplaceText() {
        return ReplaceText;
    }

    public void setReplaceText(String replaceText) {
        ReplaceText = replaceText;
    }

    public String getStartAnimation() {
        return StartAnimation;
    }

    public void setStartAnimation(String startAnimation) {
        StartAnimation = startAnimation;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    /**
     * Type is a String with no tie to the AdsType enum; any text is returned as stored, including
     * the empty string a fresh instance holds.
     */
    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getAdTag() {
        return AdTag;
    }

    public void setAdTag(String adTag) {
        AdTag = adTag;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getPixel() {
        return Pixel;
    }

    public void setPixel(String pixel) {
        Pixel = pixel;
    }

    /**
     * Empty after either constructor until setCopyright is called.
     */
    public String getCopyright() {
        return Copyright;
    }

    public void setCopyright(String copyright) {
        Copyright = copyright;
    }

    public String getCopyrightLanding() {
        return CopyrightLanding;
    }

    public void setCopyrightLanding(String copyrightLanding) {
        CopyrightLanding = copyrightLanding;
    }

    /**
     * 0 after either constructor; nothing here checks it against AdsActionType codes, so any int
     * is kept.
     */
    public int getActionId() {
        return ActionId;
    }

    public void setActionId(int actionId) {
        ActionId = actionId;
    }

    @Override
    public String toString() {
        return "GetAdTextResponseModel{" +
                "Action='" + Action + '\'' +
                ", ActionValue='" + ActionValue + '\'' +
                ", BgColor='" + BgColor + '\'' +
                ", CampId=" + CampId +
                ", CampType='" + CampType + '\'' +
                ", ClickAddress='" + ClickAddress + '\'' +
                ", EndAnimation='" + EndAnimation + '\'' +
                ", ExplainText='" + ExplainText + '\'' +
                ", ImageType='" + ImageType + '\'' +
                ", ImageUrlBanner='" + ImageUrlBanner + '\'' +
                ", ImageUrlLargeBanner='" + ImageUrlLargeBanner + '\'' +
                ", ImageUrlMediumRectangle='" + ImageUrlMediumRectangle + '\'' +
                ", ImageUrlFullBanner='" + ImageUrlFullBanner + '\'' +
                ", ImageUrlLeaderBoard='" + ImageUrlLeaderBoard + '\'' +
                ", LogoUrl='" + LogoUrl + '\'' +
                ", MainText='" + MainText + '\'' +
                ", PackageName='" + PackageName + '\'' +
                ", ReplaceText='" + ReplaceText + '\'' +
                ", StartAnimation='" + StartAnimation + '\'' +
                ", VideoUrl='" + VideoUrl + '\'' +
                ", type='" + Type + '\'' +
                ", atag='" + AdTag + '\'' +
                ", message='" + Message + '\'' +
                ", Pixel='" + Pixel + '\'' +
                '}';
    }
}
