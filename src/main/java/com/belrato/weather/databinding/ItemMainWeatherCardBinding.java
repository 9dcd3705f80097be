/*
 * Holds direct references to the views of the item_main_weather_card layout, so callers read them
 * as fields instead of searching the view tree each time. The inflate methods build the hierarchy
 * from the layout resource and hand its root to bind, and bind can also be called on a root that
 * was inflated elsewhere. bind resolves every required child by its ID in a fixed order and stops
 * at the first one that is absent, throwing with that ID's resource name. When all are found, it
 * passes them to the private constructor, which only stores them. The root must be a FrameLayout,
 * and it is reachable both through getRoot and through the cardRoot field.
 */
package com.belrato.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.belrato.weather.R;
import com.belrato.weather.widget.CloudView;
import com.belrato.weather.widget.DaySkyView;
import com.belrato.weather.widget.FogView;
import com.belrato.weather.widget.HailView;
import com.belrato.weather.widget.LightningView;
import com.belrato.weather.widget.RainView;
import com.belrato.weather.widget.SandstormView;
import com.belrato.weather.widget.SnowView;
import com.belrato.weather.widget.StarrySkyView;
import com.belrato.weather.widget.ThunderCloudView;

public final class ItemMainWeatherCardBinding {
    /**
     * Private root of the bound hierarchy, returned by getRoot; bind fills it with the same object
     * it puts in cardRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Looked up first in bind, so its absence is reported before the root is even cast to
     * FrameLayout.
     */
    @NonNull
    public final CardView btnDeleteAction;

    /**
     * Not found by ID: bind stores the root itself here, so this is the same FrameLayout that
     * getRoot returns, not a child of it.
     */
    @NonNull
    public final FrameLayout cardRoot;

    @NonNull
    public final ConstraintLayout containerWeatherInfo;

    @NonNull
    public final CardView cvAlert;

    @NonNull
    public final CardView cvContent;

    @NonNull
    public final CardView cvDetailAlert;

    @NonNull
    public final FrameLayout flInnerWrapper;

    @NonNull
    public final ImageView ivBackgroundLayer;

    @NonNull
    public final ImageView ivCurrentIcon;

    @NonNull
    public final LinearLayout layoutDeleteConfirm;

    @NonNull
    public final LinearLayout layoutForecastPage;

    @NonNull
    public final LinearLayout layoutRefreshHeader;

    @NonNull
    public final ConstraintLayout layoutUIContainer;

    @NonNull
    public final NestedScrollView nsvForecast;

    @NonNull
    public final ProgressBar pbRefresh;

    @NonNull
    public final RecyclerView rvForecast;

    @NonNull
    public final TextView tvAlertText;

    @NonNull
    public final TextView tvCityName;

    @NonNull
    public final TextView tvCondition;

    @NonNull
    public final TextView tvCurrentTemp;

    @NonNull
    public final TextView tvDeleteTitle;

    @NonNull
    public final TextView tvDetailAlertBody;

    @NonNull
    public final TextView tvDetailAlertSource;

    @NonNull
    public final TextView tvDetailAlertTitle;

    @NonNull
    public final TextView tvDetailAlertToggle;

    @NonNull
    public final TextView tvDetailHumidity;

    @NonNull
    public final TextView tvDetailPrecip;

    @NonNull
    public final TextView tvDetailPressure;

    @NonNull
    public final TextView tvDetailUV;

    @NonNull
    public final TextView tvDetailVisibility;

    @NonNull
    public final TextView tvDetailWind;

    @NonNull
    public final TextView tvPublishTime;

    @NonNull
    public final TextView tvRefreshStatus;

    @NonNull
    public final TextView tvSwipeHint;

    @NonNull
    public final TextView tvUnit;

    /**
     * This field and the nine after it hold the custom widget types from
     * com.belrato.weather.widget; bind requires each of them just like the platform views, so a
     * layout without any one of them cannot be bound.
     */
    @NonNull
    public final CloudView viewCloudLayer;

