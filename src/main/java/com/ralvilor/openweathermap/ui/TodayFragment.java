/*
 * Lists the forecast entries whose date is today's date. The forecast JSON comes from
 * AppPrefs.observeResponse, which receives this fragment as a listener. The fragment also
 * re-parses the text whenever the "response" preference changes. As in the five-day view, the
 * RecyclerView and then the adapter must exist before a response is handled, because filtering
 * fills the list the adapter holds.
 */
package com.ralvilor.openweathermap.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;
import com.ralvilor.openweathermap.adapter.TimeForecastAdapter;
import com.ralvilor.openweathermap.model.ForecastItem;
import com.ralvilor.openweathermap.model.ForecastResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private RecyclerView recyclerView;
    private TimeForecastAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled, never replaced.
     */
    private List<ForecastItem> forecasts;

    @SuppressLint("SimpleDateFormat")
    private void filterTodayForecasts(List<ForecastItem> list) {

        // SimpleDateFormat parses only the leading yyyy-MM-dd part of a timestamp and ignores the
        // time text after it, so both sides become midnight of a day in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        forecasts.clear();
        for (int i = 0; i < list.size(); i++) {
            try {
                ForecastItem f = new ForecastItem();
                // Today is formatted and then parsed back, so the time of day is dropped and
                // equality means the same calendar date. For example, an entry at 21:00:00 today
                // matches, but one at 00:00:00 tomorrow does not.
                String today = sdf.format(new Date());
                Date entryDate = sdf.parse(list.get(i).getDateTime());
                if (Objects.equals(sdf.parse(today), entryDate)) {
                    f.setIcon(list.get(i).getIcon());
                    f.setTemp(list.get(i).getTemp());
                    f.setDateTime(list.get(i).getDateTime());
                    forecasts.add(f);
                }
                // Runs only when this entry parsed; an unparseable entry skips both the add and
                // the notify.
                adapter.notifyDataSetChanged();
            } catch (ParseException e) {
                // Because the try is inside the loop, a bad timestamp skips only its own entry and
                // the remaining entries are still checked.
                e.printStackTrace();
            }
        }
    }

    private void setupRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void handleResponse(String s) {

        try {
            JSONObject json = new JSONObject(s);
            // The parser never throws on a missing "list", so only malformed text reaches the
            // catch below and leaves the shown list unchanged.
            ForecastResponse response = new ForecastResponse(json);
            filterTodayForecasts(response.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setupAdapter() {

        forecasts = new ArrayList<>();
        adapter = new TimeForecastAdapter(this.getContext(), forecasts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_today, container, false);

        setupRecyclerView(v);
        setupAdapter();

        // requireNonNull throws if the fragment is not attached to an activity.
        String response = AppPrefs.observeResponse(Objects.requireNonNull(this.getActivity()), this);

        handleResponse(response);

        return v;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("response")) {

            // When the key has been removed, "empty" comes back; it is not valid JSON, so the
            // current list is kept.
            String response = sharedPreferences.getString(key, "empty");
            handleResponse(response);

        }
    }
}
