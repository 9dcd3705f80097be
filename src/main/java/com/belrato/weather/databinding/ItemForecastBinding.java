/*
 * Binds a forecast row layout under a ConstraintLayout root: an icon ImageView plus the text views
 * tvDate, tvDesc, tvTempHigh, tvTempLow and tvWeekDay. Callers either inflate the layout, which
 * also runs bind, or bind a view they already hold. bind resolves the six children in order and
 * throws on the first one it cannot find, so a returned instance never holds a null view.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ItemForecastBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTempHigh;

  @NonNull
  public final TextView tvTempLow;

  @NonNull
  public final TextView tvWeekDay;

  /**
   * Field order matches argument order. Swapping two TextView arguments here would still compile
   * but would mix up the views.
   */
  private ItemForecastBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvDate, @NonNull TextView tvDesc, @NonNull TextView tvTempHigh,
      @NonNull TextView tvTempLow, @NonNull TextView tvWeekDay) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvDate = tvDate;
    this.tvDesc = tvDesc;
    this.tvTempHigh = tvTempHigh;
    this.tvTempLow = tvTempLow;
    this.tvWeekDay = tvWeekDay;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemForecastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching below keeps the returned root as the row's ConstraintLayout;
    // inflating with attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.item_forecast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForecastBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. If tvTempHigh is missing, ivIcon, tvDate and tvDesc are
    // found, and the break leaves id as R.id.tvTempHigh.
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTempHigh;
      TextView tvTempHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvTempHigh == null) {
        break missingId;
      }

      id = R.id.tvTempLow;
      TextView tvTempLow = ViewBindings.findChildViewById(rootView, id);
      if (tvTempLow == null) {
        break missingId;
      }

      id = R.id.tvWeekDay;
      TextView tvWeekDay = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekDay == null) {
        break missingId;
      }

      return new ItemForecastBinding((ConstraintLayout) rootView, ivIcon, tvDate, tvDesc,
          tvTempHigh, tvTempLow, tvWeekDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though the cause is a layout lacking a view,
    // so callers catching by type should expect that.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
