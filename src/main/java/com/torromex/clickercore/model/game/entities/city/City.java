/*
 * Holds a city's economy and army, either loaded from a server save or generated as a battle
 * opponent, and works out how much of its bank can be robbed. newFromDictionary reads the
 * top-level time fields and army, then the nested "data" object, and merges the saved buildings
 * into the entity manager's prototype list. createBotCity and getFirstEnemyTrainingCity build
 * opponents that get only an army and a bank. The bank fields, the time elapsed since the save was
 * updated and randomBankFactor together feed getPeopleToRob and getBankToRobPercentage.
 */
package com.torromex.clickercore.model.game.entities.city;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.battle.Army;
import com.torromex.clickercore.model.core.GameDefaults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City {
    private static final Random RANDOM = new Random();
    private static final String CDR_PEOPLE = "people";
    private static final String CDR_PPS = "pps";
    private static final String CDR_STARS = "stars";
    private static final String CDR_BARAK_LEVEL = "barakLevel";
    private static final String CDR_BANK_PEOPLE_NOW = "bankPeople";
    private static final String CDR_BANK_PPS = "bankPPS";
    private static final String CDR_BANK_PEOPLE_MAX = "bankPeopleMax";
    private static final String CDR_BUILDINGS = "buildings";

    /**
     * Buckets returned by getBankToRobPercentage.
     */
    public static final int ENUM_BANK_TO_ROB_SIZE_EMPTY = 0;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10 = 1;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50 = 2;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90 = 3;

    private Army army;
    private People peopleTotal = new People(0d);
    private People peoplePerSecond = new People(0d);
    private People bankPeopleCollected = new People(0d);
    private People bankPPS = new People(0d);
    private People bankPeopleMax = new People(0d);
    private int barrackLevel;
    private List<Building> buildings;
    private List<VisualBuilding> visualBuildings;
    int stars;
    /**
     * Milliseconds between the save's update and the current server time; getPeopleToRob
     * multiplies bankPPS by it.
     */
    private long timeIntervalSinceLastTick;
    /**
     * Scale applied to the robbable bank; the two opponent factories set it to 1.
     */
    private double randomBankFactor;

    public City() {
        // Every city shows the same street of visual buildings from the config.
        visualBuildings = Manager.getEntityManager().getVisualBuildings();
    }

    public static City newFromDictionary(JSONObject dict) {
        City city = new City();

        // Both times come in seconds and are turned into milliseconds: a curtime of 1000.5 and a
        // time_update of 990 give 10500.
        city.timeIntervalSinceLastTick = (long) (dict.optDouble("curtime") * 1000) - (long) (dict.optDouble("time_update") * 1000);
        city.army = new Army(dict);

        // The "data" object and its "buildings" array must be present; a missing one makes the
        // reads below throw a NullPointerException.
        JSONObject data = dict.optJSONObject("data");

        city.peopleTotal = new People(data.optDouble(CDR_PEOPLE));
        city.peoplePerSecond = new People(data.optDouble(CDR_PPS));
        city.stars = data.optInt(CDR_STARS);

        city.bankPeopleCollected = new People(data.optDouble(CDR_BANK_PEOPLE_NOW));
        city.bankPPS = new People(data.optDouble(CDR_BANK_PPS));
        city.bankPeopleMax = new People(data.optDouble(CDR_BANK_PEOPLE_MAX));

        JSONArray buildingsArray = data.optJSONArray(CDR_BUILDINGS);
        List<Building> buildings = new ArrayList<Building>();
        Building serverBuilding;
        for (int i = 0; i < buildingsArray.length(); i++) {
            serverBuilding = Building.newFromDictionary(buildingsArray.optJSONObject(i));
            if (serverBuilding != null) {
                // Loaded buildings keep no collector.
                serverBuilding.removeCollector();
                buildings.add(serverBuilding);
            }
        }
        // buildings missing on the server side are taken from the prototypes
        List<Building> goodBuildings = new ArrayList<Building>();
        boolean gotit;
        // The result follows the prototype list order. A saved building takes its prototype's
        // place, and saved ids with no prototype never appear.
        for (Building prototypeBuilding : Manager.getEntityManager().getBuildings()) {
            gotit = false;
            for (Building sBuilding : buildings) {
                if (prototypeBuilding.getIdentifier() == sBuilding.getIdentifier()) {
                    goodBuildings.add(sBuilding);
                    gotit = true;
                    break;
                }
            }
            if (!gotit) {
                // An unsaved building is stored as the shared prototype instance itself, not a
                // copy.
                goodBuildings.add(prototypeBuilding);
            }
        }
        city.buildings = goodBuildings;

        GameDefaults gd = Manager.getGameDefaults();
        // nextInt needs a positive bound, so "to" must exceed "from" by at least 0.01. The factor
        // lies between from and just below to.
        int percentRange = (int) ((gd.getBattleBankPercentageTo() - gd.getBattleBankPercentageFrom()) * 100);
        // from gameDefaults
        double randomPercent = RANDOM.nextInt(percentRange) + gd.getBattleBankPercentageFrom() * 100;
        // With from 0.2 and to 0.5, percentRange is 30 and the factor lies between 0.20 and 0.49
        // in steps of 0.01.
        city.randomBankFactor = randomPercent / 100.0;

        return city;
    }

    public static City getFirstEnemyTrainingCity() {
        City city = new City();
        city.army = Army.getFirstEnemyTrainingArmy();
        // The full bank is both current and maximum. With no bank income and no elapsed time, the
        // robbable amount is this bank, limited only by the capacity cap.
        city.bankPeopleCollected = Manager.getGameDefaults().getFightingBotBank();
        city.bankPeopleMax = city.bankPeopleCollected;
        city.randomBankFactor = 1;
        return city;
    }

    public static City createBotCity() {
        City city = new City();
        city.army = Army.getGeneratedBotArmy();
        // The bot's bank is the player's current bank shifted up or down by a factor: a bank of
        // 1000 with a factor of 0.2 gives 800 or 1200.
        double diff = Manager.getGameState().getBankCurrent().getValue() * Manager.getGameDefaults().getBattleBotBankFactor();
        double bank = Manager.getGameState().getBankCurrent().getValue();
        if (RANDOM.nextBoolean()) {
            bank += diff;
        } else {
            bank -= diff;
        }
        // nextInt(100) lies between 0 and 99, so a chance of 0.25 hits for 25 of the 100 values
        // and sets the bank to 11% of the player's.
        int checkValue = RANDOM.nextInt(100);
        if (checkValue < (Manager.getGameDefaults().getBattleBotEmptyBankChance() * 100)) {
            bank = Manager.getGameState().getBankCurrent().getValue() * 0.11;
        }
        city.bankPeopleCollected = new People(bank);
        city.bankPeopleMax = city.bankPeopleCollected;
        city.randomBankFactor = 1;
        return city;
    }

    public People getPeopleTotal() {
        return peopleTotal;
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public People getBankPeopleCollected() {
        return bankPeopleCollected;
    }

    protected void setBankPeopleCollected(People value) {
        this.bankPeopleCollected = value;
    }

    public People getBankPPS() {
        return bankPPS;
    }

    protected void setBankPPS(People value) {
        this.bankPPS = value;
    }

    public People getBankPeopleMax() {
        return bankPeopleMax;
    }

    protected void setBankPeopleMax(People value) {
        this.bankPeopleMax = value;
    }

    public People getPeopleToRob() {
        long timeSpent = timeIntervalSinceLastTick;
        // Bank income per unit is multiplied by the elapsed milliseconds and added to the stored
        // bank.
        People peopleToRob = this.bankPeopleCollected.sum(this.bankPPS.multiply(timeSpent));
        if (peopleToRob.getValue() > this.bankPeopleMax.getValue()) {
            peopleToRob.setValue(this.bankPeopleMax);
        }
        // A second cap ties the loot to the player's own bank capacity. The random factor is
        // applied only after both caps: 200 capped to a maximum of 150, times 0.3, gives 45.
        double maxPeopleToRob = Manager.getGameDefaults().getBattleMaxBankToRobFactor() * Manager.getGameState().getBankCapacity().getValue();
        if (peopleToRob.getValue() > maxPeopleToRob) {
            peopleToRob.setValue(maxPeopleToRob);
        }
        return peopleToRob.multiply(this.randomBankFactor);
    }

    public int getBankToRobPercentage() {
        long timeSpent = timeIntervalSinceLastTick;
        // Repeats the loot calculation without the player's capacity cap, so the bucket shows how
        // full the target bank is.
        People peopleToRob = this.bankPeopleCollected.sum(this.bankPPS.multiply(timeSpent));
        if (peopleToRob.getValue() > this.bankPeopleMax.getValue()) {
            peopleToRob = this.bankPeopleMax;
        }
        peopleToRob = peopleToRob.multiply(this.randomBankFactor);
        // The ratio to the maximum selects the bucket: above 0.9 gives 3, above 0.5 gives 2, any
        // other positive value gives 1, and otherwise 0. A full bank of 1000 with a factor of 0.4
        // gives 0.4, which is bucket 1.
        return peopleToRob.getValue() / this.bankPeopleMax.getValue() > 0.9 ? ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90 : (peopleToRob.getValue() / this.bankPeopleMax.getValue() > 0.5) ? ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50 : peopleToRob.getValue() / this.bankPeopleMax.getValue() > 0.0 ? ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10 : ENUM_BANK_TO_ROB_SIZE_EMPTY;
    }

    public int getStars() {
        return stars;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    public VisualBuilding[] getVisualBuildings() {
        if (visualBuildings == null) {
            return null;
        } else {
            // Each call returns a new array, and null when no list is held.
            return visualBuildings.toArray(new VisualBuilding[visualBuildings.size()]);
        }
    }

    public Army getArmy() {
        return army;
    }

    public int getBarrackLevel() {
        return barrackLevel;
    }

    public JSONObject toDictionary() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CDR_PEOPLE, this.getPeopleTotal().getValue());
            jsonObject.put(CDR_PPS, this.getPeoplePerSecond().getValue());
            jsonObject.put(CDR_STARS, this.getStars());
            jsonObject.put(CDR_BARAK_LEVEL, this.getBarrackLevel());
            jsonObject.put(CDR_BANK_PEOPLE_NOW, this.getBankPeopleCollected().getValue());
            jsonObject.put(CDR_BANK_PPS, this.getBankPPS().getValue());
            jsonObject.put(CDR_BANK_PEOPLE_MAX, this.getBankPeopleMax().getValue());
            JSONArray buildings = new JSONArray();
            for (Building building : this.getBuildings()) {
                buildings.put(building.toDictionary());
            }
            jsonObject.put(CDR_BUILDINGS, buildings);
            // The army's keys are merged into the top level next to the city keys, so an army key
            // with the same name as a city key overwrites it.
            JSONObject armyDic = this.getArmy().toServerDictionary();
            Iterator<String> keys = armyDic.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                jsonObject.put(key, armyDic.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
