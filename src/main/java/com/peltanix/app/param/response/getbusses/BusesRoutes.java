/*
 * Holds one id and name pair as Gson reads it; the id is boxed, so it is null when the JSON lacks
 * it.
 */
package com.peltanix.app.param.response.getbusses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusesRoutes {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
