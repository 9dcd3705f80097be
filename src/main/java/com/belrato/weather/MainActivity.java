/*
 * Runs the main weather screen: a ViewPager2 of city pages whose index 0 is always the GPS-located
 * city and whose later pages are the cities kept by CityStorage, plus a sidebar on the right and a
 * forecast drawer on each page. dispatchTouchEvent sees every touch first and picks one drag mode
 * (sidebar, pull-to-refresh, drawer or block). On release it passes the position and fling speed
 * to snap helpers that drive SpringAnimations, and updateSidebarEffect, updateDrawerEffect and
 * updateRefreshUI turn those positions into scale, radius and offset changes. Weather data comes
 * from Retrofit calls that write into the shared LocationModel objects in cityList, guarded per
 * city key by a 15 s timeout map, and each result reaches MainWeatherAdapter through
 * notifyItemChanged. ViewPager2's own input is enabled only while the sidebar is open, so
 * isSidebarOpen, isRefreshing and currentDragMode decide which component owns a touch.
 */
package com.belrato.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belrato.weather.adapter.CitySearchAdapter;
import com.belrato.weather.adapter.MainWeatherAdapter;
import com.belrato.weather.api.WeatherApiService;
import com.belrato.weather.databinding.ActivityMainBinding;
import com.belrato.weather.model.CurrentWeather;
import com.belrato.weather.model.DailyForecast;
import com.belrato.weather.model.LocationModel;
import com.belrato.weather.model.WeatherAlert;
import com.belrato.weather.utils.CityStorage;
import com.belrato.weather.utils.WeatherSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the adapter's listener: pages call back into onFetchData, onCardClicked,
 * onAddCityClicked and onDeleteCity, and those callbacks share cityList, gpsCity and the animation
 * state held here.
 */
public class MainActivity extends AppCompatActivity implements MainWeatherAdapter.OnFetchDataListener {
    private static final String TAG = "WeatherTouchDebug";

    /**
     * Both sizes come from getRealMetrics in onCreate, so they include the status and navigation
     * bars, which matches the edge-to-edge window.
     */
    private int screenWidth;           // 活动宽度
    private int screenHeight;          // 活动高度

    /**
     * Derived in onCreate from screenHeight; for a 2400 px tall screen the threshold is 432 px and
     * the resting position is 432 × 0.65 = 280.8 px.
     */
    private float REFRESH_POSITION; // 刷新时，组件的悬停位置 (Y)
    private int REFRESH_THRESHOLD;  // 刷新阈值
    /**
     * Fraction of finger travel applied to the pull offset; a 100 px downward move adds 55 px to
     * refreshOffsetHolder.
     */
    private static final float DRAG_RATE = 0.55f;

    /**
     * Each city load posts one timeout of this length; checkLoadComplete or handleLoadFailure
     * cancels it, otherwise onLoadTimeout marks the city failed.
     */
    private static final long LOAD_TIMEOUT_MS = 15000;  //单个数据加载超时时间 (15秒)

    /**
     * A gesture stays in MODE_NONE until ACTION_MOVE crosses touchSlop in one direction; ACTION_UP
     * and ACTION_CANCEL always reset it to MODE_NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_REFRESH = 1;  // 下拉刷新
    private static final int MODE_DRAWER = 2;   // 上拉抽屉
    private static final int MODE_SIDEBAR = 3;  // 右滑侧边栏
    /**
     * Entered only for a rightward swipe on page 0 while the sidebar is closed; every later move
     * of that gesture is consumed with no UI change.
     */
    private static final int MODE_BLOCK = 4;    // 侧滑拦截状态

    /**
     * Raw screen coordinates: start values give the total travel for intent and tap checks, last
     * values give the per-event delta used for dragging.
     */
    private float startX = 0, startY = 0;
    private float lastX = 0, lastY = 0;

    /**
     * True from startRefresh until finishRefresh; while set, move events skip the custom drag
     * logic and go straight to the views.
     */
    private boolean isRefreshing = false;
    private int currentDragMode = MODE_NONE;

    private int sidebarWidth;          // 侧边栏宽度
    /**
     * Written up front by snapSidebar and again by the sidebar spring's end listener, which
     * derives it from the final X position.
     */
    private boolean isSidebarOpen = false; // 当前侧边栏状态

    private ActivityMainBinding binding;
    private MainWeatherAdapter mainWeatherAdapter;
    private WeatherApiService apiService;

    // 标记当前是否为定位视图
    private boolean isUsingLocation = true;

    /**
     * Always the object at index 0 of cityList. Its key stays "current_loc_placeholder" until a
     * geoposition lookup succeeds, and several methods test that key to decide whether to locate
     * again.
     */
    private LocationModel gpsCity;
    // 定位管理器
    private LocationManager locationManager;

    // 滑动检测阈值
    private int touchSlop;

    // ViewPager2 状态监控
    private boolean isViewPagerIdle = true; // 垂直Pager是否静止
    /**
     * Both flags are set only by onPageScrollStateChanged; a page that is settling after a swipe
     * is neither idle nor dragging.
     */
    private boolean isViewPagerDragging = false; // 垂直Pager是否正在拖拽中

    // 标记触摸起始点是否在侧边栏区域内
    private boolean isTouchOnSidebar = false;

    // 卡片最大圆角半径
    private float maxCardRadius; // 将在 onCreate 中计算

    // 下拉刷新的 SpringAnimation 和其底层数据模型
    private SpringAnimation refreshSpring;
    /**
     * Pull offset in pixels: dragging writes it directly, and refreshSpring animates the same
     * holder toward 0 or REFRESH_POSITION.
     */
    private FloatValueHolder refreshOffsetHolder = new FloatValueHolder();


    // 垂直拖拽的 SpringAnimation，目标控件为 viewPagerMain 本身
    private SpringAnimation mainScaleSpring;

    // 侧边栏展开关闭的弹簧
    private SpringAnimation sidebarSpring;

    // 抽屉展开关闭的弹簧
    private SpringAnimation drawerSpring;

    /**
     * Obtained on the first event, cleared after each release and recycled only in onDestroy, so
     * one tracker serves every gesture.
     */
    private VelocityTracker velocityTracker;

    // 用于搜索防抖的 Runnable
    private Runnable searchRunnable;
    /**
     * Holds the pending debounced search; afterTextChanged removes the previous runnable before
     * posting a new one.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper());

    /**
     * The list handed to the adapter: gpsCity first, then saved cities in storage order.
     * updateCityList clears and rebuilds it in place.
     */
    private List<LocationModel> cityList = new ArrayList<>();

    // 超时控制
    private Map<String, Runnable> loadingTimeouts = new HashMap<>();
    /**
     * loadingTimeouts maps a city key to its posted timeout task. A key that is present means a
     * load is still running, which is how fetchCurrentAndForecast refuses duplicate loads.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Round mode read at creation; onResume compares a fresh read against it and recreates the
     * activity when they differ.
     */
    private boolean currentRoundModeState;

    /**
     * Order matters here: initNetwork and initViews must run before updateCityList and
     * preloadBackgroundData, because both use apiService and mainWeatherAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: Activity started");

        // 如果系统是 Android 9 (API 28) 以上，设置短边模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edge cutout mode lets the window draw into a display cutout along the short
            // edges, which suits the transparent bars set below.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // 使用 WindowCompat 允许内容绘制到系统栏下方
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // 背景透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Android 10 及以上的系统栏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getWindow().setNavigationBarContrastEnforced(false);

        // 按系统版本选择系统栏外观控制器
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // Passing false for both bars requests light (white) icons, to suit the content drawn
        // beneath them.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false); // 状态栏图标白色
        insetsController.setAppearanceLightNavigationBars(false); // 导航栏图标白色

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 禁止系统自动处理 Insets，我们手动处理
        binding.getRoot().setFitsSystemWindows(false);
        // Insets are applied by hand in onApplyWindowInsets, so automatic fitting is turned off on
        // both the root and the pager.
        binding.viewPagerMain.setFitsSystemWindows(false);
        // 不按 padding 裁剪内容
        binding.viewPagerMain.setClipToPadding(false);

        // 1. 获取物理分辨率（包含状态栏和导航栏）
        DisplayMetrics display = new DisplayMetrics();
        // Real metrics include the system bar areas, unlike the app-area metrics, so the sizes
        // match the full edge-to-edge surface.
        getWindowManager().getDefaultDisplay().getRealMetrics(display);

        screenHeight = display.heightPixels;
        screenWidth = display.widthPixels;

        // On a 2400 × 1080 screen: threshold 432 px, refresh position 280.8 px, sidebar width 270
        // px.
        REFRESH_THRESHOLD = (int) (screenHeight * 0.18f);
        REFRESH_POSITION = REFRESH_THRESHOLD * 0.65f;
        sidebarWidth = (int) (screenWidth * 0.25f);

        float density = display.density;
        // 40 dp converted to pixels; at density 3 the fully open corner radius is 120 px.
        maxCardRadius = density * 40f;

        // System minimum movement before a touch counts as a drag; the same value serves as the
        // tap tolerance on release.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // initViews creates the adapter that updateCityList and the insets listener below depend
        // on.
        initNetwork();
        initGpsPlaceholder();
        initViews();

        // 获取初始状态
        boolean isCurrentRound = CityStorage.isRoundMode(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getConfiguration().isScreenRound()
        );

        // 记录当前外观模式，onResume 中比对，变化则重建 Activity
        currentRoundModeState = isCurrentRound;

        // 应用窗口 Insets 监听器
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), new MainInsetsListener(this));

        // 初始化定位管理器
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // 初始化时为 ViewPager 设置初始数据
        List<LocationModel> initialCities = CityStorage.getCities(this);
        // Builds cityList before preloadBackgroundData, which walks it from index 1 to start the
        // loads.
        updateCityList(initialCities);

        // 预加载所有城市的数据
        preloadBackgroundData();

        // 默认恢复上次停留的位置
        String lastKey = CityStorage.getLastCityKey(this);

        // An empty stored key means the user was last on the location page (onPageSelected saves
        // "" for page 0), so only a non-empty key leads to a saved city.
        if (lastKey != null && !lastKey.isEmpty()) {
            // 上次是城市，尝试跳到对应城市
            isUsingLocation = false;
            // 查找索引
            int targetIndex = -1;
            for(int i=0; i<cityList.size(); i++) {
                // 简单比较 key (包括定位占位符 key)
                if (cityList.get(i).key.equals(lastKey)) {
                    targetIndex = i; break;
                }
            }
            // A match jumps there without animation and returns, so no location request is made at
            // startup for that case.
            if (targetIndex != -1) {
                binding.viewPagerMain.setCurrentItem(targetIndex, false);
                return;
            }
            // 上次选的城市找不到（可能被删了），回退到定位
        }
        // 首次打开或上次是定位，则强制定位
        isUsingLocation = true;
        // Reached on first launch, when page 0 was last, or when the stored key no longer matches
        // any city in the list.
        binding.viewPagerMain.setCurrentItem(0, false);
        checkPermissionAndLocate();
    }

    /**
     * The base URL is read from the weather.api.url system property, with a built-in default; Gson
     * converts the JSON responses into the model classes.
     */
    private void initNetwork() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("weather.api.url", "https://api.weathercn.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(WeatherApiService.class);
    }

