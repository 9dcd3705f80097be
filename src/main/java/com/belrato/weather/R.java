package com.belrato.weather;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dialog_enter = 2130771996;
        public static int dialog_exit = 2130771997;

        private anim() {
        }
    }

    public static final class drawable {
        public static int bg_added_tag = 2131165305;
        public static int bg_bottom_sheet = 2131165306;
        public static int bg_bottom_sheet_dark = 2131165307;
        public static int bg_circle_add = 2131165308;
        public static int bg_circle_location = 2131165309;
        public static int bg_glass_card = 2131165310;
        public static int bg_gradient_day = 2131165311;
        public static int bg_pixel_dark = 2131165312;
        public static int bg_search_input = 2131165313;
        public static int bg_setting_card = 2131165314;
        public static int bg_sidebar_btn = 2131165315;
        public static int bg_sidebar_shape = 2131165316;
        public static int bg_theme_cloudy = 2131165317;
        public static int bg_theme_day = 2131165318;
        public static int bg_theme_fog = 2131165319;
        public static int bg_theme_hail = 2131165320;
        public static int bg_theme_night = 2131165321;
        public static int bg_theme_rain = 2131165322;
        public static int bg_theme_sand = 2131165323;
        public static int bg_theme_snow = 2131165324;
        public static int bg_theme_storm = 2131165325;
        public static int ic_add_circle = 2131165339;
        public static int ic_drag_handle = 2131165343;
        public static int ic_location_home = 2131165345;
        public static int ic_more_horiz = 2131165349;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnAdd = 2131230818;
        public static int btnDeleteAction = 2131230819;
        public static int btnSideAdd = 2131230820;
        public static int btnSideLocation = 2131230821;
        public static int btnSideMore = 2131230822;
        public static int cardRoot = 2131230827;
        public static int containerWeatherInfo = 2131230851;
        public static int cvAlert = 2131230864;
        public static int cvContent = 2131230865;
        public static int cvDetailAlert = 2131230866;
        public static int cvSearchDialog = 2131230867;
        public static int etSearch = 2131230909;
        public static int flInnerWrapper = 2131230924;
        public static int ivBackgroundLayer = 2131230959;
        public static int ivCurrentIcon = 2131230960;
        public static int ivIcon = 2131230961;
        public static int layoutDeleteConfirm = 2131230966;
        public static int layoutForecastPage = 2131230967;
        public static int layoutRefreshHeader = 2131230968;
        public static int layoutSidebar = 2131230969;
        public static int layoutUIContainer = 2131230970;
        public static int nsvForecast = 2131231057;
        public static int pbRefresh = 2131231087;
        public static int pbSearch = 2131231088;
        public static int rvForecast = 2131231108;
        public static int rvSearchResults = 2131231109;
        public static int switchRoundMode = 2131231171;
        public static int tvAddedTag = 2131231218;
        public static int tvAdminArea = 2131231219;
        public static int tvAlertText = 2131231220;
        public static int tvAppName = 2131231221;
        public static int tvCityName = 2131231222;
        public static int tvCityShortName = 2131231223;
        public static int tvCondition = 2131231224;
        public static int tvCurrentTemp = 2131231225;
        public static int tvDate = 2131231226;
        public static int tvDeleteTitle = 2131231227;
        public static int tvDesc = 2131231228;
        public static int tvDetailAlertBody = 2131231229;
        public static int tvDetailAlertSource = 2131231230;
        public static int tvDetailAlertTitle = 2131231231;
        public static int tvDetailAlertToggle = 2131231232;
        public static int tvDetailHumidity = 2131231233;
        public static int tvDetailPrecip = 2131231234;
        public static int tvDetailPressure = 2131231235;
        public static int tvDetailUV = 2131231236;
        public static int tvDetailVisibility = 2131231237;
        public static int tvDetailWind = 2131231238;
        public static int tvFooter = 2131231239;
        public static int tvIconCredit = 2131231240;
        public static int tvNoResult = 2131231241;
        public static int tvPublishTime = 2131231242;
        public static int tvRefreshStatus = 2131231243;
        public static int tvSwipeHint = 2131231244;
        public static int tvTempHigh = 2131231245;
        public static int tvTempLow = 2131231246;
        public static int tvUnit = 2131231247;
        public static int tvVersion = 2131231248;
        public static int tvWeekDay = 2131231249;
        public static int viewCircleBg = 2131231256;
        public static int viewCloudLayer = 2131231257;
        public static int viewDaySky = 2131231258;
        public static int viewFogLayer = 2131231259;
        public static int viewHailLayer = 2131231260;
        public static int viewLightning = 2131231261;
        public static int viewPagerMain = 2131231262;
        public static int viewRainLayer = 2131231263;
        public static int viewSandLayer = 2131231264;
        public static int viewSnowLayer = 2131231265;
        public static int viewStarrySky = 2131231266;
        public static int viewThunderCloudLayer = 2131231267;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about = 2131427356;
        public static int activity_main = 2131427357;
        public static int dialog_search_city = 2131427374;
        public static int item_add_city_card = 2131427375;
        public static int item_city_search = 2131427376;
        public static int item_forecast = 2131427377;
        public static int item_main_weather_card = 2131427378;
        public static int item_saved_city = 2131427379;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int Base_AppTheme = 2131755025;
        public static int DialogAnimation = 2131755300;
        public static int SearchDialogTheme = 2131755352;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
