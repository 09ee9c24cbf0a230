/*
 * Loads the game's static catalogue from the JSON config file at
 * ClickerCoreApplication.getPathToConfig and indexes it by identifier. The constructor reads the
 * "collections" object and, for each named array, builds entities through their
 * entityFromDictionary methods into one HashMap per kind. The xxxWithId lookups then read those
 * maps, and the list getters return fresh ArrayLists of their values. The maps are filled only in
 * the constructor; when the path is null or the file can't be parsed, every map stays empty.
 */
package com.torromex.clickercore.model.core;

import android.util.Log;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.entities.city.LevelLabel;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.model.game.entities.city.VisualCollector;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.clickercore.model.shop.ShopSale;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityManager {
    private static final String LOG_TAG = EntityManager.class.getSimpleName();

    /**
     * Each map is keyed by the entity's identifier, so an identifier that appears twice in the
     * config keeps the later entry.
     */
    private Map<Integer, Building> buildings = new HashMap<>();
    private Map<Integer, Collector> collectors = new HashMap<>();
    private Map<Integer, Achievement> achievements = new HashMap<>();
    private Map<Integer, Artifact> artifacts = new HashMap<>();
    private Map<Integer, DailyReward> rewards = new HashMap<>();
    private Map<Integer, VisualBuilding> visualBuildings = new HashMap<>();
    private Map<Integer, LevelLabel> levelLabels = new HashMap<>();
    private Map<Integer, VisualCollector> visualCollectors = new HashMap<>();
    private Map<Integer, ShopItem> shopItems = new HashMap<>();
    private Map<Integer, ShopSale> shopSales = new HashMap<>();
    private Map<Integer, AltarUpgrade> altarUpgrades = new HashMap<>();

    /**
     * Each collection loop catches JSONException per element, logs it and moves on, so one
     * malformed entry loses only that entity.
     */
    public EntityManager() {
        String pathToConfig = ClickerCoreApplication.getPathToConfig();
        if (pathToConfig == null) {
            return;
        }
        File file = new File(pathToConfig);
        JSONObject config;
        // Any exception from reading or parsing the file is printed and ends the whole load.
        try {
            config = StringHelper.toJsonObject(file);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Every section below repeats the same loop; only the array key, the target map and the
        // entity factory differ.
        JSONObject collections = config.optJSONObject("collections");
        JSONArray buildingsJSON = collections.optJSONArray("buildings");

        for (int i = 0; i < buildingsJSON.length(); i++) {
            try {
                JSONObject buildingJSON = buildingsJSON.getJSONObject(i);
                // Buildings, achievements, artifacts and collectors are built by calling
                // entityFromDictionary on a new instance, and the returned object is what gets
                // stored.
                Building building = new Building().entityFromDictionary(buildingJSON);
                buildings.put(building.getIdentifier(), building);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Buildings from JSON fail", e);
            }
        }

        JSONArray achievementsJSON = collections.optJSONArray("achievements");

        for (int i = 0; i < achievementsJSON.length(); i++) {
            try {
                JSONObject achievementJSON = achievementsJSON.getJSONObject(i);
                Achievement achievement = new Achievement().entityFromDictionary(achievementJSON);
                achievements.put(achievement.getIdentifier(), achievement);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Achievement from JSON fail", e);
            }
        }

        JSONArray artifactsJSON = collections.optJSONArray("artifacts");

        for (int i = 0; i < artifactsJSON.length(); i++) {
            try {
                JSONObject artifactJSON = artifactsJSON.getJSONObject(i);
                Artifact artifact = new Artifact().entityFromDictionary(artifactJSON);
                artifacts.put(artifact.getIdentifier(), artifact);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Artifact from JSON fail", e);
            }
        }

        JSONArray collectorsJSON = collections.optJSONArray("collectors");

        for (int i = 0; i < collectorsJSON.length(); i++) {
            try {
                JSONObject collectorJSON = collectorsJSON.getJSONObject(i);
                Collector collector = new Collector().entityFromDictionary(collectorJSON);
                collectors.put(collector.getIdentifier(), collector);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Collector from JSON fail", e);
            }
        }

        JSONArray rewardsJSON = collections.optJSONArray("daily_rewards");

        for (int i = 0; i < rewardsJSON.length(); i++) {
            try {
                JSONObject dailyRewardJSON = rewardsJSON.getJSONObject(i);
                // Daily rewards and the entity kinds after them use static factories instead of a
                // new instance.
                DailyReward dailyReward = DailyReward.entityFromDictionary(dailyRewardJSON);
                rewards.put(dailyReward.getIdentifier(), dailyReward);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Daily rewards from JSON fail", e);
            }
        }

        // Visual buildings, level labels, visual collectors and shop items are read from arrays
        // whose keys end in _android.
        JSONArray visualBuildingsJSON = collections.optJSONArray("visual_buildings_android");

        for (int i = 0; i < visualBuildingsJSON.length(); i++) {
            try {
                JSONObject visualBuildingJSON = visualBuildingsJSON.getJSONObject(i);
                VisualBuilding visualBuilding = VisualBuilding.entityFromDictionary(visualBuildingJSON);
                visualBuildings.put(visualBuilding.getIdentifier(), visualBuilding);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Visual buildings from JSON fail", e);
            }
        }

        JSONArray levelLabelsJSON = collections.optJSONArray("level_labels_android");

        for (int i = 0; i < levelLabelsJSON.length(); i++) {
            try {
                JSONObject levelLabelJSON = levelLabelsJSON.getJSONObject(i);
                LevelLabel levelLabel = LevelLabel.entityFromDictionary(levelLabelJSON);
                // A null result from the factory is skipped rather than stored under a key; level
                // labels are keyed by their identifier field.
                if(levelLabel != null) {
                    levelLabels.put(levelLabel.identifier, levelLabel);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Level labels from JSON fail", e);
            }
        }

        // Only this array is checked for absence: when it is null, visualCollectors stays empty
        // and the loop is not entered.
        JSONArray visualCollectorsJSON = collections.optJSONArray("visual_collectors_android");
        if (visualCollectorsJSON != null) {
            for (int i = 0; i < visualCollectorsJSON.length(); i++) {
                try {
                    JSONObject visualCollectorJSON = visualCollectorsJSON.getJSONObject(i);
                    VisualCollector visualCollector = VisualCollector.entityFromDictionary(visualCollectorJSON);
                    if (visualCollector != null) {
                        visualCollectors.put(visualCollector.identifier, visualCollector);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Visual collector from JSON fail", e);
                }
            }
        }

        JSONArray shopItemsJSON = collections.optJSONArray("shop_items_android");
        for(int i = 0; i < shopItemsJSON.length(); i++) {
            try {
                JSONObject jsonObject = shopItemsJSON.getJSONObject(i);
                ShopItem shopItem = ShopItem.entityFromDictionary(jsonObject);
                shopItems.put(shopItem.getIdentifier(), shopItem);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Shop items from JSON fail", e);
            }
        }

        // Shop sales are keyed by identifier, but getAllShopSales is the only method that reads
        // this map.
        JSONArray shopSalesJSON = collections.optJSONArray("shop_sales");
        for(int i = 0; i < shopSalesJSON.length(); i++) {
            try {
                JSONObject jsonObject = shopSalesJSON.getJSONObject(i);
                ShopSale shopSale = ShopSale.entityFromDictionary(jsonObject);
                shopSales.put(shopSale.getIdentifier(), shopSale);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Shop sales from JSON fail", e);
            }
        }

        JSONArray altarUpgradesJSON = collections.optJSONArray("altar_upgrades");
        for(int i = 0; i < altarUpgradesJSON.length(); i++) {
            try {
                JSONObject jsonObject = altarUpgradesJSON.getJSONObject(i);
                AltarUpgrade altarUpgrade = AltarUpgrade.entityFromDictionary(jsonObject);
                // As with level labels, a null upgrade from the factory is skipped.
                if(altarUpgrade != null) {
                    altarUpgrades.put(altarUpgrade.getIdentifier(), altarUpgrade);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Altar Upgrades from JSON fail", e);
            }
        }
    }

    /**
     * Each xxxWithId lookup returns null for an identifier that is not in its map.
     */
    public Building buildingWithId(int id) {return buildings.get(id);}

    public Collector collectorWithId(int id) {

        return collectors.get(id);
    }

    public Artifact artifactWithId(int id) {

        return artifacts.get(id);
    }

    public Achievement achievementWithId(int id) {

        return achievements.get(id);
    }

    public DailyReward dailyRewardWithId(int id) {

        return rewards.get(id);
    }

    public VisualBuilding visualBuildingWithId(int id) {

        return visualBuildings.get(id);
    }

    public VisualCollector visualCollectorWithId(int id) {
        return visualCollectors.get(id);
    }

    public LevelLabel levelLabelWithId(int id) { return levelLabels.get(id); }

    public ShopItem shopItemWithId(int shopItemId) {
        return shopItems.get(shopItemId);
    }

    public AltarUpgrade altarUpgradeWithId(int identifier) {
        return altarUpgrades.get(identifier);
    }

    /**
     * Returns a new list on each call, in HashMap order; changing the list leaves the map
     * untouched, while the entities in it are the same objects the map holds.
     */
    public List<Building> getBuildings() {

        return new ArrayList<>(buildings.values());
    }

    public List<VisualBuilding> getVisualBuildings() {

        return new ArrayList<>(visualBuildings.values());
    }

    public List<Achievement> getAchievements() {

        return new ArrayList<>(achievements.values());
    }

    public List<Artifact> getArtifacts() {

        return new ArrayList<>(artifacts.values());
    }

    public List<Collector> getCollectors() {

        return new ArrayList<>(collectors.values());
    }

    public List<DailyReward> getDailyRewards() {

        return new ArrayList<>(rewards.values());
    }

    public List<ShopItem> getAllShopItems() {
        return new ArrayList<>(shopItems.values());
    }

    public List<ShopSale> getAllShopSales() {
        return new ArrayList<>(shopSales.values());
    }

    public List<AltarUpgrade> getAllAltarUpgrades() {
        return new ArrayList<>(altarUpgrades.values());
    }

    /**
     * Searches linearly by comparing getIapName with itemName; a null itemName or no match gives
     * null, and with duplicate names the first one in HashMap order wins.
     */
    public ShopItem getShopItem(String itemName) {

        if (itemName == null)
            return null;

        List<ShopItem> items = getAllShopItems();

        for (ShopItem item : items)
            if (item.getIapName().equals(itemName))
                return item;

        return null;
    }
}
