/*
 * Gson body selecting the children for one route and one bus on a date. route_id and bus_id go out
 * as numbers, and date as whatever text the caller sets.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetChildren {

    @SerializedName("route_id")
    @Expose
    private Integer route_id;

    @SerializedName("bus_id")
    @Expose
    private Integer bus_id;

    @SerializedName("date")
    @Expose
    private String date;

    public void setRoute_id(Integer route_id) {
        this.route_id = route_id;
    }

    public void setBus_id(Integer bus_id) {
        this.bus_id = bus_id;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
