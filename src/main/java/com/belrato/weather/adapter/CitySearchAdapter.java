/*
 * Binds location search results to rows that show a name and a region line, tags and dims rows
 * whose key matches the GPS key or the added-key set, and forwards row clicks to a registered
 * listener. setData, setAddedCityKeys and setGpsCityKey each replace one piece of state and
 * trigger a full rebind, so their call order doesn't matter. onBindViewHolder reads all three
 * whenever a row is drawn.
 */
package com.belrato.weather.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrato.weather.DispatchingClickListener;
import com.belrato.weather.R;
import com.belrato.weather.model.LocationModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CitySearchAdapter extends RecyclerView.Adapter<CitySearchAdapter.ViewHolder> {
    private List<LocationModel> data = new ArrayList<>();
    private OnCityClickListener listener;

    /**
     * A set, so each bound row does a constant-time lookup and duplicate keys collapse to one.
     */
    private Set<String> addedCityKeys = new HashSet<>();

    private String gpsCityKey = null;

    /**
     * Replaces rather than merges: passing null or an empty list removes every added tag on the
     * next bind.
     */
    public void setAddedCityKeys(List<String> keys) {
        this.addedCityKeys.clear();
        if (keys != null) {
            this.addedCityKeys.addAll(keys);
        }
        notifyDataSetChanged();
    }

    public interface OnCityClickListener {
        void onCityClick(LocationModel city);
    }

    public void setOnCityClickListener(OnCityClickListener listener) { this.listener = listener; }
    public void setGpsCityKey(String key) { this.gpsCityKey = key; notifyDataSetChanged(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCityName, tvAdminArea, tvAddedTag;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tvCityName);
            tvAdminArea = itemView.findViewById(R.id.tvAdminArea);
            tvAddedTag = itemView.findViewById(R.id.tvAddedTag);
        }
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationModel model = data.get(position);

        holder.tvCityName.setText(model.name);

        // Example: admin area "A" and country "C" give "A - C"; with only a country the text is "
        // - C", and with neither it is empty.
        StringBuilder addr = new StringBuilder();
        if (model.adminArea != null) addr.append(model.adminArea.name);
        if (model.country != null) addr.append(" - ").append(model.country.name);
        holder.tvAdminArea.setText(addr.toString());

        boolean isGps = gpsCityKey != null && gpsCityKey.equals(model.key);
        boolean isAdded = addedCityKeys.contains(model.key);

        // The GPS check runs first, so a row whose key is both the GPS key and in the added set
        // shows the GPS tag. Every branch sets both visibility and alpha because recycled holders
        // would otherwise keep the previous row's state.
        if (isGps) {
            holder.tvAddedTag.setVisibility(View.VISIBLE);
            holder.tvAddedTag.setText("当前定位");
            holder.itemView.setAlpha(0.6f);
        } else if (isAdded) {
            holder.tvAddedTag.setVisibility(View.VISIBLE);
            holder.tvAddedTag.setText("已添加");
            holder.itemView.setAlpha(0.6f);
        } else {
            holder.tvAddedTag.setVisibility(View.GONE);
            holder.itemView.setAlpha(1.0f);
        }

        // A fresh listener on each bind carries this adapter, code 1 and the row's current model,
        // so a recycled view never carries an earlier row's city.
        holder.itemView.setOnClickListener(new DispatchingClickListener(this, 1, model));
    }

    /**
     * Static bridge that lets DispatchingClickListener deliver a row click.
     */
    public static void onCityClick(CitySearchAdapter adapter, LocationModel model, View view) {
        // With no listener registered the click is dropped.
        if (adapter.listener != null) adapter.listener.onCityClick(model);
    }

    @Override public int getItemCount() { return data.size(); }
    public void setData(List<LocationModel> data) { this.data = data; notifyDataSetChanged(); }
}
