/*
 * Carries trainer data in two separate shapes. One is a short summary (id, display name, picture)
 * with getters and setters. The other is a detailed profile (names, birth date, gender, expertise,
 * experience, charge range, location, phone) that is read-only outside its package. Each
 * constructor fills only its own group and leaves the other group's fields null, so callers must
 * use the getters that match how the object was built.
 */
package com.meltador.android.valueObjects;

public class TrainerVO {

    private String trainerId;
    private String trainerName;
    private String trainerDisplayPic;
    /**
     * The profile fields are package-private with no setters, so outside this package they can
     * only be set through the eleven-argument constructor.
     */
    String first_name;
    String last_name;
    String dob;
    String gender;
    String area_of_expertise_ids;
    String training_since;
    /**
     * Charges, like the birth date and expertise ids, are held as raw strings; no parsing or range
     * check between minimum and maximum happens here.
     */
    String min_charges;
    String max_charges;
    String city_name;
    String country;
    String mobile_number;

    public TrainerVO() {
    }

    public TrainerVO(String trainerId, String trainerName, String trainerDisplayPic) {
        this.trainerId = trainerId;
        this.trainerName = trainerName;
        this.trainerDisplayPic = trainerDisplayPic;
    }

    /**
     * Leaves trainerId, trainerName and trainerDisplayPic null.
     */
    public TrainerVO(String first_name, String last_name, String dob, String gender,
                     String area_of_expertise_ids, String training_since, String min_charges,
                     String max_charges, String city_name, String country, String mobile_number) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.dob = dob;
        this.gender = gender;
        this.area_of_expertise_ids = area_of_expertise_ids;
        this.training_since = training_since;
        this.min_charges = min_charges;
        this.max_charges = max_charges;
        this.city_name = city_name;
        this.country = country;
        this.mobile_number = mobile_number;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public String getTrainerName() {
        return trainerName;
    }

    public void setTrainerName(String trainerName) {
        this.trainerName = trainerName;
    }

    public String getTrainerDisplayPic() {
        return trainerDisplayPic;
    }

    public void setTrainerDisplayPic(String trainerDisplayPic) {
        this.trainerDisplayPic = trainerDisplayPic;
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

    public String getArea_of_expertise_ids() {
        return area_of_expertise_ids;
    }

    public String getTraining_since() {
        return training_since;
    }

    public String getMin_charges() {
        return min_charges;
    }

    public String getMax_charges() {
        return max_charges;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCountry() {
        return country;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
