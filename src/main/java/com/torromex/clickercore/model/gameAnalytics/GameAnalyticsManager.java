/*
 * Sends game analytics events to the GameAnalytics SDK and keeps a GameAnalyticsState that records
 * which of eleven tutorial steps have already reported a start or a finish, so each step reports
 * each once for as long as that state is kept. Callers build the manager around a saved state or
 * null, then call the event methods, and getState hands the changed flags back for saving. Two
 * pairs of calls carry state between them: marketOpened stores a kind that marketClosedSuccessful
 * later reports with a bought flag, and openShopWithKind stores a tab kind and start time that
 * closeShop turns into an elapsed-time event.
 */
package com.torromex.clickercore.model.gameAnalytics;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.Random;

/**
 * Manager for GameAnalytics.
 *
 */
public class GameAnalyticsManager {

    // Current state
    private GameAnalyticsState state;
    //RANDOM
    private Random random = new Random();

    // Business events
    public static final String GA_CRYSTALS_FROM_VIDEO = "Video";
    public static final String GA_CRYSTALS_FROM_IAP = "IAP";
    public static final String GA_CRYSTALS_FROM_COW = "Cow-avan";
    public static final String GA_CRYSTALS_FOR_BATTLE = "Battle";
    public static final String GA_CRYSTALS_FROM_LEAGUE = "League";
    public static final String GA_CRYSTALS_FOR_UPGRADE = "Upgrade";
    public static final String GA_CRYSTALS_FOR_BUILDING = "Building";
    public static final String GA_CRYSTALS_FROM_COLLECT = "Collect";
    public static final String GA_CRYSTALS_FROM_FLYING = "FlyingBonus";
    public static final String GA_CRYSTALS_FROM_COLLECTIONS = "Collections";

    /**
     * Tutorial step ids; only these eleven get the once-only guard in the start and finish
     * methods, and any other progression02 value, such as GA_PROGRESS_BUILDING, is sent on every
     * call.
     */
    public static final String GA_PROGRESS_T01 = "t.1.01.mineFewCoins";
    public static final String GA_PROGRESS_T02 = "t.1.02.buyFirstPowerup";
    public static final String GA_PROGRESS_T03 = "t.1.03.mineSomeCoins";
    public static final String GA_PROGRESS_T04 = "t.1.04.collectDaily";
    public static final String GA_PROGRESS_T05 = "t.1.05.buildWell";
    public static final String GA_PROGRESS_T06 = "t.1.06.collectCollector";
    public static final String GA_PROGRESS_T07 = "t.1.07.collectBank";
    public static final String GA_PROGRESS_T08 = "t.1.08.buyBankUpgrade";
    public static final String GA_PROGRESS_T09 = "t.1.09.buildHut";
    public static final String GA_PROGRESS_T10 = "t.1.10.mineMoreCoins";
    public static final String GA_PROGRESS_T11 = "t.1.11.firstBattle";
    public static final String GA_PROGRESS_BUILDING = "building";
    public static final String GA_PROGRESS_TUTORIAL = "tutorial";

    /**
     * Kinds passed to marketOpened; marketClosedSuccessful maps NONE, and any value outside 1 to
     * 4, to no event.
     */
    public static final int ENUM_MARKET_OPENED_KIND_NONE = 0;
    public static final int ENUM_MARKET_OPENED_KIND_MAIN = 1;
    public static final int ENUM_MARKET_OPENED_KIND_TOP = 2;
    public static final int ENUM_MARKET_OPENED_KIND_BUILDINGS = 3;
    public static final int ENUM_MARKET_OPENED_KIND_UPGRADES = 4;

    /**
     * Patterns with a %d or %s slot; this class never formats them, so callers must fill the slot
     * before using them as event ids.
     */
    public static final String GA_DESIGN_FIRST_BUILDING_TIME = "FirstBuilding_%d_TimePlayed";
    public static final String GA_DESIGN_FIRST_BUILDING_COINS = "FirstBuilding_%d_CoinsCollected";

    public static final String GA_DESIGN_MARKET_OPEN = "openShop";
    public static final String GA_DESIGN_MARKET_BUY = "boughtFromShop";

    public static final String GA_DESIGN_BATTLE_OPENED = "Battle_Search";
    public static final String GA_DESIGN_BATTLE_MAIN = "Battle_MainScreen";
    public static final String GA_DESIGN_BATTLE_STARTED = "Battle_Started";
    public static final String GA_DESIGN_BATTLE_WIN = "Battle_Win";

    public static final String GA_DESIGN_ALERT_OPEN = "openShopAlert";
    public static final String GA_DESIGN_ALERT_BUY = "boughtFromAlert";

    public static final String GA_DESIGN_CHARACTER_WARRIOR = "Character_Warrior";
    public static final String GA_DESIGN_CHARACTER_WIZZARD = "Character_Mage";
    public static final String GA_DESIGN_CHARACTER_ARCHER = "Character_Archer";
    public static final String GA_DESIGN_CHARACTER_PRO = "Character_Top";

