/*
 * Builds and sends the game's POST calls to the backend API through one Volley request queue, with
 * one public method per endpoint. Each method fills a string map with the shared os and
 * app_version fields from addCommonInfo. It then adds endpoint fields, read mostly from the
 * Manager state singletons, and for many endpoints signs the map with rand_key and key through
 * addAuthenticationInfo. The map goes into an EncodedRequest with the user agent built at
 * construction. Replies pass through checkForError: a nonzero error_code becomes onFail with a
 * NetworkException, otherwise the nested "response" object reaches onSuccess, and transport
 * failures go straight to onFail.
 */
package com.torromex.clickercore.model.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.exception.NetworkException;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.utils.EncodedRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state, because each call builds its own parameter map and listeners.
 * Several calls can therefore sit in the queue at once.
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * One queue per instance, created from the Context given to the constructor. Every request
     * method adds its request here, and adding is what starts the call.
     */
    private RequestQueue requestQueue;
    /**
     * Appended after the random key and the per-call data before hashing in addAuthenticationInfo.
     * It is never sent as a parameter of its own.
     */
    public static final String API_KEY = "test";
    /**
     * The %s is filled once in the constructor with the service app version from game defaults.
     */
    private static final String USER_AGENT_TEMPLATE = "clickerkingdom-android (%s)";

    /**
     * Endpoint paths, each concatenated directly onto apiUrl, so an apiUrl ending in a slash would
     * produce a double slash in every request URL.
     */
    private static final String REQUEST_PLAYER_CREATE = "/player/create";
    private static final String REQUEST_PLAYER_UPDATE = "/player/update";
    private static final String REQUEST_PLAYER_KEEP_ALIVE = "/player/keepAlive";
    private static final String REQUEST_PLAYER_GET = "/player/get";
    private static final String REQUEST_BATTLE_ADD = "/battle/add";
    private static final String REQUEST_PLAYER_GET_BY_LEAGUE = "/player/getByLeague";
    private static final String REQUEST_PLAYER_GET_START = "/player/getstart";
    private static final String REQUEST_BATTLE_GET_NEWS = "/battle/getNews";
    private static final String REQUEST_PLAYER_BUY_SHIELD = "/player/buyshield";
    private static final String REQUEST_PLAYER_GET_BY_SOC = "/player/getBySoc";
    private static final String REQUEST_PLAYER_GET_TITAN_TOP = "/player/gettitantop";
    private static final String REQUEST_BATTLE_GET_ENEMY = "/battle/getEnemy";
    private static final String REQUEST_BILLING_ANDROID = "/billing/android";

    /**
     * Both URLs are read once from game defaults at construction, so later changes to the defaults
     * do not reach an existing instance. Only apiUrl is used to build request URLs in this class.
     */
    private String serverUrl;
    private String apiUrl;

    public static final String SENT_TOKEN_TO_SERVER = "need_sent_token_to_server";
    public static final String SENT_TOKEN_VALUE = "need_sent_token_value";

    /**
     * Built once from USER_AGENT_TEMPLATE and handed to every EncodedRequest.
     */
    private String userAgent;

    /**
     * Manager.getGameDefaults() must be usable before construction, because the URLs and the
     * version are captured here and never refreshed.
     */
    public NetworkManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);

        serverUrl = Manager.getGameDefaults().getServerUrl();
        apiUrl = Manager.getGameDefaults().getApiUrl();

        userAgent = String.format(USER_AGENT_TEMPLATE, Manager.getGameDefaults().getServiceAppVersion());
    }

    /**
     * Registers a new player by sending only the common os and app_version fields, with no player
     * id and no signature.
     */
    public void createUser(@NonNull final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_CREATE;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        // EncodedRequest takes the method, URL, form map, user agent and both listeners. The same
        // construction repeats in every endpoint method below.
        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When checkForError returns false it has already reported the server error to the
                // callback. So onSuccess only runs when error_code is 0 or missing.
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        // optJSONObject returns null when "response" is missing or is not an
                        // object, so a successful call can still hand null to onSuccess.
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Volley routes transport-level failures here instead of to onResponse, such as
            // timeouts, no connection or non-success HTTP status.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Uploads the full local player snapshot. The city dictionary plus the current social network
     * fields form Player[data]. Scalar stats, the nick, the push token and the linked social ids
     * go as separate Player[...] fields, and the request is signed with the player id and score.
     */
    public void updateUser(@NonNull final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_UPDATE;

        // Application context, used only to read the lang_id and initial_nick string resources.
        Context context = ClickerCoreApplication.getContext();
        JSONObject dataJson = Manager.getGameState().getLocalCity().toDictionary();
        // The current network type and id are embedded only when a current network id is set.
        if (Manager.getGeneralState().getCurrentNetworkId() != null) {
            try {
                // A JSONException from these puts is printed and the upload continues without the
                // two fields.
                dataJson.put("cur_soc_type", Manager.getGeneralState().getCurrentNetwork());
                dataJson.put("cur_soc_id", Manager.getGeneralState().getCurrentNetworkId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on the finished dictionary just before serialization, so the cleanup also covers
        // the two fields added above.
        Common.removeLargeNumbersFromJSONObject(dataJson);

        String data = dataJson.toString();

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        params.put("Player[player_id]", Manager.getGeneralState().getPlayerId());
        params.put("Player[score]", Integer.toString(Manager.getGameState().getScore()));
        params.put("Player[data]", data);
        params.put("Player[army_rating_current]", Integer.toString(Manager.getBattleState().getUnitsCount()));
        // The full rating counts finished units plus units still in the build queue. For example,
        // 10 built and 3 queued send 13, while army_rating_current sends 10.
        params.put("Player[army_rating_full]", Integer.toString(Manager.getBattleState().getUnitsCount() + Manager.getBattleState().getUnitsCountInBuildQueue()));
        params.put("Player[army_full_time]", Long.toString(Manager.getBattleState().getTimeToUnitsBuilding()));
        params.put("Player[army_militia]", Integer.toString(Manager.getGameState().getSquad()));
        // Sent as 1 when the push-alert flag is set, and 0 otherwise.
        params.put("Player[can_attack]", Integer.toString(Manager.getBattleState().isPushAlertWasShown() ? 1 : 0));
        params.put("Player[lang]", context.getString(R.string.lang_id));
        params.put("Player[sacrifices]", Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
        params.put("Player[amulets_overall]", Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));
        // A stored nick is stripped of brackets, parentheses and double quotes. Without a stored
        // nick, the initial_nick resource is formatted with the player id.
        if (Manager.getGeneralState().getCurrentNick() != null) {
            params.put("Player[nick]", createSafetyString(Manager.getGeneralState().getCurrentNick()));
        } else {
            params.put("Player[nick]", context.getString(R.string.initial_nick, Manager.getGeneralState().getPlayerId()));
        }
        if (Manager.getGeneralState().getPushToken() != null) {
            params.put("Player[and_token]", Manager.getGeneralState().getPushToken());
        }

        // Counts only entries actually added, so the soc slots stay contiguous from 0. With only
        // fb linked, its entry lands in slot 0; with both linked, vk is slot 0 and fb slot 1. A
        // logged-in network whose social id is null adds nothing.
        int index = 0;
        if (SocialCore.getSocialCore().isVkLoggedIn()) {
            String socialId = SocialCore.getSocialCore().getSocialId(SocialCore.ENUM_NETWORK_VK);
            if (socialId != null) {
                params.put(String.format("Player[soc][%d][network]", index), "vk");
                params.put(String.format("Player[soc][%d][soc_id]", index), socialId);
                index++;
            }
        }
        if (SocialCore.getSocialCore().isFbLoggedIn()) {
            String socialId = SocialCore.getSocialCore().getSocialId(SocialCore.ENUM_NETWORK_FB);
            if (socialId != null) {
                params.put(String.format("Player[soc][%d][network]", index), "fb");
                params.put(String.format("Player[soc][%d][soc_id]", index), socialId);
                index++;
            }
        }

        try {
            // The data is string concatenation of id and score: id "p7" with score 120 gives
            // "p7120". The same getters feed Player[player_id] and Player[score], so the signed
            // values match the sent ones while state stays unchanged.
            addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + Manager.getGameState().getScore());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFail(error);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Pings the server for the given player and signs the call with the player id. A null id sends
     * nothing and never calls the callback, whereas requestPlayer fails the callback instead.
     */
    public void requestKeepAlive(String playerId, final Block<JSONObject> callback) {
        if (playerId != null) {
            String url = apiUrl + REQUEST_PLAYER_KEEP_ALIVE;

            Map<String, String> params = new HashMap<>();

            addCommonInfo(params);

            try {
                addAuthenticationInfo(params, playerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Put after signing. Map order does not matter, because the key depends only on
            // rand_key, the passed id and API_KEY.
            params.put("player_id", playerId);

            EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (checkForError(response, callback)) {
                        if (callback != null) {
                            callback.onSuccess(response.optJSONObject("response"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });

            requestQueue.add(request);
        }
    }

    /**
     * Fetches one player's record and sends the local player's id as curuser_id, without a
     * signature. A null playerId fails the callback at once, with no network call.
     */
    public void requestPlayer(String playerId, final Block<JSONObject> callback) {
        if (playerId != null) {
            String url = apiUrl + REQUEST_PLAYER_GET;

            Map<String, String> params = new HashMap<>();

            addCommonInfo(params);

            params.put("curuser_id", Manager.getGeneralState().getPlayerId());
            params.put("player_id", playerId);

            EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (checkForError(response, callback)) {
                        if (callback != null) {
                            callback.onSuccess(response.optJSONObject("response"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });

            requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onFail(new Exception("PlayerId is null"));
            }
        }
    }

    /**
     * Requests a battle opponent from the player's army rating and cups, signed with the player
     * id. enemy_id is left out when null; a null playerId fails the callback without sending
     * anything.
     */
    public void requestEnemyPlayerForBattle(String playerId, String enemyId, int armyRate, int cups, final Block<JSONObject> callback) {
        if (playerId != null) {
            String url = apiUrl + REQUEST_BATTLE_GET_ENEMY;

            Map<String, String> params = new HashMap<>();

            addCommonInfo(params);

            params.put("player_id", playerId);
            params.put("army_rating", Integer.toString(armyRate));
            params.put("score", Integer.toString(cups));
            if (enemyId != null) {
                params.put("enemy_id", enemyId);
            }

            try {
                addAuthenticationInfo(params, playerId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (checkForError(response, callback)) {
                        if (callback != null) {
                            callback.onSuccess(response.optJSONObject("response"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });

            requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onFail(new Exception("Player id is null"));
            }
        }
    }

    /**
     * Reports a battle outcome. Both Friend objects and their game ids must be non-null, otherwise
     * the callback gets "player is null" and nothing is sent. The request is built in three
     * stages: army payloads, social payloads, then signing. A failure in any stage aborts the
     * call.
     */
    public void postBattleResult(Friend player, Friend enemy, boolean won, final Block<JSONObject> callback) {
        if (player != null && player.getGameId() != null && enemy != null && enemy.getGameId() != null) {

            Map<String, String> params = new HashMap<>();

            addCommonInfo(params);

            try {
                JSONObject playerArmyDic = new JSONObject();
                // Each army is wrapped as a one-key JSON object, for example {"armyRate":25}, and
                // sent as its string form.
                playerArmyDic.put("armyRate", Manager.getBattleState().getUnitsCount());
                Common.removeLargeNumbersFromJSONObject(playerArmyDic);
                params.put("user_army", playerArmyDic.toString());

                JSONObject enemyArmyDic = new JSONObject();
                // If getCity or getArmy returns null, the resulting exception lands in the catch
                // below and aborts the report.
                enemyArmyDic.put("armyRate", enemy.getCity().getArmy().getUnitsCount());
                Common.removeLargeNumbersFromJSONObject(enemyArmyDic);
                params.put("enemy_army", enemyArmyDic.toString());
            } catch (Exception e) {
                // With a callback, the failure is reported and nothing is logged; without one, it
                // is only logged. Either way, no request is queued.
                if (callback != null) {
                    callback.onFail(e);
                    return;
                }

                Log.e(TAG, "post battle result error. Create army", e);

                return;
            }

            try {
                JSONObject playerSocDic = new JSONObject();
                // A Friend without a social id still sends both soc_id and soc_type, as empty
                // strings, so the keys are always present.
                if (player.getSocialId() == null) {
                    playerSocDic.put("soc_id", "");
                    playerSocDic.put("soc_type", "");
                } else {
                    playerSocDic.put("soc_id", player.getSocialId());
                    playerSocDic.put("soc_type", player.getStringType());
                }
                params.put("player_soc_data", playerSocDic.toString());


                JSONObject enemySocDic = new JSONObject();
                if (enemy.getSocialId() == null) {
                    enemySocDic.put("soc_id", "");
                    enemySocDic.put("soc_type", "");
                } else {
                    enemySocDic.put("soc_id", enemy.getSocialId());
                    enemySocDic.put("soc_type", enemy.getStringType());
                }
                params.put("enemy_soc_data", enemySocDic.toString());
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                    return;
                }

                Log.e(TAG, "post battle result error. Create social", e);

                return;
            }

            String url = apiUrl + REQUEST_BATTLE_ADD;

            params.put("player_id", player.getGameId());
            params.put("enemy_id", enemy.getGameId());
            params.put("won", won ? "1" : "0");

            params.put("user_nick", player.getNick());
            params.put("enemy_nick", enemy.getNick());
            params.put("last_news_id", Integer.toString(Manager.getMetaState().getNewsId()));
            params.put("api_v", Integer.toString(Manager.getGameDefaults().getApiVersion()));

            try {
                // Signs with the local player id from general state rather than with
                // player.getGameId().
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                    return;
                }

                Log.e(TAG, "post battle result error. Signing", e);

                return;
            }

            EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (checkForError(response, callback)) {
                        if (callback != null) {
                            callback.onSuccess(response.optJSONObject("response"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });

            requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onFail(new Exception("player is null"));
            }
        }
    }

    /**
     * Lists the players in a league, without a signature. League 0 fails the callback immediately
     * and sends nothing.
     */
    public void requestPlayersByLeague(int league, final Block<JSONObject> callback) {
        if (league != 0) {
            String url = apiUrl + REQUEST_PLAYER_GET_BY_LEAGUE;

            Map<String, String> params = new HashMap<>();

            addCommonInfo(params);

            params.put("league", Integer.toString(league));

            EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (checkForError(response, callback)) {
                        if (callback != null) {
                            callback.onSuccess(response.optJSONObject("response"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });

            requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onFail(new Exception("league id is 0"));
            }
        }
    }

    /**
     * Loads start-up data for the local player. A null randKey makes addAuthenticationInfo
     * generate a fresh random key. A supplied randKey is used as given, so the caller decides
     * which key the signature is built from.
     */
    public void requestStartData(int lastNewsId, String randKey, final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_GET_START;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        params.put("player_id", Manager.getGeneralState().getPlayerId());
        params.put("last_news_id", Integer.toString(lastNewsId));

        try {
            if (randKey == null) {
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
            } else {
                addAuthenticationInfo(params, randKey, Manager.getGeneralState().getPlayerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Fetches news after lastNewsId for the local player, signed with its id.
     */
    public void requestNews(int lastNewsId, final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_BATTLE_GET_NEWS;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        try {
            addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("player_id", Manager.getGeneralState().getPlayerId());
        params.put("last_news_id", Integer.toString(lastNewsId));

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Buys a shield for the local player, signed with the player id plus the current time in
     * seconds.
     */
    public void requestForBuyShield(final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_BUY_SHIELD;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        // Integer division truncates milliseconds to whole seconds, so 12345 ms gives 12.
        long time = new Date().getTime() / 1000;

        params.put("player_id", Manager.getGeneralState().getPlayerId());
        params.put("time", Long.toString(time));

        try {
            // The same time value is sent as "time" and folded into the signature: id "p7" and
            // time 12 give additional data "p712". Computing time once keeps the two values
            // identical.
            addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Looks up game players by their social ids on one network. The ids are sent as soc_id[0]
     * through soc_id[n-1], in list order and without a signature. An empty list sends only network
     * and the common fields.
     */
    public void requestPlayersBySocIds(@NonNull List<String> friendIds, String network, final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_GET_BY_SOC;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        params.put("network", network);
        for (int i = 0; i < friendIds.size(); i++) {
            params.put(String.format("soc_id[%d]", i), friendIds.get(i));
        }

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Requests the titan top list. Only the common fields are sent, with no player id and no
     * signature.
     */
    public void requestPlayerForTitansTop(final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_PLAYER_GET_TITAN_TOP;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Sends store purchase data, its signature and the amount. The call is signed with the player
     * id concatenated with the signature string.
     */
    public void requestCheckBilling(final String playerId, final String signature, final String responseData, float amount, final Block<JSONObject> callback) {
        String url = apiUrl + REQUEST_BILLING_ANDROID;

        Map<String, String> params = new HashMap<>();

        addCommonInfo(params);

        params.put("player_id", playerId);
        params.put("signature", signature);
        params.put("response_data", responseData);
        // Float.toString yields forms such as "0.99", or "1.0" for a whole amount.
        params.put("amount", Float.toString(amount));

        try {
            addAuthenticationInfo(params, playerId + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EncodedRequest request = new EncodedRequest(Request.Method.POST, url, params, userAgent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (checkForError(response, callback)) {
                    if (callback != null) {
                        callback.onSuccess(response.optJSONObject("response"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Returns true only when error_code is absent, non-numeric or 0, because optInt falls back to
     * 0 in those cases. For {"error_code":5} it hands NetworkException(5) to the callback and
     * returns false, and every onResponse then skips onSuccess. The raw Block type lets one helper
     * serve callbacks of any payload type.
     */
    private boolean checkForError(JSONObject response, Block callback) {
        int errorCode = response.optInt("error_code", 0);
        if (errorCode != 0) {
            if (callback != null) {
                callback.onFail(new NetworkException(errorCode));
            }
        }

        return errorCode == 0;
    }

    /**
     * Removes every [, ], (, ) and double-quote character and keeps all others. For example, [Bob]
     * "x" (1) becomes Bob x 1. A null input comes back as null.
     */
    private String createSafetyString(String string) {
        if (string != null) {
            return string.replaceAll("[\\[\\]\\(\\)\"]", "");
        }
        return string;
    }

    /**
     * Draws a fresh random key from SecureHelper on each call, so signing identical data twice
     * gives different keys.
     */
    private void addAuthenticationInfo(Map<String, String> params, String additionalData) throws Exception {
        String randKey = SecureHelper.generateRandomSimpleString();

        addAuthenticationInfo(params, randKey, additionalData);
    }

    /**
     * Puts rand_key, then key, which is the MD5 of randKey, additionalData and API_KEY joined in
     * that order. For example, randKey "ab" with additionalData "p7" hashes "abp7" followed by
     * API_KEY. Exceptions from hashing propagate to the caller.
     */
    private void addAuthenticationInfo(Map<String, String> params, @NonNull String randKey, String additionalData) throws Exception {
        params.put("rand_key", randKey);

        String data = randKey + additionalData + API_KEY;
        String key = SecureHelper.generateMD5(data);
        params.put("key", key);
    }

    /**
     * Every request map starts with these two fields: os is always "and", and app_version is the
     * same version string that appears in the user agent.
     */
    private void addCommonInfo(@NonNull Map<String, String> params) {
        params.put("os", "and");
        params.put("app_version", Manager.getGameDefaults().getServiceAppVersion());
    }
}
