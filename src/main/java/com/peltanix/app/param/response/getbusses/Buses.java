/*
 * Maps one bus entry from JSON via Gson, keeping bus_no as text and id as a boxed Integer that is
 * null when absent.
 */
package com.peltanix.app.param.response.getbusses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Buses {
    @SerializedName("bus_no")
    @Expose
    private String busNo;

    @SerializedName("id")
    @Expose
    private Integer id;

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
