/*
 * Shows every building of the game state in a ViewPager, one page per building, with a different
 * view controller for simple, bordello and sacrifice buildings. Each kind has a queue of
 * controllers freed by destroyItem and a list of the controllers on screen. instantiateItem polls
 * the queue before it inflates and adds the controller to the active list. The active lists let
 * onSecondTick, onPeopleTotalUpdated and onBuildingDone reach only the pages that exist, and the
 * bordello list takes no part in those updates. Share and bordello-login events from pages go to
 * the single outer listener when one is set.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingBordelloItemViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSacrificeItemViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Adapter view pager for each building info
 */
public class BuildingShopViewPagerAdapter extends PagerAdapter {

	private static final String TAG = BuildingShopViewPagerAdapter.class.getSimpleName();

	/** Interface of the Listener class */
	public interface BuildingsShopAdapterListener {
		void onShareBuildingByVK(Building building);

		void onShareBuildingByFB(Building building);

		/**
		 * The finish handler comes from the bordello page and is passed through unchanged; this
		 * adapter never calls it.
		 */
		void onBordelloBuildByVK(Building building, Block<Void> finishHandler);

		void onBordelloBuildByFB(Building building, Block<Void> finishHandler);
	}

	/** Getter. */
	public BuildingsShopAdapterListener getListener() {
		return listener;
	}

	/** Listener */
	private BuildingsShopAdapterListener listener;

	/** Setter. */
	public void setListener(BuildingsShopAdapterListener listener) {
		this.listener = listener;
	}

	/** Queue of the instantiated sacrifice views */
	private Queue<ShopBuildingSacrificeItemViewController>
			mInstantiatedSacrificeViews = new LinkedList<ShopBuildingSacrificeItemViewController>();

	/**
	 * Queue of the instantiated simple views
	 */
	private Queue<ShopBuildingSimpleItemViewController> mInstantiatedSimpleViews
			= new LinkedList<ShopBuildingSimpleItemViewController>();

	/**
	 * Instantiated views
	 */
	private List<ShopBuildingSimpleItemViewController> mActiveSimpleViews
			= new ArrayList<ShopBuildingSimpleItemViewController>();

	/**
	 * Instantiated views
	 */
	private List<ShopBuildingSacrificeItemViewController> mActiveSacrificeViews
			= new ArrayList<ShopBuildingSacrificeItemViewController>();

	/**
	 * Instantiated bordello views
	 */
	private Queue<ShopBuildingBordelloItemViewController> mInstantiatedBordelloViews
			= new LinkedList<ShopBuildingBordelloItemViewController>();
	/**
	 * Instantiated bordello views
	 */
	private List<ShopBuildingBordelloItemViewController> mActiveBordelloViews
			= new ArrayList<ShopBuildingBordelloItemViewController>();

	/**
	 * Current context
	 */
	private Context context;

	/**
	 * Current view pager
	 */
	private ViewPager viewPager;

	/*** Custom constructors **/
	public BuildingShopViewPagerAdapter(@NonNull ViewPager viewPager, @NonNull Context context) {
		// Creating the adapter also makes it the pager's adapter, so a caller only has to
		// construct it. The stored pager is the one toNextPage and toPreviousPage move.
		this.context = context;
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
	}

	/*** Pager adapter methods **/
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Simple, bordello and sacrifice buildings have pages. Any other kind gets no page and
		// returns null.
		int pageType = getPageType(position);
		View view = null;

		// The building's kind picks both the layout and the recycling queue. For example, a
		// sacrifice building reuses a freed sacrifice controller or inflates
		// shop_building_sacrifice_item.
		switch (pageType) {
			case Building.ENUM_BUILDING_KIND_SIMPLE:
				ShopBuildingSimpleItemViewController simpleViewController = mInstantiatedSimpleViews.poll();

				if(simpleViewController == null) {
					// The layout's root view is the controller class itself, so the inflated view
					// is cast directly and also serves as the page key.
					simpleViewController = (ShopBuildingSimpleItemViewController)
							LayoutInflater.from(context).inflate(R.layout.shop_building_simple_item, container, false);
				}

				// The forwarding listener is set on every bind, so reused and new controllers get
				// the same one.
				simpleViewController.setListener(simpleBuildingListener);

				view = simpleViewController;
				Building building = Manager.getGameState().getBuildings().get(position);
				// Once in the active list, this page gets tick, people and building-done updates
				// until destroyItem takes it out.
				mActiveSimpleViews.add(simpleViewController);
				simpleViewController.setBuilding(building);

				container.addView(view);

				return view;

			case Building.ENUM_BUILDING_KIND_BORDELLO:
				ShopBuildingBordelloItemViewController bordelloItem = mInstantiatedBordelloViews.poll();

				if(bordelloItem == null) {
					bordelloItem = (ShopBuildingBordelloItemViewController)
							LayoutInflater.from(context).inflate(R.layout.shop_building_bordello_item, container, false);
				}

				// Bordello pages get the login listener rather than the share listener.
				bordelloItem.setLoginListener(bordelloLoginListener);

				view = bordelloItem;
				Building bordelloBuilding = Manager.getGameState().getBuildings().get(position);
				mActiveBordelloViews.add(bordelloItem);
				bordelloItem.setBuilding(bordelloBuilding);

				container.addView(view);

				return view;

			case Building.ENUM_BUILDING_KIND_SACRIFICE:
				ShopBuildingSacrificeItemViewController sacrificeItem = mInstantiatedSacrificeViews.poll();

				if(sacrificeItem == null) {
					sacrificeItem = (ShopBuildingSacrificeItemViewController)
							LayoutInflater.from(context).inflate(R.layout.shop_building_sacrifice_item, container, false);
				}

				// Sacrifice pages get no listener from the adapter.
				view = sacrificeItem;
				Building sacBulding = Manager.getGameState().getBuildings().get(position);
				mActiveSacrificeViews.add(sacrificeItem);
				sacrificeItem.setBuilding(sacBulding);

				container.addView(view);

				return view;

			default:
				return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The controller's class decides which active list it leaves and which queue it joins.
		// Only one branch can match a given object.
		if(object instanceof ShopBuildingSimpleItemViewController) {
			ShopBuildingSimpleItemViewController buildingItemViewController = (ShopBuildingSimpleItemViewController) object;
			mActiveSimpleViews.remove(buildingItemViewController);
			mInstantiatedSimpleViews.add(buildingItemViewController);
			// Simple and sacrifice controllers are reset before they wait for reuse. Bordello
			// controllers are queued without a reset.
			buildingItemViewController.reset();

			container.removeView(buildingItemViewController);
		} else
		if(object instanceof ShopBuildingSacrificeItemViewController) {
			ShopBuildingSacrificeItemViewController buildingItemViewController = (ShopBuildingSacrificeItemViewController) object;
			mActiveSacrificeViews.remove(buildingItemViewController);
			mInstantiatedSacrificeViews.add(buildingItemViewController);
			buildingItemViewController.reset();

			container.removeView(buildingItemViewController);
		} else
		if(object instanceof ShopBuildingBordelloItemViewController) {
			ShopBuildingBordelloItemViewController buildingBordelloItemViewController = (ShopBuildingBordelloItemViewController) object;
			mActiveBordelloViews.remove(buildingBordelloItemViewController);
			mInstantiatedBordelloViews.add(buildingBordelloItemViewController);
			container.removeView(buildingBordelloItemViewController);
		}
	}

