/*
 * Read-only view of a category record whose snake_case field names double as the JSON keys Gson
 * matches by default; the title and description translations stay as raw JsonElement trees for
 * callers to pick from, and the timestamps stay as unparsed strings.
 */
package com.jalmeria.instantfeedback.model;

import com.google.gson.JsonElement;

public class Category {
    private int id;
    private JsonElement title_translations;
    private JsonElement description_translations;
    private String icon;
    private String created_at;
    private String updated_at;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public JsonElement getTitle_translations() {
        return title_translations;
    }

    public JsonElement getDescription_translations() {
        return description_translations;
    }

    public String getIcon() {
        return icon;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isDefault() {
        return is_default;
    }
}
