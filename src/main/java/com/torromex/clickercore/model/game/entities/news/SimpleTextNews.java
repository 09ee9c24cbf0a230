package com.torromex.clickercore.model.game.entities.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * News of kind 4: a text from the game, optionally with a link. "data" holds "text" and "link".
 */
public class SimpleTextNews extends News {
    public String getText() {
        return text;
    }

    private String text;

    /**
     * Null when the news has no link.
     */
    public String getLinkString() {
        return link;
    }

    private String link;

    /**
     * dict must hold a "data" object, or NullPointerException is thrown, as in BattleNews.
     */
    public SimpleTextNews(JSONObject dict) throws NullPointerException {
        super(dict);

        JSONObject dataDict = dict.optJSONObject("data");
        this.text = dataDict.optString("text");
        String link = dataDict.optString("link");
        this.link = link.length() > 0 ? link : null;
    }

    /**
     * Opens the link in the browser.
     */
    public void openUrl(Activity activity) {
        if (activity != null && link != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject mainDict = super.toDictionary();
        try {
            mainDict.put("data", new JSONObject().put("text", this.text).put("link", this.link));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainDict;
    }
}
