/*
 * Adds Material line-height handling to a text view: when the theme flag
 * textAppearanceLineHeightEnabled is on (it counts as on if the theme leaves it unset), a line
 * height is taken from a text appearance style and applied with setLineHeight. The constructor
 * does this only when the view's own attributes give no line height, and setTextAppearance does it
 * each time a new style is set. Both paths go through applyStyleLineHeight, which relies on
 * resolveDimensionPixelSize to read the first usable dimension from a list of attribute indices.
 */
package c2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        // The context is wrapped in a Material theme overlay before it reaches super, so
        // getContext() below returns the wrapped context and every later theme lookup uses the
        // overlaid theme.
        super(MaterialThemeOverlay.wrap(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (MaterialAttributes.resolveBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();
            int[] attrs = R.styleable.MaterialTextView;
            TypedArray viewAttributes = theme.obtainStyledAttributes(attributeSet, attrs, android.R.attr.textViewStyle, 0);
            // android:lineHeight is tried before lineHeight; -1 means neither gave a dimension.
            int viewLineHeight = resolveDimensionPixelSize(themedContext, viewAttributes, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
            viewAttributes.recycle();
            boolean hasViewLineHeight = viewLineHeight != -1;
            // Without a line height on the view itself, take it from the text appearance
            if (!hasViewLineHeight) {
                // -1 when the view sets no text appearance.
                TypedArray appearanceAttributes = theme.obtainStyledAttributes(attributeSet, attrs, android.R.attr.textViewStyle, 0);
                int resourceId = appearanceAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
                appearanceAttributes.recycle();
                if (resourceId != -1) {
                    applyStyleLineHeight(resourceId, theme);
                }
            }
        }
    }

    /**
     * Tries the indices in order and stops at the first one giving a non-negative pixel size; it
     * returns -1 if none does or if no indices are passed. Example: for {a, b} with a unset, a
     * gives -1, so the loop moves on to b, and if b is 24px the result is 24.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... attrIndices) {
        int result = -1;
        for (int index = 0; index < attrIndices.length && result < 0; index++) {
            int attrIndex = attrIndices[index];
            TypedValue typedValue = new TypedValue();
            // A theme attribute reference is resolved against the context theme rather than read
            // directly.
            if (typedArray.getValue(attrIndex, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                // typedValue.data holds the id of the referenced theme attribute; the one-element
                // array puts it at index 0 for the read below.
                TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                result = themeAttributes.getDimensionPixelSize(0, -1);
                themeAttributes.recycle();
            } else {
                result = typedArray.getDimensionPixelSize(attrIndex, -1);
            }
        }
        return result;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyStyleLineHeight(resId, context.getTheme());
        }
    }

    public final void applyStyleLineHeight(int styleResId, Resources.Theme theme) {
        TypedArray styleAttributes = theme.obtainStyledAttributes(styleResId, R.styleable.MaterialTextAppearance);
        // android:lineHeight is tried before lineHeight.
        int lineHeight = resolveDimensionPixelSize(getContext(), styleAttributes, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        styleAttributes.recycle();
        // A line height of 0 is still applied; only the -1 "not found" result is skipped.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
