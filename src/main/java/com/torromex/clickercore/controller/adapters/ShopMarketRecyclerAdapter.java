/*
 * Feeds a two-column grid of shop items to a RecyclerView, with one full-width header row at
 * position 0 followed by one cell per item. The constructor loads the items from the entity
 * manager, sorts them by identifier and, when a star threshold is given, keeps only items above
 * it. The threshold also decides whether the header is the daily bonus panel or an empty spacer.
 * Item taps flow from each MarketItemViewHolder through an internal listener to the outer listener
 * as a ShopItem. A caller must give getSpanCount and getSpanSizeLookup to its GridLayoutManager,
 * and call onSecondTick to refresh the header and every attached item holder.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.DailyBonusViewHolder;
import com.torromex.clickercore.controller.viewHolders.EmptyViewHolder;
import com.torromex.clickercore.controller.viewHolders.MarketItemViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopMarketRecyclerAdapter extends RecyclerView.Adapter{

    // Listener

    private ShopMarketRecyclerAdapterListener listener;

    public ShopMarketRecyclerAdapterListener getListener() {
        return listener;
    }

    public void setListener(ShopMarketRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the ShopItem behind a tapped cell; the adapter calls it only when a listener is set
     * and the holder carries a non-null item.
     */
    public static interface ShopMarketRecyclerAdapterListener {

        void onShopItemSelected(ShopItem shopItem);

    }

    // Constants

    private static final int SPAN_COUNT = 2;

    /**
     * View types: the header at position 0 is either the daily bonus (starsRequired 0 or less) or
     * the offset spacer (starsRequired above 0); every later position is a shop item.
     */
    private static final int ENUM_ITEM_TYPE_DAILY_BONUS = 0;
    private static final int ENUM_ITEM_TYPE_SHOP_ITEM = 1;
    private static final int ENUM_ITEM_TYPE_OFFSET = 2;

    // View Holders

    private DailyBonusViewHolder dailyBonusViewHolder;

    // Data

    private List<ShopItem> shopItems = null;

    /**
     * Header types span both columns and shop items take one, so with SPAN_COUNT 2 positions 1 and
     * 2 share the first row under the header, positions 3 and 4 the next row, and so on.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int type = getItemViewType(position);
            switch (type) {
                case ENUM_ITEM_TYPE_DAILY_BONUS:
                case ENUM_ITEM_TYPE_OFFSET:
                    return SPAN_COUNT;
                case ENUM_ITEM_TYPE_SHOP_ITEM:
                default:
                    return 1;
            }
        }

    };

    private MarketItemViewHolder.ShopItemViewHolderListener shopItemViewHolderListener = new MarketItemViewHolder.ShopItemViewHolderListener() {
        @Override
        public void onHolderSelected(MarketItemViewHolder holder) {
            if (listener != null) {
                if (holder != null) {
                    ShopItem shopItem = holder.getShopItem();
                    if (shopItem != null) {
                        listener.onShopItemSelected(shopItem);
                    }
                }
            }
        }
    };

    /**
     * Holders currently attached to the window, kept by onViewAttachedToWindow and
     * onViewDetachedFromWindow, so onSecondTick reaches only the item cells on screen.
     */
    private List<MarketItemViewHolder> marketItemViewHolders = new ArrayList<>();

    private int starsRequired;

    public ShopMarketRecyclerAdapter() {
        this(0);
    }

    /**
     * A starsRequired of 0 or less keeps every item and shows the daily bonus header; a positive
     * value filters the list and swaps the header for a spacer.
     */
    public ShopMarketRecyclerAdapter(final int starsRequired) {
        shopItems = Manager.getEntityManager().getAllShopItems();
        this.starsRequired = starsRequired;

        if (shopItems != null) {
            // Sorts the returned list in place by ascending identifier, so the grid order follows
            // the identifiers.
            Collections.sort(shopItems, new Comparator<ShopItem>() {
                @Override
                public int compare(ShopItem lhs, ShopItem rhs) {
                    return lhs.getIdentifier() - rhs.getIdentifier();
                }
            });

            if (starsRequired > 0) {
                for (int i = 0; i < shopItems.size(); i++) {
                    ShopItem shopItem = shopItems.get(i);

                    // Keeps only items with strictly more stars than required: with starsRequired
                    // 3 and items of 2, 3 and 5 stars, only the 5-star item stays. Null entries
                    // are dropped too.
                    boolean remove = shopItem == null || shopItem.getStars() <= starsRequired;

                    if (remove) {
                        shopItems.remove(i);
                        // Steps back so that the element shifted into slot i by the removal is
                        // checked next instead of skipped.
                        i--;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ENUM_ITEM_TYPE_SHOP_ITEM:
                v = inflater.inflate(R.layout.layout_shop_market_item, parent, false);
                holder = new MarketItemViewHolder(v);
                ((MarketItemViewHolder) holder).setListener(shopItemViewHolderListener);
                break;
            case ENUM_ITEM_TYPE_DAILY_BONUS:
                v = inflater.inflate(R.layout.layout_shop_market_daily, parent, false);
                holder = new DailyBonusViewHolder(v);
                break;
            case ENUM_ITEM_TYPE_OFFSET:
                v = inflater.inflate(R.layout.layout_shop_market_offset, parent, false);
                holder = new EmptyViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position 0 holds the header, and a spacer header binds nothing. The daily bonus holder
        // is cached so that onSecondTick can refresh it between binds.
        if (position == 0) {
            if (starsRequired <= 0) {
                DailyBonusViewHolder dbvh = (DailyBonusViewHolder) holder;

                if (dbvh != dailyBonusViewHolder) {
                    dailyBonusViewHolder = dbvh;
                }

                dailyBonusViewHolder.updateView();
            }
        } else {
            MarketItemViewHolder vh = (MarketItemViewHolder) holder;
            // Item positions are shifted by one for the header, so position 1 shows shopItems[0].
            ShopItem shopItem = shopItems.get(position - 1);
            vh.setShopItem(shopItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MarketItemViewHolder) {
            MarketItemViewHolder itemViewHolder = (MarketItemViewHolder) holder;
            marketItemViewHolders.add(itemViewHolder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Removing a holder that was never added, such as a header holder, leaves the list
        // unchanged.
        marketItemViewHolders.remove(holder);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            if (starsRequired > 0) {
                return ENUM_ITEM_TYPE_OFFSET;
            } else {
                return ENUM_ITEM_TYPE_DAILY_BONUS;
            }
        } else {
            return ENUM_ITEM_TYPE_SHOP_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (shopItems != null) {
            count = shopItems.size();
        }
        // Adds one row for the header, so an empty or null item list still gives a count of 1.
        count++;

        return count;
    }

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void onSecondTick() {
        if (dailyBonusViewHolder != null) {
            dailyBonusViewHolder.updateView();
        }
        for (MarketItemViewHolder vh : marketItemViewHolders) {
            vh.onSecondTick();
        }
    }
}
