/*
 * Binds a market row to one ShopItem. setShopItem shows the item's star count and runs
 * onSecondTick, which refreshes the button label, the row's enabled state and the sale countdown.
 * Nothing here schedules onSecondTick, so the countdowns move only when the owner calls it again.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.clickercore.model.shop.ShopSale;
import com.torromex.sound.SoundPlayer;

/**
 * Market row of one shop item: a pack of stars to buy, or (for "shop.item.mopub") a video that
 * gives stars, which can be watched again once its timer has run out. A running sale shows its
 * time left.
 */
public class MarketItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Called only for taps on an enabled row.
     */
    public interface ShopItemViewHolderListener {
        void onHolderSelected(MarketItemViewHolder holder);
    }

    private ShopItemViewHolderListener listener;

    /**
     * Must be set before onSecondTick runs, since that method reads its IAP name.
     */
    private ShopItem shopItem;

    private TextView starsTextView;
    private TextView buttonTextView;
    private TextView saleTextView;

    public MarketItemViewHolder(View itemView) {
        super(itemView);

        starsTextView = itemView.findViewById(R.id.layout_shop_market_item_stars_text);
        buttonTextView = itemView.findViewById(R.id.layout_shop_market_item_button_text);
        saleTextView = itemView.findViewById(R.id.layout_shop_market_item_sale_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                // A video still on its timer can't be watched yet.
                if (listener != null && itemView.isEnabled()) listener.onHolderSelected(MarketItemViewHolder.this);
            }
        });

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    public void setListener(ShopItemViewHolderListener listener) {
        this.listener = listener;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
        // Shown as "+" followed by the count, so 50 stars reads "+50".
        starsTextView.setText(String.format("+%d", shopItem.getStars()));
        onSecondTick();
    }

    public void onSecondTick() {
        if ("shop.item.mopub".equals(shopItem.getIapName())) {
            long timeToAd = Manager.getInterstitalManager().getState().getTimeToAdBonus();
            // The row is disabled, and its taps are ignored, until the bonus timer reaches 0 or
            // below.
            itemView.setEnabled(timeToAd <= 0);
            if (timeToAd > 0) {
                buttonTextView.setText(Common.formatTimeForInterval(timeToAd));
            } else {
                // Once the timer has run out, the label says whether any interstitial is ready to
                // show.
                buttonTextView.setText(Manager.getInterstitalManager().isAnyInterstitalReadyToShow() ? R.string.shop_market_video : R.string.shop_market_video_loading);
            }
        } else {
            // Store items are always enabled, even before a price is known.
            itemView.setEnabled(true);
            // The store's price, once it has told it.
            String price = Manager.getShopManager().getPrice(shopItem);
            if (price == null) {
                // With no price known yet, the generic buy label is shown.
                buttonTextView.setText(R.string.shop_market_buy);
            } else {
                buttonTextView.setText(price);
            }
        }

        ShopSale sale = Manager.getShopManager().getSale(shopItem);
        // GONE removes the sale text from the layout when no sale runs, so it takes no space.
        saleTextView.setVisibility(sale == null ? View.GONE : View.VISIBLE);
        if (sale != null) {
            // The time left is the sale's end minus the current time in milliseconds, formatted
            // into the sale string.
            saleTextView.setText(itemView.getContext().getString(R.string.shop_market_sale, Common.formatTimeForInterval(sale.getEndTime() - System.currentTimeMillis())));
        }
    }
}
