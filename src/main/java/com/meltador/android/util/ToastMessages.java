/*
 * Collects fixed message texts as public String constants that callers refer to by name. Because
 * they are compile-time constants, their text is copied into each class that uses them, so an edit
 * here takes effect only after those classes are rebuilt.
 */
package com.meltador.android.util;

/**
 * These are user-facing texts shown exactly as written.
 */
public class ToastMessages {
    public static final String UPDATE_FAILED = "Failed to Update!Please Try Again.";
    public static final String NAME_UNCHANGED = "You haven't made any changes to the name!";
    public static final String DETAILS_NOT_RETRIEVED = "Couldn't retrieve the details!Please Try Again.";
    public static final String INVALID_INPUTS = "Please enter valid inputs!";
    public static final String INVALID_LOCATION = "Invalid Location! Please enter Area & City correctly.";
    public static final String PLAY_SERVICES_NOT_SUPPORTED = "This device doesn't not support Google Play Services.";
    /**
     * The city and area texts say which single field came back empty; CURRENT_LOCATION_UNAVAILABLE
     * below is the general message that names no field.
     */
    public static final String CURRENT_LOCATION_CITY_EMPTY = "City is returned empty for current location";
    public static final String CURRENT_LOCATION_AREA_EMPTY = "Area is returned empty for current location";
    public static final String CURRENT_LOCATION_UNAVAILABLE = "Current Location details unavailable! Please try again later.";
    public static final String GROUP_CREATED = "Group Created! Please add participants!";
    public static final String GROUP_CREATION_FAILED = "Failed to Create Group! Please Try Again.";
    public static final String INVALID_RATING = "Invalid Rating!";
    public static final String ENTER_OTP = "Please enter the OTP";
    public static final String MOBILE_NUMBER_NOT_VERIFIED = "Couldn't verify your mobile number!Please Try Again.";
    public static final String UPDATE_SUCCESSFUL = "Update Successful.";
}
