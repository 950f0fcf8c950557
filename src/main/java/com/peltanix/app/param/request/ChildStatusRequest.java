/*
 * Gson body asking about one child on one date. child_id is an Integer here, so it goes out as a
 * JSON number, unlike in SetChildStatus.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildStatusRequest {

    @SerializedName("child_id")
    @Expose
    private Integer child_id;

    @SerializedName("date")
    @Expose
    private String date;

    public void setChild_id(Integer child_id) {
        this.child_id = child_id;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
