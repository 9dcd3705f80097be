/*
 * Binds one row of city search results: a LinearLayout root holding the text views tvCityName,
 * tvAdminArea and tvAddedTag. bind finds tvAddedTag, tvAdminArea and tvCityName in that order. It
 * returns an instance only when all three exist; otherwise it throws a NullPointerException
 * carrying the resource name of the first missing one.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ItemCitySearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAddedTag;

  @NonNull
  public final TextView tvAdminArea;

  @NonNull
  public final TextView tvCityName;

  private ItemCitySearchBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAddedTag,
      @NonNull TextView tvAdminArea, @NonNull TextView tvCityName) {
    this.rootView = rootView;
    this.tvAddedTag = tvAddedTag;
    this.tvAdminArea = tvAdminArea;
    this.tvCityName = tvCityName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent and attachToParent false, the row gets the parent's layout params but is not
   * added to it, so the caller decides when it joins the parent.
   */
  @NonNull
  public static ItemCitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_city_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCitySearchBinding bind(@NonNull View rootView) {
    // Receives each id before its lookup, so when control breaks out of the labeled block, id is
    // the one that failed. For example, it is R.id.tvAdminArea if only tvAddedTag was found.
    int id;
    missingId: {
      id = R.id.tvAddedTag;
      TextView tvAddedTag = ViewBindings.findChildViewById(rootView, id);
      if (tvAddedTag == null) {
        break missingId;
      }

      id = R.id.tvAdminArea;
      TextView tvAdminArea = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminArea == null) {
        break missingId;
      }

      id = R.id.tvCityName;
      TextView tvCityName = ViewBindings.findChildViewById(rootView, id);
      if (tvCityName == null) {
        break missingId;
      }

      return new ItemCitySearchBinding((LinearLayout) rootView, tvAddedTag, tvAdminArea,
          tvCityName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
