/*
 * Routes clicks from several screens through one listener class: kind picks a static handler, and
 * owner and target are cast to the types that handler expects.
 */
package com.belrato.weather;

import android.view.View;
import android.widget.TextView;

import com.belrato.weather.adapter.CitySearchAdapter;
import com.belrato.weather.adapter.MainWeatherAdapter;
import com.belrato.weather.adapter.SavedCityAdapter;
import com.belrato.weather.model.LocationModel;

public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * 0 means the about footer, 1 a search result, 2 removing a city, and any other value
     * selecting a saved city.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public DispatchingClickListener(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AboutActivity.showRandomEasterEgg((AboutActivity) this.owner, (TextView) this.target, view);
                break;
            case 1:
                CitySearchAdapter.onCityClick((CitySearchAdapter) this.owner, (LocationModel) this.target, view);
                break;
            case 2:
                MainWeatherAdapter.removeCity((MainWeatherAdapter) this.owner, (LocationModel) this.target, view);
                break;
            // Every kind outside 0-2 ends up here. If the owner or target does not match the kind,
            // the cast throws a ClassCastException when the view is clicked, not when the listener
            // is built.
            default:
                SavedCityAdapter.onSelectCity((SavedCityAdapter) this.owner, (LocationModel) this.target, view);
                break;
        }
    }
}
