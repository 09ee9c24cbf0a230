/*
 * Loads the game's tuning values from a JSON config file on disk into one object that the rest of
 * the game reads through getters. init asks the application for the config path, parses the file
 * with StringHelper, and passes the file's "data" object to getValuesFromDictionary. It then
 * stores the top-level "version" string. getValuesFromDictionary copies each known key into a
 * field and turns several second-based values into milliseconds. Last of all, when
 * TreeHelperDbj.isJellyBrean() returns true, it replaces both server URLs with fixed constants.
 * Most keys overwrite a field only when present, so field initializers act as defaults, but one
 * block of unit and battle keys is always read.
 */
package com.torromex.clickercore.model.core;

import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.helpers.TreeHelperDbj;
import com.torromex.clickercore.model.People;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDefaults {

    /**
     * Log tag used for the URL messages written while the config is parsed.
     */
    private final static String TAG = GameDefaults.class.getSimpleName();
    /**
     * Every GD_ constant is a key looked up in the config's "data" object, or in a nested object
     * inside it, by getValuesFromDictionary. Renaming a constant's text silently stops that value
     * from loading, because absent keys are skipped rather than reported.
     */
    private static final String GD_ADJUST_TOKEN = "adjust_app_token_android";
    private static final String GD_API_URL = "api_url";
    /**
     * Replacement API address, assigned over the configured one at the end of
     * getValuesFromDictionary when TreeHelperDbj.isJellyBrean() returns true.
     */
    private static final String J_API_URL = "http://game-server.example/api";
    private static final String GD_SERVER_URL = "server_url";
    /**
     * Replacement server address, applied under the same condition and at the same step as
     * J_API_URL.
     */
    private static final String J_SERVER_URL = "http://game-server.example";
    private static final String GD_API_V = "api_version";
    private static final String GD_VK_URL = "vk_url";
    private static final String GD_NO_VALIDATION = "no_validation";
    private static final String GD_CHECK_APP_REVISION = "check_app_revision";
    private static final String GD_APP_REVISION = "app_revision";
    private static final String GD_IMAGES_LINK = "images_link";
    private static final String GD_ALLOW_FRIENDS = "allow_friends";
    private static final String GD_TESTER_MULT = "tester_multiplier";
    private static final String GD_COINS_FLUSH_INTERVAL = "coins_flush_interval";
    private static final String GD_RESET_STARS = "reset_stars";
    private static final String GD_BASE_PPC = "base_people_per_click";
    private static final String GD_BASE_PPS = "base_people_per_second";
    private static final String GD_BASE_BG_PPS_MULT = "base_background_pps_multiplier";
    private static final String GD_FB_BONUS = "facebook_bonus_stars";
    private static final String GD_REVOTE_TIME = "time_to_revote";
    private static final String GD_VOTE_PLUS_MULT = "vote_plus_multiplier";
    private static final String GD_VOTE_MINUS_MULT = "vote_minus_multiplier";
    private static final String GD_VOTER_PLUS_MULT = "vote_plus_voter_multiplier";
    private static final String GD_VOTER_MUNIS_MULT = "vote_minus_voter_multiplier";
    private static final String GD_CATACLYSM_TIME_MAX = "cataclysm_time_max";
    private static final String GD_CATACLYSM_TIME_MIN = "cataclysm_time_min";
    private static final String GD_CATACLYSM_GROWTH = "cataclysm_time_growth";
    private static final String GD_CATACLYSM_WARNING = "cataclysm_warning_time";
    private static final String GD_CATACLYSM_POWER = "cataclysm_base_power";
    private static final String GD_BONUS_X3_TIME = "bonus_x3_time";
    private static final String GD_BONUS_X3_PROBABILITY = "bonus_x3_probability";
    private static final String GD_BONUS_X3_MULTIPLIER = "bonus_x3_multiplier";
    private static final String GD_BONUS_X7_TIME = "bonus_x7_time";
    private static final String GD_BONUS_X7_PROBABILITY = "bonus_x7_probability";
    private static final String GD_BONUS_X7_MULTIPLIER = "bonus_x7_multiplier";
    private static final String GD_BONUS_STARS = "bonus_stars";
    private static final String GD_BONUS_STARS_TIME = "bonus_stars_time";
    private static final String GD_BONUS_STARS_P = "bonus_stars_probability";
    private static final String GD_BONUS_COIN_PEOPLE_MP = "bonus_coin_people_mp";
    private static final String GD_BONUS_COIN_TIME = "bonus_coin_time";
    private static final String GD_BONUS_COIN_P = "bonus_coin_probability";
    private static final String GD_HEAT_MULTIPLIER_PC = "heat_multiplier_per_click";
    private static final String GD_HEAT_MULTIPLIER_MAX = "heat_multiplier_max";
    private static final String GD_HEAT_MULTIPLIER_COOL = "heat_multiplier_cooldown";
    private static final String GD_INITIAL_PEOPLE = "initial_people";
    private static final String GD_INITIAL_SCORE = "initial_score";
    private static final String GD_INITIAL_STARS = "initial_stars";
    private static final String GD_BUILDINGS_LEADERBOARD = "buildings_leaderboard";
    private static final String GD_CITY_WIDTH = "city_w";
    private static final String GD_DAILY_REWARD_INTERVAL = "daily_reward_interval";
    private static final String GD_BUILDINGS_MULTIPLIERS = "buildings_purchase_multipliers";
    private static final String GD_KEEP_ALIVE_TIMEOUT = "keep_alive_request_timeout";
    private static final String GD_FYBER_ID = "fyber_id_android";
    private static final String GD_FYBER_SECRET = "fyber_secret_android";
    private static final String GD_RETURN_PUSH_DELAY = "return_push_time_delay";
    private static final String GD_EMTY_ARMY_PUSH = "empty_army_push_time";
    /**
     * The value is one string, split on the pipe character into the battle bot nickname array.
     */
    private static final String GD_BATTLE_BOT_NICKS = "battle_bot_nicks";
    private static final String GD_UP_LEAGUE_REVARD = "up_league_reward";
    private static final String GD_CRYSTALS_LEAGUES = "crystals_reward_for_leagues";
    private static final String GD_GOLD_PLACES = "gold_reward_for_places";
    private static final String GD_GOLD_MINIMUM_LEAGUE = "gold_reward_minimum_league";
    /**
     * The key text must match the config exactly as written here, spelling included, or
     * firstEnemyNick falls back to an empty string.
     */
    private static final String GD_FIRST_ENEMY_NICK = "firs_enemy_name";
    private static final String GD_LAMP_COORDS = "lamp_coords";
    private static final String GD_SCORE_BONUS_WIN = "score_bonus_win";
    /**
     * Names a nested object. The part_charge_time key and the capacity_ and pps_ keys below are
     * looked up inside it, not at the top level of the data object.
     */
    private static final String GD_BANK = "bank";
    private static final String GD_BUILDING_PART_CHARGE_TIME = "part_charge_time";
    private static final String GD_LEAGUE_UP_REWARD = "league_up_reward";
    /**
     * Read as a plain string and stored unparsed. Any time conversion is left to the caller of
     * getLeagueUpdateTime.
     */
    private static final String GD_LEAGUE_TIME = "update_league_time_gmt";
    private static final String GD_B_CAPACITY_BASE = "capacity_base";
    private static final String GD_B_CAPACITY_MP = "capacity_mp";
    private static final String GD_B_CAPACITY_PRICE_BASE = "capacity_price_base";
    private static final String GD_B_CAPACITY_PRICE_MP = "capacity_price_mp";
    private static final String GD_B_PPS_BASE = "pps_base";
    private static final String GD_B_PPS_MP = "pps_mp";
    private static final String GD_B_PPS_PRICE_BASE = "pps_price_base";
    private static final String GD_B_PPS_PRICE_MP = "pps_price_mp";
    private static final String GD_EXCHANGE_SPREAD = "exchange_spread";
    private static final String GD_EXCHANGE_DELTA = "exchange_delta";
    private static final String GD_BUILDING_TIME_TO_CR = "building_time_in_crystals";
    private static final String GD_SOCIAL_LINKS = "social_links_android";
    private static final String GD_SOCIAL_TEXTS = "social_texts_android";
    private static final String GD_SOCIAL_PICS = "social_pics";
    /**
     * Names a nested object whose entries are merged into fortuneWheelTimeDic. The probability key
     * below feeds fortuneWheelProbabilityDic the same way.
     */
    private static final String GD_FW_TIME_DIC = "fortune_wheel_time";
    private static final String GD_FW_PROBABILITY_DIC = "fortune_wheel_probability";
    private static final String GD_FW_PPS_MIN = "fortune_wheel_pps_min";
    private static final String GD_FW_AVOID_STARS = "fortune_wheel_avoid_stars";
    private static final String GD_FW_RESPIN_STARS = "fortune_wheel_respin_stars";
    private static final String GD_FW_RESPIN_STARS_MP = "fortune_wheel_respin_stars_mp";
    private static final String GD_FW_RESPIN_P_DECREASE = "fortune_wheel_respin_probability_decrease";
    private static final String GD_DECREASE_PERM_MP = "permanent_pps_decrease_mp";
    private static final String GD_DECREASE_TEMP_MP = "temporary_pps_decrease_mp";
    private static final String GD_DECREASE_TEMP_TIME = "temporary_pps_decrease_time";
    private static final String GD_START_BATTLE_BASEPRICE = "start_battle_base";
    private static final String GD_BANK_LOSS_F = "battle_bank_loss_factor";
    private static final String GD_BANK_FROM = "battle_bank_percentage_from";
    private static final String GD_BANK_TO = "battle_bank_percentage_to";
    private static final String GD_FIGHTING_BOT_BANK = "fighting_bot_bank";
    private static final String GD_BATTLE_BOT_BANK_F = "battle_bot_bank_factor";
    private static final String GD_BATTLE_BOT_EMPTY_BANK = "battle_bot_empty_bank";
    private static final String GD_MAX_BANK_TO_ROB = "battle_max_bank_to_rob_factor";
    private static final String GD_BATTLE_BOT_UNIT_F = "battle_bot_army_unit_factor";
    private static final String GD_DOUBLE_IAP_TIME = "double_iap_time";
    private static final String GD_AD_INTERVAL = "ad_interval";
    private static final String GD_START_NEXT_BATTLE_MULT = "start_next_battle_multiplier";
    private static final String GD_START_BATTLE_MULTIPLIER = "start_battle_multiplier";
    private static final String GD_BONUS_STARS_APPEARANCE = "bonus_stars_time_appearance";
    private static final String GD_BONUS_X7_APPEARANCE = "bonus_x7_time_appearance";
    private static final String GD_BUILDING_MAX_ID = "building_max_start_id";
    private static final String GD_UNIT_BASEPRICE = "unit_baseprice";
    private static final String GD_UNIT_PRICE_MULTIPLIER = "unit_multiplier";
    private static final String GD_UNIT_BUILDING_TIME = "unit_building_time";
    private static final String GD_MILITIA_COUNT = "militia_count";
    private static final String GD_MOMENT_BUILD_COST_PER_UNIT = "momentary_building_cost_per_unit";
    private static final String GD_MOMENTARY_UNIT_STARS_PRICE = "momentary_unit_stars_price";
    private static final String GD_HALF_UNITS_ROUND_UP = "half_units_round_up";
    private static final String GD_MOMENTARY_UNIT_MAX_PRICE = "maximum_boost_cost";
    private static final String GD_RATING_FIRST_ASK = "first_ask_rating_at";
    private static final String GD_RATING_NEW_VERSION = "ask_rating_new_version";
    private static final String GD_RATING_REMIND = "remind_for_rating";
    private static final String GD_BORDELLO_PPS_MIN = "building_bordello_min";
    private static final String GD_BORDELLO_PPS_MAX = "building_bordello_max";
    private static final String GD_BORDELLO_PPS_SLOPE = "building_bordello_slope";
    private static final String GD_SHOP_BUILDING_LUCKY_FACTOR = "building_lucky_factor";
    private static final String GD_SHOP_BUILDING_SHARE_VK_BONUS = "shop_building_share_vk_bonus";
    private static final String GD_SHOP_BUILDING_SHARE_FB_BONUS = "shop_building_share_fb_bonus";
    private static final String GD_MOPUB_INTERVAL = "mopub_ad_interval";
    /**
     * Names a nested object. The a_ keys that follow are looked up inside it.
     */
    private static final String GD_ALTAR = "altar";
    private static final String GD_ALTAR_BUILDINGS_FOR_AMULET = "a_buildings_for_amulet";
    private static final String GD_ALTAR_PPC_BONUS_K = "a_sacrifice_ppc_bonus_k";
    private static final String GD_ALTAR_PERCENTAGE_PER_LEVEL = "a_percentage_per_level";
    private static final String GD_ALTAR_ACHIEVE_SACRIFICED_ID = "a_sacrificed_achievement_id";
    private static final String GD_ALTAR_BONUS_FACTOR = "a_percentage_per_level";
    private static final String GD_HELP_ABOUT_PPS = "help_about_pps_coins";
    private static final String GD_HELP_FEW_COINS = "help_few_coins";
    private static final String GD_HELP_POWERUP = "help_powerup_id";
    private static final String GD_HELP_SOME_COINS = "help_some_coins";
    private static final String GD_HELP_BUILDING = "help_building_id";
    private static final String GD_HELP_BANK = "help_bank_id";
    private static final String GD_HELP_SECOND_BUILDING = "help_second_building_id";
    private static final String GD_HELP_MORE_GOLD = "help_more_gold";
    /**
     * Its value is stored after a cast to long with no seconds-to-milliseconds conversion, unlike
     * most other time keys.
     */
    private static final String GD_GA_DESIGN_BACK_TO_GAME_TIME = "time_to_back_to_game_ga_design_event";
    private String adjustAppToken;
    private boolean allowFriends;
    /**
     * Set by optInt, so a non-numeric api_version value yields 0.
     */
    private int apiVersion;
    private String appRevision;

    //DATA
    private String serviceAppVersion;
    /**
     * coins/second
     */
    private People basePeoplePerSecond = new People(0.0);

    /**
     * coins/click
     */
    private People basePeoplePerClick = new People(1.0);
    /**
     * Stays 0 unless building_max_start_id is present.
     */
    private int buildingMaxStartId = 0;
    /**
     * Read from the nested bank object with optLong, so the config number is kept as given, with
     * no unit conversion.
     */
    private long bankPartChargeTime;
    private double battleBankLossFactor;
    private String fyberId;
    private String fyberSecret;
    /**
     * Stored in milliseconds. The configured number is multiplied by 1000 and truncated when read.
     */
    private long mopubTimeInterval;
    private String apiUrl;
    private String vkUrl;
    private boolean noValidation;
    private boolean needCheckAppRevision;
    /**
     * Holds the configured number truncated to a whole value. It is not scaled by 1000, so it
     * keeps whatever unit the config uses.
     */
    private long backToGameTimeInterval;

    /**
     * counted in seconds (converted to milliseconds on initialization)
     */
    private long keepAliveTimeout;
    /**
     * Holds the configured server_url until the final isJellyBrean check, which may replace it
     * with J_SERVER_URL.
     */
    private String serverUrl;
    /**
     * Defaults to 1.0 so that scaling by it changes nothing when tester_multiplier is absent.
     */
    private double testerMultiplier = 1.0;
    /**
     * Read with optInt, so a fractional config value is truncated toward zero.
     */
    private int coinsFlushInterval;
    private int resetStars;
    private double heatMultiplierPerClick;
    private double heatMultiplierMax;
    private double baseBackgroundPPSMultiplier;
    /**
     * counted in milliseconds
     */
    private long heatMultiplierCooldownTime;
    /**
     * Unused: getInitialStar returns initialStars, which the config's initial_stars key fills.
     */
    private int initialStar = 0;
    private int initialScore = 0;
    private int initialStars;
    private People initialPeople = new People(0.0);
    private String buildingsLeaderboard;
    private int buildingBordelloMin;
    private int buildingBordelloMax;
    private int buildingBordelloSlope;
    /**
     * Keeps the config value as a double. It stays 0.0 when city_w is absent.
     */
    private double cityWidth;
    private String imagesLink;
    // REWARD DATA
    private People facebookConnectBonus = new People(0.0);
    /**
     * The cataclysm timing values are stored as the config gives them. They are not scaled to
     * milliseconds, unlike the bonus durations below.
     */
    private double cataclysmTimeMax;
    private double cataclysmTimeMin;
    private double cataclysmTimeGrowth;
    private double preCataclysmWarningTime;
    private double cataclysmBasePower;
    private double bonusX7Multiplier;
    /**
     * counted in milliseconds
     */
    private long bonusX7Time;
    private double bonusX7Probability;
    private double bonusX3Multiplier;
    /**
     * counted in milliseconds
     */
    private long bonusX3Time;
    private double bonusX3Probability;
    private int bonusStars;
    /**
     * Kept in the config's own unit. bonus_stars_time is read with optLong and not multiplied by
     * 1000, unlike bonusX3Time and bonusX7Time.
     */
    private long bonusStarsTime;
    private double bonusStarsProbability;
    /**
     * An int. optInt truncates a fractional bonus_coin_people_mp value.
     */
    private int bonusCoinPeopleMultiplier;
    /**
     * Read with optLong and left unscaled, like bonusStarsTime.
     */
    private long bonusCoinTime;
    private double bonusCoinProbability;
    /**
     * These eight bank values all come from the nested bank object. Each one stays 0.0 when its
     * key is missing there, or when the bank object is absent.
     */
    private double bankPPSBase;
    private double bankPPSMultiplier;
    private double bankPPSPriceBase;
    private double bankPPSPriceMultiplier;
    private double bankCapacityBase;
    private double bankCapacityMultiplier;
    private double bankCapacityPriceBase;
    private double bankCapacityPriceMultiplier;
    /**
     * Always assigned on load. optBoolean gives false when half_units_round_up is absent.
     */
    private boolean halfUnitsRoundUp;
    /**
     * Null until getValuesFromDictionary runs. After that it is always a People, built from NaN
     * when unit_baseprice is absent.
     */
    private People unitBasePrice;
    /**
     * price multiplier
     */
    private double unitMultiplier;
    /**
     * counted in milliseconds
     */
    private long unitBuildingTime;
    /**
     * Filled from the militia_count key with optInt, so it is 0 when that key is absent.
     */
    private int squad;
    /**
     * Assigned unconditionally from momentary_building_cost_per_unit. It is NaN when that key is
     * missing, because optDouble returns NaN for absent keys.
     */
    private double unitBurstBuildCost;
    private int momentaryUnitStarsPrice;
    private double battleBotArmyUnitFactor;
    private double battleBankPercentageFrom;
    private double battleBankPercentageTo;
    /**
     * Built on every load from fighting_bot_bank. The double passed in is NaN when the key is
     * absent.
     */
    private People fightingBotBank;
    private double battleBotBankFactor;
    private double battleBotEmptyBankChance;
    /**
     * Stays null unless start_battle_base is present, so getStartBattleBasePrice can return null.
     */
    private People startBattleBasePrice;
    private double startBattleMultiplier;
    private double startNextBattleMutliplier;
    private int battleMaxBankToRobFactor;
    private double voteMinusVoterMultiplier;
    private double votePlusVoterMultiplier;
    private double voteMinusMultiplier;
    private double votePlusMultiplier;
    /**
     * Read with optLong and kept unscaled.
     */
    private long timeToRevote;
    private double temporaryDecreaseMultiplier;
    /**
     * Read with optLong and kept unscaled, while the matching multiplier is a double.
     */
    private long temporaryDecreaseTime;
    private double permanentDecreaseMultiplier;
    private double fortuneWheelAvoidStars;
    private double fortuneWheelRespinProbabilityDecrease;
    private double fortuneWheelRespinStars;
    private double fortuneWheelRespinStartMultiplier;
    private double fortuneWheelPPSMin;
    /**
     * Stored in milliseconds. For example, a config value of 1.5 becomes 1500.
     */
    private long bonusStarsTimeAppearance;
    private long bonusX7Appearance;
    /**
     * Maps a purchase-count level to a price multiplier. The map is replaced with a new one
     * whenever the key is present, so entries from an earlier load do not survive.
     */
    private Map<Integer, Double> buildingsPurchaseCountMultipliers = new HashMap<>();

    /**
     * Defaults to 100. The config never sets it; only setTaskTime changes it.
     */
    private long taskTime = 100L;

    /**
     * Outer key is a text kind, inner key a language code, and the value the text itself. Entries
     * are put per kind, so a later load replaces a kind's whole language map.
     */
    private Map<String, Map<String, String>> socialTexts = new HashMap<>();
    /**
     * Receives entries by putAll. A second load therefore adds and overwrites entries but keeps
     * keys the new config lacks. The "common" entry is what socialTextOfKind inserts for the link
     * placeholder.
     */
    private Map<String, String> socialLinks = new HashMap<>();
    /**
     * Stays null until battle_bot_nicks is present, and getBattleBotNicks hands out this same
     * array.
     */
    private String[] battleBotNicks;
    private String firstEnemyNick;
    /**
     * Starts as an empty map. flush sets it to null.
     */
    private Map<String, String> collectionsDictionary = new HashMap<>();
    /**
     * Stored in milliseconds. A config value of 86400 becomes 86400000.
     */
    private long dailyRewardInterval;
    private int buildingLuckypercentageFactor;
    /**
     * Language-keyed picture URLs. getSocialPicForLanguage falls back to the English key of the
     * same prefix when a language has no entry.
     */
    private Map<String, String> socialPics = new HashMap<>();
    /**
     * counted in milliseconds
     */
    private long emptyArmyPushTime;
    private int momentaryUnitsMaximumPrice;
    /**
     * Stored in milliseconds after multiplying the configured seconds by 1000.
     */
    private long returnPushDelay;
    /**
     * Coordinates are appended, never cleared. A second getValuesFromDictionary call with
     * lamp_coords adds its values after the earlier ones.
     */
    private List<Integer> lampCoords = new ArrayList<>();
    private int scoreBonusWin;
    /**
     * Replaced on every load. It becomes an empty array when crystals_reward_for_leagues is
     * absent, so the getter's clone has an array to copy after a load.
     */
    private int[] crystalRewardForLeagues;
    /**
     * Same rule as the crystal array: replaced on each load, and empty when gold_reward_for_places
     * is absent.
     */
    private double[] goldRewardForPlaces;
    private int leagueUpReward;
    /**
     * Raw string from the config, not parsed here.
     */
    private String leagueUpdateTime;
    private int goldRewardMinimumLeague;
    private long ratingFirstAskTime;
    private long ratingNewVersionTime;
    private long ratingRemindTime;
    private int upLeagueRevard;
    /**
     * Merged with putAll, so keys from earlier loads stay unless the new config overwrites them.
     */
    private Map<String, Integer> fortuneWheelTimeDic = new HashMap<>();
    private Map<String, Integer> fortuneWheelProbabilityDic = new HashMap<>();
    private int shopBuildingShareVkBonus;
    private int shopBuildingShareFbBonus;
    private double buildingTimeInCrystals;
    private long doubleIapTime;
    private double exchangeSpread;
    private double exchangeDelta;
    private long adInterval;

    private int altarSacrificedAchievementId;
    private double altarPercentagePerLevel;
    private double altarBonusFactor;
    private double altarPPCBonusK;
    private double altarBuildingsForAmulet;
    /**
     * Stays null when help_few_coins is absent. getHelpFewCoins turns that case into a zero
     * amount.
     */
    private People helpFewCoins;
    private int helpPowerupId;
    /**
     * Stays null when help_some_coins is absent, and getHelpSomeCoins returns it as is.
     */
    private People helpSomeCoins;
    private int helpBuildingId;
    private int helpBankId;
    private int helpSecondBuildingId;
    private double helpMoreCoins;
    private double helpAboutPPSCoins;

    /**
     * Returns null when the application reports no config path, when StringHelper yields no
     * object, or when parsing throws; the stack trace is printed in the last case. Otherwise it
     * returns a freshly filled instance. Each call builds a new object, so later loads never
     * change an instance already handed out.
     */
    public static GameDefaults init() {
        GameDefaults gameDefaults = new GameDefaults();
        gameDefaults.testerMultiplier = 1;
        // The path comes from the application object, so the application must be set up before
        // defaults are loaded.
        final String pathToConfig = ClickerCoreApplication.getPathToConfig();
        if (pathToConfig == null) {
            return null;
        }
        final File file = new File(pathToConfig);
        JSONObject all;
        try {
            // Any exception from reading or parsing the file is caught below. A broken config
            // therefore ends in a null result, not a crash in this method.
            all = StringHelper.toJsonObject(file);
            if (all == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // optJSONObject returns null when "data" is missing or is not an object. The result is
        // passed on unchecked.
        JSONObject data = all.optJSONObject("data");
        // Fields are filled before serviceAppVersion is set, and all values come from the nested
        // data object rather than the file's top level.
        gameDefaults.getValuesFromDictionary(data);
        // The version sits at the file's top level, beside "data". optString gives an empty string
        // when it is absent.
        gameDefaults.serviceAppVersion = all.optString("version");

        return gameDefaults;
    }


    /**
     * In milliseconds, converted from the configured seconds.
     */
    public long getBonusStarsTimeAppearance() {
        return bonusStarsTimeAppearance;
    }

    public double getTesterMultiplier() {
        return testerMultiplier;
    }

    /**
     * Starts at 100 unless changed through setTaskTime. The config never changes it.
     */
    public long getTaskTime() {
        return taskTime;
    }

    /**
     * The only way to change taskTime. getValuesFromDictionary never touches it.
     */
    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public People getInitialPeople() {
        return initialPeople;
    }

    public People getBasePeoplePerSecond() {
        return basePeoplePerSecond;
    }

    /**
     * Replaces the value taken from base_people_per_second. A later getValuesFromDictionary call
     * overwrites it again when that key is present.
     */
    public void setBasePeoplePerSecond(People basePeoplePerSecond) {
        this.basePeoplePerSecond = basePeoplePerSecond;
    }

    public People getBasePeoplePerClick() {
        return basePeoplePerClick;
    }

    /**
     * Like setBasePeoplePerSecond, it can be overwritten by a later load that contains
     * base_people_per_click.
     */
    public void setBasePeoplePerClick(People basePeoplePerClick) {
        this.basePeoplePerClick = basePeoplePerClick;
    }

    public int getInitialStar() {
        return initialStars;
    }

    public int getInitialScore() {
        return initialScore;
    }

    public int getBuildingMaxStartId() {
        return buildingMaxStartId;
    }

    /**
     * Returns the bank value in the config's own unit, since it is not scaled on load.
     */
    public long getBankPartChargeTime() {
        return bankPartChargeTime;
    }

    public double getBattleBankLossFactor() {
        return battleBankLossFactor;
    }

    /**
     * Copies recognized keys from the given data object into fields, in the order written. Most
     * keys are guarded by has(), so absent keys leave the previous or initial value in place. The
     * unit, battle and squad block is read without guards, and its absent keys become NaN, 0 or
     * false. The URL override at the very end runs after everything else, so it wins over
     * configured URLs.
     */
    public void getValuesFromDictionary(JSONObject dictionary) {

        if (dictionary.has(GD_SERVER_URL)) {
            serverUrl = dictionary.optString(GD_SERVER_URL);
        }
        // Logged before the isJellyBrean override, so the log shows the configured URL, not the
        // one finally used.
        Log.i(TAG, String.valueOf(serverUrl));
        if (dictionary.has(GD_API_URL)) {
            apiUrl = dictionary.optString(GD_API_URL);
        }
        Log.i(TAG, String.valueOf(apiUrl));
        if (dictionary.has(GD_API_V)) {
            apiVersion = dictionary.optInt(GD_API_V);
        }

        if (dictionary.has(GD_VK_URL)) {
            vkUrl = dictionary.optString(GD_VK_URL);
        }

        if (dictionary.has(GD_NO_VALIDATION)) {
            noValidation = dictionary.optBoolean(GD_NO_VALIDATION);
        }

        if (dictionary.has(GD_CHECK_APP_REVISION)) {
            needCheckAppRevision = dictionary.optBoolean(GD_CHECK_APP_REVISION);
        }

        if (dictionary.has(GD_APP_REVISION)) {
            appRevision = dictionary.optString(GD_APP_REVISION);
        }

        if (dictionary.has(GD_IMAGES_LINK)) {
            imagesLink = dictionary.optString(GD_IMAGES_LINK);
        }

        if (dictionary.has(GD_ALLOW_FRIENDS)) {
            allowFriends = dictionary.optBoolean(GD_ALLOW_FRIENDS);
        }

        if (dictionary.has(GD_TESTER_MULT)) {
            // optDouble returns NaN when the value cannot be read as a number, so a non-numeric
            // tester_multiplier replaces the 1.0 default with NaN.
            testerMultiplier = dictionary.optDouble(GD_TESTER_MULT);
        }

        if (dictionary.has(GD_COINS_FLUSH_INTERVAL)) {
            coinsFlushInterval = dictionary.optInt(GD_COINS_FLUSH_INTERVAL);
        }

        if (dictionary.has(GD_RESET_STARS)) {
            resetStars = dictionary.optInt(GD_RESET_STARS);
        }

        if (dictionary.has(GD_BASE_PPC)) {
            // People per click.
            basePeoplePerClick = new People(dictionary.optDouble(GD_BASE_PPC));
        }

        if (dictionary.has(GD_BASE_PPS)) {
            // People per second.
            basePeoplePerSecond = new People(dictionary.optDouble(GD_BASE_PPS));
        }
        if (dictionary.has(GD_BASE_BG_PPS_MULT)) {
            // Background people per second multiplier.
            baseBackgroundPPSMultiplier = dictionary.optDouble(GD_BASE_BG_PPS_MULT);
        }

        if (dictionary.has(GD_FB_BONUS)) {
            // Facebook connect bonus in stars.
            facebookConnectBonus = new People(dictionary.optInt(GD_FB_BONUS));
        }

        if (dictionary.has(GD_REVOTE_TIME)) {
            timeToRevote = dictionary.optLong(GD_REVOTE_TIME);
        }

        if (dictionary.has(GD_VOTE_PLUS_MULT)) {
            votePlusMultiplier = dictionary.optDouble(GD_VOTE_PLUS_MULT);
        }
        if (dictionary.has(GD_VOTE_MINUS_MULT)) {
            voteMinusMultiplier = dictionary.optDouble(GD_VOTE_MINUS_MULT);
        }
        if (dictionary.has(GD_VOTER_PLUS_MULT)) {
            votePlusVoterMultiplier = dictionary.optDouble(GD_VOTER_PLUS_MULT);
        }
        if (dictionary.has(GD_VOTER_MUNIS_MULT)) {
            voteMinusVoterMultiplier = dictionary.optDouble(GD_VOTER_MUNIS_MULT);
        }

        if (dictionary.has(GD_CATACLYSM_TIME_MAX)) {
            cataclysmTimeMax = dictionary.optDouble(GD_CATACLYSM_TIME_MAX);
        }

        if (dictionary.has(GD_CATACLYSM_TIME_MIN)) {
            cataclysmTimeMin = dictionary.optDouble(GD_CATACLYSM_TIME_MIN);
        }
        if (dictionary.has(GD_CATACLYSM_GROWTH)) {
            cataclysmTimeGrowth = dictionary.optDouble(GD_CATACLYSM_GROWTH);
        }
        if (dictionary.has(GD_CATACLYSM_WARNING)) {
            preCataclysmWarningTime = dictionary.optDouble(GD_CATACLYSM_WARNING);
        }

        if (dictionary.has(GD_CATACLYSM_POWER)) {
            cataclysmBasePower = dictionary.optDouble(GD_CATACLYSM_POWER);
        }

        if (dictionary.has(GD_BONUS_X3_TIME)) {
            // Time in seconds to activate bonus.
            bonusX3Time = (long) (dictionary.optDouble(GD_BONUS_X3_TIME) * 1000.0);
        }

        if (dictionary.has(GD_BONUS_X3_PROBABILITY)) {
            // Chances from 0 to 1.
            bonusX3Probability = dictionary.optDouble(GD_BONUS_X3_PROBABILITY);
        }

        if (dictionary.has(GD_BONUS_X3_MULTIPLIER)) {
            // Coins factor.
            bonusX3Multiplier = dictionary.optDouble(GD_BONUS_X3_MULTIPLIER);
        }

        if (dictionary.has(GD_BONUS_X7_TIME)) {
            // Time in seconds to activate bonus.
            bonusX7Time = (long) (dictionary.optDouble(GD_BONUS_X7_TIME) * 1000.0);
        }

        if (dictionary.has(GD_BONUS_X7_PROBABILITY)) {
            // Chances from 0 to 1.
            bonusX7Probability = dictionary.optDouble(GD_BONUS_X7_PROBABILITY);
        }

        if (dictionary.has(GD_BONUS_X7_MULTIPLIER)) {
            // Coins factor.
            bonusX7Multiplier = dictionary.optDouble(GD_BONUS_X7_MULTIPLIER);
        }

        if (dictionary.has(GD_BONUS_STARS)) {
            bonusStars = dictionary.optInt(GD_BONUS_STARS);
        }

        if (dictionary.has(GD_BONUS_STARS_TIME)) {
            // No unit conversion here, unlike the x3 and x7 durations.
            bonusStarsTime = dictionary.optLong(GD_BONUS_STARS_TIME);
        }


        if (dictionary.has(GD_BONUS_STARS_P)) {
            // Chances from 0 to 1.
            bonusStarsProbability = dictionary.optDouble(GD_BONUS_STARS_P);
        }

        if (dictionary.has(GD_BONUS_COIN_PEOPLE_MP)) {
            // Coins factor.
            bonusCoinPeopleMultiplier = dictionary.optInt(GD_BONUS_COIN_PEOPLE_MP);
        }

        if (dictionary.has(GD_BONUS_COIN_TIME)) {
            bonusCoinTime = dictionary.optLong(GD_BONUS_COIN_TIME);
        }

        if (dictionary.has(GD_BONUS_COIN_P)) {
            // Chances from 0 to 1.
            bonusCoinProbability = dictionary.optDouble(GD_BONUS_COIN_P);
        }

        if (dictionary.has(GD_HEAT_MULTIPLIER_PC)) {
            heatMultiplierPerClick = dictionary.optDouble(GD_HEAT_MULTIPLIER_PC);
        }

        if (dictionary.has(GD_HEAT_MULTIPLIER_MAX)) {
            heatMultiplierMax = dictionary.optDouble(GD_HEAT_MULTIPLIER_MAX);
        }

        if (dictionary.has(GD_HEAT_MULTIPLIER_COOL)) {
            // Converted from seconds to milliseconds the same way as the bonus durations. A
            // cooldown of 0.75 gives 750.
            heatMultiplierCooldownTime = (long) (dictionary.optDouble(GD_HEAT_MULTIPLIER_COOL) * 1000.0);
        }

        if (dictionary.has(GD_INITIAL_PEOPLE)) {
            // Start people.
            initialPeople = new People(dictionary.optDouble(GD_INITIAL_PEOPLE));
        }

        if (dictionary.has(GD_INITIAL_SCORE)) {
            // Start score.
            initialScore = dictionary.optInt(GD_INITIAL_SCORE);
        }

        if (dictionary.has(GD_INITIAL_STARS)) {
            // Start stars.
            initialStars = dictionary.optInt(GD_INITIAL_STARS);
        }

        if (dictionary.has(GD_BUILDINGS_LEADERBOARD)) {
            buildingsLeaderboard = dictionary.optString(GD_BUILDINGS_LEADERBOARD);
        }

        if (dictionary.has(GD_CITY_WIDTH)) {
            cityWidth = dictionary.optDouble(GD_CITY_WIDTH);
        }

        if (dictionary.has(GD_DAILY_REWARD_INTERVAL)) {
            // Seconds to milliseconds, truncated. One day, 86400, becomes 86400000.
            dailyRewardInterval = (long) (dictionary.optDouble(GD_DAILY_REWARD_INTERVAL) * 1000.0);
        }

        if (dictionary.has(GD_BONUS_STARS_APPEARANCE)) {
            bonusStarsTimeAppearance = (long) (dictionary.optDouble(GD_BONUS_STARS_APPEARANCE) * 1000.0);
        }

        if (dictionary.has(GD_BONUS_X7_APPEARANCE)) {
            bonusX7Appearance = (long) (dictionary.optDouble(GD_BONUS_X7_APPEARANCE) * 1000.0);
        }
        // Rebuilds the map from scratch. Each key must parse as an integer level and each value as
        // a double. For example, {"10": 1.5, "x": 2} keeps only 10 -> 1.5, because the bad key is
        // skipped by the empty catch.
        if (dictionary.has(GD_BUILDINGS_MULTIPLIERS)) {
            buildingsPurchaseCountMultipliers = new HashMap<>();
            final JSONObject jsonObject = dictionary.optJSONObject(GD_BUILDINGS_MULTIPLIERS);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // A key such as "10.5" or "ten" throws NumberFormatException and that entry is
                    // dropped.
                    int level = Integer.parseInt(key);
                    // getDouble throws JSONException for a value that is not numeric, and that
                    // entry is dropped without stopping the loop.
                    double mult = jsonObject.getDouble(key);
                    buildingsPurchaseCountMultipliers.put(level, mult);
                } catch (NumberFormatException | JSONException ignored) {
                }
            }
        }

        if (dictionary.has(GD_KEEP_ALIVE_TIMEOUT)) {
            // Same seconds-to-milliseconds conversion, written with the factor first.
            keepAliveTimeout = (long) (1000.0 * dictionary.optDouble(GD_KEEP_ALIVE_TIMEOUT));
        }

        if (dictionary.has(GD_FYBER_ID)) {
            fyberId = dictionary.optString(GD_FYBER_ID);
        }
        if (dictionary.has(GD_FYBER_SECRET)) {
            fyberSecret = dictionary.optString(GD_FYBER_SECRET);
        }
        if (dictionary.has(GD_ADJUST_TOKEN)) {
            adjustAppToken = dictionary.optString(GD_ADJUST_TOKEN);
        }
        if (dictionary.has(GD_RETURN_PUSH_DELAY)) {
            returnPushDelay = (long) (dictionary.optDouble(GD_RETURN_PUSH_DELAY) * 1000.0);
        }
        if (dictionary.has(GD_EMTY_ARMY_PUSH)) {
            emptyArmyPushTime = (long) (dictionary.optDouble(GD_EMTY_ARMY_PUSH) * 1000.0);
        }

        if (dictionary.has(GD_BATTLE_BOT_NICKS)) {
            final String nicks = dictionary.optString(GD_BATTLE_BOT_NICKS);
            // The pipe is escaped because split takes a regular expression. "Ann|Bob|Cid" gives
            // three nicks, "Ann||Bob" keeps an empty middle entry, and trailing empty strings are
            // dropped by split.
            battleBotNicks = nicks.split("\\|");
        }

        if (dictionary.has(GD_LEAGUE_UP_REWARD)) {
            leagueUpReward = dictionary.optInt(GD_LEAGUE_UP_REWARD);
        }

        if (dictionary.has(GD_LEAGUE_TIME)) {
            leagueUpdateTime = dictionary.optString(GD_LEAGUE_TIME);
        }

        if (dictionary.has(GD_CRYSTALS_LEAGUES)) {

            // The array length sets the result length. optInt fills 0 for an element that is not
            // numeric.
            final JSONArray leaguesCrystal = dictionary.optJSONArray(GD_CRYSTALS_LEAGUES);
            crystalRewardForLeagues = new int[leaguesCrystal.length()];
            for (int i = 0; i < crystalRewardForLeagues.length; i++) {
                crystalRewardForLeagues[i] = leaguesCrystal.optInt(i);
            }
        } else {
            // An absent key yields an empty array rather than keeping an earlier one.
            crystalRewardForLeagues = new int[0];
        }

        if (dictionary.has(GD_GOLD_PLACES)) {

            final JSONArray placesGold = dictionary.optJSONArray(GD_GOLD_PLACES);
            goldRewardForPlaces = new double[placesGold.length()];
            for (int i = 0; i < goldRewardForPlaces.length; i++) {
                // optDouble stores NaN for an element that is not numeric.
                goldRewardForPlaces[i] = placesGold.optDouble(i);
            }
        } else {
            goldRewardForPlaces = new double[0];
        }

        if (dictionary.has(GD_GOLD_MINIMUM_LEAGUE)) {
            goldRewardMinimumLeague = dictionary.optInt(GD_GOLD_MINIMUM_LEAGUE);
        }

        if (dictionary.has(GD_FIRST_ENEMY_NICK)) {
            firstEnemyNick = dictionary.optString(GD_FIRST_ENEMY_NICK);
        } else {
            // Ensures the nick is never null after a load.
            firstEnemyNick = "";
        }

        if (dictionary.has(GD_LAMP_COORDS)) {
            final JSONArray coords = dictionary.optJSONArray(GD_LAMP_COORDS);

            // Values are appended to the existing list. optInt stores 0 for an element that is not
            // numeric.
            for (int i = 0; i < coords.length(); i++) {
                lampCoords.add(coords.optInt(i));
            }
        }

        if (dictionary.has(GD_FW_PPS_MIN)) {
            fortuneWheelPPSMin = dictionary.optDouble(GD_FW_PPS_MIN);
        }

        if (dictionary.has(GD_FW_AVOID_STARS)) {
            fortuneWheelAvoidStars = dictionary.optDouble(GD_FW_AVOID_STARS);
        }

        if (dictionary.has(GD_FW_RESPIN_STARS)) {
            fortuneWheelRespinStars = dictionary.optDouble(GD_FW_RESPIN_STARS);
        }

        if (dictionary.has(GD_FW_RESPIN_STARS_MP)) {
            fortuneWheelRespinStartMultiplier = dictionary.optDouble(GD_FW_RESPIN_STARS_MP);
        }

        if (dictionary.has(GD_FW_RESPIN_P_DECREASE)) {
            fortuneWheelRespinProbabilityDecrease = dictionary.optDouble(GD_FW_RESPIN_P_DECREASE);
        }

        if (dictionary.has(GD_FW_TIME_DIC)) {
            final JSONObject fortune = dictionary.optJSONObject(GD_FW_TIME_DIC);
            // Common.getMapFromJSONObject converts the nested object, and its entries are merged
            // into the map. An earlier load's keys stay unless the same key appears again.
            fortuneWheelTimeDic.putAll(Common.getMapFromJSONObject(fortune));
        }

        if (dictionary.has(GD_FW_PROBABILITY_DIC)) {
            final JSONObject fortune = dictionary.optJSONObject(GD_FW_PROBABILITY_DIC);
            fortuneWheelProbabilityDic.putAll(Common.getMapFromJSONObject(fortune));
        }

        if (dictionary.has(GD_DECREASE_PERM_MP)) {
            permanentDecreaseMultiplier = dictionary.optDouble(GD_DECREASE_PERM_MP);
        }

        if (dictionary.has(GD_DECREASE_TEMP_MP)) {
            temporaryDecreaseMultiplier = dictionary.optDouble(GD_DECREASE_TEMP_MP);
        }

        if (dictionary.has(GD_DECREASE_TEMP_TIME)) {
            temporaryDecreaseTime = dictionary.optLong(GD_DECREASE_TEMP_TIME);
        }

        if (dictionary.has(GD_DOUBLE_IAP_TIME)) {
            doubleIapTime = dictionary.optLong(GD_DOUBLE_IAP_TIME);
        }

        if (dictionary.has(GD_AD_INTERVAL)) {
            adInterval = dictionary.optLong(GD_AD_INTERVAL);
        }

        if (dictionary.has(GD_BUILDING_TIME_TO_CR)) {
            buildingTimeInCrystals = dictionary.optDouble(GD_BUILDING_TIME_TO_CR);
        }

        if (dictionary.has(GD_EXCHANGE_SPREAD)) {
            exchangeSpread = dictionary.optDouble(GD_EXCHANGE_SPREAD);
        }
        if (dictionary.has(GD_EXCHANGE_DELTA)) {
            exchangeDelta = dictionary.optDouble(GD_EXCHANGE_DELTA);
        }

        if (dictionary.has(GD_BUILDING_MAX_ID)) {
            buildingMaxStartId = dictionary.optInt(GD_BUILDING_MAX_ID);
        }

        if (dictionary.has(GD_START_BATTLE_MULTIPLIER)) {
            startBattleMultiplier = dictionary.optDouble(GD_START_BATTLE_MULTIPLIER);
        }

        if (dictionary.has(GD_START_BATTLE_BASEPRICE)) {
            startBattleBasePrice = new People(dictionary.optDouble(GD_START_BATTLE_BASEPRICE));
        }

        if (dictionary.has(GD_START_NEXT_BATTLE_MULT)) {
            startNextBattleMutliplier = dictionary.optDouble(GD_START_NEXT_BATTLE_MULT);
        }

        // Bank values live in their own nested object. Each inner key is checked separately, so a
        // partial bank object updates only the keys it contains.
        if (dictionary.has(GD_BANK)) {
            final JSONObject bank = dictionary.optJSONObject(GD_BANK);
            if (bank.has(GD_BUILDING_PART_CHARGE_TIME)) {
                bankPartChargeTime = bank.optLong(GD_BUILDING_PART_CHARGE_TIME);
            }
            if (bank.has(GD_B_CAPACITY_BASE)) {
                bankCapacityBase = bank.optDouble(GD_B_CAPACITY_BASE);
            }
            if (bank.has(GD_B_CAPACITY_MP)) {
                bankCapacityMultiplier = bank.optDouble(GD_B_CAPACITY_MP);
            }
            if (bank.has(GD_B_CAPACITY_PRICE_BASE)) {
                bankCapacityPriceBase = bank.optDouble(GD_B_CAPACITY_PRICE_BASE);
            }
            if (bank.has(GD_B_CAPACITY_PRICE_MP)) {
                bankCapacityPriceMultiplier = bank.optDouble(GD_B_CAPACITY_PRICE_MP);
            }
            if (bank.has(GD_B_PPS_BASE)) {
                bankPPSBase = bank.optDouble(GD_B_PPS_BASE);
            }
            if (bank.has(GD_B_PPS_MP)) {
                bankPPSMultiplier = bank.optDouble(GD_B_PPS_MP);
            }
            if (bank.has(GD_B_PPS_PRICE_BASE)) {
                bankPPSPriceBase = bank.optDouble(GD_B_PPS_PRICE_BASE);
            }
            if (bank.has(GD_B_PPS_PRICE_MP)) {
                bankPPSPriceMultiplier = bank.optDouble(GD_B_PPS_PRICE_MP);
            }
        }

        if (dictionary.has(GD_SOCIAL_LINKS)) {
            final JSONObject socialLink = dictionary.optJSONObject(GD_SOCIAL_LINKS);
            socialLinks.putAll(Common.getMapFromJSONObject(socialLink));
        }

        if (dictionary.has(GD_SOCIAL_TEXTS)) {
            // First level: kind -> JSON object of language texts. Each inner object is then
            // converted into a language -> text map.
            final Map<String, JSONObject> textMap = Common.getMapFromJSONObject(dictionary.optJSONObject(GD_SOCIAL_TEXTS));

            for (String kind : textMap.keySet()) {
                final JSONObject textObject = textMap.get(kind);
                // put replaces any earlier map for this kind, unlike the putAll merges used
                // elsewhere.
                socialTexts.put(kind, Common.getMapFromJSONObject(textObject));
            }
        }

        if (dictionary.has(GD_SOCIAL_PICS)) {
            final JSONObject socialPicsJson = dictionary.optJSONObject(GD_SOCIAL_PICS);
            final Iterator<String> iter = socialPicsJson.keys();
            while (iter.hasNext()) {
                final String key = iter.next();
                // optString returns an empty string for a missing or null value, so every key
                // present in social_pics gets an entry.
                final String value = socialPicsJson.optString(key);
                if (value != null) {
                    socialPics.put(key, value);
                }
            }
        }

        if (dictionary.has(GD_RATING_FIRST_ASK)) {
            ratingFirstAskTime = dictionary.optLong(GD_RATING_FIRST_ASK);
        }
        if (dictionary.has(GD_RATING_NEW_VERSION)) {
            ratingNewVersionTime = dictionary.optLong(GD_RATING_NEW_VERSION);
        }
        if (dictionary.has(GD_RATING_REMIND)) {
            ratingRemindTime = dictionary.optLong(GD_RATING_REMIND);
        }

        if (dictionary.has(GD_UP_LEAGUE_REVARD)) {
            upLeagueRevard = dictionary.optInt(GD_UP_LEAGUE_REVARD);
        }

        // The three integer values are read with optInt, which truncates fractional config values.
        if (dictionary.has(GD_BORDELLO_PPS_MAX)) {
            buildingBordelloMax = dictionary.optInt(GD_BORDELLO_PPS_MAX);
        }
        if (dictionary.has(GD_BORDELLO_PPS_MIN)) {
            buildingBordelloMin = dictionary.optInt(GD_BORDELLO_PPS_MIN);
        }
        if (dictionary.has(GD_BORDELLO_PPS_SLOPE)) {
            buildingBordelloSlope = dictionary.optInt(GD_BORDELLO_PPS_SLOPE);
        }

        if (dictionary.has(GD_SHOP_BUILDING_LUCKY_FACTOR)) {
            buildingLuckypercentageFactor = dictionary.optInt(GD_SHOP_BUILDING_LUCKY_FACTOR);
        }

        if (dictionary.has(GD_SHOP_BUILDING_SHARE_VK_BONUS)) {
            shopBuildingShareVkBonus = dictionary.optInt(GD_SHOP_BUILDING_SHARE_VK_BONUS);
        }

        if (dictionary.has(GD_SHOP_BUILDING_SHARE_FB_BONUS)) {
            shopBuildingShareFbBonus = dictionary.optInt(GD_SHOP_BUILDING_SHARE_FB_BONUS);
        }

        // From here through halfUnitsRoundUp the keys are read without has() checks. A missing
        // double key yields NaN, a missing int key 0 and a missing boolean false, and these
        // replace whatever the fields held before.
        unitBasePrice = new People(dictionary.optDouble(GD_UNIT_BASEPRICE));
        unitMultiplier = dictionary.optDouble(GD_UNIT_PRICE_MULTIPLIER);
        // Seconds to milliseconds, truncated. If the key is missing, the NaN cast to long gives 0.
        unitBuildingTime = (long) (dictionary.optDouble(GD_UNIT_BUILDING_TIME) * 1000.0);
        unitBurstBuildCost = dictionary.optDouble(GD_MOMENT_BUILD_COST_PER_UNIT);
        momentaryUnitStarsPrice = dictionary.optInt(GD_MOMENTARY_UNIT_STARS_PRICE);
        momentaryUnitsMaximumPrice = dictionary.optInt(GD_MOMENTARY_UNIT_MAX_PRICE);

        battleBotArmyUnitFactor = dictionary.optDouble(GD_BATTLE_BOT_UNIT_F);
        battleBankLossFactor = dictionary.optDouble(GD_BANK_LOSS_F);
        battleBankPercentageFrom = dictionary.optDouble(GD_BANK_FROM);
        battleBankPercentageTo = dictionary.optDouble(GD_BANK_TO);
        // A new People is built on every load, from NaN when fighting_bot_bank is absent.
        fightingBotBank = new People(dictionary.optDouble(GD_FIGHTING_BOT_BANK));
        battleBotBankFactor = dictionary.optDouble(GD_BATTLE_BOT_BANK_F);
        battleBotEmptyBankChance = dictionary.optDouble(GD_BATTLE_BOT_EMPTY_BANK);
        squad = dictionary.optInt(GD_MILITIA_COUNT);
        scoreBonusWin = dictionary.optInt(GD_SCORE_BONUS_WIN);
        halfUnitsRoundUp = dictionary.optBoolean(GD_HALF_UNITS_ROUND_UP);
        battleMaxBankToRobFactor = dictionary.optInt(GD_MAX_BANK_TO_ROB);

        if (dictionary.has(GD_HELP_ABOUT_PPS)) {
            helpAboutPPSCoins = dictionary.optDouble(GD_HELP_ABOUT_PPS);
        }

        if (dictionary.has(GD_HELP_FEW_COINS)) {
            helpFewCoins = new People(dictionary.optDouble(GD_HELP_FEW_COINS));
        }

        if (dictionary.has(GD_HELP_POWERUP)) {
            helpPowerupId = dictionary.optInt(GD_HELP_POWERUP);
        }

        if (dictionary.has(GD_HELP_SOME_COINS)) {
            helpSomeCoins = new People(dictionary.optDouble(GD_HELP_SOME_COINS));
        }

        if (dictionary.has(GD_HELP_BUILDING)) {
            helpBuildingId = dictionary.optInt(GD_HELP_BUILDING);
        }

        if (dictionary.has(GD_HELP_BANK)) {
            helpBankId = dictionary.optInt(GD_HELP_BANK);
        }

        if (dictionary.has(GD_HELP_MORE_GOLD)) {
            helpMoreCoins = dictionary.optDouble(GD_HELP_MORE_GOLD);
        }

        if (dictionary.has(GD_HELP_SECOND_BUILDING)) {
            helpSecondBuildingId = dictionary.optInt(GD_HELP_SECOND_BUILDING);
        }

        if (dictionary.has(GD_MOPUB_INTERVAL)) {
            // The int 1000 is widened to double before multiplying, so 30.5 seconds gives 30500
            // ms.
            mopubTimeInterval = (long) (dictionary.optDouble(GD_MOPUB_INTERVAL) * 1000);
        }

        // Altar settings come from a nested object. Each inner key is applied only if present.
        if (dictionary.has(GD_ALTAR)) {
            final JSONObject altars = dictionary.optJSONObject(GD_ALTAR);

            if (altars.has(GD_ALTAR_BUILDINGS_FOR_AMULET)) {
                altarBuildingsForAmulet = altars.optDouble(GD_ALTAR_BUILDINGS_FOR_AMULET);
            }

            if (altars.has(GD_ALTAR_ACHIEVE_SACRIFICED_ID)) {
                altarSacrificedAchievementId = altars.optInt(GD_ALTAR_ACHIEVE_SACRIFICED_ID);
            }

            if (altars.has(GD_ALTAR_PPC_BONUS_K)) {
                altarPPCBonusK = altars.optDouble(GD_ALTAR_PPC_BONUS_K);
            }

            if (altars.has(GD_ALTAR_PERCENTAGE_PER_LEVEL)) {
                altarPercentagePerLevel = altars.optDouble(GD_ALTAR_PERCENTAGE_PER_LEVEL);
            }

            if (altars.has(GD_ALTAR_BONUS_FACTOR)) {
                altarBonusFactor = altars.optDouble(GD_ALTAR_BONUS_FACTOR);
            }
        }

        if (dictionary.has(GD_GA_DESIGN_BACK_TO_GAME_TIME)) {
            // The cast truncates but does not scale: 12.9 becomes 12.
            backToGameTimeInterval = (long) dictionary.optDouble(GD_GA_DESIGN_BACK_TO_GAME_TIME);
        }


        // Runs after every configured URL has been read, so when the check is true both URLs are
        // forced to the J_ constants whatever the config said.
        if (TreeHelperDbj.isJellyBrean()) {
            apiUrl = J_API_URL;
            serverUrl = J_SERVER_URL;
            Log.i(TAG, "J-SIX");
        }
    }

    /**
     * Drops the collections map reference by setting the field to null. Nothing in this class
     * rebuilds it afterwards.
     */
    public void flush() {
        collectionsDictionary = null;
    }

    /**
     * When socialLinks is not null, an unknown language falls back to "en". The "%link%"
     * placeholder is then replaced with the "common" link. For example, "Play now %link%" becomes
     * "Play now " followed by the common URL. The other branch returns the stored text with no
     * fallback and no substitution.
     */
    public String socialTextOfKind(final String key, String language) {
        String result;
        if (socialLinks == null) {
            result = socialTexts.get(key).get(language);
        } else {
            // Only the language is checked. The kind key must already exist in socialTexts for
            // get(key) to return a map.
            if (!socialTexts.get(key).containsKey(language)) {
                language = "en";
            }

            result = socialTexts.get(key).get(language);
            // String.replace swaps every occurrence of the placeholder, not just the first.
            result = result.replace("%link%", socialLinks.get("common"));
        }

        return result;
    }

    /**
     * A plain lookup in the social links map. It returns null for a device with no entry.
     */
    public String socialLinkForDevice(final String device) {
        return socialLinks.get(device);
    }

    /**
     * May be J_SERVER_URL rather than the configured value; see the end of
     * getValuesFromDictionary.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * May be J_API_URL rather than the configured value; see the end of getValuesFromDictionary.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Bank getters return the values read from the nested bank object, or 0.0 where that object
     * lacked the key.
     */
    public double getBankPPSBase() {
        return bankPPSBase;
    }

    public double getBankPPSMultiplier() {
        return bankPPSMultiplier;
    }

    public double getBankPPSPriceBase() {
        return bankPPSPriceBase;
    }

    public double getBankPPSPriceMultiplier() {
        return bankPPSPriceMultiplier;
    }

    public double getBankCapacityBase() {
        return bankCapacityBase;
    }

    public double getBankCapacityMultiplier() {
        return bankCapacityMultiplier;
    }

    public double getBankCapacityPriceBase() {
        return bankCapacityPriceBase;
    }

    public double getBankCapacityPriceMultiplier() {
        return bankCapacityPriceMultiplier;
    }

    /**
     * Milliseconds, converted on load from the configured seconds.
     */
    public long getDailyRewardInterval() {
        return dailyRewardInterval;
    }

    public double getHeatMultiplierPerClick() {
        return heatMultiplierPerClick;
    }

    public double getHeatMultiplierMax() {
        return heatMultiplierMax;
    }

    /**
     * Milliseconds, not the seconds found in the config.
     */
    public long getHeatMultiplierCooldownTime() {
        return heatMultiplierCooldownTime;
    }

    public double getBaseBackgroundPPSMultiplier() {
        return baseBackgroundPPSMultiplier;
    }

    public double getBonusX7Multiplier() {
        return bonusX7Multiplier;
    }

    /**
     * Milliseconds. A configured 20 seconds returns 20000.
     */
    public long getBonusX7Time() {
        return bonusX7Time;
    }

    public double getBonusX7Probability() {
        return bonusX7Probability;
    }

    public double getBonusX3Multiplier() {
        return bonusX3Multiplier;
    }

    /**
     * Milliseconds, converted the same way as the x7 duration.
     */
    public long getBonusX3Time() {
        return bonusX3Time;
    }

    public double getBonusX3Probability() {
        return bonusX3Probability;
    }

    public int getBonusStars() {
        return bonusStars;
    }

    public long getRatingFirstAskTime() {
        return ratingFirstAskTime;
    }

    /**
     * Returns a new People built from the stored price, not the field itself. Callers changing the
     * result do not affect the stored price.
     */
    public People getUnitBasePrice() {
        return new People(unitBasePrice);
    }

    public double getUnitMultiplier() {
        return unitMultiplier;
    }

    /**
     * Milliseconds. It returns 0 when unit_building_time was missing, since the NaN product casts
     * to 0.
     */
    public long getUnitBuildingTime() {
        return unitBuildingTime;
    }

    public double getUnitBurstBuildCost() {
        return unitBurstBuildCost;
    }

    public int getMomentaryUnitsMaximumPrice() {
        return momentaryUnitsMaximumPrice;
    }

    /**
     * Taken from the militia_count key.
     */
    public int getSquad() {
        return squad;
    }

    public int getMomentaryUnitStarsPrice() {
        return momentaryUnitStarsPrice;
    }

    public double getBattleBotArmyUnitFactor() {
        return battleBotArmyUnitFactor;
    }

    public double getBattleBankPercentageFrom() {
        return battleBankPercentageFrom;
    }

    public double getBattleBankPercentageTo() {
        return battleBankPercentageTo;
    }

    /**
     * Returns the stored People itself, so changes made through it affect later callers.
     */
    public People getFightingBotBank() {
        return fightingBotBank;
    }

    public double getBattleBotBankFactor() {
        return battleBotBankFactor;
    }

    public double getBattleBotEmptyBankChance() {
        return battleBotEmptyBankChance;
    }

    public int getScoreBonusWin() {
        return scoreBonusWin;
    }

    public int getBattleMaxBankToRobFactor() {
        return battleMaxBankToRobFactor;
    }

    /**
     * Null when start_battle_base was absent from the config.
     */
    public People getStartBattleBasePrice() {
        return startBattleBasePrice;
    }

    public double getStartBattleMultiplier() {
        return startBattleMultiplier;
    }

    public double getStartNextBattleMutliplier() {
        return startNextBattleMutliplier;
    }

    /**
     * Never null once getValuesFromDictionary has run, because an absent key stores an empty
     * string.
     */
    public String getFirstEnemyNick() {
        return firstEnemyNick;
    }

    /**
     * Empty string when the file had no top-level "version".
     */
    public String getServiceAppVersion() {
        return serviceAppVersion;
    }

    /**
     * Returns the stored array itself, or null when battle_bot_nicks was never present.
     */
    public String[] getBattleBotNicks() {
        return battleBotNicks;
    }

    /**
     * Returns a copy made with clone, so callers can change it without altering the stored
     * rewards.
     */
    public int[] getCrystalRewardForLeagues() {
        return crystalRewardForLeagues.clone();
    }

    /**
     * Also a clone, so the stored places array cannot be changed through the result.
     */
    public double[] getGoldRewardForPlaces() {
        return goldRewardForPlaces.clone();
    }

    public int getLeagueUpReward() {
        return leagueUpReward;
    }

    /**
     * The raw configured string, with no parsing or time-zone handling here.
     */
    public String getLeagueUpdateTime() {
        return leagueUpdateTime;
    }

    public int getGoldRewardMinimumLeague() {
        return goldRewardMinimumLeague;
    }

    public boolean getHalfUnitsRoundUp() {
        return halfUnitsRoundUp;
    }

    public double getBonusStarsProbability() {
        return bonusStarsProbability;
    }

    /**
     * Milliseconds, converted from the configured seconds.
     */
    public long getBonusX7Appearance() {
        return bonusX7Appearance;
    }

    /**
     * Returns a new HashMap holding the same entries. Adding or removing keys in the result leaves
     * the stored map unchanged.
     */
    public Map<Integer, Double> getBuildingsPurchaseCountMultipliers() {
        return new HashMap<>(buildingsPurchaseCountMultipliers);
    }

    public double getBuildingTimeInCrystals() {
        return buildingTimeInCrystals;
    }

    public boolean isNeedCheckAppRevision() {
        return needCheckAppRevision;
    }

    public String getAppRevision() {
        return appRevision;
    }

    public double getAltarBonusFactor() {
        return altarBonusFactor;
    }

    public double getAltarPercentagePerLevel() {
        return altarPercentagePerLevel;
    }

    public double getAltarPPCBonusK() {
        return altarPPCBonusK;
    }

    public double getAltarBuildingsForAmulet() {
        return altarBuildingsForAmulet;
    }

    public int getAltarSacrificedAchievementId() {
        return altarSacrificedAchievementId;
    }

    public People getHelpFewCoins() {
        // Builds a zero amount when help_few_coins was absent. Otherwise it returns a new People
        // built from the stored value, so the caller never gets null.
        return helpFewCoins == null ? new People(0.0) : new People(helpFewCoins);
    }

    public int getHelpPowerupId() {
        return helpPowerupId;
    }

    /**
     * Unlike getHelpFewCoins, this returns the stored value directly and can return null when
     * help_some_coins was absent.
     */
    public People getHelpSomeCoins() {
        return helpSomeCoins;
    }

    public double getHelpMoreCoins() {
        return helpMoreCoins;
    }

    public int getHelpBuildingId() {
        return helpBuildingId;
    }

    public int getHelpSecondBuildingId() {
        return helpSecondBuildingId;
    }

    public int getHelpBankId() {
        return helpBankId;
    }


    public int getBuildingLuckypercentageFactor() {
        return buildingLuckypercentageFactor;
    }

    public int getShopBuildingShareVkBonus() {
        return shopBuildingShareVkBonus;
    }

    public int getShopBuildingShareFbBonus() {
        return shopBuildingShareFbBonus;
    }


    public String getImagesLink() {
        return imagesLink;
    }

    /**
     * Tries the exact language key first. On a miss it strips "fb_" and "vk_" to find the language
     * part and swaps that part for "en". For example, "fb_ru" falls back to "fb_en", and "de" to
     * "en". It returns null if the fallback key is missing too.
     */
    public String getSocialPicForLanguage(final String language) {
        String url = socialPics.get(language);
        if (url == null) {
            // Both prefixes are removed wherever they occur, so "vk_pt" gives the language part
            // "pt".
            final String languagePart = language.replace("fb_", "").replace("vk_", "");
            final String englishKey = language.replace(languagePart, "en");
            url = socialPics.get(englishKey);
        }

        return url;
    }

    /**
     * Same lookup as socialLinkForDevice. It returns null for an unknown kind.
     */
    public String socialLinkOfKind(final String kind) {
        return socialLinks.get(kind);
    }

    /**
     * Milliseconds, converted on load from the configured seconds.
     */
    public long getEmptyArmyPushTime() {
        return emptyArmyPushTime;
    }

    public long getReturnPushDelay() {
        return returnPushDelay;
    }

    /**
     * In the config's own unit, because this value is truncated on load but not multiplied by
     * 1000.
     */
    public long getBackToGameTimeInterval() {
        return backToGameTimeInterval;
    }

    /**
     * Milliseconds, since the configured seconds are multiplied by 1000 on load.
     */
    public long getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public int getBuildingBordelloMax() {
        return buildingBordelloMax;
    }

    public int getBuildingBordelloMin() {
        return buildingBordelloMin;
    }

    public int getBuildingBordelloSlope() {
        return buildingBordelloSlope;
    }

    public String getFyberId() {
        return fyberId;
    }

    public String getFyberSecret() {
        return fyberSecret;
    }

    /**
     * Milliseconds, converted from the configured seconds.
     */
    public long getMopubTimeInterval() {
        return mopubTimeInterval;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }
}
