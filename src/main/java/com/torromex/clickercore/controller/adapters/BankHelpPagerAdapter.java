/*
 * Supplies a four-page pager of bank tips and recycles views the same way as the army help pager.
 * Destroyed pages put their holder, found through the view tag, into a queue. instantiateItem
 * reuses a queued holder before it inflates a new one, and each page shows the string
 * shop_bank_tip_N, where N is the position plus one.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class BankHelpPagerAdapter extends PagerAdapter {

    /**
     * Holders of removed pages, waiting to be reused by instantiateItem.
     */
    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<HelpViewHolder>();


    @Override
    public int getCount() {
        return 4;
    }

    private int getTextIdByPos(Context context, int position) {
        // Position 3 resolves to shop_bank_tip_4. The string is found by name at run time, so a
        // missing name gives an id of 0.
        String entryId = String.format(Locale.US, "shop_bank_tip_%d", position + 1);
        return context.getResources().getIdentifier(entryId, "string", context.getPackageName());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HelpViewHolder helpHolder = mInstantiatedViews.poll();

        if(helpHolder == null) {
            helpHolder = new HelpViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.layout_bank_help_item_text, container, false));
        }

        int textResId = getTextIdByPos(helpHolder.itemView.getContext(), position);

        // No page takes format arguments, so the resource id is set directly.
        helpHolder.helpText.setText(textResId);

        container.addView(helpHolder.itemView);
        return helpHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the item view returned by instantiateItem, whose tag holds its holder.
        HelpViewHolder helpViewHolder = (HelpViewHolder) ((View) object).getTag();
        mInstantiatedViews.add(helpViewHolder);
        container.removeView(helpViewHolder.itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    private static class HelpViewHolder {
        public View itemView;
        public TextView helpText;


        /**
         * Default Constructor.
         *
         * @param itemView ItemView
         */
        public HelpViewHolder(View itemView) {
            this.itemView = itemView;

            helpText = itemView.findViewById(R.id.help_text);

            this.itemView.setTag(this);
        }
    }
}
