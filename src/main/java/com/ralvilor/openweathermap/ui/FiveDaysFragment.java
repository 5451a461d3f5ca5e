/*
 * Shows the noon entry of each forecast day in a vertical list and a banner ad. The forecast JSON
 * comes from AppPrefs.observeResponse, which receives this fragment as a listener. The fragment
 * also reacts to changes of the "response" preference by parsing the new text again. onCreateView
 * must set up the RecyclerView, then the adapter, before handling a response, because both
 * filtering and notifying use the adapter and its backing list.
 */
package com.ralvilor.openweathermap.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;
import com.ralvilor.openweathermap.adapter.DayForecastAdapter;
import com.ralvilor.openweathermap.model.ForecastItem;
import com.ralvilor.openweathermap.model.ForecastResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FiveDaysFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    private RecyclerView recyclerView;
    private DayForecastAdapter adapter;
    /**
     * The adapter holds this exact list, so it is changed in place and never reassigned after
     * setupAdapter.
     */
    private List<ForecastItem> forecasts;


    /**
     * Replaces the shown entries with copies of those whose timestamp contains "12:00:00". For
     * example, entries at 09:00:00, 12:00:00 and 15:00:00 leave only the 12:00:00 one.
     */
    private void filterNoonForecasts(List<ForecastItem> list) {
        // Clearing first makes each new response replace the shown entries instead of adding to
        // them.
        forecasts.clear();
        for (int i = 0; i < list.size(); i++) {
            ForecastItem f = new ForecastItem();
            if (list.get(i).getDateTime().contains("12:00:00")) {

                f.setIcon(list.get(i).getIcon());
                f.setTemp(list.get(i).getTemp());
                f.setDateTime(list.get(i).getDateTime());
                forecasts.add(f);
            }
            // The notify call sits inside the loop, so an empty input clears the list without
            // notifying the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Text that is not valid JSON, such as the "empty" default, only logs the exception and leaves
     * the shown list as it was.
     */
    private void handleResponse(String s) {

        try {
            JSONObject json = new JSONObject(s);
            ForecastResponse response = new ForecastResponse(json);
            filterNoonForecasts(response.getItems());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupAds(View view) {

        AdView adView = view.findViewById(R.id.adView);
        // The view becomes visible only on a successful load; a failure only logs the error code.
        adView.loadAd(new AdRequest.Builder().build());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("adView", "The ad is fail to load" + errorCode);
            }

            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);

            }
        });
    }


    private void setupAdapter() {

        // A fresh list is made each time the view is created and handed to the new adapter.
        forecasts = new ArrayList<>();
        adapter = new DayForecastAdapter(this.getContext(), forecasts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_five_days, container, false);

        setupRecyclerView(v);
        setupAdapter();

        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // created.
        String response = AppPrefs.observeResponse(Objects.requireNonNull(this.getActivity()), this);

        handleResponse(response);
        setupAds(v);
        return v;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "response" key triggers a refresh; other preference changes are ignored.
        if (key.equals("response")) {

            String response = sharedPreferences.getString(key, "empty");
            handleResponse(response);

        }
    }

}
