/*
 * Runs the battle side of the game on one BattleState: units are bought into a build queue, a
 * countdown moves queued units into the army, a battle against an enemy Friend is resolved and
 * rewarded, and the cost of finding an enemy is priced. Purchases pay through the game manager and
 * change state only inside the callback's onSuccess; onFail leaves everything as it was. A battle
 * needs this order: prepareAttackingArmy, then recieveEnemy or setEnemyFriend, then
 * makeBattleWithEnemy, which clears both the attacking army and the enemy, then endOfBattle. UI
 * updates go out as named intents through Common.sendIntent.
 */
package com.torromex.clickercore.model.battle;

import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.exception.NetworkException;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.social.Friend;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class BattleManager {
    private final static String TAG = BattleManager.class.getSimpleName();
    /**
     * One shared generator decides which side gets the extra unit when counts tie in
     * makeBattleWithEnemy.
     */
    private final static Random RANDOM = new Random();
    /**
     * Every method reads and writes this object, including its unitsBuildQueue list directly;
     * addtoQueueUnitOfType adds a unit type to that list only if it is not already there, and
     * keeps the per-type queued count on the ArmyUnit.
     */
    private BattleState state;

    /*--------------------------------------------------------*
     *                 CONSTRUCTORS
     *--------------------------------------------------------*/

    public static BattleManager newWithState(BattleState state) {
        // A null state is replaced by a fresh BattleState here, unlike the public constructor,
        // which stores whatever it is given.
        if(state == null){
            state = new BattleState();
        }

        return new BattleManager(state);
    }

    /**
     * Recalculate units count to army level
     * @param unitsCount total count of units in army
     * @return level of army
     */
    public static int getArmyRateForUnitsCount(int unitsCount) {
        // Below 3 units the level would truncate to 0, so 1 or 2 units are lifted to level 1;
        // otherwise integer division applies, e.g. 0 gives 0, 5 gives 1, 6 gives 2.
        if (unitsCount > 0 && unitsCount < 3) { //hack to return level 1 for first unit
            return 1;
        } else {
            return unitsCount / 3;
        }
    }

    /**
     * Win: cups are scoreBonusWin × enemy ÷ user, truncated, at least 1; with bonus 10, enemy 5
     * and user 20 this is 50 / 20 = 2.5, so 2. Loss: minus scoreBonusWin × user ÷ enemy, truncated
     * toward zero and replaced by -1 when it gives 0; bonus 10, user 3 and enemy 40 give -0.75, so
     * 0, so -1. The division is skipped when its divisor would be 0, giving 1 on a win and -1 on a
     * loss.
     */
    public static int calcCupsForWin(boolean isWin,int userArmyCount, int enemyArmyCount) {
        int result;

        if (isWin) {
            if (userArmyCount == 0) {
                result = 1;
            } else {
                result = (int) (((double) (Manager.getGameDefaults().getScoreBonusWin() * enemyArmyCount)) / ((double)userArmyCount));
                if (result == 0){
                    result = 1;
                }
            }
        } else {
            if (enemyArmyCount == 0) {
                result = -1;
            } else {
                result = (int) (((double) Manager.getGameDefaults().getScoreBonusWin() * userArmyCount / enemyArmyCount) * -1);
                if (result == 0){
                    result = -1;
                }
            }
        }

        return result;
    }


    /*--------------------------------------------------------*
     *                 GETTERS & SETTERS
     *--------------------------------------------------------*/
    public BattleState getState() {
        return state;
    }


    public BattleManager(BattleState state) {
        this.state = state;
    }

    /*--------------------------------------------------------*
     *                 PUBLIC
     *--------------------------------------------------------*/

    /**
     * Adding unit of type to build queue
     * @param armyUnitType is type @see UNIT_TYPE_*
     */
    public void addtoQueueUnitOfType(final int armyUnitType) {
        // The unit is charged in people at its current price. On success boughtUnits grows, the
        // unit type joins the queue only if it is not already in it (unitsHired counts only these
        // first entries), its queued count grows by one and its price is recalculated so the next
        // purchase costs the new price.
        final ArmyUnit unit = state.getArmyUnitByType(armyUnitType);
        Manager.getGameManager().buyForPeople(unit.getPrice(),new Block<Void>() {
            public void onSuccess(Void success) {
                //Increase boughtUnits field
                state.setBoughtUnits(state.getBoughtUnits() + 1);

                //Add unit to queue
                if(!state.unitsBuildQueue.contains(unit)) {
                    List<ArmyUnit> queue = new LinkedList<>(state.unitsBuildQueue);
                    if(queue.size() == 0) {
                        // The countdown starts only when the queue was empty, so a type joining a
                        // running queue does not reset the time left for the unit being built.
                        state.setTimeToNextUnit(Manager.getGameState().getUnitBuildingTime());
                    }
                    state.setUnitsHired(state.getUnitsHired() + 1);
                    queue.add(unit);
                    // The field is reassigned to a new list rather than appended in place, so any
                    // reference held to the previous list does not see the added unit.
                    state.unitsBuildQueue = new LinkedList<>(queue);
                }

                unit.addUnitToQueue();

                unit.recalculatePrice();

                //Send UI intent
                Common.sendIntent("ui_unit_bought");
            }

            public void onFail(Exception exception) {

            }
        });
    }

    /**
     * Skips a null array and null entries, recalculating the price of every other unit.
     */
    public void updateUnitsCost(){
        ArmyUnit[] units = state.getArmyUnits();
        if(units != null){
            for (ArmyUnit unit : units) {
                if (unit != null) {
                    unit.recalculatePrice();
                }
            }
        }
    }

    /**
     * Process time countdown to next unit
     * @param deltaTime time to substract
     */
    public void processUnitBuild(long deltaTime) {

        // Builds at most one unit per call. While time remains it only subtracts deltaTime; the
        // next call after the time reaches zero or below takes the head of the queue, moves one
        // unit to the army and drops the head once its queued count reaches 0. E.g. time 2 and
        // delta 5 leave -3 and build nothing yet.
        if (state.unitsBuildQueue.size() != 0) {

            if (state.getTimeToNextUnit() > 0) {
                state.setTimeToNextUnit(state.getTimeToNextUnit() - deltaTime);
            } else {

                //Get first unit from queue
                ArmyUnit unit = state.unitsBuildQueue.get(0);
                if (unit.getUnitsQueued() > 0) {
                    unit.moveUnitFromQueueToArmy();

                    //If unit is last in queue remove it from queue
                    if (unit.getUnitsQueued() == 0) {
                        state.unitsBuildQueue.remove(0);
                    }
                }

                //Check if queue is not empty
                if (state.unitsBuildQueue.size() > 0) {
                    // The next countdown adds the building time to the remaining, possibly
                    // negative, time so overshoot carries over: with building time 10 and time -3
                    // the next unit is due in 7.
                    state.setTimeToNextUnit(state.getTimeToNextUnit() + Manager.getGameState().getUnitBuildingTime());
                } else {
                    // An empty queue resets the timer to 0; the next purchase into an empty queue
                    // sets it again.
                    state.setTimeToNextUnit(0);
                }

                //Post BUILDED! notification
                checkForUnitsBuiltAndPostMessages();

                Common.sendIntent("unitBuilt");
            }
        }
    }

    /**
     * Catches up a long interval at once: deltaTime is subtracted once, then units are built while
     * the time is below zero, each build adding one building time. With time 5, delta 27 and
     * building time 10, the values -22, -12 and -2 each build a unit and 8 stops the loop, so
     * three units. Unlike processUnitBuild, a time of exactly 0 builds nothing here.
     */
    public void processBackgroundUnitBuild(long deltaTime) {

        if (state.unitsBuildQueue.size() > 0) {
            state.setTimeToNextUnit(state.getTimeToNextUnit() - deltaTime);

            while (state.getTimeToNextUnit() < 0 && state.unitsBuildQueue.size() > 0) {
                //Get first unit from queue
                ArmyUnit unit = state.unitsBuildQueue.get(0);

                if (unit.getUnitsQueued() > 0) {
                    unit.moveUnitFromQueueToArmy();

                    //If unit is last in queue remove it from queue
                    if (unit.getUnitsQueued() < 1) {
                        state.unitsBuildQueue.remove(0);
                    }
                }

                //Check if queue is not empty
                if (state.unitsBuildQueue.size() > 0) {
                    state.setTimeToNextUnit(state.getTimeToNextUnit() + Manager.getGameState().getUnitBuildingTime());
                } else {
                    state.setTimeToNextUnit(0);
                }
            }

            // The alert check and the unitBuilt intent run once after the loop whenever the queue
            // was non-empty on entry, even if no unit was built.
            checkForUnitsBuiltAndPostMessages();

            Common.sendIntent("unitBuilt");
        }
    }

    /**
     * Zeroes every queued count and reprices each unit before emptying the list; the people paid
     * for those units are not given back here.
     */
    void clearQueue() {
        for(ArmyUnit unit : state.unitsBuildQueue){
            unit.setUnitsQueued(0);
            unit.recalculatePrice();
        }
        state.unitsBuildQueue.clear();
    }

    /**
     * Build all units from queue.
     */
    public void buildAllUnits() {

        //build all units
        int cost= (Manager.getHelpState().isCombatShowed()) ? state.getCostOfUnitMomentaryBuilding() : 0 ;
        // The stars cost stays 0 until isCombatShowed is true, then it is the state's momentary
        // building cost. On success every queued count moves into the army at once and the queue
        // is emptied.
        Manager.getGameManager().buyForStars(cost, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                //Move all from queue to army
                for (ArmyUnit unit : state.unitsBuildQueue) {
                    unit.moveUnitFromQueueToArmy(unit.getUnitsQueued());
                    unit.setUnitsQueued(0);
                }

                //Clear queue
                state.unitsBuildQueue.clear();
                // Resetting the search cost to 0 is what lets updateFirstEnemyFindCost, which acts
                // only on a null or zero cost, recompute it from the larger army.
                state.setPoweredBattleCost(new People(0));

                updateFirstEnemyFindCost();

                Common.sendIntent("unitBuilt");

                checkForUnitsBuiltAndPostMessages();
            }

            @Override
            public void onFail(Exception exception) {

            }
        });
    }

    /**
     * Buys RGB unit
     */
    public void buyRGBUnit(final Block<Void> callback){
        // Charges the default stars price, records it as a resource sink, then adds one unit of
        // every type straight to the army without queueing and marks it as an RGB unit. The
        // callback hears only success; on a failed payment it is never called.
        Manager.getGameManager().buyForStars(Manager.getGameDefaults().getMomentaryUnitStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                //increase bought flag
                state.setBoughtUnits(state.getBoughtUnits() + 1);

                Manager.getGameAnalyticsManager().addResourceSinkEvent(true,"Diamonds",Manager.getGameDefaults().getMomentaryUnitStarsPrice(),
                        "Battle",
                        "ProUnit");

                //Adding one unit of every type directly to army
                int[] types = ArmyUnit.getArrayOfTypes();
                for(int unitType: types){
                    ArmyUnit unit = state.getArmyUnitByType(unitType);
                    unit.addUnitWithoutQueue();
                    unit.addRGBUnit();
                }

                if(callback != null){
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {

            }
        });
    }

    /**
     * The attacking army must be set before makeBattleWithEnemy, calcCups and
     * calcCupsForRecievedEnemy, which read it without a null check.
     */
    public void prepareAttackingArmy() {
        //Prepare army for battle
        state.setAttackingArmy(Army.getLocalArmy());
    }


    /**
     * The training enemy id is resolved locally with no request. Any other friend, or none, leads
     * to a server request carrying the player id, the friend's game id (null for a random
     * opponent), the unit count and the score.
     */
    public void recieveEnemy(final Friend friend, final Block<Void> callback) {
        if (friend == null || !friend.getGameId().equals(Friend.TRAINING_ENEMY_ID)) {
            String enemyId = null;
            if (friend != null) {
                enemyId = friend.getGameId();
            }
            Manager.getNetworkManager().requestEnemyPlayerForBattle(Manager.getGeneralState().getPlayerId(), enemyId, getState().getUnitsCount(), Manager.getGameState().getScore(), new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A given friend that already has a city and army is kept and the response is
                    // not used; otherwise the enemy is built from the response.
                    if (friend == null || friend.getCity() == null || friend.getCity().getArmy() == null) {
                        parseRecievedEnemyWithEnemyData(data);
                    } else {
                        state.setEnemyFriend(friend);
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFail(Exception exception) {
                    NetworkException networkException = null;
                    if (exception instanceof NetworkException) {
                        networkException = (NetworkException) exception;
                    }
                    // Only error code 2, and only when no particular friend id was asked for,
                    // falls back to a bot enemy and reports success; every other failure reports
                    // "can't get enemy" to the callback.
                    if (networkException != null && networkException.errorCode == 2) {
                        if (friend == null || friend.getGameId() == null) {
                            BattleManager.this.state.setEnemyFriend(Friend.createBotFriend());
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            return;
                        } else {
                            Log.i(TAG, "ENEMY IS NOT GETTED");
                            if (networkException != null) {
                                Log.i(TAG, "ERROR CODE = " + networkException.errorCode);
                            }
                            if (callback != null) {
                                callback.onFail(new Exception("can't get enemy"));
                            }
                        }
                    } else {
                        Log.i(TAG, "ENEMY IS NOT GETTED");
                        if (networkException != null) {
                            Log.i(TAG, "ERROR CODE = " + networkException.errorCode);
                        }
                        if (callback != null) {
                            callback.onFail(new Exception("can't get enemy"));
                        }
                    }
                }
            });
        } else {
            BattleManager.this.state.setEnemyFriend(Friend.getFirstEnemyTrainingFriend());
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    private void parseRecievedEnemyWithEnemyData(JSONObject data){
        // The enemy is read from the "player" object inside the response.
        BattleManager.this.state.setEnemyFriend(Friend.createFriendWithDictionary(data.optJSONObject("player")));
    }

    public BattleResult makeBattleWithEnemy() {
        Friend enemyFriend = state.getEnemyFriend();
        BattleResult result = null;
        // Without an enemy city and army nothing happens and null is returned, so callers must
        // handle a null result.
        if(enemyFriend != null && enemyFriend.getCity() != null && enemyFriend.getCity().getArmy() != null) {
            state.setBattleNow(true);
            state.setPoweredBattleCost(new People(0));

            Map<Integer, Boolean> resultDic = new HashMap<>();

            int summaryResult = 0;
            // Each unit type is a separate duel between the attacking army's and the enemy's units
            // of that type.
            for (int armyUnitType : ArmyUnit.getArrayOfTypes()) {
                ArmyUnit selfUnit = state.getAttackingArmy().getArmyUnitByType(armyUnitType);
                ArmyUnit enemyUnit = enemyFriend.getCity().getArmy().getArmyUnitByType(armyUnitType);
                // Counted before the tie-break, so an extra unit alone wins no type.
                int selfCount = selfUnit.getCount();

                //On a tie one random side gets an extra unit
                if (selfUnit.getCount() == enemyUnit.getCount()) {
                        boolean playerGetOne = RANDOM.nextBoolean();
                       if (playerGetOne) {
                           selfUnit.setCount(selfUnit.getCount() + 1);
                        } else {
                           enemyUnit.setCount(enemyUnit.getCount() + 1);
                        }
                }

                // After a tie one side is ahead by one: 4 vs 4 becomes 5 vs 4, a win, or 4 vs 5, a
                // loss.
                boolean lastRes = selfUnit.getCount() > enemyUnit.getCount();
                if (selfCount < 1) {
                    lastRes = false;
                }

                resultDic.put(armyUnitType, lastRes);
                summaryResult += (lastRes) ? 1 : 0;
            }

            // A majority of types must be won: 3 types need 3 / 2 + 1 = 2 wins, 4 types need 3.
            int winCount = ArmyUnit.getArrayOfTypes().length;
            winCount = (winCount / 2) + 1;

            result = new BattleResult(resultDic, (summaryResult >= winCount));

            // The result is sent to the server without waiting; its news is processed on success
            // and a failure is only logged, while the local reward below is applied regardless.
            Manager.getNetworkManager().postBattleResult(Friend.getFriendLocalPlayer(), enemyFriend, result.isPlayerWin(), new Block<JSONObject>() {
                public void onSuccess(JSONObject data) {
                    Manager.getMetaManager().processNewsData(data, false,null);
                }

                public void onFail(Exception exception) {
                    Log.e(TAG, "Error sending result", exception);
                }
            });


            // takeReward runs before the enemy is cleared because it and calcCups read the enemy's
            // city and army.
            takeReward(result.isPlayerWin());
            state.setEnemyFriend(null);

            Common.sendIntent("update_battle_ui");

            Manager.saveState();
        }

        return result;
    }


    /**
     * A win adds the enemy city's people to rob; a loss only counts. Cups are applied with the
     * score clamped at zero, e.g. score 5 and cups -8 add -5, while lastBattleResult keeps the
     * unclamped -8.
     */
    private void takeReward(boolean isPlayerWon) {
        if (isPlayerWon) {
            state.setCombatsWon(state.getCombatsWon() + 1);
            Manager.getGameManager().addPeople(state.getEnemyFriend().getCity().getPeopleToRob());
        } else {
            state.setCombatsLosed(state.getCombatsLosed() + 1);
        }

        int cupsResult = calcCups(isPlayerWon);

        if (Manager.getGameState().getScore() + cupsResult >= 0) {
            Manager.getGameManager().increaseScoreByCups(cupsResult, true);
        } else {
            Manager.getGameManager().increaseScoreByCups(Manager.getGameState().getScore() * -1, true);
        }

        state.setLastBattleResult(cupsResult);

        // killUnits reads the attacking army, so it must run before killAttackingArmy sets it to
        // null.
        killUnits();

        killAttackingArmy();
    }

    /**
     * An offline win counts toward wonWithSquad only when its unit count equals the current squad.
     * An offline loss robs the bank and halves units instead of subtracting an attacking army.
     */
    public void takeRewardForOfflineBattle(BattleNews battleNews) {
        // Cups come precomputed with the news and are applied with the same zero clamp as online
        // battles, passing false instead of true; no people are gained on a win and
        // lastBattleResult is not updated.
        if (battleNews.isWin()) {
            if (battleNews.getPlayerUnitsCount() == Manager.getGameState().getSquad()) {
                state.setWonWithSquad(state.getWonWithSquad() + 1);
            }
            state.setCombatsWon(state.getCombatsWon() + 1);
        } else {
            state.setCombatsLosed(state.getCombatsLosed() + 1);

            Manager.getGameManager().robBank();
        }

        if (Manager.getGameState().getScore() + battleNews.getCupsResult() >= 0) {
            Manager.getGameManager().increaseScoreByCups(battleNews.getCupsResult(), false);
        } else {
            Manager.getGameManager().increaseScoreByCups(Manager.getGameState().getScore() * -1, false);
        }

        killHalfOfUnits();
    }


    /**
     * Subtracts each type's attacking count from the owned count, clamped at 0, skipping types
     * missing on either side, and reprices; units sent into battle are lost on a win as well as on
     * a loss.
     */
    private void killUnits() {
        for (int armyUnitType : ArmyUnit.getArrayOfTypes()) {
            ArmyUnit totalUnit = state.getArmyUnitByType(armyUnitType);

            if (totalUnit != null) {
                ArmyUnit attackingUnit = state.getAttackingArmy().getArmyUnitByType(armyUnitType);

                if (attackingUnit != null) {
                    totalUnit.setCount(totalUnit.getCount() - attackingUnit.getCount());

                    //Clamp to zero
                    if (totalUnit.getCount() < 0) {
                        totalUnit.setCount(0);
                    }

                    totalUnit.recalculatePrice();
                }
            }
        }

        //Reset boughtUnits counter
        state.setBoughtUnits(0);
    }

    /**
     * Counts of 0 or 1 become 0. Larger counts are halved and truncated, or rounded half up when
     * getHalfUnitsRoundUp is set: 7 gives 3 or 4, 6 gives 3 either way.
     */
    private void killHalfOfUnits() {
        for (int armyUnitType : ArmyUnit.getArrayOfTypes()) {
            ArmyUnit unit = state.getArmyUnitByType(armyUnitType);
            if (unit.getCount() <= 1) {
                unit.setCount(0);
            } else {
                double halfCount = unit.getCount() / 2.0f;
                unit.setCount((int) (halfCount + (Manager.getGameDefaults().getHalfUnitsRoundUp() ? 0.5 : 0)));
            }

            unit.recalculatePrice();
        }
    }




    /**
     * Shows the army-ready alert and sends helpAllUnitsDone only when getUnitsCountInBuildQueue is
     * 0 or less.
     */
    private void checkForUnitsBuiltAndPostMessages() {
        if (state.getUnitsCountInBuildQueue() <= 0) {

            Manager.getAlertsManager().showBattleMicroAlert(ClickerCoreApplication.getContext().getString(R.string.btl_alert_army_ready));

            Common.sendIntent("helpAllUnitsDone");
        }
    }

    /**
     * Clearing the attacking army means prepareAttackingArmy must run again before the next
     * battle.
     */
    private void killAttackingArmy() {
        state.setAttackingArmy(null);
    }

    /**
     * Same formula as calcCupsForWin but on the live armies, with guards that keep a win at 1 or
     * more and a loss at -1 or less. E.g. a win with bonus 10, player 4 and enemy 6 gives 60 / 4 =
     * 15.
     */
    private int calcCups(boolean isPlayerWon) {
        int playerUnitsCount = state.getAttackingArmy().getUnitsCount();
        int enemyUnitsCount = state.getEnemyFriend().getCity().getArmy().getUnitsCount();

        int result;

        if (isPlayerWon) {
            if (playerUnitsCount == 0) {
                result = 1;
            } else {
                result = (int) (((double) (Manager.getGameDefaults().getScoreBonusWin() * enemyUnitsCount)) / ((double)playerUnitsCount));
                if (result <= 0) {
                    result = 1;
                }
            }
        } else {
            if (enemyUnitsCount == 0) {
                result = -1;
            } else {
                // Loss example: bonus 10, player 8 and enemy 20 give -(80 / 20) = -4.
                result = (int) (((double) playerUnitsCount * Manager.getGameDefaults().getScoreBonusWin() / enemyUnitsCount) * -1);
                if (result >= 0) {
                    result = -1;
                }
            }
        }

        return result;
    }


    /**
     * Sets the cost only when it is unset or 0: base price × e^(multiplier × unit count), so with
     * multiplier 0.1 and 10 units the cost is base × e, about 2.72 × base. A non-zero cost is
     * kept.
     */
    public void updateFirstEnemyFindCost() {
        if(getState().getPoweredBattleCost() == null || getState().getPoweredBattleCost().getValue() == 0) {
            getState().setPoweredBattleCost(Manager.getGameDefaults().getStartBattleBasePrice().multiply(Math.exp(Manager.getGameDefaults().getStartBattleMultiplier() * state.getUnitsCount())));
        }
    }

    /**
     * The first search is priced as in updateFirstEnemyFindCost; each later one multiplies the
     * current cost, so with next multiplier 1.5 a cost of 100 becomes 150, then 225.
     */
    public void updateNextEnemyFindCost() {
        if(getState().getPoweredBattleCost() == null) {
            getState().setPoweredBattleCost(new People(0));
        }

        if(getState().getPoweredBattleCost() == null || getState().getPoweredBattleCost().getValue() == 0) {
            getState().setPoweredBattleCost(new People(Manager.getGameDefaults().getStartBattleBasePrice().getValue() * Math.exp(Manager.getGameDefaults().getStartBattleMultiplier() * state.getUnitsCount())));
        } else {
            getState().setPoweredBattleCost(getState().getPoweredBattleCost().multiply(Manager.getGameDefaults().getStartNextBattleMutliplier()));
        }
    }

    /**
     * Previews the cups with calcCupsForWin's formula; it needs the attacking army and the enemy,
     * so it works only before makeBattleWithEnemy clears them.
     */
    public int calcCupsForRecievedEnemy(boolean isWin) {
        return calcCupsForWin(isWin,state.getAttackingArmy().getUnitsCount(),state.getEnemyFriend().getCity().getArmy().getUnitsCount());
    }

    /**
     * Lets a caller set the enemy directly instead of through recieveEnemy.
     */
    public void setEnemyFriend(Friend enemyFriend) {
        state.setEnemyFriend(enemyFriend);
    }


    /**
     * Clears the battleNow flag that makeBattleWithEnemy sets.
     */
    public void endOfBattle() {
        state.setBattleNow(false);
        Common.sendIntent("score_update");
    }



    /**
     * Shows the push alert at most once; the shown flag is stored in the state and sent to the
     * server.
     */
    public void showPushAlert() {
        if (!state.isPushAlertWasShown()) {
            Manager.getAlertsManager().showPushEnablingAlert();
            state.setPushAlertWasShown(true);

            Manager.getGeneralManager().saveToServer();
        }
    }
}
