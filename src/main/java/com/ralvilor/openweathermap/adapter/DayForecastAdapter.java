/*
 * Fills a RecyclerView with one row per ForecastItem, showing the day, a weather icon and the
 * temperature. Binding parses the item's date-time text with the pattern "yyyy-MM-dd HH:mm" and
 * shows it as weekday, short month and day. It finds the icon drawable by name from the item's
 * icon code and adds a unit suffix based on the stored temperature unit. The adapter keeps the
 * list reference it was given, so changes to that list need the usual notify calls before they
 * appear.
 */
package com.ralvilor.openweathermap.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;
import com.ralvilor.openweathermap.model.ForecastItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DayForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ForecastItem> forecasts;

    public DayForecastAdapter(Context context, List<ForecastItem> list) {
        this.context = context;
        this.forecasts = list;
    }

    @Override
    public int getItemCount() {
        // The count always reflects the list's current size.
        return forecasts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row, viewGroup, false);
        return new DayViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DayViewHolder dayViewHolder = (DayViewHolder) viewHolder;
        // The holder's current adapter position is used instead of the passed index i.
        ForecastItem forecastItem = forecasts.get(viewHolder.getAdapterPosition());
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // If the text does not match the pattern, the exception is only printed. The day label
            // then keeps whatever the recycled row showed before.
            Date date = simpleDateFormat.parse(forecastItem.getDateTime());


            String dayOfTheWeek = (String) DateFormat.format("EEEE", date);
            String day          = (String) DateFormat.format("dd",   date);
            String month          = (String) DateFormat. format("MMM",   date);
            // For a Monday the 5th of January this gives something like "Monday Jan 05". The names
            // depend on the device locale.
            dayViewHolder.dayView.setText(String.format("%s %s %s", dayOfTheWeek, month, day));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The drawable name is the icon code with an underscore in front: icon "abc" looks up
        // drawable "_abc". getIdentifier returns 0 when no drawable has that name.
        String iconCode = "_" + forecastItem.getIcon();
        int resID = context.getResources().getIdentifier(iconCode, "drawable", context.getPackageName());
        dayViewHolder.iconView.setImageResource(resID);

        String tempUnit = AppPrefs.getTempUnit(context);
        // Any stored unit other than "metric" gets the "°F" suffix. With metric, a temp of 21
        // shows as "21°".
        boolean metric = tempUnit.equals("metric");
        dayViewHolder.temperatureView.setText(metric? String.format("%s°", forecastItem.getTemp()): String.format("%s°F", forecastItem.getTemp()));
    }

     /**
      * Looks up the three row views once per holder, so binding does not search the layout again.
      */
     class DayViewHolder extends RecyclerView.ViewHolder {
        TextView temperatureView, dayView;
        ImageView iconView;

        DayViewHolder(View view) {
            super(view);
            temperatureView = view.findViewById(R.id.tvTemp);
            dayView = view.findViewById(R.id.tvTime);
            iconView = view.findViewById(R.id.imgIcon);
        }
    }
}
