/*
 * Binds a small card item layout whose FrameLayout root holds a FrameLayout named btnAdd and a
 * CardView. bind resolves btnAdd first, then cvContent, and throws naming the first one it does
 * not find.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ItemAddCityCardBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnAdd;

  @NonNull
  public final CardView cvContent;

  private ItemAddCityCardBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnAdd,
      @NonNull CardView cvContent) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.cvContent = cvContent;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddCityCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only when attachToParent is false; with true, the view is added to
   * parent directly.
   */
  @NonNull
  public static ItemAddCityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_add_city_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddCityCardBinding bind(@NonNull View rootView) {
    // If btnAdd is found but cvContent is not, id still holds R.id.cvContent when control leaves
    // the block, so that name appears in the error.
    int id;
    missingId: {
      id = R.id.btnAdd;
      FrameLayout btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.cvContent;
      CardView cvContent = ViewBindings.findChildViewById(rootView, id);
      if (cvContent == null) {
        break missingId;
      }

      // Both children are non-null here. The root is cast to FrameLayout, so any other root type
      // fails.
      return new ItemAddCityCardBinding((FrameLayout) rootView, btnAdd, cvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
