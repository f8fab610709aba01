/*
 * Holds what a caller sends when asking for an ad: device and app identifiers, the requested ad
 * type, location, network and device details, screen width and height, OS and SDK versions, and a
 * test flag. The ad type is kept as a plain String, so nothing ties it to the AdsType constants.
 * Every field starts empty, 0 or false, and the setters store whatever they are given, null
 * included.
 */
package com.fentenor.nationLib.model.request;

import java.io.Serializable;

public class GetAdRequestModel implements Serializable{
    private String DeviceId;
    private String AppId;
    private String AdType;
    private String Location;
    private String UserOperator;
    private String Ip;
    private String NetworkType;
    private String DeviceType;
    private String DeviceBrand;
    /**
     * Both sizes default to 0 and accept any int, including negative values.
     */
    private int Width;
    private int Height;
    private String OsVersion;
    /**
     * The field is spelled IMEI but its accessors are getImei and setImei, so bean-style tools
     * that go by accessor names see a property called imei.
     */
    private String IMEI;
    private String deviceModel;
    private boolean TestMode;
    private String SDKVersion;

    /**
     * Because every String gets an empty value, a fresh instance never returns null from a getter
     * and prints '' rather than null in toString.
     */
    public GetAdRequestModel() {
        DeviceId = "";
        AppId = "";
        AdType = "";
        Location = "";
        UserOperator = "";
        Ip = "";
        NetworkType = "";
        DeviceType = "";
        DeviceBrand = "";
        Width = 0;
        Height = 0;
        OsVersion = "";
        IMEI = "";
        deviceModel = "";
        TestMode = false;
        SDKVersion = "";
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAdType() {
        return AdType;
    }

    public void setAdType(String adType) {
        AdType = adType;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getUserOperator() {
        return UserOperator;
    }

    public void setUserOperator(String userOperator) {
        UserOperator = userOperator;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String ip) {
        Ip = ip;
    }

    public String getNetworkType() {
        return NetworkType;
    }

    public void setNetworkType(String networkType) {
        NetworkType = networkType;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getDeviceBrand() {
        return DeviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        DeviceBrand = deviceBrand;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public String getOsVersion() {
        return OsVersion;
    }

    public void setOsVersion(String osVersion) {
        OsVersion = osVersion;
    }

    public String getImei() {
        return IMEI;
    }

    public void setImei(String imei) {
        this.IMEI = imei;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Named get rather than is for a boolean; JavaBeans introspection accepts either form.
     */
    public boolean getTestMode() {
        return TestMode;
    }

    public void setTestMode(boolean testMode) {
        TestMode = testMode;
    }

    public String getSDKVersion() {
        return SDKVersion;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field; without it the parameter would be set to itself. The same holds
     * in setDeviceModel.
     */
    public void setSDKVersion(String SDKVersion) {
        this.SDKVersion = SDKVersion;
    }

    /**
     * Joins all sixteen fields in declaration order, with Strings in single quotes and the numbers
     * and flag bare; a fresh instance gives DeviceId='', AppId='', and so on through Width=0,
     * Height=0, TestMode=false, SDKVersion=''. The IMEI field is labelled imei, and a null String
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "GetAdRequestModel{" +
                "DeviceId='" + DeviceId + '\'' +
                ", AppId='" + AppId + '\'' +
                ", AdType='" + AdType + '\'' +
                ", Location='" + Location + '\'' +
                ", UserOperator='" + UserOperator + '\'' +
                ", Ip='" + Ip + '\'' +
                ", NetworkType='" + NetworkType + '\'' +
                ", DeviceType='" + DeviceType + '\'' +
                ", DeviceBrand='" + DeviceBrand + '\'' +
                ", Width=" + Width +
                ", Height=" + Height +
                ", OsVersion='" + OsVersion + '\'' +
                ", imei='" + IMEI + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", TestMode=" + TestMode +
                ", SDKVersion='" + SDKVersion + '\'' +
                '}';
    }
}
