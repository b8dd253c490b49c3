package com.lornerex.data.model;

import com.google.gson.annotations.SerializedName;

public class NamedItem {

    /**
     * Gson fills this from the "name" key. There is no setter.
     */
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    /** A hot word's text (search hot words come as named items). */
    public String getKeyword() {
        return name;
    }
}
