/*
 * Fills a RecyclerView with one row per ForecastItem, showing the time of day, a weather icon and
 * the temperature. Binding parses the item's "yyyy-MM-dd HH:mm" text and shows only the time as
 * "hh:mm a". It finds the icon drawable by name from the item's icon code and adds a suffix based
 * on the stored temperature unit. It uses the same row layout as DayForecastAdapter and works on
 * the list reference passed in.
 */
package com.ralvilor.openweathermap.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import java.util.Objects;

public class TimeForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ForecastItem> forecasts;

    public TimeForecastAdapter(Context context, List<ForecastItem> list) {
        this.context = context;
        this.forecasts = list;
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row, viewGroup, false);
        return new ForecastViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ForecastViewHolder forecastViewHolder = (ForecastViewHolder) viewHolder;
        // The holder's current adapter position is used instead of the passed index i.
        ForecastItem forecastItem = forecasts.get(viewHolder.getAdapterPosition());

        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // A 12-hour clock with an AM/PM marker. A time part of 14:30 becomes "02:30 PM" in an
            // English locale.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            Date date = simpleDateFormat.parse(forecastItem.getDateTime());
            forecastViewHolder.timeView.setText(timeFormat.format(Objects.requireNonNull(date)));

        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed. The time label keeps the text
            // from whatever row this holder showed before.
            e.printStackTrace();
        }

        // The drawable name is the icon code with an underscore in front, for example "_abc" for
        // icon "abc". A missing drawable gives resource id 0.
        String iconCode = "_" + forecastItem.getIcon();
        int resID = context.getResources().getIdentifier(iconCode, "drawable", context.getPackageName());
        forecastViewHolder.iconView.setImageResource(resID);

        String tempUnit = AppPrefs.getTempUnit(context);
        // Only the exact value "metric" shows a bare degree sign. Any other stored unit is
        // labelled "°F", so a temp of 70 shows "70°F".
        boolean metric = tempUnit.equals("metric");
        forecastViewHolder.temperatureView.setText(metric? String.format("%s°", forecastItem.getTemp()): String.format("%s°F", forecastItem.getTemp()));
    }

     /**
      * The three view lookups happen once per holder rather than on every bind.
      */
     class ForecastViewHolder extends RecyclerView.ViewHolder {
        TextView temperatureView, timeView;
        ImageView iconView;

        ForecastViewHolder(View view) {
            super(view);
            temperatureView = view.findViewById(R.id.tvTemp);
            timeView = view.findViewById(R.id.tvTime);
            iconView = view.findViewById(R.id.imgIcon);
        }
    }
}
