package com.torromex.clickercore.model.general;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's identity and account: server id, nick, push token, social network ids and the
 * anticheat clock baseline. All of it survives a progress reset, so a sacrifice keeps the same
 * server player.
 */
public class GeneralState implements IGeneralState {

    private static final String CDR_PLAYER_ID = "player_id";
    private static final String CDR_CURRENT_NICK = "current_nick";
    private static final String CDR_PUSH_TOKEN = "push_token";
    private static final String CDR_CURRENT_NETWORK = "current_network";
    private static final String CDR_CURRENT_NETWORK_ID = "current_network_id";
    private static final String CDR_BORDELLO_VK_ID = "bordello_vk_id";
    private static final String CDR_BORDELLO_FB_ID = "bordello_fb_id";
    private static final String CDR_TIME_DIFF_USUAL = "time_diff_usual";
    private static final String CDR_DBJ = "dbj";

    /**
     * Null until the server has created the player.
     */
    private String playerId;
    private String currentNick;
    private String pushToken;
    /**
     * "vk" or "fb", null while no network is chosen.
     */
    private String currentNetwork;
    private String currentNetworkId;
    private String bordelloVkId;
    private String bordelloFbId;
    /**
     * Client clock minus server clock in ms, recorded by the first anticheat check. 0 means not
     * recorded yet.
     */
    private long timeDiffUsual;
    /**
     * Set once the player was re-created because of a rooted device, so it happens only once.
     */
    private boolean isDBJ;

    public static GeneralState init() {
        return new GeneralState();
    }

    /**
     * Returns null for a null coder; Manager then creates a fresh state through init.
     */
    public static GeneralState initWithCoder(JSONObject coder) {
        if (coder == null) { return null; }
        GeneralState state = new GeneralState();
        // Absent keys come back as null, as they were before the save.
        state.playerId = coder.optString(CDR_PLAYER_ID, null);
        state.currentNick = coder.optString(CDR_CURRENT_NICK, null);
        state.pushToken = coder.optString(CDR_PUSH_TOKEN, null);
        state.currentNetwork = coder.optString(CDR_CURRENT_NETWORK, null);
        state.currentNetworkId = coder.optString(CDR_CURRENT_NETWORK_ID, null);
        state.bordelloVkId = coder.optString(CDR_BORDELLO_VK_ID, null);
        state.bordelloFbId = coder.optString(CDR_BORDELLO_FB_ID, null);
        state.timeDiffUsual = coder.optLong(CDR_TIME_DIFF_USUAL);
        state.isDBJ = coder.optBoolean(CDR_DBJ);
        return state;
    }

    /**
     * Null values are left out, since JSONObject.put drops a key given null.
     */
    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_PLAYER_ID, playerId);
            coder.put(CDR_CURRENT_NICK, currentNick);
            coder.put(CDR_PUSH_TOKEN, pushToken);
            coder.put(CDR_CURRENT_NETWORK, currentNetwork);
            coder.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);
            coder.put(CDR_BORDELLO_VK_ID, bordelloVkId);
            coder.put(CDR_BORDELLO_FB_ID, bordelloFbId);
            coder.put(CDR_TIME_DIFF_USUAL, timeDiffUsual);
            coder.put(CDR_DBJ, isDBJ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field is kept. Values are boxed as String, Long and Boolean, the types
     * restoreFromBackup casts them back to.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<>();
        backup.put(CDR_PLAYER_ID, playerId);
        backup.put(CDR_CURRENT_NICK, currentNick);
        backup.put(CDR_PUSH_TOKEN, pushToken);
        backup.put(CDR_CURRENT_NETWORK, currentNetwork);
        backup.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);
        backup.put(CDR_BORDELLO_VK_ID, bordelloVkId);
        backup.put(CDR_BORDELLO_FB_ID, bordelloFbId);
        backup.put(CDR_TIME_DIFF_USUAL, timeDiffUsual);
        backup.put(CDR_DBJ, isDBJ);
        return backup;
    }

    public void restoreFromBackup(Map<String, Object> backup) {
        playerId = (String) backup.get(CDR_PLAYER_ID);
        currentNick = (String) backup.get(CDR_CURRENT_NICK);
        pushToken = (String) backup.get(CDR_PUSH_TOKEN);
        currentNetwork = (String) backup.get(CDR_CURRENT_NETWORK);
        currentNetworkId = (String) backup.get(CDR_CURRENT_NETWORK_ID);
        bordelloVkId = (String) backup.get(CDR_BORDELLO_VK_ID);
        bordelloFbId = (String) backup.get(CDR_BORDELLO_FB_ID);
        timeDiffUsual = (Long) backup.get(CDR_TIME_DIFF_USUAL);
        isDBJ = (Boolean) backup.get(CDR_DBJ);
    }

    public String getPlayerId() {
        return playerId;
    }

    void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getCurrentNick() {
        return currentNick;
    }

    void setCurrentNick(String currentNick) {
        this.currentNick = currentNick;
    }

    public String getPushToken() {
        return pushToken;
    }

    void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getCurrentNetwork() {
        return currentNetwork;
    }

    void setCurrentNetwork(String currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    public String getCurrentNetworkId() {
        return currentNetworkId;
    }

    void setCurrentNetworkId(String currentNetworkId) {
        this.currentNetworkId = currentNetworkId;
    }

    public String getBordelloVkId() {
        return bordelloVkId;
    }

    void setBordelloVkId(String bordelloVkId) {
        this.bordelloVkId = bordelloVkId;
    }

    public String getBordelloFbId() {
        return bordelloFbId;
    }

    void setBordelloFbId(String bordelloFbId) {
        this.bordelloFbId = bordelloFbId;
    }

    public long getTimeDiffUsual() {
        return timeDiffUsual;
    }

    void setTimeDiffUsual(long timeDiffUsual) {
        this.timeDiffUsual = timeDiffUsual;
    }

    public boolean isDBJ() {
        return isDBJ;
    }

    void setDBJ(boolean isDBJ) {
        this.isDBJ = isDBJ;
    }
}
