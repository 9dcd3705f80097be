/*
 * Drives a ViewPager2 of full-screen weather cards, one per LocationModel, binding current
 * conditions, the first alert and a daily forecast list into each card, and handling
 * pull-to-refresh, a forecast drawer and a long-press delete mode. The host forwards pull offsets,
 * pull release, drawer offsets, sidebar progress and system insets to the adapter, which finds the
 * current page's holder through the pager's inner RecyclerView and passes them on. Fetches leave
 * through OnFetchDataListener, and the next bind moves the holder from its loading state to static
 * content or the success animation. attachViewPager must run first for sidebar progress and insets
 * to reach holders, and onViewRecycled clears callbacks left on the shared static Handler.
 */
package com.belrato.weather.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belrato.weather.DispatchingClickListener;
import com.belrato.weather.R;
import com.belrato.weather.model.CurrentWeather;
import com.belrato.weather.model.LocationModel;
import com.belrato.weather.model.WeatherAlert;
import com.belrato.weather.utils.IconUtils;
import com.belrato.weather.widget.LightningView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
 * 文件作用：【主列表适配器】
 * 功能：
 * 1. 加载天气/添加卡片。
 * 2. 下拉刷新 Header 逻辑。
 * 3. 卡片触摸反馈（点击、长按进入删除模式）。
 * 4. 预报抽屉拉起时同步隐藏滑动提示文字。
 */
