/*
 * Holds hardware, SIM, network and OS identifiers of one device as a Gson data object. Callers
 * fill it through the setters, and Gson writes each @Expose field under the short key given in its
 * @SerializedName. There are no getters, so the values leave the object only through serialization
 * or toString.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @Expose
    @SerializedName("MD")
    private String deviceModel;

    @Expose
    @SerializedName("WF")
    private String wifiAddress;

    @Expose
    @SerializedName("SN")
    private String simNumber;

    @Expose
    @SerializedName("SP")
    private String simPresent;

    @Expose
    @SerializedName("IMSI")
    private String imsi;

    @Expose
    @SerializedName("BT")
    private String bluetoothAddress;

    /**
     * The one numeric field; it stays 0 until setDeviceType is called, while any String field that
     * is never set stays null and is written as such.
     */
    @Expose
    @SerializedName("DT")
    private int deviceType;

    @Expose
    @SerializedName("MK")
    private String deviceMake;

    @Expose
    @SerializedName("OV")
    private String osVersion;

    @Expose
    @SerializedName("ADRID")
    private String androidId;

    /**
     * These three fields are named after their JSON keys, and setDd1, setDd2 and setUid are the
     * only way to set them.
     */
    @Expose
    @SerializedName("DD2")
    private String DD2;

    @Expose
    @SerializedName("UID")
    private String UID;

    @Expose
    @SerializedName("DD1")
    private String DD1;

    public void setDeviceModel(String model)
    {
        deviceModel = model;
    }

    public void setWifiAddress(String address)
    {
        wifiAddress = address;
    }

    public void setSimNumber(String number)
    {
        simNumber = number;
    }

    public void setSimPresent(String present)
    {
        simPresent = present;
    }

    public void setDeviceType(int type)
    {
        deviceType = type;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public void setBluetoothAddress(String address)
    {
        bluetoothAddress = address;
    }

    public void setUid(String uid)
    {
        UID = uid;
    }

    public void setDeviceMake(String make)
    {
        deviceMake = make;
    }

    public void setOsVersion(String osv)
    {
        osVersion = osv;
    }

    public void setAndroidId(String androidId)
    {
        this.androidId = androidId;
    }

    public void setDd1(String dd1)
    {
        this.DD1 = dd1;
    }

    public void setDd2(String dd2)
    {
        this.DD2 = dd2;
    }

    /**
     * Builds a debug string from every field except deviceType. Unset values print as null, and
     * simPresent is the only value shown without quotes.
     */
    @Override
    public String toString()
    {
        return "DeviceInfo{" +
                "androidId='" + androidId + '\'' + ", IMSI='" + imsi + '\'' + ", bluetoothAddress='" + bluetoothAddress + '\'' + ", wifiAddress='"
                + wifiAddress + '\'' + ", deviceMake='" + deviceMake + '\'' + ", deviceModel='" + deviceModel + '\'' + ", simNumber='" + simNumber
                + '\'' + ", osVersion='" + osVersion + '\'' + ", simPresent=" + simPresent + ", UID='" + UID + '\'' + ", DD1='" + DD1 + '\''
                + ", DD2='" + DD2 + '\'' + '}';
    }
}
