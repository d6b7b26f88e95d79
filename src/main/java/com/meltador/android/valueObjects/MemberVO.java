/*
 * Carries a member's sign-up form as one object. The constructor sets eleven fields that only have
 * getters after that, so they cannot change later; the three location fields alone have setters.
 */
package com.meltador.android.valueObjects;

/**
 * A new member's sign-up details. Latitude, longitude and country are set apart, once the location
 * is known; until then they are null.
 */
public class MemberVO {

    private String first_name;
    private String last_name;
    private String dob;
    private String gender;
    /**
     * A boxed Boolean, so it may be null; a caller that unboxes it, as in if (getPwog()), then
     * throws NullPointerException.
     */
    private Boolean pwog;
    private String city_name;
    private String area_name;
    private String health_concerns;
    /**
     * A primitive int, so unlike the other fields it can never be null.
     */
    private int fitness_interest_id;
    private String user_name;
    private String mobile_number;
    private String latitude;
    /**
     * Spelled logitude, and so are its getter and setter; callers must use that spelling.
     */
    private String logitude;
    private String country;

    /**
     * Values are stored as given, with no checks; a null for any String or for pwog is kept.
     */
    public MemberVO(String first_name, String last_name, String dob, String gender, Boolean pwog,
                    String city_name, String area_name, String health_concerns,
                    int fitness_interest_id, String user_name, String mobile_number) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.dob = dob;
        this.gender = gender;
        this.pwog = pwog;
        this.city_name = city_name;
        this.area_name = area_name;
        this.health_concerns = health_concerns;
        this.fitness_interest_id = fitness_interest_id;
        this.user_name = user_name;
        this.mobile_number = mobile_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public Boolean getPwog() {
        return pwog;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getHealth_concerns() {
        return health_concerns;
    }

    public int getFitness_interest_id() {
        return fitness_interest_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Nothing ties the three location setters together, so one can be set without the others and
     * the rest stay null.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLogitude() {
        return logitude;
    }

    public void setLogitude(String logitude) {
        this.logitude = logitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
