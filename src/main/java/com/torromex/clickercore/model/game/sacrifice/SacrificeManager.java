package com.torromex.clickercore.model.game.sacrifice;

import com.torromex.clickercore.model.Manager;

/**
 * Works on one SacrificeState. It keeps the number of amulets a sacrifice would bring now.
 */
public class SacrificeManager {

    private SacrificeState state;

    /**
     * Not saved: reckoned from the buildings whenever they change, and when the manager is built.
     */
    private int imaginaryAmulets;

    public SacrificeManager(SacrificeState state) {
        this.state = state;

        resetImaginaryAmulets();
    }

    public int getImaginaryAmulets() {
        return imaginaryAmulets;
    }

    /**
     * One amulet for each full a_buildings_for_amulet building levels. Example: 25 levels with 10
     * per amulet give 2. A factor of 0 or less gives none.
     */
    public void resetImaginaryAmulets() {
        double buildingsForAmulet = Manager.getGameDefaults().getAltarBuildingsForAmulet();
        imaginaryAmulets = buildingsForAmulet > 0 ? (int) (Manager.getGameState().buildingsTotal() / buildingsForAmulet) : 0;
    }
}