    public static final String GA_CURRENCY_CRYSTALS = "Diamonds";

    public static final String GA_DESIGN_NOTIFICATION_LOCAL = "Notification_Local";
    public static final String GA_DESIGN_NOTIFICATION_REMOTE = "Notification_Remote";

    public static final String GA_DESIGN_BANK = "Bank";

    public static final String GA_FB_LOGIN = "Facebook_Connected";
    public static final String GA_FB_STORY = "Facebook_Story";
    public static final String GA_FB_STORY_ABOUT = "Facebook_Story_%s";
    public static final String GA_FB_SHARE_SOMETHING = "Facebook_Share_%s";
    public static final String GA_FB_SHARED = "Facebook_Shared";

    public static final String GA_VK_SHARE_SOMETHING = "VK_Share_%s";
    public static final String GA_VK_SHARED = "VK_Shared";

    public static final String GA_TW_SHARE_SOMETHING = "TW_Share_%s";
    public static final String GA_TW_SHARED = "TW_Shared";

    /**
     * Get state
     *
     * @return state
     */
    public GameAnalyticsState getState() {
        // Returns the live object that the event methods change, not a copy, so encoding it after
        // events captures the new flags.
        return state;
    }

    /**
     * Default constructor.
     *
     * @param state Nullable state (if null, new state will be initiate)
     */
    public GameAnalyticsManager(GameAnalyticsState state) {

        // Initiation
        this.state = (state != null) ? state : new GameAnalyticsState();
    }

    /**
     * Add resource sink event. Currently sends nothing.
     *
     * @param added    Added boolean
     * @param currency Currency
     * @param amount   Amount
     * @param itemType Item type
     * @param itemId   Item ID
     */
    public void addResourceSinkEvent(boolean added, String currency, double amount, String itemType, String itemId) {

    }

    /**
     * Add design event with eventId String value.
     *
     * @param eventId String value
     */
    public void addDesignEvent(String eventId) {

        // Forwards the id unchanged and reads or writes no state, so repeated calls send repeated
        // events.
        GameAnalytics.addDesignEventWithEventId(eventId);

    }

    /**
     * Add design event with eventId String value and a double value. Currently sends nothing.
     *
     * @param eventId String value
     * @param value   Double value
     */
    public void addDesignEvent(String eventId, double value) {

    }

    /**
     * Add Progression complete event.
     *
     * @param progression01 String value
     * @param progression02 String value
     * @param score         Score
     */
    public void addProgressionCompleteEvent(String progression01, String progression02, int score) {

        // Unlike the two-argument overload, this sends a real progression event with Complete
        // status, an empty third progression level and the score, and it has no once-only guard.
        GameAnalytics.addProgressionEventWithProgressionStatus(
                GAProgressionStatus.GAProgressionStatusComplete,
                progression01,
                progression02,
                "",
                score
                );

    }