public class MainWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks out to the host: onFetchData is called from a first bind of an unloaded city and
     * from a released pull, onCardClicked from a plain tap, onDeleteCity from the delete confirm,
     * and onAddCityClicked from either add-card handler.
     */
    public interface OnFetchDataListener {
        void onFetchData(LocationModel location);
        void onCardClicked(); // 点击卡片
        void onDeleteCity(LocationModel location);
        void onAddCityClicked(); // 点击添加城市
    }

    // --- 常量 ---
    private static final int TYPE_WEATHER = 0;
    /**
     * Only chosen in onCreateViewHolder; getItemViewType as written returns TYPE_WEATHER for every
     * position.
     */
    private static final int TYPE_ADD = 1;

    // --- 天气图标 ID 分组 ---
    private static final Set<Integer> HAIL_IDS = new HashSet<>(Arrays.asList(24, 25, 26, 29));
    private static final Set<Integer> SAND_IDS = new HashSet<>(Arrays.asList(32, 5));
    private static final Set<Integer> SNOW_IDS = new HashSet<>(Arrays.asList(19, 20, 21, 22, 23, 31, 43, 44));
    private static final Set<Integer> THUNDER_IDS = new HashSet<>(Arrays.asList(15, 16, 17, 41, 42));
    /**
     * Icon id 26 is in both HAIL_IDS and RAIN_IDS; updateTheme and getActiveWeatherView test hail
     * before rain, so 26 always resolves to the hail theme and layer.
     */
    private static final Set<Integer> RAIN_IDS = new HashSet<>(Arrays.asList(12, 13, 14, 18, 26, 39, 40));
    private static final Set<Integer> FOG_IDS = new HashSet<>(Arrays.asList(11, 37));
    private static final Set<Integer> CLOUDY_IDS = new HashSet<>(Arrays.asList(6, 7, 8, 38));
    private static final Set<Integer> CLEAR_DAY_IDS = new HashSet<>(Arrays.asList(1, 2, 3, 4, 30));
    private static final Set<Integer> CLEAR_NIGHT_IDS = new HashSet<>(Arrays.asList(33, 34, 35, 36));

    // --- 资源 ---
    private final Context context;
    /**
     * Receives every fetch, click and delete event; nothing in this class checks it for null, so
     * the constructor's caller must supply one.
     */
    private final OnFetchDataListener fetchDataListener;

    // --- 数据 ---
    private List<LocationModel> cities = new ArrayList<>();

    // --- 状态 ---
    private float currentRadius = 0f;
    /**
     * Last sidebar progress from setSidebarProgress, roughly 0 to 1. Touch handling reads it
     * directly: long press is armed only above 0.98, and taps and long presses only act above
     * 0.95.
     */
    private float currentProgress = 0.0f;

    // [刷新UI] 参数
    private final boolean isRoundScreenMode;
    /**
     * Pull distance in pixels past which a release starts a refresh; refreshPosition is where the
     * content parks while the refresh runs.
     */
    private float refreshThreshold;
    private float refreshPosition;
    private int touchSlop; // 系统滑动阈值
    private float currentRefreshOffset = 0f;

    /**
     * Adapter position of the card in delete mode, or -1 for none. At most one card is in delete
     * mode; each change calls notifyItemChanged on the old and new positions so their binds update
     * the confirm overlay.
     */
    private int editingPosition = -1;
    private ViewPager2 parentViewPager;

    /**
     * Cached so updateSystemInsets can skip unchanged values and so holders bound later get the
     * same padding in onBindViewHolder.
     */
    private int systemTopInset = 0;
    private int systemBottomInset = 0;

    // --- 预报视图池 (性能优化) ---
    private static final RecyclerView.RecycledViewPool FORECAST_VIEW_POOL = new RecyclerView.RecycledViewPool();

    /**
     * Parses observation times such as 2024-05-01T08:30:00 into HH:mm text; the instances belong
     * to one adapter and are only used from bind code on the main thread.
     */
    private final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    // 全局 Handler，用于处理延迟和防抖
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    // --- 构造函数 ---
    public MainWeatherAdapter(Context context, OnFetchDataListener listener, boolean isRoundScreenMode) {
        // The context is kept for resources and system services in every holder, so it must
        // outlive the adapter.
        this.context = context;
        this.fetchDataListener = listener;
        this.isRoundScreenMode = isRoundScreenMode;

        // Both distances scale with screen height: on a 2000px display the threshold is 360px and
        // the parked refresh position is 360 × 0.65 = 234px.
        this.refreshThreshold = context.getResources().getDisplayMetrics().heightPixels * 0.18f;
        this.refreshPosition = refreshThreshold * 0.65f;

        // 系统滑动阈值
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // =================================================================================
    //  [预报抽屉偏移同步到当前卡片]
    // =================================================================================
    public void updateForecastDrawerOffset(ViewPager2 vp, float offset) {
        // Reaches the visible card through the pager's first child, its internal RecyclerView, and
        // updates only the holder at the current item; off-screen cards are reset when bound
        // instead.
        if (vp == null) return;
        if (vp.getChildCount() > 0) {
            View child = vp.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(vp.getCurrentItem());
                if (vh instanceof WeatherViewHolder) {
                    ((WeatherViewHolder) vh).onForecastDrawerOffsetChanged(offset);
                }
            }
        }
    }

    // 侧边栏滑动进度更新
    public void setSidebarProgress(float progress) {
        // Stored first because onBindViewHolder and the touch listener read this field later, not
        // the argument.
        this.currentProgress = progress;

        // 1. 侧边栏几乎收起时退出编辑模式
        if (currentProgress < 0.1f && editingPosition != -1) {
            // Below 10% progress any card in delete mode leaves it; the old position is copied
            // before clearing so its rebind sees editingPosition as -1.
            int oldPos = editingPosition;
            editingPosition = -1;
            notifyItemChanged(oldPos);
        }

        // Paging is enabled once progress passes 0.01 and disabled at or below it; the setter runs
        // only when the state flips, so repeated calls during a drag do no work.
        if (parentViewPager != null) {
            boolean enable = currentProgress > 0.01f;
            if (parentViewPager.isUserInputEnabled() != enable) {
                parentViewPager.setUserInputEnabled(enable);
            }
            if (parentViewPager.getChildCount() > 0) {
                View child = parentViewPager.getChildAt(0);
                if (child instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) child;
                    RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(parentViewPager.getCurrentItem());
                    if (vh instanceof WeatherViewHolder) {
                        WeatherViewHolder holder = (WeatherViewHolder) vh;
                        holder.setSidebarProgress(currentProgress);
                    }
                }
            }
        }
    }

    /**
     * Same lookup as the other pager helpers; vp is not null-checked here, unlike
     * updateForecastDrawerOffset. The holder then decides between refresh and spring-back from its
     * own translation.
     */
    public void onPullRelease(ViewPager2 vp) {
        if (vp.getChildCount() > 0) {
            View child = vp.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(vp.getCurrentItem());
                if (vh instanceof WeatherViewHolder) {
                    ((WeatherViewHolder) vh).onPullReleased();
                }
            }
        }
    }

    /**
     * The offset is stored before the lookup so later binds can tell whether a pull is in
     * progress; only the current card animates, with refreshThreshold as its full-pull distance.
     */
    public void updatePullOffset(ViewPager2 vp, float offset) {
        currentRefreshOffset = offset;
        if (vp.getChildCount() > 0) {
            View child = vp.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(vp.getCurrentItem());
                if (vh instanceof WeatherViewHolder) {
                    ((WeatherViewHolder) vh).onPullOffsetChanged(offset, refreshThreshold);
                }
            }
        }
    }

    /**
     * Every position returns TYPE_WEATHER, so the weather layout is the one inflated for all
     * items.
     */
    @Override
    public int getItemViewType(int position) { return TYPE_WEATHER; }

    /**
     * Inflates the add-city layout for TYPE_ADD and the weather-card layout for anything else,
     * without attaching to the parent; RecyclerView attaches it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_city_card, parent, false);
            return new AddCityViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_weather_card, parent, false);
            return new WeatherViewHolder(view);
        }
    }

    /**
     * Delegates with an empty payload list, which the payload overload treats as a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * Order matters here: shape, insets and delete mode first, then data, then an early exit
     * during the success bounce, then position resets and the loading decision. Touch and delete
     * listeners are set on every bind so they capture the current city and holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The city is read by position from the current list, so the position must be within
        // cities.size(); setData keeps editingPosition inside that range too.
        if (holder instanceof WeatherViewHolder) {
            WeatherViewHolder wHolder = (WeatherViewHolder) holder;
            LocationModel city = cities.get(position);

            wHolder.setCardRadius(currentRadius);
            wHolder.applySystemInsets(systemTopInset, systemBottomInset);

            // 绑定编辑模式
            boolean isEditing = (position == editingPosition);
            // Delete mode is applied before data binding; the loading flag passed in decides
            // whether the content layer fades back in or stays hidden.
            wHolder.setDeleteMode(isEditing, city.name, city.isLoading);

            // 处理局部刷新（减少卡顿）
            if (!payloads.isEmpty()) {
                // Each payload is handled in turn: the weather payload rebinds only conditions,
                // the alert payload only alerts, and any other value does a full bind, so a list
                // holding both payloads runs both partial binds.
                for (Object payload : payloads) {
                    if ("PAYLOAD_WEATHER".equals(payload)) {
                        wHolder.bindWeather(city);
                    } else if ("PAYLOAD_ALERT".equals(payload)) {
                        wHolder.bindAlerts(city);
                    } else {
                        wHolder.bind(city);
                    }
                }
            } else {
                wHolder.bind(city);
            }

            // While the success bounce runs the holder owns its own positions; resetting the
            // drawer or position now would cut the animation short.
            if (wHolder.isSuccessAnimating) return;

            // --- 下拉刷新重置逻辑 ---
            wHolder.resetDrawerPosition();
            wHolder.setSidebarProgress(currentProgress);

            // 防抖动重置：回滚脏状态只有在完全稳定的时候进行，防止残影闪烁
            if (currentRefreshOffset == 0 && !wHolder.isRefreshing) {
                // Only snaps back when no pull offset is pending and no refresh runs; with a pull
                // in progress a reset would make the content jump under the finger.
                wHolder.forceResetPosition();
            }

            // --- 加载逻辑 ---
            if (!city.isLoadSuccess && !city.isLoading) {
                // isLoading is set before the fetch so a rebind that happens before the result
                // arrives takes the isLoading branch and does not send a second request.
                city.isLoading = true;
                wHolder.triggerLoadingState();
                fetchDataListener.onFetchData(city);
            } else if (city.isLoading) {
                wHolder.triggerLoadingState();
            } else if (city.isLoadSuccess) {
                if (wHolder.isRefreshing) {
                    wHolder.onDataLoadSuccess(city);
                } else {
                    wHolder.showStaticData();
                }
            }

            // --- 删除事件 ---
            wHolder.btnDeleteAction.setOnClickListener(new DispatchingClickListener(this, 2, city));

            // =================================================================
            //  结合系统 TouchSlop 的防连点处理
            // =================================================================
            wHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                // Each bind installs a new listener with its own Handler, touch origin and moved
                // flag, so the state here is per listener, not per card.
                private final Handler handler = new Handler(Looper.getMainLooper());
                private float downX, downY;
                private boolean isMoved = false;

                // The runnable captures the holder and city of this bind; onLongPress rereads the
                // adapter position when it fires, 500ms after the touch down.
                private final Runnable longPressRunnable = () -> onLongPress(holder, city);

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getAction is used unmasked, so only single-pointer action codes match these
                    // cases.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();
                            isMoved = false;

                            // 防连点核心1：
                            // 只有当滑动进度大于98%时才允许呼出编辑菜单
                            if (currentProgress > 0.98f) {
                                // Long press is armed only when the sidebar is almost fully open;
                                // between 0.95 and 0.98 a tap still counts but no delete mode can
                                // start.
                                handler.postDelayed(longPressRunnable, 500);
                            }
                            // Returning true on down is what makes the view receive the following
                            // move, cancel and up events; every other case returns false.
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            if (!isMoved) {
                                float dx = Math.abs(event.getRawX() - downX);
                                float dy = Math.abs(event.getRawY() - downY);

                                // 防连点核心2：
                                // 使用系统默认 touchSlop
                                // 只有真正产生滑动动作（dx/dy > 触发阈值），才判定为 isMoved，并立刻取消长按计时器
                                if (dx > touchSlop || dy > touchSlop) {
                                    // Once movement passes the system slop, for example 8dp, the
                                    // gesture counts as a drag for the rest of the touch and the
                                    // long-press timer is dropped.
                                    isMoved = true;
                                    handler.removeCallbacks(longPressRunnable);
                                }
                            }
                            break;

                        // A cancel counts as movement, so the following up event does not fire a
                        // tap.
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeCallbacks(longPressRunnable);
                            isMoved = true;
                            break;

                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacks(longPressRunnable);

                            // 1. 没有滑动，且侧边栏进度大于95%
                            if (!isMoved && currentProgress > 0.95f) {
                                // Time held, from the down event. On the card already in delete
                                // mode, a press longer than 400ms is swallowed so the release of
                                // that long press does not immediately close the mode it opened.
                                long duration = event.getEventTime() - event.getDownTime();
                                // A short tap on the editing card exits delete mode; a tap on any
                                // other card reports a card click, even while another card is
                                // editing.
                                if (editingPosition == holder.getAdapterPosition()) {
                                    if (duration > 400) { return true; }
                                    int oldPos = editingPosition;
                                    editingPosition = -1;
                                    notifyItemChanged(oldPos);
                                } else {
                                    // 核心触发：卡片点击回调
                                    fetchDataListener.onCardClicked();
                                }
                            }
                            break;
                    }
                    // Returning false for moves and ups leaves the events to the pager and pull
                    // handling.
                    return false; // 不接管其他交互，保持原有滑动与刷新联动
                }

                // Checks again at fire time because progress and movement may have changed during
                // the 500ms wait. Position 0 and the card keyed current_loc_placeholder never
                // enter delete mode, and a long press on the card already editing does nothing.
                private void onLongPress(RecyclerView.ViewHolder pressedHolder, LocationModel pressedCity) {
                    int pos = pressedHolder.getAdapterPosition();
                    if (currentProgress > 0.95f && !isMoved && !pressedCity.key.equals("current_loc_placeholder")) {
                        if (pos == 0 || editingPosition == pos) return;
                        int oldPos = editingPosition;
                        editingPosition = pos;
                        if (oldPos != -1) notifyItemChanged(oldPos);
                        notifyItemChanged(editingPosition);
                    }
                }
            });

        } else if (holder instanceof AddCityViewHolder) {
            AddCityViewHolder aHolder = (AddCityViewHolder) holder;
            aHolder.setCardRadius(currentRadius);
            aHolder.btnAdd.setOnClickListener(new MainWeatherClickListener(this, 0));
            aHolder.itemView.setOnClickListener(new MainWeatherClickListener(this, 1));
        }
    }

    // --- 辅助方法 ---
    private void removeCity(LocationModel city, View view) {
        // The host performs the actual deletion; clearing editingPosition here leaves the list
        // rebinding to the host's later setData.
        fetchDataListener.onDeleteCity(city);
        editingPosition = -1;
    }
    /**
     * Card tap and add button both end in the same host callback.
     */
    private void addCityFromCard(View view) { fetchDataListener.onAddCityClicked(); }
    private void addCityFromButton(View view) { fetchDataListener.onAddCityClicked(); }

    /**
     * Static bridges let the shared listener classes call the private handlers.
     */
    public static void removeCity(MainWeatherAdapter adapter, LocationModel city, View view) { adapter.removeCity(city, view); }
    public static void addCityFromButton(MainWeatherAdapter adapter, View view) { adapter.addCityFromButton(view); }
    public static void addCityFromCard(MainWeatherAdapter adapter, View view) { adapter.addCityFromCard(view); }

    public void attachViewPager(ViewPager2 viewPager) { this.parentViewPager = viewPager; }
    @Override public int getItemCount() { return cities.size(); }
    public boolean isEditing() { return editingPosition != -1; }
    public void setCurrentRadius(float radius) { this.currentRadius = radius; }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list are
     * seen by getItemCount and binds. An editing position past the new end is dropped before the
     * full rebind.
     */
    public void setData(List<LocationModel> newCities) {
        this.cities = newCities;
        if (editingPosition >= newCities.size()) editingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns early when nothing changed; otherwise pushes the padding to every attached card, and
     * cards bound later get it from onBindViewHolder.
     */
    public void updateSystemInsets(int top, int bottom) {
        if (this.systemTopInset == top && this.systemBottomInset == bottom) return;
        this.systemTopInset = top;
        this.systemBottomInset = bottom;

        if (parentViewPager != null && parentViewPager.getChildCount() > 0) {
            View child = parentViewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                for (int i = 0; i < rv.getChildCount(); i++) {
                    RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                    if (h instanceof WeatherViewHolder) {
                        ((WeatherViewHolder) h).applySystemInsets(top, bottom);
                    }
                }
            }
        }
    }

    // =================================================================================
    //  WeatherViewHolder (天气卡片)
    // =================================================================================
    public class WeatherViewHolder extends RecyclerView.ViewHolder {
        /**
         * Minimum time the loading header stays up: a result arriving sooner is held back until
         * this much uptime has passed since the refresh started.
         */
        private static final long MIN_REFRESH_MS = 1000L;
        /**
         * Created once per holder so removeCallbacks on the shared static Handler matches the same
         * instances and can cancel them on later pulls and on recycle.
         */
        private final Runnable hideHeaderRunnable = new WeatherViewHolderTask(this, 0);
        private final Runnable proceedSuccessRunnable = new WeatherViewHolderTask(this, 1);

        // UI组件
        CardView cvContent;
        TextView tvCityName, tvCurrentTemp, tvCondition, tvPublishTime, tvUnit;
        ImageView ivCurrentIcon, ivBackgroundLayer;
        View viewLightning, viewStarrySky, viewDaySky, viewCloudLayer, viewThunderCloudLayer;
        View viewFogLayer, viewRainLayer, viewSnowLayer, viewHailLayer, viewSandLayer;

        LinearLayout layoutRefreshHeader;
        ProgressBar pbRefresh;
        TextView tvRefreshStatus;

        LinearLayout layoutDeleteConfirm;
        TextView tvDeleteTitle;
        CardView btnDeleteAction;

        TextView tvDetailPrecip, tvDetailWind, tvDetailHumidity, tvDetailUV, tvDetailPressure, tvDetailVisibility;

        CardView cvAlert;
        CardView cvDetailAlert;
        TextView tvAlertText;
        TextView tvDetailAlertTitle, tvDetailAlertSource, tvDetailAlertBody, tvDetailAlertToggle;

        ConstraintLayout layoutUIContainer;

        /**
         * Spring on the content layer's translationY, used for spring-back after a short pull and
         * for moving to the refresh position.
         */
        private SpringAnimation mainSpring;

        /**
         * currentIconId drives theme and layer checks; lastBoundIconId starts at a value no icon
         * uses so the first bindWeather always loads the icon and applies a theme.
         */
        private int currentIconId = -1;
        private int screenHeight;
        private float lastRadius = -1f;
        private boolean isWeatherAnimVisible = true;
        private boolean shouldHideHint = false;
        private int lastBoundIconId = -9999;

        /**
         * Bound city and its key. The key is compared with pendingRefreshKey so a refresh result
         * only completes on the card it was started for, even after the holder is rebound.
         */
        private LocationModel boundCity = null;
        private String boundCityKey = null;
        /**
         * Key of the city whose refresh is in flight; set when a pull sends a fetch and when data
         * arrives, cleared on completion, on a key mismatch and on recycle.
         */
        private String pendingRefreshKey = null;

        /**
         * Public flags read by the adapter during binds: isRefreshing covers loading and pull
         * refresh until the success bounce ends, isSuccessAnimating only the bounce.
         */
        public boolean isRefreshing = false;
        public boolean isSuccessAnimating = false;
        /**
         * Uptime when the loading state started, used with MIN_REFRESH_MS;
         * refreshCompletionHandled stops a second completion running for the same refresh.
         */
        private long refreshStartTime = 0;
        private boolean refreshCompletionHandled = false;

        // =============================================================
        // 预报抽屉相关
        // =============================================================
        LinearLayout layoutForecastPage;
        NestedScrollView nsvForecast;
        TextView tvSwipeHint;
        RecyclerView rvForecast;
        /**
         * Each card owns its forecast adapter, while all cards' forecast lists draw their item
         * views from one static pool.
         */
        private final ForecastAdapter forecastAdapter;

        // 预报抽屉列表初始化：关闭嵌套滑动，共享视图池
        public WeatherViewHolder(View itemView) {
            // Views are looked up once here; nothing below checks most of them for null, so the
            // layout must contain every id used.
            super(itemView);
            cvContent = itemView.findViewById(R.id.cvContent);
            tvCityName = itemView.findViewById(R.id.tvCityName);
            tvCurrentTemp = itemView.findViewById(R.id.tvCurrentTemp);
            tvCondition = itemView.findViewById(R.id.tvCondition);
            tvPublishTime = itemView.findViewById(R.id.tvPublishTime);
            tvUnit = itemView.findViewById(R.id.tvUnit);
            ivCurrentIcon = itemView.findViewById(R.id.ivCurrentIcon);

            ivBackgroundLayer = itemView.findViewById(R.id.ivBackgroundLayer);
            viewLightning = itemView.findViewById(R.id.viewLightning);
            viewStarrySky = itemView.findViewById(R.id.viewStarrySky);
            viewDaySky = itemView.findViewById(R.id.viewDaySky);
            viewCloudLayer = itemView.findViewById(R.id.viewCloudLayer);
            viewThunderCloudLayer = itemView.findViewById(R.id.viewThunderCloudLayer);
            viewFogLayer = itemView.findViewById(R.id.viewFogLayer);
            viewRainLayer = itemView.findViewById(R.id.viewRainLayer);
            viewSnowLayer = itemView.findViewById(R.id.viewSnowLayer);
            viewHailLayer = itemView.findViewById(R.id.viewHailLayer);
            viewSandLayer = itemView.findViewById(R.id.viewSandLayer);

            layoutRefreshHeader = itemView.findViewById(R.id.layoutRefreshHeader);
            pbRefresh = itemView.findViewById(R.id.pbRefresh);
            tvRefreshStatus = itemView.findViewById(R.id.tvRefreshStatus);

            layoutDeleteConfirm = itemView.findViewById(R.id.layoutDeleteConfirm);
            tvDeleteTitle = itemView.findViewById(R.id.tvDeleteTitle);
            btnDeleteAction = itemView.findViewById(R.id.btnDeleteAction);

            tvDetailPrecip = itemView.findViewById(R.id.tvDetailPrecip);
            tvDetailWind = itemView.findViewById(R.id.tvDetailWind);
            tvDetailHumidity = itemView.findViewById(R.id.tvDetailHumidity);
            tvDetailUV = itemView.findViewById(R.id.tvDetailUV);
            tvDetailPressure = itemView.findViewById(R.id.tvDetailPressure);
            tvDetailVisibility = itemView.findViewById(R.id.tvDetailVisibility);

            cvAlert = itemView.findViewById(R.id.cvAlert);
            cvDetailAlert = itemView.findViewById(R.id.cvDetailAlert);
            tvAlertText = itemView.findViewById(R.id.tvAlertText);

            tvDetailAlertTitle = itemView.findViewById(R.id.tvDetailAlertTitle);
            tvDetailAlertSource = itemView.findViewById(R.id.tvDetailAlertSource);
            tvDetailAlertBody = itemView.findViewById(R.id.tvDetailAlertBody);
            tvDetailAlertToggle = itemView.findViewById(R.id.tvDetailAlertToggle);

            layoutUIContainer = itemView.findViewById(R.id.layoutUIContainer);

            layoutForecastPage = itemView.findViewById(R.id.layoutForecastPage);
            nsvForecast = itemView.findViewById(R.id.nsvForecast);
            rvForecast = itemView.findViewById(R.id.rvForecast);
            tvSwipeHint = itemView.findViewById(R.id.tvSwipeHint);

            forecastAdapter = new ForecastAdapter();
            LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            // 启用列表项预取
            llm.setItemPrefetchEnabled(true);
            // 初始预取 7 项
            llm.setInitialPrefetchItemCount(7);
            rvForecast.setLayoutManager(llm);
            rvForecast.setNestedScrollingEnabled(false);
            // Nested scrolling is off so the list inside the forecast NestedScrollView does not
            // scroll on its own, and the shared pool lets recycled forecast rows move between
            // cards.
            rvForecast.setRecycledViewPool(MainWeatherAdapter.FORECAST_VIEW_POOL);
            rvForecast.setAdapter(forecastAdapter);

            initScreenParams();
            initAnimation();
            adjustCardShape();
        }

        /**
         * In round-screen mode the card becomes a square as tall as the screen is wide, and a
         * radius of half that width makes it a circle, for example 454px wide gives radius 227.
         * The gravity change only applies when the card's parent is a FrameLayout.
         */
        private void adjustCardShape() {
            if (isRoundScreenMode) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams params = cvContent.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = screenWidth;
                cvContent.setLayoutParams(params);
                cvContent.setRadius(screenWidth / 2f);
                if (cvContent.getParent() instanceof FrameLayout) {
                    ((FrameLayout.LayoutParams) cvContent.getLayoutParams()).gravity = android.view.Gravity.CENTER;
                }
            }
        }

        /**
         * Ignored during the success bounce; the next bind applies the insets again.
         */
        public void applySystemInsets(int top, int bottom) {
            if (isSuccessAnimating) return;

            layoutUIContainer.setPadding(layoutUIContainer.getPaddingLeft(), top, layoutUIContainer.getPaddingRight(), bottom);
            layoutRefreshHeader.setPadding(0, top, 0, 0);

            // The forecast page gets the top inset plus 12dp. The forecast list's bottom padding
            // adds 50dp and 150dp to the bottom inset, so at density 2 and a 40px bottom inset it
            // is 100 + 40 + 300 = 440px.
            int spacePx = (int) (12 * context.getResources().getDisplayMetrics().density);
            layoutForecastPage.setPadding(layoutForecastPage.getPaddingLeft(), top + spacePx, layoutForecastPage.getPaddingRight(), layoutForecastPage.getPaddingBottom());

            float density = context.getResources().getDisplayMetrics().density;
            int blindZonePx = (int) (50 * density);
            int extraSpace = (int) (150 * density);
            rvForecast.setPadding(rvForecast.getPaddingLeft(), rvForecast.getPaddingTop(), rvForecast.getPaddingRight(), blindZonePx + bottom + extraSpace);
        }

        // =============================================================
        // [核心协同] 预报抽屉与滑动提示的组合动画
        // =============================================================
        public void onForecastDrawerOffsetChanged(float offset) {
            // The offset is cleaned first: NaN becomes 0 and values are clamped to 0..1.
            if (Float.isNaN(offset)) offset = 0f;
            if (offset < 0f) offset = 0f;
            if (offset > 1f) offset = 1f;

            // offset 达到 0.15 时提示文本完全消失
            float textOpacityOffset = 0f;
            // The hint fades linearly over the first 15% of drawer travel: offset 0.075 gives
            // alpha 0.5, and 0.15 or more gives 0. At alpha 0.01 or below the hint is set to GONE.
            if (offset < 0.15f) {
                textOpacityOffset = 1f - (offset / 0.15f);
            }

            if (tvSwipeHint != null && !shouldHideHint) {
                tvSwipeHint.setAlpha(textOpacityOffset);
                if (textOpacityOffset <= 0.01f) {
                    if (tvSwipeHint.getVisibility() != View.GONE) tvSwipeHint.setVisibility(View.GONE);
                } else {
                    if (tvSwipeHint.getVisibility() != View.VISIBLE) tvSwipeHint.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Puts the forecast page one pixel below the screen and scrolls it to the top, so a
         * rebound card starts with the drawer closed.
         */
        public void resetDrawerPosition() {
            if (layoutForecastPage != null) {
                layoutForecastPage.setTranslationY(screenHeight + 1f);
                nsvForecast.scrollTo(0, 0);
            }
            if (tvSwipeHint != null && !shouldHideHint) {
                tvSwipeHint.setAlpha(1f);
                tvSwipeHint.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A damping ratio of 1 is critical damping, so the content settles at its target without
         * bouncing; the initial final position is 0.
         */
        private void initAnimation() {
            mainSpring = new SpringAnimation(layoutUIContainer, DynamicAnimation.TRANSLATION_Y, 0);
            SpringForce spring = mainSpring.getSpring();
            spring.setStiffness(SpringForce.STIFFNESS_MEDIUM);
            spring.setDampingRatio(1.0f);
        }

        /**
         * Uses the real display size, which includes system bars. The forecast page is 150dp
         * taller than the screen and starts off-screen below it.
         */
        private void initScreenParams() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm != null) wm.getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;

            ViewGroup.LayoutParams params = layoutForecastPage.getLayoutParams();
            params.height = screenHeight + (int)(150 * dm.density);
            layoutForecastPage.setLayoutParams(params);

            layoutForecastPage.setTranslationY(screenHeight + 1f);

            // The hint is hidden for good on round screens and on screens at most 320px in both
            // directions; shouldHideHint then blocks every later alpha or visibility change to it.
            boolean isSmallScreen = dm.widthPixels <= 320 && dm.heightPixels <= 320;
            shouldHideHint = isRoundScreenMode || isSmallScreen;

            if (tvSwipeHint != null) {
                if (shouldHideHint) {
                    tvSwipeHint.setVisibility(View.GONE);
                } else {
                    tvSwipeHint.setAlpha(1f);
                    tvSwipeHint.setVisibility(View.VISIBLE);
                    // Screens up to 350px each way get no bottom margin and a 0.9 scale; larger
                    // screens get a margin of 5% of screen height, for example 100px on a 2000px
                    // screen.
                    boolean isSmallDevice = dm.widthPixels <= 350 && dm.heightPixels <= 350;
                    ConstraintLayout.LayoutParams hintParams = (ConstraintLayout.LayoutParams) tvSwipeHint.getLayoutParams();
                    if (isSmallDevice) {
                        hintParams.bottomMargin = 0;
                        tvSwipeHint.setScaleX(0.9f); tvSwipeHint.setScaleY(0.9f);
                    } else {
                        hintParams.bottomMargin = (int) (screenHeight * 0.05f);
                        tvSwipeHint.setScaleX(1.0f); tvSwipeHint.setScaleY(1.0f);
                    }
                    tvSwipeHint.setLayoutParams(hintParams);
                }
            }
        }

        /**
         * The hint alpha is the inverse of sidebar progress, clamped to 0..1: progress 0.3 gives
         * alpha 0.7.
         */
        public void setSidebarProgress(float progress) {
            float hintAlpha = 1.0f - progress;
            if (hintAlpha < 0f) hintAlpha = 0f;
            if (hintAlpha > 1f) hintAlpha = 1f;

            // Leaves the card alone while a pull of more than 5px, a refresh or the success bounce
            // is under way, since those animate the same views.
            if (currentRefreshOffset > 5 || isRefreshing || isSuccessAnimating) return;

            if (tvSwipeHint != null && !shouldHideHint) {
                tvSwipeHint.setAlpha(hintAlpha);
            }

            // Brings back the current theme's main layer at full alpha. For thunder icons that
            // layer is the lightning view, so the rain and thunder-cloud layers are restored
            // separately below.
            View targetWeatherView = getActiveWeatherView(currentIconId);
            if (targetWeatherView != null) {
                if (targetWeatherView.getVisibility() != View.VISIBLE) {
                    targetWeatherView.setVisibility(View.VISIBLE);
                }
                targetWeatherView.setAlpha(1.0f);
            }

            if (THUNDER_IDS.contains(currentIconId)) {
                // 雷雨天气需同时显示雨层和雷云层
                ensureThunderLayersVisible();
            }
        }

        /**
         * Round-screen cards keep the circular radius from adjustCardShape. Changes of 0.5px or
         * less are skipped; lastRadius starting at -1 lets a first radius of 0 through.
         */
        public void setCardRadius(float radius) {
            if (isRoundScreenMode) return;
            if (cvContent != null && Math.abs(lastRadius - radius) > 0.5f) {
                cvContent.setRadius(radius);
                lastRadius = radius;
            }
        }

        /**
         * Lightning is stopped first so only the thunder theme restarts it. The group tests run in
         * a fixed order, and ids in no group get the day background with every layer hidden.
         */
        private void updateTheme(int iconId) {
            if (viewLightning instanceof LightningView) ((LightningView) viewLightning).stopLightning();
            if (HAIL_IDS.contains(iconId)) applyHailTheme();
            else if (SAND_IDS.contains(iconId)) applySandTheme();
            else if (SNOW_IDS.contains(iconId)) applySnowTheme();
            else if (THUNDER_IDS.contains(iconId)) applyThunderTheme();
            else if (RAIN_IDS.contains(iconId)) applyRainTheme();
            else if (FOG_IDS.contains(iconId)) applyFogTheme();
            else if (CLOUDY_IDS.contains(iconId)) applyCloudyTheme();
            else if (CLEAR_DAY_IDS.contains(iconId)) applyDayTheme();
            else if (CLEAR_NIGHT_IDS.contains(iconId)) applyNightTheme();
            else applyDefaultTheme();
        }

        private void applyHailTheme() { setBg(R.drawable.bg_theme_hail); setVisible(viewHailLayer); }
        private void applySandTheme() { setBg(R.drawable.bg_theme_sand); setVisible(viewSandLayer); }
        private void applySnowTheme() { setBg(R.drawable.bg_theme_snow); setVisible(viewSnowLayer); }
        /**
         * setVisible(null) first hides every layer, then the three thunder layers are turned on
         * together.
         */
        private void applyThunderTheme() {
            setBg(R.drawable.bg_theme_storm); setVisible(null);
            viewRainLayer.setVisibility(View.VISIBLE);
            viewThunderCloudLayer.setVisibility(View.VISIBLE);
            viewLightning.setVisibility(View.VISIBLE);
            if (viewLightning instanceof LightningView) ((LightningView) viewLightning).startLightning();
        }
        /**
         * Only touches a layer that is not already visible, resetting its alpha to 1 when it shows
         * it again.
         */
        private void ensureThunderLayersVisible() {
            if (viewRainLayer != null && viewRainLayer.getVisibility() != View.VISIBLE) {
                viewRainLayer.setVisibility(View.VISIBLE); viewRainLayer.setAlpha(1.0f);
            }
            if (viewThunderCloudLayer != null && viewThunderCloudLayer.getVisibility() != View.VISIBLE) {
                viewThunderCloudLayer.setVisibility(View.VISIBLE); viewThunderCloudLayer.setAlpha(1.0f);
            }
        }
        private void applyRainTheme() { setBg(R.drawable.bg_theme_rain); setVisible(viewRainLayer); }
        private void applyFogTheme() { setBg(R.drawable.bg_theme_fog); setVisible(viewFogLayer); }
        private void applyCloudyTheme() { setBg(R.drawable.bg_theme_cloudy); setVisible(viewCloudLayer); }
        private void applyDayTheme() { setBg(R.drawable.bg_theme_day); setVisible(viewDaySky); }
        private void applyNightTheme() { setBg(R.drawable.bg_theme_night); setVisible(viewStarrySky); }
        private void applyDefaultTheme() { setBg(R.drawable.bg_theme_day); setVisible(null); }

        /**
         * Also resets the background's visibility and alpha in case earlier code dimmed or hid it.
         */
        private void setBg(int resId) { ivBackgroundLayer.setImageResource(resId); ivBackgroundLayer.setVisibility(View.VISIBLE); ivBackgroundLayer.setAlpha(1.0f); }

        /**
         * Every layer except the target goes GONE, visibility is only set when it differs, and the
         * target gets alpha 1. Passing null hides them all.
         */
        private void setVisible(View targetView) {
            View[] allWeatherViews = {viewHailLayer, viewSandLayer, viewSnowLayer, viewRainLayer, viewThunderCloudLayer, viewCloudLayer, viewFogLayer, viewDaySky, viewStarrySky, viewLightning};
            for (View view : allWeatherViews) {
                if (view != null) {
                    int targetVis = (view == targetView) ? View.VISIBLE : View.GONE;
                    if (view.getVisibility() != targetVis) view.setVisibility(targetVis);
                    if (view == targetView) {
                        isWeatherAnimVisible = true; view.setAlpha(1.0f);
                    }
                }
            }
        }

        /**
         * Maps an icon id to its main layer with the same group order as updateTheme; unknown ids
         * return null, which callers skip.
         */
        private View getActiveWeatherView(int id) {
            if (HAIL_IDS.contains(id)) return viewHailLayer;
            if (SAND_IDS.contains(id)) return viewSandLayer;
            if (SNOW_IDS.contains(id)) return viewSnowLayer;
            if (THUNDER_IDS.contains(id)) return viewLightning;
            if (RAIN_IDS.contains(id)) return viewRainLayer;
            if (FOG_IDS.contains(id)) return viewFogLayer;
            if (CLOUDY_IDS.contains(id)) return viewCloudLayer;
            if (CLEAR_DAY_IDS.contains(id)) return viewDaySky;
            if (CLEAR_NIGHT_IDS.contains(id)) return viewStarrySky;
            return null;
        }

        /**
         * Passes -1 for the unused daily temperature argument.
         */
        public void bind(LocationModel model) { bind(model, -1); }

        /**
         * A full bind: city name, conditions, the forecast list when forecast data exists, then
         * alerts. Unlike boundCityKey, the name line does not allow a null location.
         */
        public void bind(LocationModel location, int dailyTemp) {
            this.boundCity = location;
            this.boundCityKey = (location != null) ? location.key : null;
            this.tvCityName.setText(location.name);
            bindWeather(location);
            if (location.forecastData != null) {
                forecastAdapter.setData(location.forecastData.dailyForecasts);
            }
            bindAlerts(location);
        }

        /**
         * Only the first alert in the list is shown, on both the summary and the detail card; a
         * null or empty list hides both.
         */
        public void bindAlerts(LocationModel location) {
            List<WeatherAlert> alerts = location.alertData;
            if (alerts == null || alerts.isEmpty()) {
                cvAlert.setVisibility(View.GONE);
                cvDetailAlert.setVisibility(View.GONE);
                return;
            }
            WeatherAlert alert = alerts.get(0);
            // The alert's own hex color replaces the default when it parses; a missing or
            // malformed value keeps the default silently.
            int bgColor = Color.parseColor("#CCFF5252");
            if (alert.color != null && alert.color.hex != null) {
                try { bgColor = Color.parseColor(alert.color.hex); } catch (Exception ignored) {}
            }
            // Text colors follow background brightness: dark backgrounds get white text and 70%
            // white for secondary text, light ones black and 70% black.
            boolean isDarkBg = isColorDark(bgColor);
            int primaryTextColor = isDarkBg ? Color.WHITE : Color.BLACK;
            int secondaryTextColor = isDarkBg ? 0xB3FFFFFF : 0xB3000000;

            cvAlert.setVisibility(View.VISIBLE);
            cvAlert.setCardBackgroundColor(bgColor);
            tvAlertText.setText(alert.description != null ? alert.description.localized : (alert.type != null ? alert.type : "预警"));
            tvAlertText.setTextColor(primaryTextColor);

            cvDetailAlert.setVisibility(View.VISIBLE);
            cvDetailAlert.setCardBackgroundColor(bgColor);
            tvDetailAlertTitle.setText(alert.description != null ? alert.description.localized : "预警信息");
            tvDetailAlertTitle.setTextColor(primaryTextColor);

            tvDetailAlertSource.setText(alert.source != null ? alert.source : "发布者未知");
            tvDetailAlertSource.setTextColor(secondaryTextColor);

            // The body comes from the first area entry, preferring its text over its summary; with
            // no areas the body is empty.
            String content = "";
            if (alert.area != null && !alert.area.isEmpty()) {
                WeatherAlert.AlertArea areaInfo = alert.area.get(0);
                content = (areaInfo.text != null) ? areaInfo.text : areaInfo.summary;
            }
            tvDetailAlertBody.setText(content);
            tvDetailAlertBody.setTextColor(primaryTextColor);

            tvDetailAlertToggle.setTextColor(secondaryTextColor);
            tvDetailAlertToggle.setText("点击展开全部");
            // Every bind collapses the body to four lines and resets the toggle label, so
            // expansion does not carry over to the next bind.
            tvDetailAlertBody.setMaxLines(4);
            // Toggles between four lines and unlimited lines, using the current max line count as
            // the state.
            cvDetailAlert.setOnClickListener(v -> {
                if (tvDetailAlertBody.getMaxLines() == 4) {
                    tvDetailAlertBody.setMaxLines(Integer.MAX_VALUE);
                    tvDetailAlertToggle.setText("点击收起");
                } else {
                    tvDetailAlertBody.setMaxLines(4);
                    tvDetailAlertToggle.setText("点击展开全部");
                }
            });
        }

        private boolean isColorDark(int color) {
            // Darkness is one minus the luma weighted 0.299/0.587/0.114. White gives 0, so light;
            // pure red (255,0,0) gives 1 - 0.299 = 0.701, so dark.
            double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
            return darkness >= 0.5;
        }

        public void bindWeather(LocationModel location) {
            CurrentWeather weather = location.weatherData;
            // With no weather data the method returns, leaving whatever text an earlier bind set.
            if (weather == null) return;
            // Temperatures are truncated toward zero by the int cast: 23.7 shows 23 and -0.5 shows
            // 0. A missing real-feel shows 0.
            tvCurrentTemp.setText(String.valueOf((int) weather.temperature.metric.value));
            int realFeel = weather.realFeel != null ? (int) weather.realFeel.metric.value : 0;
            tvCondition.setText(weather.weatherText + " · 体感 " + realFeel + "°");
            tvDetailHumidity.setText(weather.relativeHumidity + "%");
            if (weather.wind != null) {
                String dir = (weather.wind.direction != null) ? weather.wind.direction.localized : "";
                String speed = (weather.wind.speed != null) ? ((int)weather.wind.speed.metric.value + " km/h") : "";
                tvDetailWind.setText(dir + " " + speed);
            }
            tvDetailUV.setText(weather.uvIndex + " " + (weather.uvIndexText != null ? weather.uvIndexText : ""));
            if (weather.pressure != null) tvDetailPressure.setText((int) weather.pressure.metric.value + " mb");
            if (weather.visibility != null) tvDetailVisibility.setText(weather.visibility.metric.value + " km");
            if (weather.precip1hr != null && weather.precip1hr.metric != null) {
                tvDetailPrecip.setText(weather.precip1hr.metric.value + " mm");
            } else {
                tvDetailPrecip.setText("0.0 mm");
            }
            // Icon loading and theme work only run when the icon id changes, so partial rebinds
            // with the same conditions do not restart the layers.
            int newIconId = weather.weatherIcon;
            if (newIconId != lastBoundIconId) {
                loadIconAsync(newIconId);
                currentIconId = weather.weatherIcon;
                updateTheme(currentIconId);
                lastBoundIconId = weather.weatherIcon;
            }
            // Time parse failures are ignored and the previous time text stays in place.
            try {
                Date date = inputFormat.parse(weather.obsTime);
                if (date != null) tvPublishTime.setText(outputFormat.format(date) + " 更新");
            } catch (Exception e) { }
        }

        /**
         * Posting defers the icon load to the view's message queue on the main thread, after the
         * current bind returns.
         */
        private void loadIconAsync(int iconId) {
            ivCurrentIcon.post(() -> IconUtils.loadSvgFromAssets(context, ivCurrentIcon, iconId));
        }

        /**
         * Hides the content at the parked refresh position and shows the loading header. The first
         * call starts the refresh clock; later calls while already refreshing keep the original
         * start time, so the one-second minimum counts from the first.
         */
        public void triggerLoadingState() {
            layoutUIContainer.animate().cancel();
            layoutUIContainer.setAlpha(0f);
            layoutUIContainer.setTranslationY(refreshPosition);
            layoutRefreshHeader.setVisibility(View.VISIBLE);
            if (!isRefreshing) {
                isRefreshing = true;
                pbRefresh.setVisibility(View.VISIBLE);
                tvRefreshStatus.setText("正在加载数据...");
                tvRefreshStatus.setAlpha(1f);
                tvRefreshStatus.setVisibility(View.VISIBLE);
                refreshStartTime = SystemClock.uptimeMillis();
                refreshCompletionHandled = false;
            } else {
                pbRefresh.setVisibility(View.VISIBLE);
                if (tvRefreshStatus.getVisibility() != View.VISIBLE) {
                    tvRefreshStatus.setAlpha(1f);
                    tvRefreshStatus.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Ignored while refreshing or bouncing. The content follows the finger and fades by offset
         * over trigger: with trigger 360px, offset 180 gives ratio 0.5, content alpha 0.5 and
         * header alpha 0.5.
         */
        public void onPullOffsetChanged(float offset, float trigger) {
            if (isRefreshing || isSuccessAnimating) return;
            if (mainSpring.isRunning()) mainSpring.cancel();
            layoutUIContainer.setTranslationY(offset);
            float ratio = Math.min(1f, offset / trigger);
            ratio = Math.max(0f, ratio);
            layoutUIContainer.setAlpha(1f - ratio);

            if (offset > 0) {
                if (layoutRefreshHeader.getVisibility() != View.VISIBLE) layoutRefreshHeader.setVisibility(View.VISIBLE);
                layoutRefreshHeader.setAlpha(ratio);
                layoutRefreshHeader.setTranslationY(0f);
                tvRefreshStatus.setAlpha(ratio);

                // The status text switches to the release prompt once the pull reaches the trigger
                // distance.
                if (ratio >= 1f) {
                    tvRefreshStatus.setText("松手立即更新");
                }
                else {
                    tvRefreshStatus.setText("下拉更新天气");
                }

                if(tvRefreshStatus.getVisibility() != View.VISIBLE) tvRefreshStatus.setVisibility(View.VISIBLE);
                UI_HANDLER.removeCallbacks(hideHeaderRunnable);
            } else {
                // At zero or negative offset the header is hidden after 120ms instead of at once,
                // and each new call restarts the delay, so brief returns to zero do not flicker.
                UI_HANDLER.removeCallbacks(hideHeaderRunnable);
                UI_HANDLER.postDelayed(hideHeaderRunnable, 120L);
            }
        }

        /**
         * If a refresh for another city is pending this holder leaves the header alone; otherwise
         * it hides it only when no refresh or bounce runs.
         */
        private void hideRefreshHeader() {
            if (pendingRefreshKey != null) {
                if (boundCityKey == null || !pendingRefreshKey.equals(boundCityKey)) return;
            }
            if (!isRefreshing && !isSuccessAnimating) {
                layoutRefreshHeader.setVisibility(View.INVISIBLE);
                tvRefreshStatus.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Reads the content's translation, which onPullOffsetChanged set from the last offset, and
         * refreshes only past the threshold; shorter pulls spring back.
         */
        public void onPullReleased() {
            if (isRefreshing || isSuccessAnimating) return;
            float currentY = layoutUIContainer.getTranslationY();
            if (currentY > refreshThreshold) startRefreshAnim();
            else springBackToZero();
        }

        /**
         * Delete mode fades the confirm overlay in and the content out over 250ms. Leaving it
         * fades the overlay out and runs a task at the end, and fades content back only when no
         * load or refresh runs.
         */
        public void setDeleteMode(boolean isDeleting, String cityName, boolean isLoading) {
            if (isDeleting) {
                tvDeleteTitle.setText("确认删除 " + cityName + " ?");
                layoutDeleteConfirm.setVisibility(View.VISIBLE);
                layoutDeleteConfirm.animate().alpha(1f).setDuration(250).start();
                layoutUIContainer.animate().alpha(0f).setDuration(250).start();
            } else {
                layoutDeleteConfirm.animate().alpha(0f).setDuration(250).withEndAction(new WeatherViewHolderTask(this, 5)).start();
                if (!isRefreshing && !isSuccessAnimating && !isLoading) {
                    layoutUIContainer.setVisibility(View.VISIBLE);
                    // The end action checks again because a refresh may have started during the
                    // 250ms fade; isLoading is the value captured at this bind.
                    layoutUIContainer.animate().alpha(1f).setDuration(250).withEndAction(() -> {
                        if (!isRefreshing && !isSuccessAnimating && !isLoading) {
                            layoutUIContainer.setTranslationY(0f); layoutUIContainer.setAlpha(1f);
                        }
                    }).start();
                } else {
                    // While loading or refreshing the content is made visible but its fade is
                    // cancelled, leaving the loading state's alpha in control.
                    layoutUIContainer.setVisibility(View.VISIBLE);
                    layoutUIContainer.animate().cancel();
                }
            }
        }

        /**
         * Springs the content back to 0 with a 300ms fade-in, then runs a task after the same
         * 300ms.
         */
        private void springBackToZero() {
            mainSpring.animateToFinalPosition(0f);
            layoutUIContainer.animate().alpha(1f).setDuration(300).start();
            UI_HANDLER.postDelayed(new WeatherViewHolderTask(this, 4), 300);
        }

        /**
         * Puts the content at rest with no animation, translation or scale left over; skipped
         * during the success bounce.
         */
        public void showStaticData() {
            if (isSuccessAnimating) return;
            if (mainSpring.isRunning()) mainSpring.cancel();
            layoutUIContainer.animate().cancel();
            layoutUIContainer.setAlpha(1f);
            layoutUIContainer.setTranslationY(0f);
            layoutUIContainer.setScaleX(1f);
            layoutUIContainer.setScaleY(1f);
            layoutRefreshHeader.setVisibility(View.INVISIBLE);
        }

        /**
         * Like showStaticData but also resets the header's translation, and it is skipped while
         * refreshing as well as while bouncing.
         */
        public void forceResetPosition() {
            if (isRefreshing || isSuccessAnimating) return;
            if (mainSpring.isRunning()) mainSpring.cancel();
            layoutUIContainer.setTranslationY(0f);
            layoutUIContainer.setAlpha(1f);
            layoutUIContainer.setScaleX(1f);
            layoutUIContainer.setScaleY(1f);
            layoutRefreshHeader.setVisibility(View.INVISIBLE);
            layoutRefreshHeader.setTranslationY(0f);
        }

        /**
         * Clears any pending header-hide or success callbacks from a previous pull before moving
         * the content to the parked position.
         */
        public void startRefreshAnim() {
            isRefreshing = true;
            refreshCompletionHandled = false;
            refreshStartTime = SystemClock.uptimeMillis();
            UI_HANDLER.removeCallbacks(hideHeaderRunnable);
            UI_HANDLER.removeCallbacks(proceedSuccessRunnable);
            mainSpring.animateToFinalPosition(refreshPosition);
            layoutUIContainer.animate().alpha(0f).setDuration(200).start();
            tvRefreshStatus.setText("正在获取最新天气...");
            pbRefresh.setVisibility(View.VISIBLE);
            tvRefreshStatus.setAlpha(1f);
            tvRefreshStatus.setVisibility(View.VISIBLE);
            layoutRefreshHeader.setVisibility(View.VISIBLE);
            // Fetches only when the city is not already loading, so a pull during an initial load
            // does not send a second request; pendingRefreshKey records which city the result must
            // match.
            if (boundCity != null && !boundCity.isLoading) {
                this.pendingRefreshKey = boundCityKey;
                fetchDataListener.onFetchData(boundCity);
            }
        }

        /**
         * Called from a bind once the city reports success. The pending key is set before the
         * early returns so showUpdateComplete can match it to the bound city.
         */
        public void onDataLoadSuccess(LocationModel location) {
            if (location == null) return;
            this.pendingRefreshKey = location.key;
            if (isSuccessAnimating || refreshCompletionHandled) return;
            if (mainSpring.isRunning()) mainSpring.cancel();
            bindWeather(location);
            if (location.forecastData != null) {
                forecastAdapter.setData(location.forecastData.dailyForecasts);
            }
            if (!isRefreshing) {
                showStaticData();
                return;
            }
            // Holds the result until MIN_REFRESH_MS has passed: 300ms after the start the success
            // runnable is posted with a 700ms delay; after 1000ms or more it runs at once.
            long elapsed = SystemClock.uptimeMillis() - refreshStartTime;
            long delay = Math.max(0L, MIN_REFRESH_MS - elapsed);
            UI_HANDLER.removeCallbacks(proceedSuccessRunnable);
            if (delay == 0L) proceedSuccessRunnable.run();
            else UI_HANDLER.postDelayed(proceedSuccessRunnable, delay);
        }

        /**
         * Runs the success bounce once: the content springs from the parked position to 0 while
         * fading in over 420ms and scaling from 0.95 to 1 over 520ms.
         */
        private void startSuccessSpringBounce() {
            if (isSuccessAnimating) return;
            isSuccessAnimating = true;
            if (mainSpring.isRunning()) mainSpring.cancel();
            float startY = layoutUIContainer.getTranslationY();
            // If the content sits above half the parked position it starts from the full parked
            // position: with refreshPosition 234, a translation of 50 is below 117, so the bounce
            // starts at 234.
            if (startY < refreshPosition * 0.5f) startY = refreshPosition;

            layoutUIContainer.setVisibility(View.VISIBLE);
            layoutUIContainer.setTranslationY(startY);
            layoutUIContainer.setAlpha(0f);
            layoutUIContainer.setScaleX(0.95f);
            layoutUIContainer.setScaleY(0.95f);

            SpringAnimation successSpring = new SpringAnimation(layoutUIContainer, DynamicAnimation.TRANSLATION_Y, 0f);
            SpringForce s = successSpring.getSpring();
            s.setStiffness(SpringForce.STIFFNESS_MEDIUM);
            // Damping 0.5 lets the content overshoot and bounce before settling, unlike the
            // critically damped main spring; the negative start velocity pushes it upward first.
            s.setDampingRatio(0.5f);
            successSpring.setStartVelocity(-800f);

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(layoutUIContainer, "alpha", 0f, 1f);
            alphaAnim.setDuration(420); alphaAnim.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(layoutUIContainer, "scaleX", 0.95f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(layoutUIContainer, "scaleY", 0.95f, 1f);
            OvershootInterpolator interpolator = new OvershootInterpolator(1.0f);
            scaleXAnim.setInterpolator(interpolator); scaleYAnim.setInterpolator(interpolator);
            scaleXAnim.setDuration(520); scaleYAnim.setDuration(520);

            // The end listener runs on normal end and on cancel alike, clearing both flags,
            // marking the refresh handled and putting the content at rest.
            DynamicAnimation.OnAnimationEndListener listener = new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    isRefreshing = false;
                    isSuccessAnimating = false;
                    refreshCompletionHandled = true;
                    layoutUIContainer.setTranslationY(0f);
                    layoutUIContainer.setScaleX(1f); layoutUIContainer.setScaleY(1f); layoutUIContainer.setAlpha(1f);
                    UI_HANDLER.removeCallbacks(hideHeaderRunnable);
                    layoutRefreshHeader.setVisibility(View.INVISIBLE);
                    // 置空而非移除，避免在监听器分发过程中修改列表结构
                    // The spring removes a listener by writing null into its slot rather than
                    // shrinking the list, because it runs while the spring is still walking that
                    // same list.
                    successSpring.removeEndListener(this);
                }
            };
            successSpring.addEndListener(listener);
            alphaAnim.start(); scaleXAnim.start(); scaleYAnim.start();
            successSpring.start();
        }

        /**
         * Skips a completion already handled, and one whose pending key is missing or belongs to a
         * different city than the bound one, clearing the key in that case.
         */
        private void showUpdateComplete() {
            if (refreshCompletionHandled) return;
            if (pendingRefreshKey == null || boundCityKey == null || !pendingRefreshKey.equals(boundCityKey)) {
                pendingRefreshKey = null;
                return;
            }
            refreshCompletionHandled = true;
            pendingRefreshKey = null;

            tvRefreshStatus.setText("更新完成");
            pbRefresh.setVisibility(View.GONE);
            tvRefreshStatus.setAlpha(1f);
            tvRefreshStatus.setVisibility(View.VISIBLE);
            layoutRefreshHeader.setVisibility(View.VISIBLE);

            // After one second of the completion message a follow-up task runs.
            UI_HANDLER.postDelayed(new WeatherViewHolderTask(this, 2), 1000L);
        }

        /**
         * Hides the header after spring-back unless a refresh or bounce started in the meantime.
         */
        private void hideHeaderAfterSpringBack() {
            if (!isRefreshing && !isSuccessAnimating) {
                layoutRefreshHeader.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Static bridges let WeatherViewHolderTask call the private routines.
         */
        public static void hideRefreshHeader(WeatherViewHolder holder) { holder.hideRefreshHeader(); }
        public static void showUpdateComplete(WeatherViewHolder holder) { holder.showUpdateComplete(); }
        public static void fadeOutRefreshStatus(WeatherViewHolder holder) { holder.fadeOutRefreshStatus(); }
        public static void bounceAfterSuccess(WeatherViewHolder holder) { holder.bounceAfterSuccess(); }
        public static void hideHeaderAfterSpringBack(WeatherViewHolder holder) { holder.hideHeaderAfterSpringBack(); }
        public static void hideDeleteConfirm(WeatherViewHolder holder) { holder.layoutDeleteConfirm.setVisibility(View.GONE); }

        /**
         * Hides the status text so the header is blank while the content bounces back in.
         */
        private void bounceAfterSuccess() { tvRefreshStatus.setVisibility(View.INVISIBLE); startSuccessSpringBounce(); }
        /**
         * Fades the status text out over 200ms, then runs a follow-up task.
         */
        private void fadeOutRefreshStatus() { tvRefreshStatus.animate().alpha(0f).setDuration(200).withEndAction(new WeatherViewHolderTask(this, 3)).start(); }
    }

    /**
     * Holder for the add-city card; its radius setter has no round-screen check and always applies
     * changes larger than 0.5px.
     */
    public class AddCityViewHolder extends RecyclerView.ViewHolder {
        CardView cvContent;
        View btnAdd;
        private float lastRadius = -1f;

        public AddCityViewHolder(View itemView) {
            super(itemView);
            cvContent = itemView.findViewById(R.id.cvContent);
            btnAdd = itemView.findViewById(R.id.btnAdd);
        }

        public void setCardRadius(float radius) {
            if (cvContent != null && Math.abs(lastRadius - radius) > 0.5f) {
                cvContent.setRadius(radius);
                lastRadius = radius;
            }
        }
    }

    /**
     * Callbacks on the static Handler and running animations would otherwise outlive this binding
     * and act on the reused holder. Flags, transforms and the bound city are reset so the next
     * bind starts idle.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof WeatherViewHolder) {
            WeatherViewHolder weatherHolder = (WeatherViewHolder) holder;
            // Each cleanup step is wrapped so one failing step does not stop the rest.
            try { if (weatherHolder.mainSpring != null) weatherHolder.mainSpring.cancel(); } catch (Exception ignored) {}
            UI_HANDLER.removeCallbacks(weatherHolder.hideHeaderRunnable);
            UI_HANDLER.removeCallbacks(weatherHolder.proceedSuccessRunnable);
            weatherHolder.pendingRefreshKey = null;
            try { weatherHolder.layoutUIContainer.animate().cancel(); } catch (Exception ignored) {}
            try { weatherHolder.layoutRefreshHeader.animate().cancel(); } catch (Exception ignored) {}

            weatherHolder.isRefreshing = false;
            weatherHolder.isSuccessAnimating = false;
            weatherHolder.refreshCompletionHandled = false;
            try {
                weatherHolder.layoutUIContainer.setTranslationY(0f);
                weatherHolder.layoutUIContainer.setAlpha(1f); weatherHolder.layoutUIContainer.setScaleX(1f); weatherHolder.layoutUIContainer.setScaleY(1f);
                weatherHolder.layoutRefreshHeader.setVisibility(View.INVISIBLE); weatherHolder.tvRefreshStatus.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {}
            // Clearing the bound city and key makes hideRefreshHeader and showUpdateComplete treat
            // any late result as belonging to another card.
            weatherHolder.boundCity = null;
            weatherHolder.boundCityKey = null;
        }
    }
}
