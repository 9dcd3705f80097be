/*
 * Wraps the about-screen layout with typed fields for a switch, four text views and the root.
 * inflate parses the layout and hands its root to bind, which looks up each required child by id
 * in a fixed order. bind stops at the first child it cannot find and throws a NullPointerException
 * naming that id; otherwise it casts the root to LinearLayout and builds the binding.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class ActivityAboutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch switchRoundMode;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvIconCredit;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so instances only come from bind, which has already checked every view for null.
   */
  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull Switch switchRoundMode,
      @NonNull TextView tvAppName, @NonNull TextView tvFooter, @NonNull TextView tvIconCredit,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.switchRoundMode = switchRoundMode;
    this.tvAppName = tvAppName;
    this.tvFooter = tvFooter;
    this.tvIconCredit = tvIconCredit;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because the view is added to it by
   * hand.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets a non-null parent supply layout params.
    // Attaching separately means bind always receives the layout's own root view and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Holds the id last tried, so after a break it names the missing view. For example, if
    // tvFooter is absent, id is R.id.tvFooter when the throw runs.
    int id;
    missingId: {
      id = R.id.switchRoundMode;
      Switch switchRoundMode = ViewBindings.findChildViewById(rootView, id);
      if (switchRoundMode == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvIconCredit;
      TextView tvIconCredit = ViewBindings.findChildViewById(rootView, id);
      if (tvIconCredit == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, switchRoundMode, tvAppName, tvFooter,
          tvIconCredit, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
