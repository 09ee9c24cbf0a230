/*
 * Lists the cities the player has sacrificed, read from the JSON array that SacrificeFragment
 * appends to in the add_ file store. onCreateView parses the file once into a JSONArray and gives
 * it to the adapter. The adapter reverses positions so the newest entry comes first, numbering
 * each row by its place in the file. An empty-state view is shown when the array has no entries.
 */
package com.torromex.clickercore.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The cities sacrificed so far, the latest first, each with its date, building levels and the
 * amulets it brought.
 */
public class SacrificeCitiesFragment extends BaseFragment {

    /**
     * Day, abbreviated month and four-digit year in the default locale, applied to the time stored
     * with each city.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sacrifice_cities, container, false);

        JSONArray cities;
        try {
            // An empty string from the loader means no city has been sacrificed yet. Parsing it
            // would throw, so an empty array is used instead.
            String saved = Manager.loadAddJsonFromFile(SacrificeFragment.SACRIFICED_CITIES_FILE);
            cities = saved.length() > 0 ? new JSONArray(saved) : new JSONArray();
        } catch (JSONException e) {
            cities = new JSONArray();
        }

        RecyclerView recyclerView = v.findViewById(R.id.fragment_sacrifice_cities_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CitiesAdapter(cities));
        // Visibility is chosen once here, from the same array the adapter holds.
        v.findViewById(R.id.fragment_sacrifice_cities_empty_view).setVisibility(cities.length() == 0 ? View.VISIBLE : View.GONE);

        return v;
    }

    private static class CitiesAdapter extends RecyclerView.Adapter<CityHolder> {
        private JSONArray cities;

        private CitiesAdapter(JSONArray cities) {
            this.cities = cities;
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the player row layout. Its place, nick and value slots carry the city
            // number, the date and buildings line, and the amulets line.
            return new CityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_row, parent, false));
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position) {
            // The file lists the cities oldest first.
            int number = cities.length() - position;
            JSONObject city = cities.optJSONObject(number - 1);
            holder.placeText.setText(Integer.toString(number));
            // Combines the sacrifice time, stored as milliseconds since the epoch, with the
            // building level total stored under "buildings". optLong and optInt give 0 when a key
            // is absent.
            holder.nameText.setText(holder.itemView.getResources().getString(R.string.altar_city_row,
                    DATE_FORMAT.format(new Date(city.optLong("time"))), city.optInt("buildings")));
            holder.amuletsText.setText(holder.itemView.getResources().getString(R.string.altar_city_amulets, city.optInt("amulets")));
        }

        @Override
        public int getItemCount() {
            return cities.length();
        }
    }

    private static class CityHolder extends RecyclerView.ViewHolder {
        private TextView placeText;
        private TextView nameText;
        private TextView amuletsText;

        private CityHolder(View itemView) {
            super(itemView);
            placeText = itemView.findViewById(R.id.player_row_place_text);
            nameText = itemView.findViewById(R.id.player_row_nick_text);
            amuletsText = itemView.findViewById(R.id.player_row_value_text);
        }
    }
}
