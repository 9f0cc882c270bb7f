package com.zensania.quinston.pickuparchives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PickUpLine {
    private String id;
    private String line;

    public PickUpLine(String id, String line) {
        this.id = id;
        this.line = line;
    }

    public String getId() {
        return id;
    }

    public String getLine() {
        return line;
    }

    // The API's JSON array of {"id", "text", "category"}; what can't be read is left out.
    public static ArrayList<PickUpLine> getPickUpLineFromJson(String json) {
        ArrayList<PickUpLine> lines = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                lines.add(new PickUpLine(object.getString("id"), object.getString("text")));
            }
        } catch (JSONException e) {
        }
        return lines;
    }
}
