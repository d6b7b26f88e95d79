package com.meltador.android.util;

/**
 * These are user-facing texts shown exactly as written. The numbered names carry no meaning, so
 * editing one string changes every screen that uses that constant.
 */
public class ToastMessages {
    public static final String TOAST_MSG1 = "Failed to Update!Please Try Again.";
    public static final String TOAST_MSG2 = "You haven't made any changes to the name!";
    public static final String TOAST_MSG3 = "Couldn't retrieve the details!Please Try Again.";
    public static final String TOAST_MSG4 = "Please enter valid inputs!";
    public static final String TOAST_MSG5 = "Invalid Location! Please enter Area & City correctly.";
    public static final String TOAST_MSG6 = "This device doesn't not support Google Play Services.";
    public static final String TOAST_MSG7 = "City is returned empty for current location";
    public static final String TOAST_MSG8 = "Area is returned empty for current location";
    public static final String TOAST_MSG9 = "Current Location details unavailable! Please try again later.";
    public static final String TOAST_MSG10 = "Group Created! Please add participants!";
    public static final String TOAST_MSG11 = "Failed to Create Group! Please Try Again.";
    public static final String TOAST_MSG12 = "Invalid Rating!";
    public static final String TOAST_MSG13 = "Please enter the OTP";
    public static final String TOAST_MSG14 = "Couldn't verify your mobile number!Please Try Again.";
    public static final String TOAST_MSG15 = "Update Successful.";
}
