package com.telrivik.android.app.login;

import com.telrivik.android.entities.Conference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the body of dmsConferences/getByEntryCode into a Conference. A JSON null or a missing
 * key reads as "" (false for is_open, 0 for the id).
 */
public class ConferenceParser {

    /**
     * Returns null when the body is not a JSON object.
     */
    public Conference parse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String isOpen = json.optString("is_open");
            return new Conference(json.optLong("id_conference"),
                    text(json, "name"),
                    text(json, "image_url"),
                    text(json, "description"),
                    text(json, "duration"),
                    text(json, "store_url"),
                    text(json, "start_datetime"),
                    text(json, "end_datetime"),
                    text(json, "facebook"),
                    text(json, "twitter"),
                    text(json, "foursquare"),
                    text(json, "youtube"),
                    text(json, "website"),
                    text(json, "email"),
                    text(json, "phone"),
                    // sent as true/false or as 1/0
                    Boolean.parseBoolean(isOpen) || isOpen.equals("1"),
                    text(json, "entry_code"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }
}
