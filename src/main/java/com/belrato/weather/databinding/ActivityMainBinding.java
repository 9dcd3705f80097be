/*
 * Holds typed references into the main screen layout: three side buttons, the sidebar container
 * and a ViewPager2, all inside a FrameLayout root. Callers get an instance either from inflate,
 * which builds the layout, or from bind on a view they already hold. Every field is non-null once
 * an instance exists, because bind throws before construction if any child is absent.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnSideAdd;

  @NonNull
  public final ImageButton btnSideLocation;

  @NonNull
  public final ImageButton btnSideMore;

  @NonNull
  public final LinearLayout layoutSidebar;

  @NonNull
  public final ViewPager2 viewPagerMain;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnSideAdd,
      @NonNull ImageButton btnSideLocation, @NonNull ImageButton btnSideMore,
      @NonNull LinearLayout layoutSidebar, @NonNull ViewPager2 viewPagerMain) {
    this.rootView = rootView;
    this.btnSideAdd = btnSideAdd;
    this.btnSideLocation = btnSideLocation;
    this.btnSideMore = btnSideMore;
    this.layoutSidebar = layoutSidebar;
    this.viewPagerMain = viewPagerMain;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a null parent with attachToParent true fails at the addView call, so attach only when
   * a parent is given.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so a break out of the labeled block leaves id pointing at the
    // missing child.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw. Lookups
    // run in field order, so a layout lacking both btnSideMore and viewPagerMain reports
    // btnSideMore.
    missingId: {
      id = R.id.btnSideAdd;
      ImageButton btnSideAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnSideAdd == null) {
        break missingId;
      }

      id = R.id.btnSideLocation;
      ImageButton btnSideLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSideLocation == null) {
        break missingId;
      }

      id = R.id.btnSideMore;
      ImageButton btnSideMore = ViewBindings.findChildViewById(rootView, id);
      if (btnSideMore == null) {
        break missingId;
      }

      id = R.id.layoutSidebar;
      LinearLayout layoutSidebar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSidebar == null) {
        break missingId;
      }

      id = R.id.viewPagerMain;
      ViewPager2 viewPagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails this cast with a
      // ClassCastException.
      return new ActivityMainBinding((FrameLayout) rootView, btnSideAdd, btnSideLocation,
          btnSideMore, layoutSidebar, viewPagerMain);
    }
    // getResourceName returns the full package:type/entry name for the id, so the message shows
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
