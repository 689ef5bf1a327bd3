/*
 * Holds a genre id and name and splits the name on commas into aliases, so isGenre can match one
 * genre string case-insensitively against any of them.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

public class GenreObject {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    private ArrayList<String> listNames = new ArrayList<>();

    public GenreObject(int id) {
        this.id = id;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (!StringUtils.isEmptyString(name)) {
            // A run of commas counts as one separator, e.g. "Pop,,Rock" adds Pop and Rock; parts
            // are not trimmed, and a second setName appends to the aliases already kept.
            String[] lstNames = name.split("\\,+");
            if (lstNames != null && lstNames.length > 0) {
                for (String data : lstNames) {
                    if (!StringUtils.isEmptyString(data))
                        listNames.add(data);
                }
            }
        }
    }

    public boolean isGenre(String genre) {
        // Gson, with no no-argument constructor here, builds instances without running field
        // initializers, so the list is rebuilt from name.
        if (listNames == null) {
            listNames = new ArrayList<>();
            setName(name);
        }
        if (listNames.size() > 0 && !StringUtils.isEmptyString(genre)) {
            for (String data : listNames) {
                if (data.equalsIgnoreCase(genre)) return true;
            }
        }
        return false;
    }

}
