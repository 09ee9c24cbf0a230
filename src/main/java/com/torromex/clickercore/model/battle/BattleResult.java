package com.torromex.clickercore.model.battle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds per-type outcomes for types 0, 1 and 2, plus the overall winner.
 */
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
     * Reads the keys "0", "1" and "2". A missing or zero value counts as a loss.
     */
    public BattleResult(JSONObject winDic,boolean result){
        this.redWin= winDic.optInt(Integer.toString(0)) != 0;
        this.greenWin= winDic.optInt(Integer.toString(1)) != 0;
        this.blueWin= winDic.optInt(Integer.toString(2)) != 0;
        this.playerWin = result;
    }

    /**
     * Missing map entries count as losses.
     */
    public BattleResult(Map<Integer,Boolean> winValues, boolean playerWin){
        Boolean tempRes = winValues.get(0);
        this.redWin = tempRes == null ? false : tempRes.booleanValue();

        tempRes = winValues.get(1);
        this.greenWin = tempRes == null ? false : tempRes.booleanValue();

        tempRes = winValues.get(2);
        this.blueWin  = tempRes == null ? false : tempRes.booleanValue();

        this.playerWin = playerWin;
    }


    /**
     * Unknown types return false.
     */
    public boolean isWinForUnitType(int type){
        switch (type){
            case 0:
                return this.redWin;
            case 1:
                return this.greenWin;
            case 2:
                return this.blueWin;
            default:
                return false;
        }
    }
}
