/*
 * Shows one row per daily forecast entry: the date as month/day, a weekday label, the day's
 * description, whole-degree low and high temperatures and an icon loaded from assets. setData
 * swaps the list and rebinds everything. The context captured when a holder is created is the one
 * the icon loader later uses during binding.
 */
package com.belrato.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrato.weather.R;
import com.belrato.weather.model.DailyForecast;
import com.belrato.weather.utils.IconUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {

    private List<DailyForecast.Daily> dataList;
    private Context context;

    /**
     * parse(String) reads from the start of the text and ignores anything after the seconds field,
     * such as a zone offset.
     */
    private final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
    /**
     * Weekday names always use the Chinese locale, independent of the device default used by the
     * other two formats.
     */
    private final SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.CHINA);

    public void setData(List<DailyForecast.Daily> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for the icon loader; RecyclerView creates a holder before binding it, so this is
        // set by the time onBindViewHolder runs.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_forecast, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DailyForecast.Daily item = dataList.get(position);

        try {
            Date date = inputFormat.parse(item.date);
            if (date != null) {

                holder.tvDate.setText(dateFormat.format(date));

                // The first row is always labelled as today, in its own text color, whatever date
                // it carries. The other rows get the weekday name, with the color reset to white
                // because holders are reused.
                if (position == 0) {
                    holder.tvWeekDay.setText("今天");
                    holder.tvWeekDay.setTextColor(0xFF4FC3F7);
                } else {
                    holder.tvWeekDay.setText(weekFormat.format(date));
                    holder.tvWeekDay.setTextColor(0xFFFFFFFF);
                }
            }
        } catch (Exception e) {
            // A malformed timestamp makes parse throw; the row then shows an empty date and a
            // placeholder weekday instead of a recycled row's values.
            holder.tvDate.setText("");
            holder.tvWeekDay.setText("--");
            holder.tvWeekDay.setTextColor(0xFFFFFFFF);
        }

        holder.tvDesc.setText(item.day.iconPhrase);

        // The cast truncates toward zero: 21.7 shows as 21° and -3.6 as -3°.
        int minT = (int) item.temperature.minimum.value;
        int maxT = (int) item.temperature.maximum.value;
        holder.tvTempLow.setText(minT + "°");
        holder.tvTempHigh.setText(maxT + "°");

        IconUtils.loadSvgFromAssets(context, holder.ivIcon, item.day.icon);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData supplies a list.
        return dataList == null ? 0 : dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvWeekDay, tvDate, tvDesc, tvTempHigh, tvTempLow;
        ImageView ivIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWeekDay = itemView.findViewById(R.id.tvWeekDay);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvTempHigh = itemView.findViewById(R.id.tvTempHigh);
            tvTempLow = itemView.findViewById(R.id.tvTempLow);
            ivIcon = itemView.findViewById(R.id.ivIcon);
        }
    }
}