    /**
     * Add Progression start event.
     *
     * @param progression01 String value
     * @param progression02 String value
     */
    public void addProgressionStartEvent(String progression01, String progression02) {

        // Try start tutorial item
        if (progression02.equals(GA_PROGRESS_T01) && state.isT101Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T02) && state.isT102Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T03) && state.isT103Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T04) && state.isT104Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T05) && state.isT105Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T06) && state.isT106Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T07) && state.isT107Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T08) && state.isT108Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T09) && state.isT109Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T10) && state.isT110Started()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T11) && state.isT111Started()) {
            return;
        }

        // Reached only when progression02 is not a tutorial step already marked started; a null
        // progression02 throws NullPointerException at the first equals check above. The start
        // goes out as a design event named start_<progression02>, not as a progression event, so
        // "t.1.05.buildWell" gives "start_t.1.05.buildWell".
        GameAnalytics.addDesignEventWithEventId(String.format("start_%s", progression02));

        // Flags are set only after the send, so if the SDK call throws, the step stays unstarted
        // and is sent again next time. Example: a first call with GA_PROGRESS_T05 sends and sets
        // t105Started, and a second call returns at the T05 check. Ids outside the eleven steps
        // set no flag.
        if (progression02.equals(GA_PROGRESS_T01)) {
            state.setT101Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T02)) {
            state.setT102Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T03)) {
            state.setT103Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T04)) {
            state.setT104Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T05)) {
            state.setT105Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T06)) {
            state.setT106Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T07)) {
            state.setT107Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T08)) {
            state.setT108Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T09)) {
            state.setT109Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T10)) {
            state.setT110Started(true);
        }
        if (progression02.equals(GA_PROGRESS_T11)) {
            state.setT111Started(true);
        }

    }

    /**
     * Add Progression complete event.
     *
     * @param progression01 String value
     * @param progression02 String value
     */
    public void addProgressionCompleteEvent(String progression01, String progression02) {

        // Try finish tutorial item
        if (progression02.equals(GA_PROGRESS_T01) && state.isT101Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T02) && state.isT102Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T03) && state.isT103Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T04) && state.isT104Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T05) && state.isT105Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T06) && state.isT106Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T07) && state.isT107Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T08) && state.isT108Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T09) && state.isT109Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T10) && state.isT110Finished()) {
            return;
        }
        if (progression02.equals(GA_PROGRESS_T11) && state.isT111Finished()) {
            return;
        }

        // Same once-only rule as the start method, but it uses the finished flags:
        // "t.1.11.firstBattle" sends "finish_t.1.11.firstBattle" once. Finishing neither checks
        // nor requires the matching started flag.
        GameAnalytics.addDesignEventWithEventId(String.format("finish_%s", progression02));

        // Only the matching finished flag is set; the started flag is left as it was.
        if (progression02.equals(GA_PROGRESS_T01)) {
            state.setT101Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T02)) {
            state.setT102Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T03)) {
            state.setT103Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T04)) {
            state.setT104Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T05)) {
            state.setT105Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T06)) {
            state.setT106Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T07)) {
            state.setT107Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T08)) {
            state.setT108Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T09)) {
            state.setT109Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T10)) {
            state.setT110Finished(true);
        }
        if (progression02.equals(GA_PROGRESS_T11)) {
            state.setT111Finished(true);
        }

    }

    /**
     * Opened market.
     */
    private int marketOpenKind;

    /**
     * Only stores the kind. marketClosedSuccessful reads it and does not reset it, so a close
     * without a new open reports the same kind again.
     */
    public void marketOpened(int opened) {
        marketOpenKind = opened;
    }

    /**
     * Market closed with opened kind. Sends an event telling whether something was bought.
     *
     * @param bought true if bought
     */
    public void marketClosedSuccessful(boolean bought) {

        // Stays null for NONE and for any kind outside 1 to 4, which suppresses the event.
        String botomKindString = null;

        // Convert bottom kind
        switch (marketOpenKind) {

            case ENUM_MARKET_OPENED_KIND_BUILDINGS:
                botomKindString = "ShopBuilding";
                break;

            case ENUM_MARKET_OPENED_KIND_MAIN:
                botomKindString = "ShopMainScreen";
                break;

            case ENUM_MARKET_OPENED_KIND_TOP:
                botomKindString = "ShopTopButton";
                break;

            case ENUM_MARKET_OPENED_KIND_UPGRADES:
                botomKindString = "ShopUpgrade";
                break;


            case ENUM_MARKET_OPENED_KIND_NONE:
                botomKindString = null;

                break;
        }

        if (botomKindString != null) {
            // Example: kind TOP with bought true sends "ShopTopButton_Successful", and with bought
            // false sends "ShopTopButton_NotSucessful".
            GameAnalytics.addDesignEventWithEventId(String.format("%s_%s", botomKindString, (bought ? "Successful" : "NotSucessful")));
        }
    }

    //SHOP OPENED

    private int openedShopKind;
    /**
     * Holds the open time in milliseconds until closeShop, which overwrites it with the elapsed
     * time.
     */
    private long shopOpenedTime;

    public void openShopWithKind(int kind) {
        // Overwrites any earlier kind and start time, so a second open without a close restarts
        // the timer.
        openedShopKind = kind;

        shopOpenedTime = System.currentTimeMillis();
    }

    /**
     * Reports how long a tab stayed open. Kinds other than 1 to 5, including the 0 left after a
     * report or before any open, send nothing and change nothing.
     */
    public void closeShop() {

        String tabEventId = null;

        // Shop tab kinds: 1 buildings, 2 upgrades, 3 bank, 4 market, 5 chat
        switch (openedShopKind) {
            case 1:
                tabEventId = "Tab_Buildings";
                break;
            case 3:
                tabEventId = "Tab_Bank";
                break;
            case 2:
                tabEventId = "Tab_Upgrades";
                break;
            case 4:
                tabEventId = "Tab_Market";
                break;
            case 5:
                tabEventId = "Tab_Chat";
                break;
        }

        if (tabEventId != null) {
            // Turns the stored start time into elapsed milliseconds in place; for example, opened
            // at 10000 and closed at 12500 gives 2500.
            shopOpenedTime = System.currentTimeMillis() - shopOpenedTime;
        }

        // A negative difference, as when the system clock moved back, sends no event and leaves
        // both fields uncleared, with shopOpenedTime now holding that difference.
        if (tabEventId != null && shopOpenedTime >= 0) {
            // The elapsed milliseconds go as the design event's value.
            GameAnalytics.addDesignEventWithEventId(tabEventId, shopOpenedTime);

            // Cleared after each report; openShopWithKind stores a fresh kind and start time.
            shopOpenedTime = 0;
            openedShopKind = 0;
        }
    }
}