    /**
     * Creates the page 0 object shown before any location is known; the placeholder key stops
     * onFetchData from requesting weather for it.
     */
    private void initGpsPlaceholder() {
        gpsCity = new LocationModel();
        gpsCity.name = "定位中...";
        gpsCity.key = "current_loc_placeholder";
        gpsCity.isLoading = true;
    }

    /**
     * The round-mode flag goes to the adapter at construction; onResume recreates the activity
     * when it changes, since this is the only place it is applied.
     */
    private void initViews() {
        boolean isRound = CityStorage.isRoundMode(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getConfiguration().isScreenRound());
        mainWeatherAdapter = new MainWeatherAdapter(this, this, isRound); // 传入外观模式
        binding.viewPagerMain.setAdapter(mainWeatherAdapter);

        // 让 Adapter 关联 ViewPager
        mainWeatherAdapter.attachViewPager(binding.viewPagerMain);

        // 滑动交给 dispatchTouchEvent 处理，不交给 ViewPager
        binding.viewPagerMain.setUserInputEnabled(false);
        // Keeps one page on each side of the current one laid out, so neighbouring cards exist for
        // the page transformer and sidebar effects.
        binding.viewPagerMain.setOffscreenPageLimit(1);

        // 注册页面切换回调，处理切换逻辑
        binding.viewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Set on every state change, so a pager that is settling after a swipe reads as
                // neither idle nor dragging.
                isViewPagerIdle = (state == ViewPager2.SCROLL_STATE_IDLE);
                isViewPagerDragging = (state == ViewPager2.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a position outside the list while cityList is being rebuilt.
                if (position >= 0 && position < cityList.size()) {
                    // 逻辑：Index 0 是定位，Index 1+ 是城市
                    LocationModel currentSelected = cityList.get(position);

                    // Selecting page 0 stores an empty key, which onCreate reads as "restore to
                    // location".
                    if (position == 0) {
                        isUsingLocation = true;
                        // 保存状态为“定位”
                        CityStorage.saveLastCityKey(MainActivity.this, "");

                        // 智能刷新逻辑：如果切回定位页，检查数据状态
                        if (gpsCity.key.equals("current_loc_placeholder") || gpsCity.weatherData == null) {
                            // Locates only when there is no resolved key or no weather yet, so
                            // returning to an already loaded page 0 sends no new request.
                            checkPermissionAndLocate();
                        }
                    } else {
                        // Saving the key rather than the index keeps the restore correct after
                        // cities are added or deleted.
                        isUsingLocation = false;
                        // 保存状态为该城市的 Key
                        CityStorage.saveLastCityKey(MainActivity.this, currentSelected.key);

                    }
                }
            }
        });

        // Called by ViewPager2 for each attached page on every scroll step, with a position of 0
        // for the centred page and ±1 for its neighbours.
        binding.viewPagerMain.setPageTransformer(this::transformCardPage);

        // 侧边栏按钮点击事件
        binding.btnSideLocation.setOnClickListener(new MainActivityClickListener(this, 0));
        // Each sidebar button gets its own listener instance, told apart by the index passed in.
        binding.btnSideAdd.setOnClickListener(new MainActivityClickListener(this, 1));
        binding.btnSideMore.setOnClickListener(new MainActivityClickListener(this, 2));

        // 设置侧边栏宽度
        ViewGroup.LayoutParams lp = binding.layoutSidebar.getLayoutParams();
        // Sizes the sidebar to the 25% width used in every position calculation, so the layout and
        // the maths agree.
        lp.width = sidebarWidth;
        binding.layoutSidebar.setLayoutParams(lp);
        // TranslationX equal to the screen width puts the sidebar fully off the right edge; every
        // open and close calculation measures from this value.
        binding.layoutSidebar.setTranslationX(screenWidth); // 初始隐藏

        // 初始化下拉刷新弹簧
        refreshSpring = new SpringAnimation(refreshOffsetHolder);
        // Final position 0 is the pulled-back rest state. A damping ratio of 0.5 is below 1, so
        // the return overshoots slightly before settling.
        SpringForce refreshSpringForce = new SpringForce(0); // 弹簧力度中庸，阻尼适中
        refreshSpringForce.setStiffness(SpringForce.STIFFNESS_MEDIUM);
        refreshSpringForce.setDampingRatio(0.5f);

        refreshSpring.setSpring(refreshSpringForce);
        // Spring updates are routed through a shared listener built with index 0, so an animated
        // offset redraws the pull UI the same way a drag does.
        refreshSpring.addUpdateListener(new MainActivityCallback(this, 0));

        // 1. 初始化主页面弹簧（直接绑定到 viewPagerMain 这个 View）
        // DynamicAnimation.TRANSLATION_Y 是内置的 Y轴移动属性
        mainScaleSpring = new SpringAnimation(binding.viewPagerMain, DynamicAnimation.TRANSLATION_Y, 0f);

        // 2. 初始化侧栏弹簧
        sidebarSpring = new SpringAnimation(binding.layoutSidebar, DynamicAnimation.TRANSLATION_X, screenWidth);
        // The spring is created with final position screenWidth, matching the hidden translation
        // set above.
        SpringForce sidebarForce = sidebarSpring.getSpring();
        sidebarForce.setStiffness(SpringForce.STIFFNESS_MEDIUM);
        // A damping ratio of 1 settles without overshoot, so the sidebar never bounces past its
        // open or closed edge.
        sidebarForce.setDampingRatio(1f);
        sidebarSpring.addUpdateListener(new MainActivityCallback(this, 1));
        // Runs only when the spring comes to rest without being cancelled. It re-derives
        // isSidebarOpen from the final X, using a 10 px margin, and then resets or enables the
        // pager.
        DynamicAnimation.OnAnimationEndListener sidebarEndListener = (animation, canceled, value, velocity) -> {
            if (!canceled) {
                // 最终位置（value）小于 screenWidth - 10 (留点余量防抖动) 认为是打开状态
                isSidebarOpen = value < (screenWidth - 10);

                // 状态复位
                if (!isSidebarOpen) {
                    // Clears any scale or shift that rounding in updateSidebarEffect might leave
                    // once the sidebar is fully closed.
                    binding.viewPagerMain.setScaleX(1f);
                    binding.viewPagerMain.setScaleY(1f);
                    binding.viewPagerMain.setTranslationX(0);
                    // 关闭时禁止页面滚动
                    binding.viewPagerMain.setUserInputEnabled(false);
                } else {
                    // 打开时，允许页面滚动（左右切换城市）
                    binding.viewPagerMain.setUserInputEnabled(true);
                }
            }
        };
        sidebarSpring.addEndListener(sidebarEndListener);
        // 初始化时强制更新一次
        updateSidebarEffect(screenWidth);
    }

    /**
     * 卡片切换时的缩放、透明度与纵向偏移
     */
    private void transformCardPage(View page, float position) {
        // Example: a neighbour at position 0.5 gets scale 0.975 and alpha 0.85, and on a 2400 px
        // screen a translationY of −24 px.
        float absPosition = Math.abs(position);
        float translationY;
        // Positions within 0.002 of centre are snapped to the exact identity transform, so the
        // resting page is not drawn at a fractional scale.
        if (absPosition < 0.002f) {
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setAlpha(1f);
            translationY = 0f;
        } else {
            float scale = 1f - 0.05f * absPosition;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - absPosition * 0.3f);
            // Offsets move in the opposite direction to position, at most 2% of the screen height
            // for a page one slot away.
            translationY = position * -(screenHeight * 0.02f);
        }
        page.setTranslationY(translationY);
    }

    /**
     * Static bridges let the shared listener classes call the private handlers.
     */
    public static void onSideLocationClicked(MainActivity activity, View view) { activity.onSideLocationClicked(view); }
    public static void showSearchDialog(MainActivity activity, View view) { activity.showSearchDialog(); }
    public static void onAboutClicked(MainActivity activity, View view) { activity.onAboutClicked(view); }
    public static WindowInsetsCompat onApplyWindowInsets(MainActivity activity, View view, WindowInsetsCompat insets) { return activity.onApplyWindowInsets(view, insets); }
    /**
     * The spring-update bridges pass the animated value straight to the matching private handler;
     * the animation and velocity arguments go unused.
     */
    public static void onRefreshSpringUpdate(MainActivity activity, DynamicAnimation animation, float value, float velocity) { activity.onRefreshSpringUpdate(animation, value, velocity); }
    public static void onSidebarSpringUpdate(MainActivity activity, DynamicAnimation animation, float value, float velocity) { activity.onSidebarSpringUpdate(animation, value, velocity); }
    public static void onDrawerSpringUpdate(MainActivity activity, DynamicAnimation animation, float value, float velocity) { activity.onDrawerSpringUpdate(animation, value, velocity); }

    /**
     * Taps arriving mid-animation are dropped so that the sidebar state and the page change cannot
     * interleave.
     */
    private void onSideLocationClicked(View view) {
        // 侧边栏动画进行中时忽略点击
        if (sidebarSpring.isRunning()) return;

        binding.viewPagerMain.setCurrentItem(0, true);
        isUsingLocation = true;
        CityStorage.saveLastCityKey(this, "");
        // Resets and relocates only when page 0 has no resolved key or no weather; otherwise it
        // simply scrolls to the existing data.
        if (gpsCity.key.equals("current_loc_placeholder") || gpsCity.weatherData == null) {
            resetUIForLocation();
            checkPermissionAndLocate();
        }
    }

    /**
     * Same UI path as a manual pull, so the spring-driven return looks identical to dragging.
     */
    private void onRefreshSpringUpdate(DynamicAnimation animation, float value, float velocity) {
        // 弹簧数值变化时刷新下拉 UI
        updateRefreshUI(value);
    }

    private void onSidebarSpringUpdate(DynamicAnimation animation, float value, float velocity) {
        // 弹簧数值变化时更新侧边栏效果
        updateSidebarEffect(value);
    }

    private void onDrawerSpringUpdate(DynamicAnimation animation, float value, float velocity) {
        updateDrawerEffect(value);
    }

    /**
     * The top inset of the status and navigation bars pads the sidebar, with 12dp extra. Both top
     * and bottom insets go to the adapter.
     */
    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        // Uses the union of the status and navigation bar insets, so insets.top and insets.bottom
        // cover both bars.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars()); // 状态栏 | 导航栏
        // 顶部留出状态栏高度
        binding.layoutSidebar.setPadding(0, insets.top + (int)(12 * getResources().getDisplayMetrics().density), 0, 0);

        // 更新 Adapter 中的状态栏高度和底部导航栏高度
        if (mainWeatherAdapter != null) {
            // The adapter may still be null if insets arrive before initViews, hence the check.
            mainWeatherAdapter.updateSystemInsets(insets.top, insets.bottom);
        }
        // Returns the insets unconsumed so child views still receive them.
        return windowInsets;
    }

    // --- 侧边栏与交互逻辑 ---

    /**
     * 根据侧边栏进度更新主页面缩放位移以及卡片的圆角
     * @param currentX 侧边栏当前的 X 坐标
     */
    private void updateSidebarEffect(float currentX) {
        // 开始位置: screenWidth (屏幕最右侧，进度 0)
        // 结束位置: screenWidth - sidebarWidth (侧边栏完全展开，进度 1)

        // 移动距离范围即侧边栏的宽度
        float totalMoveDistance = sidebarWidth;

        // 计算当前移动了多少
        // 当 currentX = screenWidth (关闭时)，distance = 0
        // 当 currentX = screenWidth - sidebarWidth (打开时)，distance = sidebarWidth
        float distance = screenWidth - currentX;

        // 归一化进度 0.0 ~ 1.0
        float fraction = distance / totalMoveDistance;

        // 修正负数和越界值
        if (fraction < 0) fraction = 0f;
        // currentX can lie slightly left of the open edge because of drag resistance, or past the
        // screen edge, so fraction is clamped to 0–1.
        if (fraction > 1) fraction = 1f;

        // --- 关键点 1: 驱动 ViewPager 的 缩放与位移 ---
        // 完全展开时，主页面缩小的比例等于侧边栏占屏幕宽度的比例
        float shrinkRatio = 1.0f - (1.0f - (float) sidebarWidth / screenWidth);

        // shrinkRatio reduces to sidebarWidth / screenWidth, 0.25 here. With screenWidth 1080 and
        // currentX 945: distance 135, fraction 0.5, scale 0.875, translationX −67.5 px.
        float scaleVal = 1.0f - shrinkRatio * fraction; // 随着 fraction 变化，缩放比例线性变小 -> 页面变小

        // 平移值：向左让出侧边栏位置
        float translationVal = -(screenWidth * shrinkRatio / 2.0f) * fraction;

        // 应用到 ViewPager
        binding.viewPagerMain.setScaleX(scaleVal);
        binding.viewPagerMain.setScaleY(scaleVal);
        // With the default centre pivot, a page scaled by 0.75 spans 0.125W to 0.875W; shifting it
        // left by 0.125W places it at 0 to 0.75W, ending exactly where the open sidebar begins.
        binding.viewPagerMain.setTranslationX(translationVal);

        // --- 关键点 2: 驱动 卡片形态 ---
        float currentRadius = maxCardRadius * fraction;

        // 驱动 Adapter 字段 + UI
        mainWeatherAdapter.setCurrentRadius(currentRadius);
        // Passed together with the radius so the adapter and any holder it binds later match the
        // current sidebar progress.
        mainWeatherAdapter.setSidebarProgress(fraction); // 驱动按钮渐隐

        // ViewPager2's child is its internal RecyclerView. This loop pushes the radius and
        // progress into the holders already on screen; other holder types are skipped.
        for (int i = 0; i < binding.viewPagerMain.getChildCount(); i++) {
            View child = binding.viewPagerMain.getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerView innerRv = (RecyclerView) child;
                for (int j = 0; j < innerRv.getChildCount(); j++) {
                    RecyclerView.ViewHolder holder = innerRv.getChildViewHolder(innerRv.getChildAt(j));
                    if (holder instanceof MainWeatherAdapter.WeatherViewHolder) {
                        ((MainWeatherAdapter.WeatherViewHolder) holder).setCardRadius(currentRadius);
                        ((MainWeatherAdapter.WeatherViewHolder) holder).setSidebarProgress(fraction);
                    }
                    else if (holder instanceof MainWeatherAdapter.AddCityViewHolder) {
                        ((MainWeatherAdapter.AddCityViewHolder) holder).setCardRadius(currentRadius);
                    }
                }
            }
        }
    }

    // 带惯性滑动和后退拦截
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 记录速度
        if (velocityTracker == null) {
            // Obtained once on the first event and then reused, since the clear on release keeps
            // it usable.
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is recorded, including ones later passed to super, so the release velocity
        // reflects the whole gesture.
        velocityTracker.addMovement(ev);

        // Looked up on each event because the current page, and with it the drawer view, can
        // change between gestures.
        View currentDrawer = getCurrentDrawerLayout();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left edge of the open sidebar; on a 1080 px screen this is 810, and any
                // touch at X ≥ 810 counts as on the sidebar.
                float moveDistance = screenWidth - sidebarWidth;

                // Computed from the open position even while the sidebar is closed; the value is
                // used only alongside an isSidebarOpen check.
                isTouchOnSidebar = (ev.getRawX() >= moveDistance);

                // 如果侧边栏已开，且触摸点在侧边栏内，则允许侧边栏内部交互。
                if (isSidebarOpen && isTouchOnSidebar) {
                    startX = ev.getRawX();
                    startY = ev.getRawY();
                    lastX = startX;
                    lastY = startY;
                    currentDragMode = MODE_NONE;
                    // With the sidebar open, a touch inside it goes straight to the views, so the
                    // sidebar buttons get their own clicks and no drag mode is set.
                    return super.dispatchTouchEvent(ev);
                }

                // 如果侧边栏开着，触摸点不在侧边栏上，且 ViewPager 仍在滚动中，直接接管为侧边栏拖拽
                if (isSidebarOpen && !isTouchOnSidebar && !isViewPagerIdle && !isViewPagerDragging) {
                    // A down event on the page area while the pager is still settling takes
                    // control at once as a sidebar drag, stopping any running sidebar spring.
                    currentDragMode = MODE_SIDEBAR;
                    if (sidebarSpring.isRunning()) sidebarSpring.cancel();
                    startX = ev.getRawX();
                    startY = ev.getRawY();
                    lastX = startX;
                    lastY = startY;
                    // Returning true without calling super keeps the settling pager from receiving
                    // this gesture.
                    return true; // 吞没事件，防止意外
                }

                startX = ev.getRawX();
                startY = ev.getRawY();
                lastX = startX;
                lastY = startY;
                // Ordinary path: record the start point and leave the mode undecided until a move
                // crosses touchSlop.
                currentDragMode = MODE_NONE;

                // 停止所有动画
                if (refreshSpring.isRunning()) refreshSpring.cancel();
                // Cancels running refresh and page springs so a new drag starts from the current
                // value instead of fighting the animation.
                if (mainScaleSpring != null && mainScaleSpring.isRunning()) mainScaleSpring.cancel();

                // A fresh drawer spring is built on each down, bound to the current page's drawer
                // and aimed at screenHeight (closed), so snapDrawer animates the view under the
                // finger.
                if (currentDrawer != null) {
                    // 为 Drawer 创建独立的 SpringAnimation 实例
                    drawerSpring = new SpringAnimation(currentDrawer, DynamicAnimation.TRANSLATION_Y, screenHeight);
                    // 关键：抽屉阻尼让它更厚重，少晃动
                    SpringForce drawerForce = drawerSpring.getSpring();
                    drawerForce.setStiffness(SpringForce.STIFFNESS_MEDIUM);
                    drawerForce.setDampingRatio(1.0f);
                    // Drawer spring updates are routed through the shared listener with index 2,
                    // so the page scale and fade follow the animated drawer.
                    drawerSpring.addUpdateListener(new MainActivityCallback(this, 2));
                }

                break;

            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getRawY();
                float currentX = ev.getRawX();

                float deltaY = currentY - lastY;
                float deltaX = currentX - lastX;
                // Totals from the down point decide the direction; the per-event deltas above move
                // the dragged view.
                float totalDeltaY = currentY - startY;
                float totalDeltaX = currentX - startX;

                // 1. 正在刷新或 ViewPager 正在拖拽时，交给系统默认分发
                if (isRefreshing) return super.dispatchTouchEvent(ev);
                // While the pager is being dragged, its own scroll keeps every move event and no
                // custom mode can start.
                if (isViewPagerDragging) return super.dispatchTouchEvent(ev);

                // 2. 首次判断拖拽方向
                if (currentDragMode == MODE_NONE) {
                    // A. 如果是打开状态：优先处理侧边栏关闭
                    if (isSidebarOpen) {
                        // 向右滑 (totalDeltaX > 0)，触摸点不在侧边栏上，且横向意图大于纵向意图
                        if (totalDeltaX > touchSlop && !isTouchOnSidebar
                                && Math.abs(totalDeltaX) > Math.abs(totalDeltaY)) {
                            // Closing by drag needs a rightward move beyond touchSlop that starts
                            // outside the sidebar and is more horizontal than vertical.
                            currentDragMode = MODE_SIDEBAR;
                            // 立即停止弹簧残余动画，防止抢夺
                            if (sidebarSpring.isRunning()) sidebarSpring.cancel();
                            // 立即取消 ViewPager 的潜在接管 (模拟 CANCEL)
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            // Children that already saw down and move events receive a synthetic
                            // cancel, so a half-started click or scroll ends cleanly before the
                            // sidebar takes over.
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        } else {
                            // 打开状态下向左滑，或者点击了侧边栏，都交给系统默认分发（让侧边栏的列表能滚动）
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    // B. 如果是关闭状态：处理打开和横向翻页
                    else {
                        // 1. 先判断横向意图
                        boolean isHorizontalIntent = Math.abs(totalDeltaX) > Math.abs(totalDeltaY);

                        // 2. 如果是横向意图，且跨过了阈值
                        if (isHorizontalIntent && Math.abs(totalDeltaX) > touchSlop) {
                            // A leftward swipe opens the sidebar only when a drawer view exists
                            // and sits within 5 px of fully closed; otherwise the mode stays
                            // undecided.
                            if (totalDeltaX < 0) {
                                // 如果是向左滑 (打开侧边栏)
                                // 检查抽屉是否已完全关闭
                                boolean isDrawerClosed = (currentDrawer != null) && (currentDrawer.getTranslationY() >= screenHeight - 5);
                                if (isDrawerClosed) {
                                    currentDragMode = MODE_SIDEBAR;
                                    if (sidebarSpring.isRunning()) sidebarSpring.cancel();
                                }
                            } else {
                                // 向右滑 (totalDeltaX > 0，切换上一页)
                                // 必须检查 ViewPager 是否正在显示最左边第一张 (currentItem == 0)
                                if (binding.viewPagerMain.getCurrentItem() == 0) {
                                    // 只有在最左边时，才接管这个手势进行拦截
                                    currentDragMode = MODE_BLOCK;
                                    // Page 0 has nothing before it, so the rightward swipe is
                                    // consumed here and never reaches the views.
                                    return true;
                                }
                                // 如果不是第一张，什么都不做，
                                // 让事件继续向下传递，交给外层的 ViewPager2 去处理切换页面
                            }
                        }
                        // 3. 如果是纵向意图且有抽屉，进入垂直拖拽逻辑 (下拉刷新 或 上拉抽屉)
                        else if (!isHorizontalIntent && Math.abs(totalDeltaY) > touchSlop && currentDrawer != null) {
                            // A vertical intent is acted on only when the current page has a
                            // drawer; with no drawer, vertical moves pass through as MODE_NONE.
                            float drawerY = currentDrawer.getTranslationY();
                            // 判断抽屉状态
                            boolean isDrawerClosed = (drawerY >= screenHeight - 5);
                            // The 5 px tolerance on each end treats a drawer that is nearly closed
                            // or nearly open as fully so.
                            boolean isDrawerOpen = (drawerY <= 5);

                            // With the drawer closed, pulling down starts pull-to-refresh and
                            // pushing up starts opening the drawer.
                            if (isDrawerClosed) {
                                // 抽屉完全关闭 -> 准备开始垂直拖拽
                                // 根据滑动方向决定模式
                                if (totalDeltaY > 0) currentDragMode = MODE_REFRESH;
                                else currentDragMode = MODE_DRAWER;
                            }
                            else if (isDrawerOpen) {
                                // 抽屉完全打开 -> 准备关闭抽屉
                                NestedScrollView forecastView = currentDrawer.findViewById(R.id.nsvForecast);
                                // Without the forecast scroll view the open drawer cannot be
                                // dragged closed, and the gesture stays undecided.
                                if (forecastView != null) {
                                    // canScrollVertically(−1) is true while the content can still
                                    // move toward its top, so false means the list is already at
                                    // the top.
                                    boolean canScrollForecast = forecastView.canScrollVertically(-1);

                                    // 只有当详情页滑到最顶部 (canScrollForecast 为 false)，且用户是在向下拉时，才触发关闭抽屉
                                    if (!canScrollForecast && totalDeltaY > 0) {
                                        // Pushing up on an open drawer leaves the mode undecided,
                                        // so the forecast list scrolls normally.
                                        currentDragMode = MODE_DRAWER;
                                    }
                                }
                            }
                            // 如果抽屉处于中间状态，允许拖拽
                            else {
                                // A drawer resting part-way can be dragged in either direction.
                                currentDragMode = MODE_DRAWER;
                            }
                        }
                    }
                }

                // 3. 逻辑分发
                if (currentDragMode == MODE_SIDEBAR) {
                    // 侧栏模式：跟手移动并更新特效
                    float nextX = binding.layoutSidebar.getTranslationX() + deltaX;

                    // 增加阻力
                    if (nextX < (screenWidth - sidebarWidth)) {
                        // Past the open edge the excess travel is cut to a tenth; on a 1080 px
                        // screen a nextX of 760 is 50 px past 810 and becomes 805.
                        float diff = (screenWidth - sidebarWidth) - nextX;
                        nextX = (screenWidth - sidebarWidth) - diff * 0.1f;
                    }
                    // The closed side is a hard limit: the sidebar never moves further right than
                    // fully hidden.
                    if (nextX > screenWidth) nextX = screenWidth;

                    // The view is moved directly, and updateSidebarEffect is called by hand
                    // because the spring is idle during a drag.
                    binding.layoutSidebar.setTranslationX(nextX);
                    updateSidebarEffect(nextX);

                    lastX = currentX;
                    lastY = currentY;
                    // Consumed without calling super, so no child sees moves while the sidebar is
                    // being dragged.
                    return true;
                }
                else if (currentDragMode == MODE_REFRESH) {
                    // Pager input is switched off for the whole pull so the list cannot page
                    // sideways mid-refresh.
                    binding.viewPagerMain.setUserInputEnabled(false);

                    // Upward moves give negative deltas, so the offset is clamped at 0 and the
                    // pull never goes above the resting position.
                    refreshOffsetHolder.setValue(refreshOffsetHolder.getValue() + deltaY * DRAG_RATE);
                    if (refreshOffsetHolder.getValue() < 0) refreshOffsetHolder.setValue(0);

                    updateRefreshUI(refreshOffsetHolder.getValue());

                    // Only Y is tracked here, because refresh mode ignores horizontal movement.
                    lastY = currentY;
                    return true;

                }
                else if (currentDragMode == MODE_DRAWER) {
                    // Pager input is disabled while the drawer is being dragged.
                    binding.viewPagerMain.setUserInputEnabled(false);

                    if (currentDrawer != null) {
                        // Clamped to 0 (fully open) through screenHeight (fully closed), the same
                        // range the snap logic assumes.
                        float newY = currentDrawer.getTranslationY() + deltaY;
                        if (newY > screenHeight) newY = screenHeight;
                        if (newY < 0) newY = 0;

                        // The drawer view is moved directly and the page effect is updated by
                        // hand, since the drawer spring is not running.
                        currentDrawer.setTranslationY(newY);
                        updateDrawerEffect(newY);
                    }

                    lastY = currentY;
                    return true;
                }
                // If MODE_BLOCK, do nothing. Event is blocked.
                else if (currentDragMode == MODE_BLOCK) {
                    // MODE_BLOCK consumes the event and moves nothing.
                    return true; // 明确拦截，不处理UI移动
                }
                else {
                    // 更新坐标
                    lastX = currentX;
                    // Last values are still updated while undecided, so the first delta after a
                    // mode is chosen covers only that single event.
                    lastY = currentY;

                    // 还没决定拖拽方向（MODE_NONE）时，
                    // 必须把事件交给 super.dispatchTouchEvent，让它继续向下传递给 RecyclerView 或 ViewPager2
                    // 这样 ViewPager2 才能识别用户的滑动意图并开始接管滚动
                    return super.dispatchTouchEvent(ev);
                }

            // A cancel is handled like a release, so an interrupted gesture still snaps and resets
            // its mode.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 计算当前速度
                float finalVelocityX = 0;
                float finalVelocityY = 0;

                if (velocityTracker != null) {
                    // 计算像素/秒
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocities are in pixels per second because computeCurrentVelocity was given
                    // 1000 ms.
                    finalVelocityX = velocityTracker.getXVelocity();
                    finalVelocityY = velocityTracker.getYVelocity();
                }

                // 记录松手时的拖拽模式
                int releasedMode = currentDragMode;

                if (currentDragMode == MODE_SIDEBAR) {

                    // A sidebar-mode gesture that barely moved, starting outside the sidebar, is a
                    // tap on the shrunken page and closes the sidebar.
                    boolean sidebarIsTapAction = (Math.abs(ev.getRawX() - startX) < touchSlop) &&
                            (Math.abs(ev.getRawY() - startY) < touchSlop);

                    if (sidebarIsTapAction && !isTouchOnSidebar) {
                        // Passing −1 makes snapSidebar align to whichever card is nearest the
                        // centre.
                        snapSidebar(false, -1);
                    } else {
                        // 传递速度给 checkSidebarSnap
                        checkSidebarSnap(finalVelocityX);
                    }
                }
                else if (currentDragMode == MODE_REFRESH) {
                    // Example: on a 2400 px screen, releasing beyond 432 px starts a refresh;
                    // releasing at 400 px springs back to 0.
                    if (refreshOffsetHolder.getValue() > REFRESH_THRESHOLD) {
                        startRefresh();
                    } else {
                        // A pull released short of the threshold only animates back; no data
                        // request is made.
                        springBackRefresh();
                    }
                }
                else if (currentDragMode == MODE_DRAWER) {
                    // 传递速度给 checkDrawerSnap
                    checkDrawerSnap(finalVelocityY);
                }
                // 兜底逻辑
                else {
                    // 1. 如果侧边栏开着，且点击了非侧边栏区域 (ACTION_UP 阶段的兜底关闭)
                    if (isSidebarOpen && currentDragMode == MODE_NONE && !isTouchOnSidebar) {
                        // Handles taps on the page area while the sidebar is open, when no drag
                        // mode was entered.
                        boolean isTap = (Math.abs(ev.getRawX() - startX) < touchSlop) &&
                                (Math.abs(ev.getRawY() - startY) < touchSlop);

                        if (isTap) {
                            // 编辑模式检测
                            if (mainWeatherAdapter != null && mainWeatherAdapter.isEditing()) {
                                // 放行事件，让 Adapter 接收到点击并处理退出
                                return super.dispatchTouchEvent(ev);

                            } else {
                                // 否则关闭侧边栏
                                snapSidebar(false, -1);
                                // Consumed so the tap that closes the sidebar does not also act on
                                // the card beneath it.
                                return true; // 消费事件
                            }
                        }
                        // A short drag that never picked a mode is passed on.
                        return super.dispatchTouchEvent(ev);
                    }

                    // 2. 如果抽屉停在中间 (ACTION_UP 阶段的兜底归位)
                    else if (currentDrawer != null) {
                        float drawerY = currentDrawer.getTranslationY();
                        // A drawer left between its ends by an undecided gesture is snapped with
                        // zero velocity, so the 80% position rule decides.
                        if (drawerY > 5 && drawerY < screenHeight - 5 && currentDragMode == MODE_NONE) {
                            checkDrawerSnap(0); // 复位归位
                        }
                    }
                }

                // Reset before returning, so the next down event starts undecided.
                currentDragMode = MODE_NONE;
                if (velocityTracker != null) velocityTracker.clear();
                // Any gesture that had a mode, including MODE_BLOCK, consumes its release so
                // children never get an unmatched up event.
                if (releasedMode != MODE_NONE) {
                    return true;
                }
                break;
        }

        // Events not consumed above, including down events, reach the views as usual.
        return super.dispatchTouchEvent(ev);
    }

    // 确定惯性滑动之后去到哪一页
    private void checkSidebarSnap(float velocityX) {
        // Reads the sidebar's live translation, which the drag or an interrupted spring left
        // behind.
        float currentX = binding.layoutSidebar.getTranslationX();
        // Midpoint of the sidebar travel; on a 1080 px screen a slow release left of X 945 opens
        // it.
        float openThreshold = screenWidth - (sidebarWidth * 0.5f);

        // 速度阈值，比如 1500 像素/秒
        float flingThreshold = 1500f;

        boolean isOpen = false;

        // Above 1500 px/s the direction alone decides: a leftward fling opens and a rightward one
        // closes, wherever the sidebar is.
        if (Math.abs(velocityX) > flingThreshold) {
            // 如果速度快：向左(负数) = 打开；向右(正数) = 关闭
            isOpen = velocityX < 0;
        } else {
            // 速度慢：看停在哪里
            isOpen = currentX < openThreshold;
        }

        // 传递 -1 代表保持当前页，或者执行默认对齐
        snapSidebar(isOpen, -1);
    }

    /**
     * Example on a 2400 px screen: a slow release at Y 1800 opens (below 1920), a fast −2000 px/s
     * flick at Y 1500 opens, and a fast downward flick closes wherever the drawer is.
     */
    private void checkDrawerSnap(float velocityY) {
        View drawer = getCurrentDrawerLayout();
        if (drawer == null) return;

        float currentY = drawer.getTranslationY();

        // 速度阈值
        float flingThreshold = 1500f;

        boolean shouldOpen;

        // Slow releases open the drawer once it is more than 20% of the way up.
        if (Math.abs(velocityY) < flingThreshold) {
            // 速度慢：停在屏幕 80% 以上就打开
            shouldOpen = currentY < screenHeight * 0.8f;
        } else if (currentY < screenHeight * 0.5f) {
            // 速度快且已过半：除非快速向下，否则打开
            shouldOpen = !(velocityY > flingThreshold);
        } else {
            // 速度快但未过半：只有快速向上才打开
            shouldOpen = velocityY < -flingThreshold;
        }

        // The decision is handed to snapDrawer, which also sets pager input.
        snapDrawer(shouldOpen);
    }

    /**
     * 对齐 ViewPager 到当前可见的卡片
     */
    private void alignViewPager(int targetPosition) {
        // 如果指定了目标页码，直接去
        if (targetPosition != -1) {
            // An explicit target, such as a newly added or existing city chosen in search, is
            // scrolled to with animation.
            binding.viewPagerMain.setCurrentItem(targetPosition, true);
            return;
        }

        // 否则，寻找中心的卡片
        if (binding.viewPagerMain.getChildCount() > 0) {
            // Child 0 of ViewPager2 is its internal RecyclerView, which is the only view the
            // centre search can read.
            View innerChild = binding.viewPagerMain.getChildAt(0);
            if (innerChild instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) innerChild;
                // Chooses the card that covers the most of the pager horizontally, since a page
                // shifted by the sidebar may not be the current item.
                int centerItem = findCenterCardIndex(rv);
                binding.viewPagerMain.setCurrentItem(centerItem, true);
            }
        }
    }

    /**
     * 核心算法：寻找屏幕中心点对应的卡片索引
     */
    private int findCenterCardIndex(RecyclerView rv) {
        // 默认返回当前页，防止切换失败
        int bestIndex = binding.viewPagerMain.getCurrentItem();

        // 获取 ViewPager2 在屏幕上的绝对位置区域
        // 这个区域是固定的，不会随 RecyclerView 内部滚动而改变
        Rect viewPagerRect = new Rect();
        // Without a visible rectangle for the pager nothing can be compared, so the current item
        // is kept.
        if (!rv.getGlobalVisibleRect(viewPagerRect)) return bestIndex;

        // Despite its name this stores a horizontal overlap width, not an area.
        int maxOverlapArea = 0;

        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        if (lm == null) return bestIndex;

        // Only items the layout manager reports as visible are checked; on −1 the current item is
        // returned.
        int startPos = lm.findFirstVisibleItemPosition();
        int endPos = lm.findLastVisibleItemPosition();

        if (startPos == -1) return bestIndex;

        // 遍历所有可见的 Item
        for (int i = startPos; i <= endPos; i++) {
            // Skips positions with no attached view, and views with no visible part on screen.
            View itemView = lm.findViewByPosition(i);
            if (itemView == null) continue;

            Rect itemRect = new Rect();
            // 获取 Item 在 ** 屏幕 ** 上的绝对位置 (从而消除偏移量的影响)
            if (!itemView.getGlobalVisibleRect(itemRect)) continue;

            // 计算 ViewPager 区域与 Item 区域的相交矩形
            if (Rect.intersects(viewPagerRect, itemRect)) {
                // 计算水平上的重叠宽度
                int left = Math.max(itemRect.left, viewPagerRect.left);
                int right = Math.min(itemRect.right, viewPagerRect.right);
                // Horizontal overlap with the pager; example: an item spanning 600–1400 on a
                // 0–1080 pager overlaps by 480 px.
                int intersectedWidth = right - left;

                // 找重叠面积最大的那个，就是占据中心位置的卡片
                if (intersectedWidth > maxOverlapArea) {
                    maxOverlapArea = intersectedWidth;
                    // The strict comparison keeps the first of two equal overlaps.
                    bestIndex = i;
                }
            }
        }

        // Falls back to the current item when no visible card overlaps the pager.
        return bestIndex;
    }

    /**
     * 驱动 MainWeatherAdapter 的拉动偏移量逻辑
     * @param offsetPx 当前下拉的偏移像素
     */
    private void updateRefreshUI(float offsetPx) {
        // 只需要调用 Adapter 的方法，Adapter 会去更新它内部所有 ViewHolder 的状态
        if (mainWeatherAdapter != null) {
            // The pager is passed so the adapter can reach the attached pages; the offset is the
            // raw pixel value, not a fraction.
            mainWeatherAdapter.updatePullOffset(binding.viewPagerMain,offsetPx);
        }
    }

    /**
     * 驱动详情抽屉打开时主界面的缩放与透明度
     * @param offsetPx 抽屉偏移量 (0 = 全屏显示, screenHeight = 完全关闭)
     */
    private void updateDrawerEffect(float offsetPx) {
        // No container is found when the current page has no attached view, and then nothing
        // changes.
        View uiContainer = getCurrentUIContainer();
        if (uiContainer == null) return;

        // Reads the loading flag of the model behind the current page.
        int uiLoadPosition = binding.viewPagerMain.getCurrentItem();
        boolean isPageLoading = false;

        // 检查当前页是否正在加载
        if (uiLoadPosition >= 0 && uiLoadPosition < cityList.size()) {
            // Out-of-range positions are treated as not loading.
            isPageLoading = cityList.get(uiLoadPosition).isLoading;
        }

        // While the current page's data is still loading, only the drawer progress is passed to
        // the adapter, and the page container is not scaled or faded.
        if (isPageLoading) {
            // The drawer progress still reaches the adapter in this case, so its state matches the
            // drawer position even though the page is not scaled.
            if (mainWeatherAdapter != null) {
                // 计算进度 (用于更新 Adapter 内部状态，以防再次重绑)
                float progress = 1.0f - (offsetPx / screenHeight);
                if (progress < 0) progress = 0;
                if (progress > 1) progress = 1;

                // Uses the same clamped progress formula as the normal path below.
                mainWeatherAdapter.updateForecastDrawerOffset(binding.viewPagerMain, progress);
            }
            // 既然正在加载，就不要去做 Scale 动画抢占 Y 轴，直接返回
            return;
        }

        // 用抽屉偏移量来算归一化进度
        float progress = 1.0f - (offsetPx / screenHeight);
        // Example on a 2400 px screen: a drawer at Y 1200 gives progress 0.5, so the page scales
        // to 0.925 and fades to alpha 0.5.
        if (progress < 0) progress = 0;
        if (progress > 1) progress = 1;

        // --- 缩放逻辑 ---
        // 效果：抽屉打开(progress=1) -> 背景缩小并变透明
        float drawerUIScale = 1.0f - progress * 0.15f;
        float drawerUIAlpha = 1.0f - progress;

        // Scale and alpha are applied to the page's UI container, not to the drawer, which moves
        // only by its translation.
        uiContainer.setScaleX(drawerUIScale);
        uiContainer.setScaleY(drawerUIScale);
        uiContainer.setAlpha(drawerUIAlpha);

        // --- 核心调用 ---
        // 让 Adapter 告诉那个正在显示的城市，它的详情页动了多少
        if (mainWeatherAdapter != null) {
            // Progress is 0 when the drawer is closed and 1 when it is fully open.
            mainWeatherAdapter.updateForecastDrawerOffset(binding.viewPagerMain, progress);
        }
    }

    /**
     * 动画弹回
     */
    private void springBackRefresh() {
        // Starts the spring from the released offset; the dragged value is already in
        // refreshOffsetHolder, so there is no jump.
        refreshSpring.animateToFinalPosition(0f);
        // 动画期间不能切左右页，但必须允许侧滑
        if (isSidebarOpen) {
            // Pager input follows the sidebar state, the rule used after every gesture that ends.
            binding.viewPagerMain.setUserInputEnabled(true);
        } else {
            // 没开启侧边栏，必须禁止 ViewPager 自己的混乱手势
            binding.viewPagerMain.setUserInputEnabled(false);
        }
    }

    /**
     * 触发刷新逻辑
     */
    private void startRefresh() {
        // Setting the flag first makes move events pass straight through for the whole refresh.
        isRefreshing = true;
        // Holds the pull at the resting position while refreshing, rather than at the threshold.
        refreshSpring.animateToFinalPosition(REFRESH_POSITION);

        // 重置当前项的加载状态
        // 获取当前 ViewPager2 显示的 Item 位置
        int currentItemPos = binding.viewPagerMain.getCurrentItem();

        // 确保索引在数据范围内
        if (currentItemPos >= 0 && currentItemPos < cityList.size()) {
            LocationModel currentItem = cityList.get(currentItemPos);

            // Clears both flags so the page redraws in its non-loading, non-success state until
            // new data arrives.
            currentItem.isLoading = false;
            currentItem.isLoadSuccess = false;

            // A full rebind, with no payload, so the page redraws from the cleared flags.
            mainWeatherAdapter.notifyItemChanged(currentItemPos); // 通知 Adapter 刷新该 Item
        }

        // A fixed one-second delay, on a new handler that onDestroy does not clear, runs
        // onRefreshFinished.
        new Handler(Looper.getMainLooper()).postDelayed(this::onRefreshFinished, 1000);
    }

    private void onRefreshFinished() {
        // The pull animation and the flag reset happen first, so any later data load runs with the
        // pull already closing.
        finishRefresh(true, null);

        // 当前页是第一页且尚未定位，就重新请求定位
        if (binding.viewPagerMain.getCurrentItem() == 0 && gpsCity.key.equals("current_loc_placeholder")) {
            // Page 0 without a resolved key needs a new location before any weather can be
            // fetched.
            checkPermissionAndLocate();
        } else if (binding.viewPagerMain.getCurrentItem() == 0){
            // 第一页已有定位城市，刷新数据
            onFetchData(gpsCity);
        }
    }

    private void finishRefresh(boolean success, String msg) {
        // Returns the pull to 0 and clears the flag; the success and msg arguments are not read.
        refreshSpring.animateToFinalPosition(0f);
        isRefreshing = false;

        // 刷新当前页
        mainWeatherAdapter.notifyItemChanged(binding.viewPagerMain.getCurrentItem());

        // 根据侧滑状态决定是否允许 ViewPager2 滑动
        // 如果侧滑已开，必须允许；如果侧滑未开，必须禁止
        if (isSidebarOpen) {
            // The sidebar rule again decides pager input.
            binding.viewPagerMain.setUserInputEnabled(true);
        } else {
            binding.viewPagerMain.setUserInputEnabled(false);
        }
    }

    // --- 数据加载逻辑 ---

    private void initLocationManager() {
        // Covers calls made before onCreate assigned the manager.
        if (locationManager == null) {
            // 请求系统定位服务
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
    }

    private void checkPermissionAndLocate() {
        // 检查定位权限 (GPS)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is the one onRequestPermissionsResult checks before locating.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            // With permission already granted, locating starts at once.
            getLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Makes sure the manager exists before any provider call.
        initLocationManager();
        try {
            // 尝试从网络定位
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A cached network fix is used at once; only when none exists is a single new fix
            // requested.
            if (loc != null) {
                fetchWeatherDataByLocation(loc);
            } else {
                // Results are delivered on the main looper, so fetchWeatherDataByLocation runs on
                // the UI thread.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) { fetchWeatherDataByLocation(location); }
                    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                    @Override public void onProviderEnabled(String provider) {}
                    @Override public void onProviderDisabled(String provider) {}
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // On a permission failure page 0 stops showing loading but keeps its placeholder name
            // and key.
            e.printStackTrace();
            gpsCity.isLoading = false;
            // Page 0 always holds gpsCity, so the index is fixed.
            mainWeatherAdapter.notifyItemChanged(0);
        }
    }

    private void fetchWeatherDataByLocation(Location location) {
        // Coordinates are joined as "latitude,longitude" for the geoposition search.
        String geo = location.getLatitude() + "," + location.getLongitude();
        apiService.searchByGeoposition(geo, WeatherSigner.getAuthParams("locations")).enqueue(new Callback<LocationModel>() {
            @Override
            public void onResponse(Call<LocationModel> call, Response<LocationModel> response) {
                // Only the name and key are copied from the result, so gpsCity stays the same
                // object that page 0 and cityList hold.
                if (response.isSuccessful() && response.body() != null) {
                    LocationModel resolvedLoc = response.body();
                    // 更新定位数据 (只更新 Key 和 Name)
                    gpsCity.name = resolvedLoc.name;
                    // Once a real key is set, the placeholder checks fail and later visits to page
                    // 0 no longer start locating.
                    gpsCity.key = resolvedLoc.key;
                    // Set before onFetchData so page 0 shows loading; fetchCurrentAndForecast sets
                    // it again and adds the timeout.
                    gpsCity.isLoading = true; // 设为加载中

                    // 更新列表的第 0 位 (作为占位符)
                    if (!cityList.isEmpty()) {
                        // Index 0 is replaced in place, or added if the list is empty, which keeps
                        // gpsCity first.
                        cityList.set(0, gpsCity);
                    } else {
                        cityList.add(gpsCity);
                    }

                    // 通知 Adapter 刷新第 0 页
                    mainWeatherAdapter.notifyItemChanged(0);

                    // 调用实时天气加载逻辑
                    onFetchData(gpsCity);
                } else {
                    // An unsuccessful status or empty body goes down the same path as a network
                    // failure, with a null throwable.
                    onFailure(call, null);
                }
            }
            @Override
            public void onFailure(Call<LocationModel> call, Throwable t) {
                // A failed lookup only renames the page and stops loading; the placeholder key
                // stays, so the next visit to page 0 locates again.
                gpsCity.name = "定位失败";
                gpsCity.isLoading = false;
                mainWeatherAdapter.notifyItemChanged(0);
            }
        });
    }

    @Override
    public void onFetchData(LocationModel location) {
        // A page with the placeholder key has nothing to look up, so the request is skipped
        // silently.
        if (location.key.equals("current_loc_placeholder")) return;
        fetchCurrentAndForecast(location);
    }

    /**
     * Three requests run in parallel: current conditions and the 10-day forecast are both required
     * to finish, while alerts are optional and never mark the load as failed or complete.
     */
    private void fetchCurrentAndForecast(LocationModel location) {
        // 1. 如果已经有计时器在跑，说明正在加载，直接返回
        if (loadingTimeouts.containsKey(location.key)) {
            // A timeout entry for this key means a load is running, so a second call returns
            // without touching any flags.
            return;
        }

        // 2. 标记状态：只有在没有计时器的情况下（首次加载或已完结），才标记为加载中
        location.isLoading = true;

        // 3. 设置 15 秒超时
        Runnable timeoutTask = () -> onLoadTimeout(location);
        // The runnable is stored under the city key so that completion or failure can cancel
        // exactly this timeout.
        loadingTimeouts.put(location.key, timeoutTask);
        // Posted before the requests are enqueued, so a hung call still ends as a failure after 15
        // s.
        timeoutHandler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);

        // The response is a list, and only its first element is kept.
        apiService.getCurrentWeather(location.key, "true", WeatherSigner.getAuthParams("currentconditions")).enqueue(new Callback<List<CurrentWeather>>() {
            @Override
            public void onResponse(Call<List<CurrentWeather>> call, Response<List<CurrentWeather>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {

                    // An empty list is treated as a failure by the condition above, so get(0) is
                    // never called on it.
                    location.weatherData = response.body().get(0);

                    // Notifies only when the object is still in cityList; a position of −1 skips
                    // the UI update but keeps the data.
                    int pos = cityList.indexOf(location);
                    if (pos != -1) {
                        // 只更新头部
                        mainWeatherAdapter.notifyItemChanged(pos, "PAYLOAD_WEATHER");
                    }
                    // Finishes the load only if the forecast is already present; otherwise the
                    // forecast callback does.
                    checkLoadComplete(location); // 使用统一的检查逻辑


                } else {
                    // Failure of either required request ends the whole load through
                    // handleLoadFailure.
                    handleLoadFailure(location);
                }
            }

            @Override
            public void onFailure(Call<List<CurrentWeather>> call, Throwable t) {
                handleLoadFailure(location);
            }
        });

        // The two string flags are passed through as given; the body is stored whole on the model.
        apiService.get10DayForecast(location.key, "true", "true", WeatherSigner.getAuthParams("forecasts")).enqueue(new Callback<DailyForecast>() {
            @Override
            public void onResponse(Call<DailyForecast> call, Response<DailyForecast> response) {
                if (response.isSuccessful() && response.body() != null) {
                    location.forecastData = response.body();

                    // Whichever of the two required responses arrives second completes the load.
                    checkLoadComplete(location); // 使用统一的检查逻辑

                } else {
                    handleLoadFailure(location);
                }
            }

            @Override
            public void onFailure(Call<DailyForecast> call, Throwable t) {
                handleLoadFailure(location);
            }
        });

        // 同时请求预警
        apiService.getAlerts(location.key, "true", WeatherSigner.getAuthParams("alerts")).enqueue(new Callback<List<WeatherAlert>>() {
            @Override
            public void onResponse(Call<List<WeatherAlert>> call, Response<List<WeatherAlert>> response) {
                // The alert result never touches isLoading, isLoadSuccess or the timeout, so it
                // cannot finish or fail a load.
                if (response.isSuccessful() && response.body() != null) {
                    location.alertData = response.body();
                } else {
                    // An error status stores an empty list, so the alert area binds with no alerts
                    // rather than stale ones.
                    location.alertData = new ArrayList<>();
                }

                // The alert payload updates only the alert area of a page still in the list.
                int pos = cityList.indexOf(location);
                if (pos != -1) {
                    // 只刷新预警区域，让预警框默默长出来，
                    // 不影响 RecyclerView 的滑动位置
                    mainWeatherAdapter.notifyItemChanged(pos, "PAYLOAD_ALERT");
                }
            }

            @Override
            public void onFailure(Call<List<WeatherAlert>> call, Throwable t) {
                //静默失败（没网或不支持，都不打扰用户）
            }
        });
    }

    /**
     * 加载超时处理
     */
    private void onLoadTimeout(LocationModel location) {
        Log.w(TAG, "Loading timeout for city: " + location.name);
        // It always clears the map entry so the city can be requested again, also when a pull to
        // refresh has just reset isLoading. Only a city still marked loading is shown as failed.
        loadingTimeouts.remove(location.key);
        // The state change happens only while loading is still marked; a city already finished or
        // failed keeps its state.
        if (location.isLoading) {
            location.isLoading = false;
            location.isLoadSuccess = false;

            // Redraws the page only if it is still in cityList.
            int pos = cityList.indexOf(location);
            if (pos != -1) {
                mainWeatherAdapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * 通用的加载检查逻辑
     */
    private void checkLoadComplete(LocationModel location) {
        // The fields themselves are checked, not this round's responses, so weather or forecast
        // data kept from an earlier load counts as present.
        if (location.weatherData != null && location.forecastData != null) {
            // 1. 成功完成，清除超时守护
            Runnable timeoutTask = loadingTimeouts.remove(location.key);
            if (timeoutTask != null) {
                // The posted timeout is cancelled so onLoadTimeout cannot later mark this finished
                // load as failed.
                timeoutHandler.removeCallbacks(timeoutTask);
            }

            // 2. 更新状态
            location.isLoading = false;
            // Loading ends with success, which preloadBackgroundData reads to skip this city.
            location.isLoadSuccess = true;

            int pos = cityList.indexOf(location);
            if (pos != -1) {
                // A full rebind, since both the header and the forecast data may have changed.
                mainWeatherAdapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * 统一的失败处理
     */
    private void handleLoadFailure(LocationModel location) {
        // 防御性检查：防止重复触发失败报错
        if (!location.isLoading) return;

        // 1. 清除超时任务（失败也需要清理）
        Runnable timeoutTask = loadingTimeouts.remove(location.key);
        // Reached only while isLoading is true, so when both required requests fail, the second
        // failure returns at the guard above.
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }

        // 2. 更新状态
        location.isLoading = false;
        // With isLoading and isLoadSuccess both false, preloadBackgroundData will try this city
        // again on its next run.
        location.isLoadSuccess = false; // 标记为失败

        // 3. UI 反馈
        int pos = cityList.indexOf(location);
        // A city dropped from the list keeps its flags but gets no redraw.
        if (pos != -1) {
            // 触发视图重绘，显示错误图标或长按刷新提示
            mainWeatherAdapter.notifyItemChanged(pos);
        }
    }

    // 打开或关闭详情抽屉
    private void snapDrawer(boolean open) {
        // The drawer is looked up again, so a page change since the gesture snaps the drawer of
        // the current page.
        View drawer = getCurrentDrawerLayout();
        if (drawer == null) return;

        // Y 0 is fully open and screenHeight is fully closed, the same ends the drag clamps to.
        float targetY = open ? 0 : screenHeight;

        // drawerSpring exists only after an earlier down event found a drawer or snapSidebar
        // created one; without it only pager input changes.
        if (drawerSpring != null) {
            drawerSpring.animateToFinalPosition(targetY);
        }

        // Pager input is off while the drawer is open; once it closes, the sidebar state decides.
        if (open) {
            // 抽屉打开：锁死 ViewPager
            binding.viewPagerMain.setUserInputEnabled(false);
        } else {
            // 抽屉关闭：判断侧栏是否开着
            if (isSidebarOpen) {
                binding.viewPagerMain.setUserInputEnabled(true);
            } else {
                binding.viewPagerMain.setUserInputEnabled(false);
            }
        }
    }

    // 辅助方法：获取当前 ViewPager2 中 RecyclerView 内部当前 Item 的详情抽屉
    private View getCurrentDrawerLayout() {
        // ViewPager2's first child is its internal RecyclerView; the current page's item view is
        // looked up by adapter position.
        RecyclerView rv = (RecyclerView) binding.viewPagerMain.getChildAt(0);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        if (lm != null) {
            // Null when the current page is not laid out, for example during a rebind.
            View itemView = lm.findViewByPosition(binding.viewPagerMain.getCurrentItem());
            if (itemView != null) {
                // 这里必须找到 XML 里 id 为 layoutForecastPage 的那个外层容器
                return itemView.findViewById(R.id.layoutForecastPage);
            }
        }
        return null;
    }

    // 辅助方法：获取当前 ViewPager2 中 RecyclerView 内部当前 Item 的 UI 容器
    private View getCurrentUIContainer() {
        // Same lookup as getCurrentDrawerLayout, returning the page's UI container instead of its
        // drawer.
        RecyclerView rv = (RecyclerView) binding.viewPagerMain.getChildAt(0);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        if (lm != null) {
            View itemView = lm.findViewByPosition(binding.viewPagerMain.getCurrentItem());
            if (itemView != null) {
                // 返回包裹 UI 的容器
                return itemView.findViewById(R.id.layoutUIContainer);
            }
        }
        return null;
    }

    /**
     * isSidebarOpen is set before the animation starts, so touches during the spring already see
     * the target state; the end listener confirms it from the final X.
     */
    private void snapSidebar(boolean open, int targetPos) {
        isSidebarOpen = open;

        // 驱动 sidebarSpring
        float targetX = open ? screenWidth - sidebarWidth : screenWidth;

        // 设置目标位置，弹簧会自动处理动画过程中的 Scale 更新
        sidebarSpring.animateToFinalPosition(targetX);

        // Opening clears vertical offsets first, so the page shrinks beside the sidebar without a
        // pulled or drawer-covered state.
        if (open) {
            // 主页面有纵向位移时弹回原位
            if (binding.viewPagerMain.getTranslationY() != 0f) {
                // Springs back a main page left shifted vertically.
                mainScaleSpring.animateToFinalPosition(0f);
            }
            // 详情抽屉未关闭时将其收起
            View drawer = getCurrentDrawerLayout();
            // Any drawer not exactly at screenHeight is animated closed.
            if (drawer != null && drawer.getTranslationY() != screenHeight) {
                // Built only if no earlier gesture created one, using medium stiffness and the
                // default damping.
                if (drawerSpring == null) {
                    drawerSpring = new SpringAnimation(drawer, DynamicAnimation.TRANSLATION_Y, screenHeight);
                    drawerSpring.getSpring().setStiffness(SpringForce.STIFFNESS_MEDIUM);
                }
                drawerSpring.animateToFinalPosition(screenHeight);
            }
            // Input is enabled at once rather than in the end listener, so cards can be swiped
            // while the sidebar is still opening.
            binding.viewPagerMain.setUserInputEnabled(true);
        } else {
            // 关闭时对齐到目标页或居中的卡片
            alignViewPager(targetPos);
        }
    }

    /**
     * Fired by the adapter on a card tap; it only closes a sidebar that has finished moving.
     */
    @Override
    public void onCardClicked() {
        // 侧边栏打开且动画已停止时，点击卡片关闭侧边栏
        if (isSidebarOpen && !sidebarSpring.isRunning()) {
            // −1 aligns to the card nearest the centre.
            snapSidebar(false, -1);
        }
    }

    @Override
    public void onAddCityClicked() {
        // Same dialog as the sidebar add button, opened from the adapter's add-city card.
        showSearchDialog();
    }

    private void onAboutClicked(View view) {
        // Opens the about screen; the sidebar state is left as it is.
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Each call builds a new dialog whose text field, search adapter and click handler live only
     * as long as that dialog.
     */
    private void showSearchDialog() {
        Dialog dialog = new Dialog(this, R.style.SearchDialogTheme);
        dialog.setContentView(R.layout.dialog_search_city);

        EditText etSearch = dialog.findViewById(R.id.etSearch);
        RecyclerView rvResults = dialog.findViewById(R.id.rvSearchResults);
        ProgressBar pbSearch = dialog.findViewById(R.id.pbSearch);
        TextView tvNoResult = dialog.findViewById(R.id.tvNoResult);

        // Marks cities already saved and the located city, so the search results can show which
        // ones are already added.
        CitySearchAdapter searchAdapter = new CitySearchAdapter();

        // 获取现有列表用于去重对比
        List<LocationModel> existingCities = CityStorage.getCities(this);

        // 计算已存在的 Key 集合
        List<String> addedKeys = new ArrayList<>();
        // Storage may return null; a null list leaves the added-keys list empty.
        if (existingCities != null) {
            for (LocationModel c : existingCities) {
                if (c.key != null) addedKeys.add(c.key);
            }
        }

        // 获取当前 GPS 定位城市的 Key (如果存在)
        String currentGpsKey = null;
        // The placeholder key is not a real city, so it is never offered as the GPS city key.
        if (gpsCity != null && gpsCity.key != null &&!"current_loc_placeholder".equals(gpsCity.key)) {
            currentGpsKey = gpsCity.key;
        }

        // 将数据“喂”给 Adapter
        searchAdapter.setAddedCityKeys(addedKeys);
        // Null means no city has been located yet.
        searchAdapter.setGpsCityKey(currentGpsKey);

        // Results are laid out top to bottom.
        rvResults.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false)); // 纵向列表
        rvResults.setAdapter(searchAdapter);

        // Tapping outside the dialog dismisses it and discards any typed query.
        dialog.setCanceledOnTouchOutside(true);

        // 输入框监听 (防抖搜索)
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // 1. 移除上一次未执行的请求
                if (searchRunnable != null) {
                    // Cancels a pending search that has not run yet; a request already sent still
                    // completes.
                    searchHandler.removeCallbacks(searchRunnable);
                }

                String query = s.toString().trim();
                // Clearing the field hides the results and the empty message without a request.
                if (query.isEmpty()) {
                    rvResults.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.GONE);
                    return;
                }

                // 2. 延迟 600ms 执行搜索 (防抖)
                searchRunnable = () -> performSearch(query, searchAdapter, rvResults, pbSearch, tvNoResult);
                // Example: typing "a" then "b" within 600 ms cancels the first runnable, so only
                // "ab" is searched.
                searchHandler.postDelayed(searchRunnable, 600);
            }
        });

        // 绑定点击监听
        searchAdapter.setOnCityClickListener(selectedCity -> {
            // 去重检测：城市已在列表中则直接跳过去
            int existingIndex = -1;
            // Searched in cityList, so choosing the city already shown on page 0 also jumps there
            // instead of adding it.
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).key.equals(selectedCity.key)) {
                    existingIndex = i; break;
                }
            }

            // An existing city is scrolled to, and the sidebar closes on its page.
            if (existingIndex != -1) {
                dialog.dismiss();
                snapSidebar(false, existingIndex);
            } else {
                if (existingCities != null) {
                    // A null storage list is neither extended nor saved, and the selected city is
                    // not added in that case.
                    existingCities.add(selectedCity);
                    CityStorage.saveCities(this, existingCities);
                }

                // Rebuilding puts the new city last, after gpsCity and the saved cities.
                updateCityList(existingCities);

                // The last index is the new city only when the list was extended above.
                int lastPos = cityList.size() - 1;
                LocationModel newCity = cityList.get(lastPos);
                // Set before fetchCurrentAndForecast so the page shows loading right away; the
                // fetch sets it again along with the timeout.
                newCity.isLoading = true;
                mainWeatherAdapter.notifyItemChanged(lastPos);

                // Starts the current, forecast and alert requests for the new city at once.
                fetchCurrentAndForecast(newCity);

                dialog.dismiss();
                // Closing the sidebar with this position scrolls to the new city.
                snapSidebar(false, lastPos);
            }
        });

        if (dialog.getWindow() != null) {
            // Full width with content height, since the dialog layout sizes itself to its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Shows the spinner and hides the list and empty message while one search request runs.
     */
    private void performSearch(String query, CitySearchAdapter adapter, RecyclerView rv, ProgressBar pb, TextView tvEmpty) {
        pb.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);

        apiService.searchCity(query, WeatherSigner.getAuthParams("locations")).enqueue(new Callback<List<LocationModel>>() {
            @Override
            public void onResponse(Call<List<LocationModel>> call, Response<List<LocationModel>> response) {
                pb.setVisibility(View.GONE);
                // An empty result list is reported with the same empty message as an error status.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    rv.setVisibility(View.VISIBLE);
                    adapter.setData(response.body());
                } else {
                    // On an error status the empty message keeps whatever text it has, which can
                    // be the failure text set by an earlier search.
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<LocationModel>> call, Throwable t) {
                pb.setVisibility(View.GONE);
                // Network failures replace the empty message with a failure text, which then stays
                // for later searches in this dialog.
                tvEmpty.setText("网络请求失败"); // 提示用户
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds cityList in place so the adapter's list and this field stay the same object;
     * gpsCity is always re-added at index 0.
     */
    private void updateCityList(List<LocationModel> savedCities) {
        // 清空并重建列表
        cityList.clear();

        // 第一位永远是 gpsCity (可能是占位符，也可能是定位数据)
        cityList.add(gpsCity);

        // 追加用户保存的城市
        if (savedCities != null) {
            // A null list leaves only gpsCity in cityList.
            cityList.addAll(savedCities);
        }

        // 更新 Adapter
        mainWeatherAdapter.setData(cityList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 with a granted first result starts locating; a denial leaves page
        // 0 as it is.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    // --- 删除城市 ---
    @Override
    public void onDeleteCity(LocationModel cityToDelete) {
        // 1. 从持久化存储中读取“真实”的用户数据
        List<LocationModel> realSavedCities = CityStorage.getCities(this);

        // 2. 查找要删除的目标
        LocationModel targetInStorage = null;
        // Matches by key against a freshly loaded list, because the objects in cityList may not be
        // the ones storage returns.
        for (LocationModel savedCity : realSavedCities) {
            if (savedCity.key.equals(cityToDelete.key)) {
                targetInStorage = savedCity;
                break;
            }
        }

        // A key not found in storage, such as the located city, deletes nothing.
        if (targetInStorage != null) {
            // 3. 物理删除
            realSavedCities.remove(targetInStorage);
            // Storage is saved before the list is rebuilt, so the adapter shows the persisted
            // state.
            CityStorage.saveCities(this, realSavedCities);

            // 4. 更新 UI
            updateCityList(realSavedCities);

            // 5. 智能滚动逻辑，优先去第二页
            if (cityList.size() > 1) {
                // 滚到第二项
                binding.viewPagerMain.setCurrentItem(1, false);
            } else {
                // With only the located city left, page 0 is shown.
                binding.viewPagerMain.setCurrentItem(0, false);
            }
        }
    }

    // 可以提供一个公共的复位方法，方便后续逻辑调用
    private void resetUIForLocation() {
        // Restores the same placeholder values as initGpsPlaceholder and drops old data, so page 0
        // shows loading and the next result fully replaces it.
        gpsCity.name = "定位中...";
        gpsCity.weatherData = null;
        gpsCity.forecastData = null;
        gpsCity.isLoading = true;
        gpsCity.key = "current_loc_placeholder";

        // Redraws page 0 and scrolls there with animation.
        mainWeatherAdapter.notifyItemChanged(0);
        binding.viewPagerMain.setCurrentItem(0, true);
    }

    @Override
    public void onDestroy() {
        // Removing every message on timeoutHandler stops pending load timeouts from touching
        // models after destruction; the tracker is recycled and cleared.
        super.onDestroy();
        // 销毁时清空所有待执行的超时任务，防止 Activity 销毁后回调还跑着
        timeoutHandler.removeCallbacksAndMessages(null);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void showDeleteDialog(LocationModel city) {
    }

    /**
     * 预加载所有城市数据（后台静默）
     * 不受当前页面可见性限制，不受侧边栏状态限制
     */
    private void preloadBackgroundData() {
        // Runs once from onCreate after cityList is built.
        Log.d(TAG, "Starting background preload for all cities...");

        // 遍历 cityList
        for (int i = 1; i < cityList.size(); i++) {
            // Starts at index 1 because gpsCity has no real key until located, and its loads start
            // from the location path.
            LocationModel city = cityList.get(i);

            // 只对没有加载成功且当前没在加载的城市发起请求
            if (!city.isLoadSuccess && !city.isLoading) {
                // 标记为加载中（防止重复请求）
                city.isLoading = true;

                // 强制更新 UI 上的“加载中”状态
                // 这样当用户滑到这一页时，一眼就能看到正在转圈/呼吸，而不是一片空白
                mainWeatherAdapter.notifyItemChanged(i);

                // 触发请求
                // 内部已经封装好了 15 秒超时逻辑
                fetchCurrentAndForecast(city);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the mode the same way as onCreate: the stored setting, with the screen's roundness
        // as the fallback on API 23 and later.
        boolean isRoundNow = CityStorage.isRoundMode(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getConfiguration().isScreenRound()
        );

        // 如果用户在设置里修改了模式，重建页面应用新外观
        if (isRoundNow != currentRoundModeState) {
            currentRoundModeState = isRoundNow;
            // The stored state is updated before recreating the activity, which builds a new
            // adapter with the new mode.
            recreate();
        }
    }

}
