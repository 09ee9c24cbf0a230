/*
 * Walks the player through recruiting on the army screen as a chain of overlay steps: buy the
 * first unit, buy the second, buy a boost, then a prebattle step that points at the rating and the
 * find-enemy button. prepare pulls four target views out of the host view passed in the alert's
 * info map. Each show step reads one target's screen position and size and places a pointer group
 * and a tap target of the same size over it. One listener sends each tap to doBoughtUnit,
 * doBoughtBoost or doFindEnemy, which send intents and then advance or end the chain. A
 * helpAllUnitsDone intent jumps straight to the prebattle step.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.HelpAlert;

public class HelpUnitRecruitingFragment extends HelpFragment {
    /**
     * Overlay views from this fragment's own layout: most steps have a pointer container and a
     * tap-target button laid over the real control, while the rating gets only a pointer.
     */
    private View firstUnitContainer;
    private View firstUnitButton;
    private View secondUnitContainer;
    private View secondUnitButton;
    private View unitsBoostContainer;
    private View unitsBoostButton;
    private View prebattleContainer;
    private View ratingContainer;
    private View findEnemyContainer;
    private View findEnemyButton;

    private TextView firstUnitTextView;

    /**
     * Host-screen targets set in prepare; the show steps read their positions and sizes, so
     * prepare must have succeeded before onStart runs.
     */
    private RecyclerView gameUnitsRecyclerView;
    private View gameBoostBuyingView;
    private View gameRatingView;
    private View gameFindEnemyButtonView;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four tap targets and picks the action by view identity;
            // clicks from any other view do nothing.
            if (v == firstUnitButton || v == secondUnitButton) {
                doBoughtUnit(v);
            } else if (v == unitsBoostButton) {
                doBoughtBoost();
            } else if (v == findEnemyButton) {
                doFindEnemy();
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to the prebattle step from whatever step is showing, so buying can end without
            // going through the boost tap.
            showPrebattle();
        }
    };

    private void doBoughtUnit(View v) {
        // Built directly rather than through Common.sendIntent so it can carry the unit_kind
        // extra, which is 0 for the first button and 1 for the second.
        Intent intent = new Intent("helpUnitBought");
        int unitKind;
        if (v == firstUnitButton) {
            unitKind = 0;
        } else if (v == secondUnitButton) {
            unitKind = 1;
        } else {
            unitKind = 2;
        }
        intent.putExtra("unit_kind", unitKind);

        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // Reported to the help manager on every unit tap, before the step changes.
        Manager.getHelpManager().unitRecruitShowed();

        if (v == firstUnitButton) {
            // If the after-combat help was already shown, one unit is enough and the whole help
            // closes; otherwise the chain moves on to the second unit.
            if (Manager.getHelpState().isAfterCombatShowed()) {
                hideHelp();
            } else {
                hideBuyFirstUnit();
                showBuySecondUnit();
            }
        } else if (v == secondUnitButton) {
            hideBuySecondUnit();
            // After the second unit, the boost step follows.
            showUnitBoost();
        }
    }

    private void doBoughtBoost() {
        Common.sendIntent("helpBoostBought");
        // The boost tap leads to the same prebattle step that the helpAllUnitsDone intent reaches.
        showPrebattle();
    }

    private void doFindEnemy() {
        Common.sendIntent("helpFindEnemy");
        // The find-enemy tap is the last step: the intent is sent and the help ends.
        hideHelp();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unsubscribe in onDestroy, so the receiver stays subscribed for the
        // fragment's whole life, including while it is stopped.
        Common.subscribeToIntent("helpAllUnitsDone", broadcastReceiver);

        if (!(getActivity() instanceof ClickerCoreActivity)){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_unit_recruiting, container, false);

        // Trying find ids
        firstUnitContainer = v.findViewById(R.id.help_unit_recruiting_first_unit_container);
        firstUnitButton = v.findViewById(R.id.help_unit_recruiting_first_unit_button);
        firstUnitTextView = v.findViewById(R.id.help_unit_recruiting_first_unit_text);
        // When the help state marks recruiting as already shown, the first step shows the
        // defenders text in place of the layout's own text.
        if (Manager.getHelpState().isUnitsRecruitShowed()) {
            firstUnitTextView.setText(R.string.help_buy_defenders_text);
        }
        secondUnitContainer = v.findViewById(R.id.help_unit_recruiting_second_unit_container);
        secondUnitButton = v.findViewById(R.id.help_unit_recruiting_second_unit_button);
        unitsBoostContainer = v.findViewById(R.id.help_unit_recruiting_unit_boost_container);
        unitsBoostButton = v.findViewById(R.id.help_unit_recruiting_unit_boost_button);
        findEnemyContainer = v.findViewById(R.id.help_unit_recruiting_find_enemy_container);
        findEnemyButton = v.findViewById(R.id.help_unit_recruiting_find_enemy_button);
        ratingContainer = v.findViewById(R.id.help_unit_recruiting_rating_container);
        prebattleContainer = v.findViewById(R.id.help_unit_recruiting_prebattle_container);

        // Each tap target goes to the same listener, which tells them apart by identity.
        firstUnitButton.setOnClickListener(onClickListener);
        secondUnitButton.setOnClickListener(onClickListener);
        unitsBoostButton.setOnClickListener(onClickListener);
        findEnemyButton.setOnClickListener(onClickListener);

        return v;
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        // The alert's info map must hold the host view under the key view; otherwise prepare
        // returns false.
        if (alert != null && alert.getInfo() != null) {
            Object alertView = alert.getInfo().get("view");

            if (alertView != null && alertView instanceof View) {
                View v = (View) alertView;
                gameUnitsRecyclerView = v.findViewById(R.id.layout_army_buy_recycer_view);
                gameBoostBuyingView = v.findViewById(R.id.layout_army_buy_fast_buy_button);
                gameRatingView = v.findViewById(R.id.layout_army_buy_rate_text);
                gameFindEnemyButtonView = v.findViewById(R.id.layout_army_buy_find_button);

                // All four targets must be found, because each step of the chain reads one of
                // them; if any is missing, prepare returns false.
                return (gameUnitsRecyclerView != null && gameBoostBuyingView != null &&
                        gameRatingView != null && gameFindEnemyButtonView != null);
            }
        }

        return false;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.activity_main_army_fragment_tutorial;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The unit, boost and prebattle overlays are hidden first, so a restarted fragment begins
        // again at the first unit whatever step it had reached.
        firstUnitContainer.setVisibility(View.GONE);
        firstUnitButton.setVisibility(View.GONE);
        secondUnitContainer.setVisibility(View.GONE);
        secondUnitButton.setVisibility(View.GONE);
        unitsBoostContainer.setVisibility(View.GONE);
        unitsBoostButton.setVisibility(View.GONE);
        prebattleContainer.setVisibility(View.GONE);
        findEnemyButton.setVisibility(View.GONE);

        showBuyFirstUnit();
    }

    private void showBuyFirstUnit() {
        firstUnitContainer.setVisibility(View.VISIBLE);
        firstUnitButton.setVisibility(View.VISIBLE);

        // Child 0 is the first laid-out row of the list, not necessarily adapter item 0; when the
        // list has no laid-out children, the step stays hidden.
        View firstView = gameUnitsRecyclerView.getChildAt(0);

        if (firstView == null) {
            firstUnitContainer.setVisibility(View.GONE);
            firstUnitButton.setVisibility(View.GONE);
        } else {
            int firstPosition[] = new int[2];
            firstView.getLocationOnScreen(firstPosition);

            // getLocationOnScreen includes the status bar, so its height is taken off y; a row at
            // screen y 600 with a 72 px status bar is placed at 528.
            firstPosition[1] -= getStatusBarHeight();

            firstUnitContainer.setX(firstPosition[0] + getResources().getDimensionPixelSize(R.dimen.help_battle_first_unit_offset_x));
            firstUnitContainer.setY(firstPosition[1] + getResources().getDimensionPixelSize(R.dimen.help_battle_first_unit_offset_y));

            // The tap target copies the row's size and sits at its position through margins; the
            // cast requires a parent that gives margin layout params.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) firstUnitButton.getLayoutParams();
            p.width = firstView.getWidth();
            p.height = firstView.getHeight();
            p.leftMargin = firstPosition[0];
            p.topMargin = firstPosition[1];
        }
    }

    private void hideBuyFirstUnit() {
        firstUnitContainer.setVisibility(View.GONE);
        firstUnitButton.setVisibility(View.GONE);
    }

    private void showBuySecondUnit() {
        secondUnitContainer.setVisibility(View.VISIBLE);
        secondUnitButton.setVisibility(View.VISIBLE);

        // Uses the second laid-out row, child 1, with the same status bar correction and offset
        // scheme as the first step.
        View secondView = gameUnitsRecyclerView.getChildAt(1);

        int secondPosition[] = new int[2];
        secondView.getLocationOnScreen(secondPosition);

        secondPosition[1] -= getStatusBarHeight();

        secondUnitContainer.setX(secondPosition[0] + getResources().getDimensionPixelSize(R.dimen.help_battle_second_unit_offset_x));
        secondUnitContainer.setY(secondPosition[1] + getResources().getDimensionPixelSize(R.dimen.help_battle_second_unit_offset_y));

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) secondUnitButton.getLayoutParams();
        p.width = secondView.getWidth();
        p.height = secondView.getHeight();
        p.leftMargin = secondPosition[0];
        p.topMargin = secondPosition[1];
    }

    private void hideBuySecondUnit() {
        secondUnitContainer.setVisibility(View.GONE);
        secondUnitButton.setVisibility(View.GONE);
    }

    private void showUnitBoost() {
        unitsBoostContainer.setVisibility(View.VISIBLE);
        unitsBoostButton.setVisibility(View.VISIBLE);

        // The boost step points at the host's fast-buy button found in prepare.
        View thirdView = gameBoostBuyingView;

        int thirdPosition[] = new int[2];
        thirdView.getLocationOnScreen(thirdPosition);

        thirdPosition[1] -= getStatusBarHeight();

        unitsBoostContainer.setX(thirdPosition[0] + getResources().getDimensionPixelSize(R.dimen.help_battle_boost_units_offset_x));
        unitsBoostContainer.setY(thirdPosition[1] + getResources().getDimensionPixelSize(R.dimen.help_battle_boost_units_offset_y));

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) unitsBoostButton.getLayoutParams();
        p.width = thirdView.getWidth();
        p.height = thirdView.getHeight();
        p.leftMargin = thirdPosition[0];
        p.topMargin = thirdPosition[1];
    }

    private void showPrebattle() {
        // Hides whatever unit or boost step is showing, because this step can be reached from the
        // boost tap or from the helpAllUnitsDone intent at any point.
        firstUnitContainer.setVisibility(View.GONE);
        firstUnitButton.setVisibility(View.GONE);
        secondUnitContainer.setVisibility(View.GONE);
        secondUnitButton.setVisibility(View.GONE);
        unitsBoostContainer.setVisibility(View.GONE);
        unitsBoostButton.setVisibility(View.GONE);
        prebattleContainer.setVisibility(View.VISIBLE);
        findEnemyButton.setVisibility(View.VISIBLE);

        // Both pointers are placed after the prebattle group is made visible.
        showRating();
        showFighting();
    }

    private void showRating() {
        // The rating gets a pointer but no tap target of its own.
        View view = gameRatingView;

        int position[] = new int[2];
        view.getLocationOnScreen(position);

        position[1] -= getStatusBarHeight();

        ratingContainer.setX(position[0] + getResources().getDimensionPixelSize(R.dimen.help_battle_rating_offset_x));
        ratingContainer.setY(position[1] + getResources().getDimensionPixelSize(R.dimen.help_battle_rating_offset_y));
    }

    private void showFighting() {
        View view = gameFindEnemyButtonView;

        int position[] = new int[2];
        view.getLocationOnScreen(position);

        // Uses the same status bar correction as the other steps, before the find-enemy offsets
        // are added.
        position[1] -= getStatusBarHeight();

        findEnemyContainer.setX(position[0] + getResources().getDimensionPixelSize(R.dimen.help_battle_find_enemy_offset_x));
        findEnemyContainer.setY(position[1] + getResources().getDimensionPixelSize(R.dimen.help_battle_find_enemy_offset_y));

        // The find-enemy tap target takes the host button's size and position, so its tap ends the
        // chain through doFindEnemy.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) findEnemyButton.getLayoutParams();
        p.width = view.getWidth();
        p.height = view.getHeight();
        p.leftMargin = position[0];
        p.topMargin = position[1];
    }

    /**
     * Reads the platform dimension status_bar_height in pixels, or 0 when the platform has no such
     * resource, in which case no correction is made.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
