/*
 * Feeds a four-item recycler of unit buttons. Positions 0 to 2 bind the red, green and blue army
 * units from the battle state. Position 3 is an RGB button with its own layout. Every created
 * holder gets one shared inner listener, which passes clicks on to the adapter's outer listener
 * when one is set. Every holder is also kept in holders so updatePrices can refresh the price each
 * of them shows.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.BuildUnitButtonViewHolder;
import com.torromex.clickercore.controller.viewHolders.BuildUnitRGBButtonViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.ArmyUnit;

import java.util.ArrayList;
import java.util.List;

public class BuildUnitRecyclerAdapter extends RecyclerView.Adapter {

	private static final int ENUM_ITEM_VIEW_BASE_TYPE = 1;
	/**
	 * View types start at 1, and getItemViewType returns the RGB type only for position 3.
	 */
	private static final int ENUM_ITEM_VIEW_RGB_TYPE = ENUM_ITEM_VIEW_BASE_TYPE + 1;

	public BuildUnitRecyclerAdapterListener getListener() {
		return listener;
	}

	public void setListener(BuildUnitRecyclerAdapterListener listener) {
		this.listener = listener;
	}

	private BuildUnitRecyclerAdapterListener listener;

	/**
	 * A single listener serves all holders. Clicks are dropped when no outer listener is set, and
	 * a null unit is never passed on.
	 */
	private BuildUnitButtonViewHolder.BuildUnitButtonViewHolderListener buildUnitButtonViewHolderListener = new BuildUnitButtonViewHolder.BuildUnitButtonViewHolderListener() {
		@Override
		public void onUnitClicked(ArmyUnit unit) {
			if(listener != null && unit != null)
				listener.onUnitSelected(unit);
		}

		@Override
		public void onRGBUnitClicked() {
			if(listener != null)
				listener.onRGBUnitSelected();
		}
	};

	/**
	 * Holders are added when created and never removed, so updatePrices reaches every holder this
	 * adapter has made, shown or not.
	 */
	private List<BuildUnitButtonViewHolder> holders = new ArrayList<>();

	public interface BuildUnitRecyclerAdapterListener {
		void onUnitSelected(ArmyUnit unit);

		void onRGBUnitSelected();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BuildUnitButtonViewHolder holder;
		switch (viewType)
		{
			case ENUM_ITEM_VIEW_BASE_TYPE: {
				holder = new BuildUnitButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unit_button, parent, false));
				holder.setListener(buildUnitButtonViewHolderListener);
				holders.add(holder);
			} break;
			case ENUM_ITEM_VIEW_RGB_TYPE: {
				// The RGB holder fits the base-typed variable, so both cases share the listener
				// setup and the holders bookkeeping.
				holder = new BuildUnitRGBButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unit_rgb_button, parent, false));
				holder.setListener(buildUnitButtonViewHolderListener);
				holders.add(holder);
			} break;
			default: {
				holder = null;
			}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position))
		{
			// A base item shows the unit whose colour is mapped from its position; for example,
			// position 1 binds the green unit.
			case ENUM_ITEM_VIEW_BASE_TYPE: {
				((BuildUnitButtonViewHolder)holder).setUnit(Manager.getBattleManager().getState().getArmyUnitByType(getUnitTypeByPosition(position)));
			} break;
			// The RGB holder is refreshed with update instead of being given a unit.
			case ENUM_ITEM_VIEW_RGB_TYPE:  {
				((BuildUnitRGBButtonViewHolder)holder).update();
			} break;
			default: {}
		}
	}

	@Override
	public int getItemCount() {
		// three unit buttons plus the RGB button
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 3 ? ENUM_ITEM_VIEW_RGB_TYPE : ENUM_ITEM_VIEW_BASE_TYPE;
	}

	/**
	 * Position 1 maps to the green unit type and 2 to the blue. Every other position, 0 included,
	 * maps to the red.
	 */
	private int getUnitTypeByPosition(int position) {
		switch (position)
		{
			case 1: return ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN;
			case 2: return ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE;
			default: return ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED;
		}
	}

	public void updatePrices()
	{
		// Calls updatePrice on each holder in the order the holders were created.
		for (int i = 0; i < holders.size(); i++) {
			holders.get(i).updatePrice();
		}
	}
}
