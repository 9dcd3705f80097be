/*
 * Binds the city search dialog layout under a ConstraintLayout root, exposing a card, the search
 * text field, a progress bar, a results RecyclerView and a no-result label. inflate builds the
 * view tree and passes its root to bind. bind resolves the five children one by one, then either
 * constructs the binding with all of them or throws naming the first id it did not find.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;

public final class DialogSearchCityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSearchDialog;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ProgressBar pbSearch;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final TextView tvNoResult;

  /**
   * Receives views that bind has already resolved and stores them without further checks.
   */
  private DialogSearchCityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSearchDialog, @NonNull EditText etSearch, @NonNull ProgressBar pbSearch,
      @NonNull RecyclerView rvSearchResults, @NonNull TextView tvNoResult) {
    this.rootView = rootView;
    this.cvSearchDialog = cvSearchDialog;
    this.etSearch = etSearch;
    this.pbSearch = pbSearch;
    this.rvSearchResults = rvSearchResults;
    this.tvNoResult = tvNoResult;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchCityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchCityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout parameters. The explicit addView below attaches the view
    // when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_search_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchCityBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw below can read the id whose lookup returned
    // null.
    int id;
    missingId: {
      id = R.id.cvSearchDialog;
      CardView cvSearchDialog = ViewBindings.findChildViewById(rootView, id);
      if (cvSearchDialog == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.pbSearch;
      ProgressBar pbSearch = ViewBindings.findChildViewById(rootView, id);
      if (pbSearch == null) {
        break missingId;
      }

      id = R.id.rvSearchResults;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.tvNoResult;
      TextView tvNoResult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoResult == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the layout's root to be a
      // ConstraintLayout.
      return new DialogSearchCityBinding((ConstraintLayout) rootView, cvSearchDialog, etSearch,
          pbSearch, rvSearchResults, tvNoResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without pbSearch stops right after etSearch is found, and the message
    // names the pbSearch resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
