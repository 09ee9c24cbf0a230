/*
 * Runs the altar screen, where amulets won by sacrificing cities are counted and spent.
 * onCreateView binds the views and calls updateView, which reads the sacrifice state to show the
 * spendable amulets, the amulets a sacrifice would give now, and one row with its own buy button
 * per altar upgrade. A single click listener serves every button, telling them apart by identity
 * or by the AltarUpgrade stored in the tag. Buying raises an upgrade's level, saves and redraws.
 * Sacrificing, after a confirmation dialog, appends the city to the JSON history, credits the
 * amulets, resets progress, saves and restarts the game.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.sacrifice.SacrificeState;
import com.torromex.sound.SoundPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The altar: sacrificing the city for amulets, the altar upgrades bought with them, and the ways to
 * the titans top and to the cities sacrificed so far.
 */
public class SacrificeFragment extends BaseFragment {

    /**
     * Name of the add_ file that keeps the sacrificed cities. Progress resets delete only the state
     * file, so the list outlives them.
     */
    public static final String SACRIFICED_CITIES_FILE = "sacrificed_cities";

    /**
     * Implemented by the host to open the two screens this fragment links to. Both calls are
     * skipped while no listener is set.
     */
    public interface SacrificeFragmentListener {
        void openTop();

        void openSacrificedCities();
    }

    public void setSacrificeListener(SacrificeFragmentListener sacrificeListener) {
        this.sacrificeListener = sacrificeListener;
    }

    private SacrificeFragmentListener sacrificeListener;

    private TextView amuletsText;
    private TextView gainText;
    private View sacrificeButton;
    private View topButton;
    private View citiesButton;
    private ViewGroup upgradesContainer;

    /**
     * Shared by the three fixed buttons and every upgrade buy button. The tap sound plays for all
     * of them, including the sacrifice button before its dialog opens.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (v == sacrificeButton) {
                showSacrificeDialog();
            } else if (v == topButton) {
                if (sacrificeListener != null) sacrificeListener.openTop();
            } else if (v == citiesButton) {
                if (sacrificeListener != null) sacrificeListener.openSacrificedCities();
            } else if (v.getTag() instanceof AltarUpgrade) {
                buyUpgrade((AltarUpgrade) v.getTag());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tap sound is loaded when the fragment is created, so it is ready before the first
        // click.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sacrifice, container, false);

        amuletsText = v.findViewById(R.id.fragment_sacrifice_amulets_text);
        gainText = v.findViewById(R.id.fragment_sacrifice_gain_text);
        upgradesContainer = v.findViewById(R.id.fragment_sacrifice_upgrades_container);

        sacrificeButton = v.findViewById(R.id.fragment_sacrifice_button);
        sacrificeButton.setOnClickListener(buttonClickListener);
        topButton = v.findViewById(R.id.fragment_sacrifice_top_button);
        topButton.setOnClickListener(buttonClickListener);
        citiesButton = v.findViewById(R.id.fragment_sacrifice_cities_button);
        citiesButton.setOnClickListener(buttonClickListener);

        updateView();

        return v;
    }

    /**
     * Amulets that can still be spent: all those won, less the price of each upgrade level bought.
     */
    private int getFreeAmulets() {
        SacrificeState state = Manager.getSacrificeState();
        int amulets = state.getAmuletsOverall();
        for (AltarUpgrade upgrade : state.getAltarUpgrades()) {
            // Null entries in the upgrade list are skipped, here and in updateView alike.
            if (upgrade != null) {
                // Worked example: 50 amulets overall, one upgrade priced 10 at level 2 and one
                // priced 15 at level 1 leave 50 - 20 - 15 = 15.
                amulets -= upgrade.getPrice() * upgrade.getLevel();
            }
        }
        return amulets;
    }

