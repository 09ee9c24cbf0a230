/*
 * Relays queued intents as local broadcasts. onHandleIntent runs on the service's worker thread
 * and reads the action name stored under TYPE_OF_INTENT. It copies all extras into a new intent
 * with that action and sends it through LocalBroadcastManager. Receivers subscribe by action name,
 * so the string constants below are the names that senders and listeners share, as
 * MainLoaderActivity does with UI_DEFAULTS_STATE_CHANGED and UI_STATES_RESTORED. A sender must put
 * one of those names under TYPE_OF_INTENT, because an intent without it produces no broadcast at
 * all.
 */
package com.torromex.clickercore.controller.core;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Использование
 * Подписаться  - Common.subscribeToIntent(IntentService.UI_UNIT_BOUGHT, this);
 */

/**
 * Intent service common works on background thread. It's used to communicate between levels and view controllers
 */

public class IntentService extends android.app.IntentService {
    /**
     * Global intent tag
     */
    public static final String TYPE_OF_INTENT = "intent_type";

    /**
     * The name passed to the superclass labels the worker thread that Android's IntentService
     * creates to run onHandleIntent one request at a time.
     */
    public IntentService() {
        super("LocalIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra(TYPE_OF_INTENT);
            if (type != null) {
                // The type string becomes the action of the outgoing intent. For example, a
                // receiver subscribed to UI_SCORE_UPDATE gets it by matching getAction() against
                // "score_update".
                Intent outIntent = new Intent(type);
                // Every extra is copied, including the TYPE_OF_INTENT entry itself, so payload
                // keys set by the sender reach the receiver unchanged.
                outIntent.putExtras(intent.getExtras());
                // Local broadcasts stay inside this app's process, and delivery happens
                // asynchronously on the main thread rather than on this worker thread.
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            }

        }
    }

    /**
     * Returns the given type if it is one of the known intent types, otherwise null.
     */
    private String getEqualType(String type) {
        String equalType;
        // The type must not be null, because a switch on a null String throws
        // NullPointerException. Only BUILDING_DONE and ACHIEVEMENTS_GOT map to themselves; for
        // example, "prices_updated" yields null.
        switch (type) {
            case BUILDING_DONE:
                equalType = BUILDING_DONE;
                break;
            case ACHIEVEMENTS_GOT:
                equalType = ACHIEVEMENTS_GOT;
                break;
            default:
                equalType = null;
        }
        return equalType;

    }

    // region Ui constants

    /**
     * UI_UNIT_BOUGHT - наблюдаем за закупками юнитов чере интенты
     */
    public static final String UI_UNIT_BOUGHT = "ui_unit_bought";
    /**
     * Each value is used as a broadcast action name, so the values must stay distinct; two
     * constants sharing a string would trigger each other's receivers.
     */
    public static final String UI_AMULETS_UPDATED = "amulets_updated";
    public static final String UI_STATES_WILL_RESET = "states_will_reset";
    public static final String UI_STATES_RESTORED = "states_restored";
    public static final String UI_SCORE_UPDATE = "score_update";
    public static final String ACHIEVEMENTS_GOT = "get_achievements";
    public static final String PRICES_UPDATED = "prices_updated";
    public static final String UI_STARS_UPDATED = "ui_stars_updated";
    public static final String UI_PEOPLE_TOTAL_UPDATED = "ui_people_total_updated";
    public static final String UI_PEOPLE_PER_CLICK_UPDATED = "ui_people_per_click_updated";
    public static final String UI_PEOPLE_PER_SECOND_UPDATED = "ui_people_per_second_updated";
    public static final String UI_BANK_CAPACITY_UPDATED = "ui_bank_capacity_updated";
    public static final String UI_FRIEND_TO_BEAT_UPDATED = "ui_friend_to_beat_updated";
    public static final String UI_DEFAULTS_STATE_CHANGED = "defaults_state_changed";
    public static final String UI_TUTORIAL_COMPLETE = "ui_tutorial_complete";
    public static final String UI_NEWS_COUNT_CHANGED = "news_count_changed";
    public static final String UI_COLLECTOR_READY_CHANGED = "collector_ready_changed";
    public static final String UI_AVAILABLE_ARTIFACTS_CHANGED = "ui_available_artifacts_changed";
    public static final String UI_BONUS_ACTIVE_CHANGED = "ui_bonus_active_changed";
    public static final String UI_HEAT_MULTIPLIER_UPDATED = "ui_heat_miltiplier_updated";
    public static final String UI_BANK_UPDATED = "ui_bank_pdated";
    public static final String UI_BANK_PPS_UPDATED = "ui_bank_pps_updated";
    public static final String UI_COLLECTOR_TAPPED = "ui_collector_tapped";
    public static final String UI_SHOW_BORDELLO = "ui_show_bordello";
    public static final String UI_SHOW_BORDELLO_FROM_SHOP = "ui_show_bordello_from_shop";
    public static final String UI_BONUS_STARS_APPEARED = "bonus_stars_appeared";
    public static final String UI_BONUS_X7_APPEARED = "bonus_x7_appeared";
    public static final String UI_ALERT_ADDED_TO_QUEUE = "alert_added_to_queue";
    public static final String UI_ALERT_HELP_ADDED_TO_QUEUE = "alert_help_added_to_queue";
    public static final String UI_SECOND_TICK = "ui_second_tick";
    public static final String UI_UPDATE_BATTLE = "unitBuilt";
    public static final String UI_SHOW_SACRIFICE = "show_sacrifice";
    public static final String UI_SHOW_BUTTONS_ON_TAP_BUTTON_FRONT = "ui_show_buttons_on_tap_button_front";
    public static final String UI_HIDE_BUTTONS_ON_TAP_BUTTON_FRONT = "ui_hide_buttons_on_tap_button_front";
    public static final String UI_UPDATE_BATTLE_UI = "update_battle_ui";
    public static final String UI_SHOW_MOREINFO_CITYINFO_BUTTON = "ui_show_moreinfo_cityinfo_button";
    public static final String UI_HIDE_CITYINFO_BUTTONS = "ui_hide_cityinfo_buttons";
    public static final String UI_HELP_CHECK_QUEST_STATE = "ui_help_check_quest_state";
    // endregion

    // region Help constants


    public static final String HELP_MORE_COINS_COLLECTED = "help_more_coins_collected";
    /**
     * These help constants are action names like the UI group and are relayed the same way; the
     * grouping is only by naming, since onHandleIntent treats every type alike.
     */
    public static final String HELP_SOME_COINS_COLLECTED = "help_some_coins_collected";
    public static final String HELP_COLLECTOR_COLLECTED = "help_collector_collected";
    public static final String HELP_DAILY_REWARD_COLLECTED = "help_daily_reward_collected";

    public static final String HELP_BUILDING_BUILT = "help_building_built";
    public static final String HELP_SECOND_BUILDING_BUILT = "help_second_building_built";
    public static final String HELP_MOUNTAIN_FIRST_TAP = "help_mountain_first_tap";
    public static final String HELP_MOUNTAIN_FIRST_GOAL_TAP = "help_mountain_first_goal_tap";
    public static final String HELP_POWERUP_BOUGHT = "help_powerup_bought";
    public static final String HELP_FIRST_GOAL_ACHIEVED = "help_first_goal_achieved";
    public static final String HELP_BANK_COLLECTED = "help_bank_collected";
    public static final String HELP_BANK_UPGRADED = "help_bank_upgraded";
    public static final String HELP_FIGHT_STARTED = "help_fight_started";

    // endregion

    public static final String BUILDING_DONE = "building_done";

}
