package com.belrato.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One weather alert from the alerts list. Any part may be missing, so readers null-check each
 * field before use.
 */
public class WeatherAlert {

    // 预警颜色
    @SerializedName("Color")
    public AlertColor color;

    // 预警标题
    @SerializedName("Description")
    public Description description;

    // 预警类型
    @SerializedName("Type")
    public String type;

    // 发布机构
    @SerializedName("Source")
    public String source;

    // 受影响区域及其预警正文
    @SerializedName("Area")
    public List<AlertArea> area;

    /**
     * The colour is a nested object; the hex text itself is color.hex.
     */
    public static class AlertColor {
        // 颜色值，例如 "#FFFF00"
        @SerializedName("Hex")
        public String hex;
    }

    public static class Description {
        @SerializedName("Localized")
        public String localized;
    }

    /**
     * An alert may list several areas, each with its own text and summary. The list is null when
     * absent.
     */
    public static class AlertArea {
        // 预警全文
        @SerializedName("Text")
        public String text;

        // 预警摘要
        @SerializedName("Summary")
        public String summary;
    }
}
