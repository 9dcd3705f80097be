/*
 * Lists a fixed location entry followed by the saved cities, each shown as a short name over a
 * circle that is fully opaque only for the selected entry. Adapter positions are offset by one
 * from the cities list, so position p shows cities[p - 1]. An empty selection key selects the
 * location entry; any other key selects the city with that key. Location taps and city long
 * presses go straight to OnCityActionListener, while city taps go through
 * DispatchingClickListener.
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
import java.util.List;

public class SavedCityAdapter extends RecyclerView.Adapter<SavedCityAdapter.ViewHolder> {

    public interface OnCityActionListener {
        void onSelectLocation();
        void onSelectCity(LocationModel city);
        void onDeleteCity(LocationModel city);
    }

    private static final int TYPE_LOCATION = 0;
    private static final int TYPE_CITY = 1;

    private List<LocationModel> cities = new ArrayList<>();
    /**
     * Empty rather than null, so binding can call isEmpty and equals on it.
     */
    private String currentCityKey = "";
    private OnCityActionListener listener;

    public void setOnCityActionListener(OnCityActionListener listener) { this.listener = listener; }

    public void setData(List<LocationModel> data) {
        this.cities = data;
        notifyDataSetChanged();
    }

    /**
     * Null becomes empty, which moves the selection to the location entry.
     */
    public void updateSelection(String key) {
        this.currentCityKey = key == null ? "" : key;
        notifyDataSetChanged();
    }

    // The first item is the location entry; saved cities follow it.
    @Override public int getItemViewType(int position) {
        return position == 0 ? TYPE_LOCATION : TYPE_CITY;
    }

    @Override
    public int getItemCount() {
        // One extra row for the location entry, so an empty city list still shows a single item.
        return cities.size() + 1;
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_saved_city, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == TYPE_LOCATION) {
            holder.tvName.setText("定位");
            boolean isSelected = currentCityKey.isEmpty();

            holder.bgCircle.setAlpha(isSelected ? 1.0f : 0.5f);

            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onSelectLocation();
            });

            // Clears any long-click handler left on this view, so the location entry never
            // triggers a delete.
            holder.itemView.setOnLongClickListener(null);

        } else {
            LocationModel city = cities.get(position - 1);
            String name = city.name;
            // Keeps at most the first two chars, so "ABCD" shows as "AB"; shorter or null names
            // pass through unchanged.
            if (name != null && name.length() > 2) {
                name = name.substring(0, 2);
            }
            holder.tvName.setText(name);

            boolean isSelected = city.key.equals(currentCityKey);

            holder.bgCircle.setAlpha(isSelected ? 1.0f : 0.5f);

            holder.itemView.setOnClickListener(new DispatchingClickListener(this, 3, city));

            // Returning true consumes the long press, so no ordinary click follows; with no
            // listener, the press is still consumed and nothing else happens.
            holder.itemView.setOnLongClickListener(v -> {
                if (listener != null) listener.onDeleteCity(city);
                return true;
            });
        }
    }

    /**
     * Static bridge that lets DispatchingClickListener deliver a city click.
     */
    public static void onSelectCity(SavedCityAdapter adapter, LocationModel city, View view) {
        if (adapter.listener != null) adapter.listener.onSelectCity(city);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View bgCircle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvCityShortName);
            bgCircle = itemView.findViewById(R.id.viewCircleBg);
        }
    }
}
