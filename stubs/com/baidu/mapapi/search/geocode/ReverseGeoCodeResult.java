// Stands in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (Baidu Map SDK): a point and its address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** The address split in parts; the stand-in knows only the whole address. */
    public AddressComponent getAddressDetail() {
        return new AddressComponent();
    }

    public static class AddressComponent {
    }
}
