/*
 * Stores login state, user identity, location and raw server response strings as key-value pairs
 * in one private SharedPreferences file. Getters read through the pref handle and return null or
 * false when a key is absent. Setters write through a single Editor made in the constructor and
 * commit before returning, so a later read of this file in the app process sees the value.
 * clearSession removes every key at once. Some keys are shared between methods: saveMobileNumber
 * rewrites the user type that getUserType and isMobileNumberVerified(String) read, and the two
 * mobile keys are separate.
 */
package com.meltador.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps the single SharedPreferences file "Meltador". Every setter commits synchronously before
 * returning. String getters return null and boolean getters return false when the key was never
 * written or has been cleared.
 */
public class PrefManager {

    /**
     * File name given to getSharedPreferences; every PrefManager created with any Context of the
     * app opens the same store under it.
     */
    private static final String PREF_NAME = "Meltador";
    /**
     * Each key string is the name stored on disk; renaming one leaves existing values under the
     * old name, where the getters no longer find them.
     */
    private static final String KEY_IS_MOBILE_NUMBER_VERIFIED = "isMobileNumberVerified";
    private static final String KEY_USER_TYPE = "user_type";
    /**
     * Written only by saveMobileNumber and read only by getUserDetails; setMobileNumber and
     * getMobileNumber use the separate KEY_MOBILE_NUMBER, so a value saved one way is not returned
     * the other way.
     */
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_AD_DETAILS_JSON = "ad_details_json";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    private static final String KEY_IS_SESSION_TO_BE_CLEARED = "is_session_to_be_cleared";
    private static final String KEY_NEW_REQUESTS_LIST = "new_requests_list";
    private static final String KEY_ACCEPTED_REQUESTS_LIST = "accepted_requests_list";
    private static final String KEY_MEMBER_PROFILE = "member_profile";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_GROUP_IDS = "group_ids";
    private static final String KEY_HEALTH_TIP = "health_tip";
    private static final String KEY_ACCOUNT_STATUS = "account_status";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_RETURNED_USER_TYPE = "returned_user_type";
    SharedPreferences pref;

    /**
     * One Editor is reused by every setter; commit writes all the puts it holds and then clears
     * them, and because each setter commits at its end, each call writes just its own values.
     */
    SharedPreferences.Editor editor;

    Context _context;

    /**
     * Only this app can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setIsWaitingForSms(boolean isWaitingForSms) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaitingForSms);
        // commit blocks the calling thread until the write finishes, unlike apply.
        editor.commit();
    }

    public boolean isWaitingForSms() {
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }

    public void setIsSessionToBeCleared(boolean is_session_to_be_cleared) {
        editor.putBoolean(KEY_IS_SESSION_TO_BE_CLEARED, is_session_to_be_cleared);
        editor.commit();
    }

    public boolean IsSessionToBeCleared() {
        return pref.getBoolean(KEY_IS_SESSION_TO_BE_CLEARED, false);
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        editor.commit();
    }

    public void setUserType(String userType) {
        editor.putString(KEY_USER_TYPE, userType);
        editor.commit();
    }

    public String getUserType() {
        return pref.getString(KEY_USER_TYPE, null);
    }

    public void setReturnedUserType(String returnedUserType) {
        editor.putString(KEY_RETURNED_USER_TYPE, returnedUserType);
        editor.commit();
    }

    public String getReturnedUserType() {
        return pref.getString(KEY_RETURNED_USER_TYPE, null);
    }

    public void setAccountStatus(String accountStatus) {
        editor.putString(KEY_ACCOUNT_STATUS, accountStatus);
        editor.commit();
    }

    public String getAccountStatus() {
        return pref.getString(KEY_ACCOUNT_STATUS, null);
    }

    public void setUserId(String userId) {
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    public String getUserId() {
        return pref.getString(KEY_USER_ID, null);
    }

    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }

    /**
     * Writes three keys in a single commit: key goes under the user-type key also used by
     * setUserType, mobile goes under "mobile", and the verified flag becomes true. No other method
     * here sets that flag, so it stays true until clearSession.
     */
    public void saveMobileNumber(String key, String mobile) {
        editor.putString(KEY_USER_TYPE, key);
        editor.putString(KEY_MOBILE, mobile);
        editor.putBoolean(KEY_IS_MOBILE_NUMBER_VERIFIED, true);
        editor.commit();
    }

