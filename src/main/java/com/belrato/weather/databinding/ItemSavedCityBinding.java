/*
 * Binds the item_saved_city layout: inflate builds it from the resource, and bind finds
 * tvCityShortName and viewCircleBg by ID, throwing with the resource name of the first one that is
 * missing.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ItemSavedCityBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvCityShortName;

    @NonNull
    public final FrameLayout viewCircleBg;

    private ItemSavedCityBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCityShortName,
            @NonNull FrameLayout viewCircleBg) {
        this.rootView = rootView;
        this.tvCityShortName = tvCityShortName;
        this.viewCircleBg = viewCircleBg;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSavedCityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params, and the root is added with addView when
     * attachToParent is true, so parent must be non-null in that case.
     */
    @NonNull
    public static ItemSavedCityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_saved_city, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSavedCityBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the last ID looked up, so if tvCityShortName is absent the message names it and
        // viewCircleBg is never checked.
        missingId: {
            id = R.id.tvCityShortName;
            TextView tvCityShortName = ViewBindings.findChildViewById(rootView, id);
            if (tvCityShortName == null) {
                break missingId;
            }

            id = R.id.viewCircleBg;
            FrameLayout viewCircleBg = ViewBindings.findChildViewById(rootView, id);
            if (viewCircleBg == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so it must be a FrameLayout.
            return new ItemSavedCityBinding((FrameLayout) rootView, tvCityShortName, viewCircleBg);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
