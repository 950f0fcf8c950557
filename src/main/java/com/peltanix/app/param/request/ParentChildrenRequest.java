/*
 * Body that ParentDashboardFragment fills with the parent id parsed to Integer and today's date
 * from Util.FetchCurrentDate3, then serializes with a plain Gson.
 */
package com.peltanix.app.param.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentChildrenRequest {

    @SerializedName("parent_id")
    @Expose
    private Integer parentId;

    @SerializedName("date")
    @Expose
    private String date;

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
