/*
 * Supplies a three-page pager of army help texts and reuses page views through a queue.
 * instantiateItem takes a holder from mInstantiatedViews, or inflates one when the queue is empty,
 * then fills its text and adds the view. destroyItem gets the holder back from the view's tag and
 * queues it for a later page. The third page builds its text from the current squad size.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class ArmyHelpPagerAdapter extends PagerAdapter {

    /**
     * Holders of removed pages wait here and are reused first in, first out.
     */
    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<>();

    @Override
    public int getCount() {
        return 3;
    }

    private int getTextIdByPos(Context context, int position) {
        // Positions start at zero but the resource names start at one, so position 0 looks up
        // btl_general_army_description_1. Locale.US keeps the digits ASCII on any device locale.
        String entryId = String.format(Locale.US, "btl_general_army_description_%d", position + 1);
        return context.getResources().getIdentifier(entryId, "string", context.getPackageName());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HelpViewHolder helpHolder = mInstantiatedViews.poll();

        if(helpHolder == null) {
            helpHolder = new HelpViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.layout_army_help_item_text, container, false));
        }

        int textResId = getTextIdByPos(helpHolder.itemView.getContext(), position);
        String helpText;
        // Position 2, the third page, formats its string with two arguments: the squad count and
        // the counted_militia plural chosen by that same count.
        if(position == 2) {
            int squad = Manager.getGameState().getSquad();
            helpText = container.getContext().getString(textResId, squad,
                    container.getContext().getResources().getQuantityString(R.plurals.counted_militia, squad));
        } else {
            helpText = container.getContext().getResources().getString(textResId);
        }

        helpHolder.helpText.setText(helpText);

        container.addView(helpHolder.itemView);
        // The returned view is the page key that isViewFromObject compares by equals.
        return helpHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast works because the holder stored itself as the view's tag.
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

            // The tag lets destroyItem recover the holder from the view alone.
            this.itemView.setTag(this);
        }
    }
}
