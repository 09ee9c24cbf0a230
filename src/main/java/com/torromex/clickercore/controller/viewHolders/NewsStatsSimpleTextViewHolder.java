/*
 * Binds a row to one SimpleTextNews and passes taps on the whole row to the listener, which can
 * read the entry back through getNews.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row for a text news entry. A tap on the row is passed to the listener, which opens the link.
 */
public class NewsStatsSimpleTextViewHolder extends RecyclerView.ViewHolder {

    //region Constants
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM HH:mm");
    //endregion

    //region Listener
    public interface HolderListener {
        /**
         * Receives this holder; calling getNews on it gives the entry the row shows.
         */
        void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder holder);
    }
    //endregion

    //region Vars
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before setListener is called, or after it is given null, do nothing.
            if (listener != null) {
                listener.onSimpleHolderClicked(NewsStatsSimpleTextViewHolder.this);
            }
        }
    };

    private HolderListener listener;

    private SimpleTextNews news;

    private TextView textView;
    private TextView dateText;
    //endregion

    //region Getters/Setters
    public void setListener(HolderListener listener) {
        this.listener = listener;
    }

    public SimpleTextNews getNews() {
        return news;
    }

    public void setNews(SimpleTextNews news) {
        this.news = news;
        // A null entry is stored, but the texts keep whatever they showed before.
        if (news != null) {
            textView.setText(news.getText());
            // The news date is read as milliseconds since the epoch and shown as day, short month
            // and time in the default locale.
            dateText.setText(DATE_FORMAT.format(new Date(news.getDate())));
        }
    }
    //endregion

    //region Constructor
    public NewsStatsSimpleTextViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);

        textView = itemView.findViewById(R.id.news_simple_text);
        dateText = itemView.findViewById(R.id.news_simple_text_date);
    }
    //endregion
}