    @NonNull
    public final DaySkyView viewDaySky;

    @NonNull
    public final FogView viewFogLayer;

    @NonNull
    public final HailView viewHailLayer;

    @NonNull
    public final LightningView viewLightning;

    @NonNull
    public final RainView viewRainLayer;

    @NonNull
    public final SandstormView viewSandLayer;

    @NonNull
    public final SnowView viewSnowLayer;

    @NonNull
    public final StarrySkyView viewStarrySky;

    @NonNull
    public final ThunderCloudView viewThunderCloudLayer;

    /**
     * Only stores references. The constructor is private, so instances come from bind, which
     * passes the root plus children it has each checked against null.
     */
    private ItemMainWeatherCardBinding(@NonNull FrameLayout rootView, @NonNull CardView btnDeleteAction,
            @NonNull FrameLayout cardRoot, @NonNull ConstraintLayout containerWeatherInfo,
            @NonNull CardView cvAlert, @NonNull CardView cvContent, @NonNull CardView cvDetailAlert,
            @NonNull FrameLayout flInnerWrapper, @NonNull ImageView ivBackgroundLayer,
            @NonNull ImageView ivCurrentIcon, @NonNull LinearLayout layoutDeleteConfirm,
            @NonNull LinearLayout layoutForecastPage, @NonNull LinearLayout layoutRefreshHeader,
            @NonNull ConstraintLayout layoutUIContainer, @NonNull NestedScrollView nsvForecast,
            @NonNull ProgressBar pbRefresh, @NonNull RecyclerView rvForecast, @NonNull TextView tvAlertText,
            @NonNull TextView tvCityName, @NonNull TextView tvCondition, @NonNull TextView tvCurrentTemp,
            @NonNull TextView tvDeleteTitle, @NonNull TextView tvDetailAlertBody,
            @NonNull TextView tvDetailAlertSource, @NonNull TextView tvDetailAlertTitle,
            @NonNull TextView tvDetailAlertToggle, @NonNull TextView tvDetailHumidity,
            @NonNull TextView tvDetailPrecip, @NonNull TextView tvDetailPressure,
            @NonNull TextView tvDetailUV, @NonNull TextView tvDetailVisibility,
            @NonNull TextView tvDetailWind, @NonNull TextView tvPublishTime,
            @NonNull TextView tvRefreshStatus, @NonNull TextView tvSwipeHint,
            @NonNull TextView tvUnit, @NonNull CloudView viewCloudLayer,
            @NonNull DaySkyView viewDaySky, @NonNull FogView viewFogLayer,
            @NonNull HailView viewHailLayer, @NonNull LightningView viewLightning,
            @NonNull RainView viewRainLayer, @NonNull SandstormView viewSandLayer,
            @NonNull SnowView viewSnowLayer, @NonNull StarrySkyView viewStarrySky,
            @NonNull ThunderCloudView viewThunderCloudLayer) {
        this.rootView = rootView;
        this.btnDeleteAction = btnDeleteAction;
        this.cardRoot = cardRoot;
        this.containerWeatherInfo = containerWeatherInfo;
        this.cvAlert = cvAlert;
        this.cvContent = cvContent;
        this.cvDetailAlert = cvDetailAlert;
        this.flInnerWrapper = flInnerWrapper;
        this.ivBackgroundLayer = ivBackgroundLayer;
        this.ivCurrentIcon = ivCurrentIcon;
        this.layoutDeleteConfirm = layoutDeleteConfirm;
        this.layoutForecastPage = layoutForecastPage;
        this.layoutRefreshHeader = layoutRefreshHeader;
        this.layoutUIContainer = layoutUIContainer;
        this.nsvForecast = nsvForecast;
        this.pbRefresh = pbRefresh;
        this.rvForecast = rvForecast;
        this.tvAlertText = tvAlertText;
        this.tvCityName = tvCityName;
        this.tvCondition = tvCondition;
        this.tvCurrentTemp = tvCurrentTemp;
        this.tvDeleteTitle = tvDeleteTitle;
        this.tvDetailAlertBody = tvDetailAlertBody;
        this.tvDetailAlertSource = tvDetailAlertSource;
        this.tvDetailAlertTitle = tvDetailAlertTitle;
        this.tvDetailAlertToggle = tvDetailAlertToggle;
        this.tvDetailHumidity = tvDetailHumidity;
        this.tvDetailPrecip = tvDetailPrecip;
        this.tvDetailPressure = tvDetailPressure;
        this.tvDetailUV = tvDetailUV;
        this.tvDetailVisibility = tvDetailVisibility;
        this.tvDetailWind = tvDetailWind;
        this.tvPublishTime = tvPublishTime;
        this.tvRefreshStatus = tvRefreshStatus;
        this.tvSwipeHint = tvSwipeHint;
        this.tvUnit = tvUnit;
        this.viewCloudLayer = viewCloudLayer;
        this.viewDaySky = viewDaySky;
        this.viewFogLayer = viewFogLayer;
        this.viewHailLayer = viewHailLayer;
        this.viewLightning = viewLightning;
        this.viewRainLayer = viewRainLayer;
        this.viewSandLayer = viewSandLayer;
        this.viewSnowLayer = viewSnowLayer;
        this.viewStarrySky = viewStarrySky;
        this.viewThunderCloudLayer = viewThunderCloudLayer;
    }

