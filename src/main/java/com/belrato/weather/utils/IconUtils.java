package com.belrato.weather.utils;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

/**
 * Loads weather icons from the SVG files in assets, named icons/&lt;id&gt;.svg after the API's
 * weather icon id. A missing or unreadable file leaves the image empty instead of crashing.
 */
public final class IconUtils {
    private IconUtils() {
    }

    public static void loadSvgFromAssets(Context context, ImageView imageView, int iconId) {
        try {
            // A missing file throws IOException and bad SVG content throws SVGParseException. Both
            // end in the catch below.
            SVG svg = SVG.getFromAsset(context.getAssets(), "icons/" + iconId + ".svg");
            // PictureDrawable 在硬件加速下可能无法绘制，使用软件层
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageView.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (IOException | SVGParseException e) {
            // Clearing also removes the previous icon, so a reused view never keeps a stale one.
            imageView.setImageDrawable(null);
        }
    }
}
