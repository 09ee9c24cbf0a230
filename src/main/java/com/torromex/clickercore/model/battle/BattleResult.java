/*
 * Holds one battle's outcome: a won flag for each of the red, green and blue unit types plus the
 * overall player win. It is built either from a JSON object keyed by type or from the map
 * makeBattleWithEnemy fills, and in both a missing type counts as lost.
 */
package com.torromex.clickercore.model.battle;

import java.util.Map;

import org.json.JSONObject;

public class BattleResult {
    public boolean isRedWin() {
        return redWin;
    }

    public boolean isGreenWin() {
        return greenWin;
    }

    public boolean isBlueWin() {
        return blueWin;
    }

    public boolean isPlayerWin() {
        return playerWin;
    }

    private boolean redWin;
    private boolean greenWin;
    private boolean blueWin;
    private boolean playerWin;

    /**
     * Keys are the type constants as strings; optInt yields 0 for an absent or non-numeric value,
     * so only a non-zero number marks a win.
     */
    public BattleResult(JSONObject winDic,boolean result){
        this.redWin= winDic.optInt(Integer.toString(ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED)) != 0;
        this.greenWin= winDic.optInt(Integer.toString(ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN)) != 0;
        this.blueWin= winDic.optInt(Integer.toString(ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE)) != 0;
        this.playerWin = result;
    }

    /**
     * A type absent from the map, or mapped to null, is treated as not won.
     */
    public BattleResult(Map<Integer,Boolean> winValues, boolean playerWin){
        Boolean tempRes = winValues.get(ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED);
        this.redWin = tempRes == null ? false : tempRes.booleanValue();

        tempRes = winValues.get(ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN);
        this.greenWin = tempRes == null ? false : tempRes.booleanValue();

        tempRes = winValues.get(ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE);
        this.blueWin  = tempRes == null ? false : tempRes.booleanValue();

        this.playerWin = playerWin;
    }


    /**
     * Any type other than the three colours returns false.
     */
    public boolean isWinForUnitType(int type){
        switch (type){
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED:
                return this.redWin;
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN:
                return this.greenWin;
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE:
                return this.blueWin;
            default:
                return false;
        }
    }
}
