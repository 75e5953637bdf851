// Stands in for com.baidu.mapapi.utils.CoordinateConverter (Baidu Map SDK): turns a COMMON (GCJ-02) point into
// Baidu's BD-09 system with the usual published offset formula; a GPS (WGS-84) point is kept as it is.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private CoordType from = CoordType.COMMON;
    private LatLng coord;

    public enum CoordType {
        GPS, COMMON
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        if (coord == null || from != CoordType.COMMON) {
            return coord;
        }
        double x = coord.longitude, y = coord.latitude, pi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