    public void saveAdDetaisJson(String adDetails) {
        editor.putString(KEY_AD_DETAILS_JSON, adDetails);
        editor.commit();
    }

    public String getAdDetaisJson() {
        return pref.getString(KEY_AD_DETAILS_JSON, null);
    }

    /**
     * The three values are committed together, so the three getters below return values saved by
     * the same call.
     */
    public void setUserLocation(String latitude, String longitude, String country) {
        editor.putString(KEY_LATITUDE, latitude);
        editor.putString(KEY_LONGITUDE, longitude);
        editor.putString(KEY_COUNTRY, country);
        editor.commit();
    }

    public String getUserLatitude() {
        return pref.getString(KEY_LATITUDE, null);
    }

    public String getUserLongitude() {
        return pref.getString(KEY_LONGITUDE, null);
    }

    public String getUserCountry() {
        return pref.getString(KEY_COUNTRY, null);
    }

    /**
     * Returns the stored verified flag only when a user type is stored and equals userType
     * ignoring case; otherwise it returns false. For example, with "Trainer" stored, the argument
     * "trainer" returns the flag, while "member" or null returns false; with no type stored, any
     * argument returns false.
     */
    public boolean isMobileNumberVerified(String userType) {
        boolean b = false;
        // The null check comes first because calling equalsIgnoreCase on a missing value would
        // throw NullPointerException.
        if (pref.getString(KEY_USER_TYPE, null) != null)
            if (pref.getString(KEY_USER_TYPE, null).equalsIgnoreCase(userType))
                b = pref.getBoolean(KEY_IS_MOBILE_NUMBER_VERIFIED, false);
        return b;
    }

    /**
     * Unlike the overload above, this ignores the stored user type, so it is true after any
     * saveMobileNumber call.
     */
    public boolean isMobileNumberVerified() {
        return pref.getBoolean(KEY_IS_MOBILE_NUMBER_VERIFIED, false);
    }

    // Clear the Session
    public void clearSession() {
        // On commit, clear removes every key in the file, so all getters return their defaults
        // afterwards.
        editor.clear();
        editor.commit();
    }

    /**
     * Returns a new map with exactly the two entries "user_type" and "mobile"; an absent key
     * yields a null value, which HashMap keeps, so callers must check the values for null rather
     * than the keys.
     */
    public HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USER_TYPE, pref.getString(KEY_USER_TYPE, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        return user;
    }

    public void saveAcceptedRequestsList(String acceptedRequestsJSONString) {
        editor.putString(KEY_ACCEPTED_REQUESTS_LIST, acceptedRequestsJSONString);
        editor.commit();
    }

    public String getAcceptedRequestsList() {
        return pref.getString(KEY_ACCEPTED_REQUESTS_LIST, null);
    }

    public void saveNewRequestsList(String newRequestsJSONString) {
        editor.putString(KEY_NEW_REQUESTS_LIST, newRequestsJSONString);
        editor.commit();
    }

    public String getNewRequestsList() {
        return pref.getString(KEY_NEW_REQUESTS_LIST, null);
    }

    public void saveMemberProfileAsJSONString(String memberProfileJSONString) {
        editor.putString(KEY_MEMBER_PROFILE, memberProfileJSONString);
        editor.commit();
    }

    public String getMemberProfileAsJSONString() {
        return pref.getString(KEY_MEMBER_PROFILE, null);
    }



    public void setKeyUserName(String userName) {
        editor.putString(KEY_USER_NAME, userName);
        editor.commit();
    }

    public String getKeyUserName() {
        return pref.getString(KEY_USER_NAME, null);
    }

    public void setKeyFirebaseToken(String firebaseToken) {
        editor.putString(KEY_FIREBASE_TOKEN, firebaseToken);
        editor.commit();
    }


    public String getKeyFirebaseToken() {
        return pref.getString(KEY_FIREBASE_TOKEN, null);
    }

    public void saveKeyGroupIds(String groups) {
        editor.putString(KEY_GROUP_IDS, groups);
        editor.commit();
    }


    public String getKeyGroupIds() {
        return pref.getString(KEY_GROUP_IDS, null);
    }


}
