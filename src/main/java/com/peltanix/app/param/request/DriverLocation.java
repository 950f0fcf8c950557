/*
 * Gson body for a driver's position: driver_id as a JSON number, and latitude and longitude as
 * strings, so whoever sets them chooses the decimal text and its precision.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverLocation {

    @SerializedName("driver_id")
    @Expose
    private Integer driverId;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
