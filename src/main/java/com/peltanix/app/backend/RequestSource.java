/*
 * Names the kinds of backend request, so one result callback can tell which call produced a
 * string.
 */
package com.peltanix.app.backend;

public enum RequestSource {
    SendOtp,
    VerifyOtp,
    GetBuses,
    ResetPassword,
    Children,
    BeginRouteRequest,
    ChildPickup,
    ChildDropOff,
    DriverLocation,
    Profile,
    Support,
    BeginRouteComplete,
    ParentChildren,
    ChildStatus,
    ChildDriver,
    NewCall,
    BackgroundCall,
    SetChildStatus,
    UserLogin
}
