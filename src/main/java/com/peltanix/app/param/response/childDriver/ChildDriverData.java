/*
 * Holds one entry of the child-driver answer. Gson fills the top-level fields and builds the three
 * nested classes from the driver_info, department_info and location objects, and callers read
 * everything through getters, since there are no setters. Coordinates and times stay as the
 * server's text and nothing here parses them, so a caller must convert latitude and longitude
 * before using them as numbers. A missing key, or a nested object sent as null, makes the matching
 * getter return null, so getDriverInfo().getFirstName() needs a null check on getDriverInfo()
 * first.
 */
package com.peltanix.app.param.response.childDriver;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The bus that carries a child today: its driver and last reported position, the transport department, and the leg's addresses and times.
 */
public class ChildDriverData {

    @SerializedName("driver_info")
    @Expose
    private DriverInfo driverInfo;

    @SerializedName("department_info")
    @Expose
    private DepartmentInfo departmentInfo;

    /**
     * The bus's last reported position, apart from the fixed pickup and dropoff coordinates below;
     * in DriverJobsTest it follows the driver's GPS fixes and reads 40.715 once the fix at
     * 40.7150, -74.0020 has been reported.
     */
    @SerializedName("location")
    @Expose
    private Location location;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("school_district")
    @Expose
    private String schoolDistrict;

    @SerializedName("school_address")
    @Expose
    private String schoolAddress;

    @SerializedName("pickup_address")
    @Expose
    private String pickupAddress;

    /**
     * Each address carries its own latitude and longitude pair as separate strings, so pair
     * pickupAddressLatitude with pickupAddressLongitude and never with the dropoff values.
     */
    @SerializedName("pickup_address_latitude")
    @Expose
    private String pickupAddressLatitude;

    @SerializedName("pickup_address_longitude")
    @Expose
    private String pickupAddressLongitude;

    @SerializedName("dropoff_address")
    @Expose
    private String dropoffAddress;

    @SerializedName("dropoff_address_latitude")
    @Expose
    private String dropoffAddressLatitude;

    @SerializedName("dropoff_address_longitude")
    @Expose
    private String dropoffAddressLongitude;

    @SerializedName("pickup_time")
    @Expose
    private String pickupTime;

    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public DepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    public Location getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getSchoolDistrict() {
        return schoolDistrict;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupAddressLatitude() {
        return pickupAddressLatitude;
    }

    public String getPickupAddressLongitude() {
        return pickupAddressLongitude;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public String getDropoffAddressLatitude() {
        return dropoffAddressLatitude;
    }

    public String getDropoffAddressLongitude() {
        return dropoffAddressLongitude;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getDropoffTime() {
        return dropoffTime;
    }

    /**
     * Static, so Gson can build it from driver_info without an enclosing ChildDriverData instance.
     */
    public static class DriverInfo {

        @SerializedName("first_name")
        @Expose
        private String firstName;

        @SerializedName("last_name")
        @Expose
        private String lastName;

        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /**
     * Filled from department_info; it uses the phone_number key as DriverInfo does, but each class
     * reads it from its own nested object, so the driver's and the department's numbers stay
     * apart.
     */
    public static class DepartmentInfo {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /**
     * Gson stores a JSON number in a String field as its text, so a latitude of 40.715 reads back
     * as "40.715" and needs Double.parseDouble before any arithmetic.
     */
    public static class Location {

        @SerializedName("latitude")
        @Expose
        private String latitude;

        @SerializedName("longitude")
        @Expose
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