    /**
     * Returns the outermost view of the card, the same object held in cardRoot; this is the view a
     * caller adds to a parent when it inflated without attaching.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach, so layout parameters declared on the root element are
     * not applied until the caller adds the root to a container itself.
     */
    @NonNull
    public static ItemMainWeatherCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is given to the inflater only so it can build layout params for the root;
     * attaching is done afterwards with addView, so parent must be non-null whenever
     * attachToParent is true.
     */
    @NonNull
    public static ItemMainWeatherCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag is always false here because inflating with attach set to true would
        // return the parent rather than the card root, and bind must receive the card root.
        View root = inflater.inflate(R.layout.item_main_weather_card, parent, false);
        if (attachToParent) {
            // Attaching before binding means a layout missing a required view still ends up in the
            // parent before bind throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMainWeatherCardBinding bind(@NonNull View rootView) {
        // Holds the ID most recently looked up; a failed lookup leaves the labeled block with id
        // still naming the missing view, and the code after the block reports it.
        int id;
        // Any break out of this labeled block means a required view is absent; the only normal way
        // out is the return at its end.
        missingId: {
            id = R.id.btnDeleteAction;
            // findChildViewById searches the root's descendants, not the root itself, and gives
            // null when no descendant has the ID.
            CardView btnDeleteAction = ViewBindings.findChildViewById(rootView, id);
            if (btnDeleteAction == null) {
                break missingId;
            }

            // The root is cast, not looked up; a root of any other type fails here with
            // ClassCastException instead of the missing-view message, and only after
            // btnDeleteAction has been found.
            FrameLayout cardRoot = (FrameLayout) rootView;

            id = R.id.containerWeatherInfo;
            // The result type is taken from the variable it is assigned to, so a view that has
            // this ID but a different class causes a ClassCastException at this assignment rather
            // than a null result.
            ConstraintLayout containerWeatherInfo = ViewBindings.findChildViewById(rootView, id);
            if (containerWeatherInfo == null) {
                break missingId;
            }

            id = R.id.cvAlert;
            CardView cvAlert = ViewBindings.findChildViewById(rootView, id);
            if (cvAlert == null) {
                break missingId;
            }

            id = R.id.cvContent;
            CardView cvContent = ViewBindings.findChildViewById(rootView, id);
            if (cvContent == null) {
                break missingId;
            }

            id = R.id.cvDetailAlert;
            CardView cvDetailAlert = ViewBindings.findChildViewById(rootView, id);
            if (cvDetailAlert == null) {
                break missingId;
            }

            id = R.id.flInnerWrapper;
            FrameLayout flInnerWrapper = ViewBindings.findChildViewById(rootView, id);
            if (flInnerWrapper == null) {
                break missingId;
            }

            id = R.id.ivBackgroundLayer;
            ImageView ivBackgroundLayer = ViewBindings.findChildViewById(rootView, id);
            if (ivBackgroundLayer == null) {
                break missingId;
            }

            id = R.id.ivCurrentIcon;
            ImageView ivCurrentIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivCurrentIcon == null) {
                break missingId;
            }

            id = R.id.layoutDeleteConfirm;
            LinearLayout layoutDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
            if (layoutDeleteConfirm == null) {
                break missingId;
            }

            id = R.id.layoutForecastPage;
            LinearLayout layoutForecastPage = ViewBindings.findChildViewById(rootView, id);
            if (layoutForecastPage == null) {
                break missingId;
            }

            id = R.id.layoutRefreshHeader;
            LinearLayout layoutRefreshHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutRefreshHeader == null) {
                break missingId;
            }

