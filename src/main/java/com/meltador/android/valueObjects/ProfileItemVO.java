package com.meltador.android.valueObjects;

/**
 * One labelled line of a profile. privacyOption (PUBLIC, NONE, FITMATES or TRAINERS) says who may
 * see the value; it is null when the line is built without one.
 */
public class ProfileItemVO {
    private String label;
    private String value;
    private String privacyOption;

    public ProfileItemVO(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public ProfileItemVO(String label, String value, String privacyOption) {
        this.label = label;
        this.value = value;
        this.privacyOption = privacyOption;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getPrivacyOption() {
        return privacyOption;
    }
}
