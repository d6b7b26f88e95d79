package com.meltador.android.valueObjects;

/**
 * A fitness category as the server lists it: its id and its name (type).
 */
public class FitnessCategoryVO {
    private String id;
    private String type;

    public FitnessCategoryVO(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