            id = R.id.layoutUIContainer;
            ConstraintLayout layoutUIContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutUIContainer == null) {
                break missingId;
            }

            id = R.id.nsvForecast;
            NestedScrollView nsvForecast = ViewBindings.findChildViewById(rootView, id);
            if (nsvForecast == null) {
                break missingId;
            }

            id = R.id.pbRefresh;
            ProgressBar pbRefresh = ViewBindings.findChildViewById(rootView, id);
            if (pbRefresh == null) {
                break missingId;
            }

            id = R.id.rvForecast;
            RecyclerView rvForecast = ViewBindings.findChildViewById(rootView, id);
            if (rvForecast == null) {
                break missingId;
            }

            id = R.id.tvAlertText;
            TextView tvAlertText = ViewBindings.findChildViewById(rootView, id);
            if (tvAlertText == null) {
                break missingId;
            }

            // Checks run in this fixed order, and the first absent view decides the error; for
            // example, if both tvCityName and tvUnit are missing, only tvCityName is named,
            // because its break skips every later lookup.
            id = R.id.tvCityName;
            TextView tvCityName = ViewBindings.findChildViewById(rootView, id);
            if (tvCityName == null) {
                break missingId;
            }

            id = R.id.tvCondition;
            TextView tvCondition = ViewBindings.findChildViewById(rootView, id);
            if (tvCondition == null) {
                break missingId;
            }

            id = R.id.tvCurrentTemp;
            TextView tvCurrentTemp = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentTemp == null) {
                break missingId;
            }

            id = R.id.tvDeleteTitle;
            TextView tvDeleteTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDeleteTitle == null) {
                break missingId;
            }

            id = R.id.tvDetailAlertBody;
            TextView tvDetailAlertBody = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailAlertBody == null) {
                break missingId;
            }

            id = R.id.tvDetailAlertSource;
            TextView tvDetailAlertSource = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailAlertSource == null) {
                break missingId;
            }

            id = R.id.tvDetailAlertTitle;
            TextView tvDetailAlertTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailAlertTitle == null) {
                break missingId;
            }

            id = R.id.tvDetailAlertToggle;
            TextView tvDetailAlertToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailAlertToggle == null) {
                break missingId;
            }

            id = R.id.tvDetailHumidity;
            TextView tvDetailHumidity = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailHumidity == null) {
                break missingId;
            }

            id = R.id.tvDetailPrecip;
            TextView tvDetailPrecip = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailPrecip == null) {
                break missingId;
            }

            id = R.id.tvDetailPressure;
            TextView tvDetailPressure = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailPressure == null) {
                break missingId;
            }

            id = R.id.tvDetailUV;
            TextView tvDetailUV = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailUV == null) {
                break missingId;
            }

            id = R.id.tvDetailVisibility;
            TextView tvDetailVisibility = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailVisibility == null) {
                break missingId;
            }

            id = R.id.tvDetailWind;
            TextView tvDetailWind = ViewBindings.findChildViewById(rootView, id);
            if (tvDetailWind == null) {
                break missingId;
            }

            id = R.id.tvPublishTime;
            TextView tvPublishTime = ViewBindings.findChildViewById(rootView, id);
            if (tvPublishTime == null) {
                break missingId;
            }

            id = R.id.tvRefreshStatus;
            TextView tvRefreshStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvRefreshStatus == null) {
                break missingId;
            }

            id = R.id.tvSwipeHint;
            TextView tvSwipeHint = ViewBindings.findChildViewById(rootView, id);
            if (tvSwipeHint == null) {
                break missingId;
            }

            id = R.id.tvUnit;
            TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvUnit == null) {
                break missingId;
            }

            // The custom widget layers are checked after all the platform views, so a missing
            // platform view is reported ahead of a missing widget.
            id = R.id.viewCloudLayer;
            CloudView viewCloudLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewCloudLayer == null) {
                break missingId;
            }

            id = R.id.viewDaySky;
            DaySkyView viewDaySky = ViewBindings.findChildViewById(rootView, id);
            if (viewDaySky == null) {
                break missingId;
            }

            id = R.id.viewFogLayer;
            FogView viewFogLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewFogLayer == null) {
                break missingId;
            }

            id = R.id.viewHailLayer;
            HailView viewHailLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewHailLayer == null) {
                break missingId;
            }

            id = R.id.viewLightning;
            LightningView viewLightning = ViewBindings.findChildViewById(rootView, id);
            if (viewLightning == null) {
                break missingId;
            }

            id = R.id.viewRainLayer;
            RainView viewRainLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewRainLayer == null) {
                break missingId;
            }

            id = R.id.viewSandLayer;
            SandstormView viewSandLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewSandLayer == null) {
                break missingId;
            }

            id = R.id.viewSnowLayer;
            SnowView viewSnowLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewSnowLayer == null) {
                break missingId;
            }

            id = R.id.viewStarrySky;
            StarrySkyView viewStarrySky = ViewBindings.findChildViewById(rootView, id);
            if (viewStarrySky == null) {
                break missingId;
            }

            id = R.id.viewThunderCloudLayer;
            ThunderCloudView viewThunderCloudLayer = ViewBindings.findChildViewById(rootView, id);
            if (viewThunderCloudLayer == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; rootView is cast again for the private
            // root field, so that field and cardRoot refer to the same object.
            return new ItemMainWeatherCardBinding((FrameLayout) rootView, btnDeleteAction,
                    cardRoot, containerWeatherInfo, cvAlert, cvContent, cvDetailAlert,
                    flInnerWrapper, ivBackgroundLayer, ivCurrentIcon, layoutDeleteConfirm,
                    layoutForecastPage, layoutRefreshHeader, layoutUIContainer, nsvForecast,
                    pbRefresh, rvForecast, tvAlertText, tvCityName, tvCondition, tvCurrentTemp,
                    tvDeleteTitle, tvDetailAlertBody, tvDetailAlertSource, tvDetailAlertTitle,
                    tvDetailAlertToggle, tvDetailHumidity, tvDetailPrecip, tvDetailPressure,
                    tvDetailUV, tvDetailVisibility, tvDetailWind, tvPublishTime, tvRefreshStatus,
                    tvSwipeHint, tvUnit, viewCloudLayer, viewDaySky, viewFogLayer,
                    viewHailLayer, viewLightning, viewRainLayer, viewSandLayer, viewSnowLayer,
                    viewStarrySky, viewThunderCloudLayer);
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the message
        // ends in something like id/tvCityName; it throws Resources.NotFoundException if these
        // resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        // The error is a NullPointerException even though nothing was dereferenced; the resource
        // name in its message is the only sign of which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
