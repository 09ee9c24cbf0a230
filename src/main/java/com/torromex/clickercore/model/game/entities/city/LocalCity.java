/*
 * Exposes the player's own city through the City API without storing anything. Each getter reads
 * live from the global game state, and the army comes from Army.getLocalArmy(), so values always
 * reflect the current state.
 */
package com.torromex.clickercore.model.game.entities.city;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.battle.Army;

import java.util.List;

public class LocalCity extends City {
    @Override
    public People getPeopleTotal() {
        return Manager.getGameState().getPeopleTotal();
    }

    @Override
    public People getPeoplePerSecond() {
        return Manager.getGameState().getPeoplePerSecond();
    }

    @Override
    public List<Building> getBuildings() {
        return Manager.getGameState().getBuildings();
    }

    @Override
    public int getStars() {
        return Manager.getGameState().getStars();
    }

    /**
     * The bank's collected amount maps to the game state's current bank value, and the maximum
     * maps to its capacity.
     */
    @Override
    public People getBankPeopleCollected() {
        return Manager.getGameState().getBankCurrent();
    }

    @Override
    public People getBankPPS() {
        return Manager.getGameState().getBankPPS();
    }

    @Override
    public People getBankPeopleMax() {
        return Manager.getGameState().getBankCapacity();
    }

    @Override
    public Army getArmy() {
        return Army.getLocalArmy();
    }
}