    private void updateView() {
        // Computed once and used both for the amulet label and for every buy button's enabled
        // state.
        int freeAmulets = getFreeAmulets();
        amuletsText.setText(getString(R.string.altar_amulets, freeAmulets));
        gainText.setText(getString(R.string.altar_sacrifice_gain, Manager.getSacrificeManager().getImaginaryAmulets()));
        sacrificeButton.setEnabled(Manager.getSacrificeState().isSacrificeAvailable());

        // Rows are rebuilt from scratch on each update, so levels and prices match the state right
        // after a purchase.
        upgradesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (AltarUpgrade upgrade : Manager.getSacrificeState().getAltarUpgrades()) {
            if (upgrade == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.layout_altar_upgrade_item, upgradesContainer, false);
            // Looks up a string resource named after the lowercased internal caption.
            // getIdentifier returns 0 when no such resource exists, and then the raw caption is
            // shown.
            int nameId = getResources().getIdentifier(upgrade.getCaptionInternal().toLowerCase(), "string", getActivity().getPackageName());
            ((TextView) row.findViewById(R.id.altar_upgrade_item_name_text)).setText(
                    nameId == 0 ? upgrade.getCaptionInternal() : getString(nameId));
            ((TextView) row.findViewById(R.id.altar_upgrade_item_level_text)).setText(getString(R.string.altar_upgrade_level, upgrade.getLevel()));
            TextView buyButton = row.findViewById(R.id.altar_upgrade_item_buy_button);
            buyButton.setText(getString(R.string.altar_upgrade_buy, upgrade.getPrice()));
            // Enabled only when the spendable amulets cover one level. For example, 15 free
            // amulets enable an upgrade priced 15 but not one priced 20.
            buyButton.setEnabled(freeAmulets >= upgrade.getPrice());
            buyButton.setTag(upgrade);
            buyButton.setOnClickListener(buttonClickListener);
            upgradesContainer.addView(row);
        }
    }

    /**
     * One more level of the upgrade for its price in amulets. The effect counts from the next
     * recalculation of the income.
     */
    private void buyUpgrade(AltarUpgrade upgrade) {
        // The free amount is recomputed here instead of relying on the button's enabled state, so
        // a level is only added when the amulets cover it.
        if (getFreeAmulets() >= upgrade.getPrice()) {
            upgrade.setLevel(upgrade.getLevel() + 1);
            // Saved at once so the new level is persisted. The rows are then rebuilt with the
            // reduced free amulet count.
            Manager.saveState();
            updateView();
        }
    }

    private void showSacrificeDialog() {
        // The message shows the amulets a sacrifice would bring at the moment the dialog is built.
        // The negative button only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.altar_sacrifice_title)
                .setMessage(getString(R.string.altar_sacrifice_desc, Manager.getSacrificeManager().getImaginaryAmulets()))
                .setPositiveButton(R.string.altar_sacrifice_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sacrifice();
                    }
                })
                .setNegativeButton(R.string.altar_sacrifice_no, null)
                .create().show();
    }

    /**
     * The city is given up for the amulets its building levels bring: it joins the sacrificed
     * cities, the amulets are added, and the game progress is reset (what the backups keep stays).
     * The game then starts again from the loader.
     */
    private void sacrifice() {
        Activity activity = getActivity();
        // The confirmation can arrive after the fragment is detached, leaving no activity to
        // restart from. In that case nothing is recorded or reset.
        if (activity == null) {
            return;
        }
        // Read before resetGameProgress, so it reflects the city being given up.
        int amulets = Manager.getSacrificeManager().getImaginaryAmulets();

        JSONArray cities;
        try {
            String saved = Manager.loadAddJsonFromFile(SACRIFICED_CITIES_FILE);
            // The new entry is appended, keeping the file in the oldest-first order that
            // SacrificeCitiesFragment reverses for display.
            cities = saved.length() > 0 ? new JSONArray(saved) : new JSONArray();
            // Each entry holds the time in milliseconds, the amulets gained, the building level
            // total and the overall people.
            cities.put(new JSONObject()
                    .put("time", new Date().getTime())
                    .put("amulets", amulets)
                    .put("buildings", Manager.getGameState().buildingsTotal())
                    .put("people", Manager.getGameState().getOverallPeople()));
        } catch (JSONException e) {
            // If parsing or building the entry throws, the array written below is empty.
            cities = new JSONArray();
        }
        Manager.saveAddJsonToFile(cities.toString(), SACRIFICED_CITIES_FILE);

        // Credit, reset and save run in this order, so the saved state holds the new amulets
        // together with the cleared progress.
        Manager.getSacrificeState().addSacrifice(amulets);
        Manager.resetGameProgress();
        Manager.saveState();

        ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
    }
}
