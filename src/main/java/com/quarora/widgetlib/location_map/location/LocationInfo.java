/*
 * Holds one location result: a latitude/longitude pair with a street address, an optional
 * description and an address-only flag. It moves between components either as a Parcelable or as a
 * "lat;lon;addr" string. getResult writes that string and pares reads it back; pares also accepts
 * a bare address, which comes back flagged address-only.
 */
package com.quarora.widgetlib.location_map.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocationInfo implements Parcelable {
    private String addr;
    private String addrDescribe = null;
    private double latitude;
    private double longitude;
    /**
     * Besides explicit setting, this flag is set by pares and can be latched to true by
     * isAddressOnly, which never resets it.
     */
    private boolean addressOnly = false;

    public LocationInfo() {
        super();
    }

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationInfo(double latitude, double longitude, String addr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addr = addr;
    }

    public LocationInfo(String addr) {
        this.addr = addr;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    public LocationInfo(Parcel in) {
        addr = in.readString();
        addrDescribe = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        addressOnly = in.readByte() != 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrDescribe() {
        return addrDescribe;
    }

    public void setAddrDescribe(String addrDescribe) {
        this.addrDescribe = addrDescribe;
    }

    /**
     * A zero latitude counts as address-only whatever the address. A zero longitude counts only
     * when addr is not "", and a null addr passes that test. Once true, the flag stays true: (0,
     * 121.5, "X") gives true, while (31.2, 0, "") returns the stored flag.
     */
    public boolean isAddressOnly() {
        if(latitude == 0 || (longitude == 0 && !"".equals(addr))) {
            addressOnly = true;
        }
        return addressOnly;
    }
    
    /**
     * Joins with ';' in the order pares expects, so 31.2, 121.5 and "X Road" give "31.2;121.5;X
     * Road".
     */
    public String getResult() {
        return TextUtils.join(";", new String[] {latitude+"", longitude+"",addr});
    }
    
    public void setAddressOnly(boolean addressOnly) {
        this.addressOnly = addressOnly;
    }
    
    /**
     * Empty input and two-part input (e.g. "31.2;121.5") return null. The split limit of 3 lets
     * the address contain ';', so "31.2;121.5;A;B" gives the address "A;B". Non-numeric
     * coordinates make Double.valueOf throw NumberFormatException to the caller.
     */
    public static LocationInfo pares(String locationStr) {
        LocationInfo locationInfo = new LocationInfo();
        
        if(TextUtils.isEmpty(locationStr)) {
            return null;
        }
        
        // 格式：纬度;经度;地址 或 仅地址
        String[] result = locationStr.split(";", 3);
        switch (result.length) {
        // With three parts, an empty address always yields null. Otherwise a missing coordinate,
        // as in ";;X Road", gives an address-only result, and two coordinates give a full one.
        case 3:
            if((TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1])) && !TextUtils.isEmpty(result[2])) {
                locationInfo.addr = result[2];
                locationInfo.addressOnly = true;
            }else if(!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1]) && !TextUtils.isEmpty(result[2])) {
                locationInfo.latitude = Double.valueOf(result[0]);
                locationInfo.longitude = Double.valueOf(result[1]);
                locationInfo.addr = result[2];
                locationInfo.addressOnly = false;
            }else {
                return null;
            }
            break;
        // Without any ';' the whole string becomes the address, flagged address-only.
        case 1:
            if(!TextUtils.isEmpty(result[0])) {
                locationInfo.addr = locationStr;
                locationInfo.addressOnly = true;
            }
            break;
        default:
            return null;
        }
        
        return locationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(addr);
        parcel.writeString(addrDescribe);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeByte((byte) (addressOnly ? 1 : 0));
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
