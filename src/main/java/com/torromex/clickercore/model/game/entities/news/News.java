/*
 * Base news item holding a kind, an id and a timestamp parsed from JSON, with a matching
 * toDictionary that subclasses extend. Time is seconds in JSON and milliseconds in memory.
 */
package com.torromex.clickercore.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

public class News {
    public static final int NEWS_KIND_LEAGUE = 1;
    public static final int NEWS_KIND_BATTLE = 2;
    public static final int NEWS_KIND_OFFLINE_BATTLE = 3;
    public static final int NEWS_KIND_SIMPLE_TEXT = 4;

    public int getKind() {
        return kind;
    }

    private int kind;

    public int getNewsId() {
        return newsId;
    }

    private int newsId;

    public long getDate() {
        return date;
    }

    private long date;

    public News(JSONObject dict) throws NullPointerException{
        if (dict == null) {
            throw new NullPointerException("dict is Null");
        }

        this.kind = dict.optInt("kind");
        this.newsId = dict.optInt("id");
        // Fractional seconds become milliseconds, for example 1.5 becomes 1500. A missing "time"
        // gives NaN, which the cast turns into 0.
        this.date = (long) (dict.optDouble("time") * 1000.0);
    }

    public JSONObject toDictionary() {
        JSONObject dict = new JSONObject();

        try {
            dict.put("kind", this.kind);
            dict.put("id", this.newsId);
            dict.put("time", this.date / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dict;
    }
}
