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

/**
 * Text view that applies a line height from its own attributes or, failing that, from its text
 * appearance style, when a boolean theme attribute allows it.
 */
public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        // Boolean theme attribute that turns the line height handling on
        if (MaterialAttributes.resolveBoolean(themedContext, 2130904133, true)) {
            Resources.Theme theme = themedContext.getTheme();
            int[] attrs = R.styleable.MaterialTextView;
            TypedArray viewAttributes = theme.obtainStyledAttributes(attributeSet, attrs, android.R.attr.textViewStyle, 0);
            // Index 1 is tried before index 2; -1 means neither gave a dimension.
            int viewLineHeight = resolveDimensionPixelSize(themedContext, viewAttributes, 1, 2);
            viewAttributes.recycle();
            boolean hasViewLineHeight = viewLineHeight != -1;
            // Without a line height on the view itself, take it from the text appearance
            if (!hasViewLineHeight) {
                // Index 0 holds the text appearance style reference; -1 when the view sets none.
                TypedArray appearanceAttributes = theme.obtainStyledAttributes(attributeSet, attrs, android.R.attr.textViewStyle, 0);
                int resourceId = appearanceAttributes.getResourceId(0, -1);
                appearanceAttributes.recycle();
                if (resourceId != -1) {
                    applyStyleLineHeight(resourceId, theme);
                }
            }
        }
    }

    /**
     * Returns the first index that resolves to a non-negative pixel size, or -1 when none does or
     * no indices are given.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... attrIndices) {
        int result = -1;
        for (int index = 0; index < attrIndices.length && result < 0; index++) {
            int attrIndex = attrIndices[index];
            TypedValue typedValue = new TypedValue();
            // Type 2 is a theme attribute reference, so it is resolved against the context theme
            // rather than read directly.
            if (typedArray.getValue(attrIndex, typedValue) && typedValue.type == 2) {
                // The one-element array makes the referenced attribute index 0 in the result.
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
        if (MaterialAttributes.resolveBoolean(context, 2130904133, true)) {
            applyStyleLineHeight(resId, context.getTheme());
        }
    }

    /**
     * A style without a resolvable line height leaves the current line height untouched.
     */
    public final void applyStyleLineHeight(int styleResId, Resources.Theme theme) {
        TypedArray styleAttributes = theme.obtainStyledAttributes(styleResId, R.styleable.MaterialTextAppearance);
        // Index 0 (android:lineHeight) is tried before index 1 (lineHeight).
        int lineHeight = resolveDimensionPixelSize(getContext(), styleAttributes, 0, 1);
        styleAttributes.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