	@Override
	public int getCount() {
		// The page count follows the live building list, so every valid position indexes a
		// building in getPageType and instantiateItem.
		return Manager.getGameState().getBuildings().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page key is its controller view, so an equals check is enough.
		return view.equals(object);
	}

	/*** Custom methods **/

	/**
	 * Scroll pager on next page
	 */
	public void toNextPage() {
		int currItem = viewPager.getCurrentItem();
		// The last page, count minus one, stays put. With 5 buildings, page 4 does not move and
		// page 3 scrolls to 4 with animation.
		if(currItem != getCount() - 1) {
			viewPager.setCurrentItem(currItem + 1, true);
		}
	}

	/**
	 * Scroll pager on previous page
	 */
	public void toPreviousPage() {
		int currItem = viewPager.getCurrentItem();
		// Page 0 stays put, and any other page scrolls one page back with animation.
		if(currItem != 0) {
			viewPager.setCurrentItem(currItem - 1, true);
		}
	}

	/**
	 * Update all instantiated views each second
	 */
	public void onSecondTick() {
		// Only active simple and sacrifice controllers are ticked. Queued controllers and bordello
		// pages are skipped.
		for (ShopBuildingSimpleItemViewController buildingItemViewController : mActiveSimpleViews) {
			buildingItemViewController.onSecondTick();
		}
		for (ShopBuildingSacrificeItemViewController buildingItemViewController : mActiveSacrificeViews) {
			buildingItemViewController.onSecondTick();
		}
	}

	/**
	 * Update all instantiated views when people total updated
	 */
	public void onPeopleTotalUpdated() {
		for (ShopBuildingSimpleItemViewController buildingItemViewController : mActiveSimpleViews) {
			buildingItemViewController.onPeopleTotalUpdated();
		}
		for (ShopBuildingSacrificeItemViewController buildingItemViewController : mActiveSacrificeViews) {
			buildingItemViewController.onPeopleTotalUpdated();
		}
	}

	/**
	 * Update all instantiated views which contains needed building
	 * @param buildingId id of the building which is done
	 */
	public void onBuildingDone(int buildingId) {
		// The id is passed unchanged to every active simple and sacrifice page.
		for (ShopBuildingSimpleItemViewController buildingItemViewController : mActiveSimpleViews) {
			buildingItemViewController.onBuildingDone(buildingId);
		}
		for (ShopBuildingSacrificeItemViewController buildingItemViewController : mActiveSacrificeViews) {
			buildingItemViewController.onBuildingDone(buildingId);
		}
	}

	//Bordello login listener
	private ShopBuildingBordelloItemViewController.LoginListener bordelloLoginListener = new ShopBuildingBordelloItemViewController.LoginListener() {
		@Override
		public void onBordelloVKConnect(Building building, Block<Void> finishHandler) {
			// When there is no outer listener, the request and its finish handler are dropped.
			if(listener != null) {
				listener.onBordelloBuildByVK(building, finishHandler);
			}
		}

		@Override
		public void onBordelloFBConnect(Building building, Block<Void> finishHandler) {
			if(listener != null) {
				listener.onBordelloBuildByFB(building, finishHandler);
			}
		}
	};

	//Simple building listener
	private ShopBuildingSimpleItemViewController.SimpleBuildingItemListener simpleBuildingListener = new ShopBuildingSimpleItemViewController.SimpleBuildingItemListener() {
		@Override
		public void onShareBuildingByVK(Building building) {
			// A null building or a missing outer listener drops the share request.
			if(building != null && listener != null) {
				listener.onShareBuildingByVK(building);
			}
		}

		@Override
		public void onShareBuildingByFb(Building building) {
			if(building != null && listener != null) {
				listener.onShareBuildingByFB(building);
			}
		}
	};

	private int getPageType(int index) {
		// Throws for an index outside the list.
		Building building = Manager.getGameState().getBuildings().get(index);
		// instantiateItem compares this kind with Building's ENUM_BUILDING_KIND constants to
		// choose the page type.
		return building.getKind();
	}
}
