/*
 * Maps a Gson response holding a routes list and a buses list, each filled from the JSON array
 * under the same key.
 */
package com.peltanix.app.param.response.getbusses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusesRouteData {

    @SerializedName("routes")
    @Expose
    private List<BusesRoutes> routes = null;

    @SerializedName("buses")
    @Expose
    private List<Buses> buses = null;

    public List<Buses> getBuses() {
        return buses;
    }

    public void setBuses(List<Buses> buses) {
        this.buses = buses;
    }

    public List<BusesRoutes> getRoutes() {
        return routes;
    }

    public void setRoutes(List<BusesRoutes> routes) {
        this.routes = routes;
    }

}
