/*
 * Checks that a card's text view takes its line height from its own attribute when one is set, and
 * otherwise from its text appearance, reading both from the first page of a freshly launched app.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineHeightTextViewTest extends AppTestSupport {

    @Test
    public void lineHeightComesFromTheViewOrElseItsTextAppearance() {
        MainActivity activity = launch();
        // The location page is built after launch, so the test waits for it.
        idleUntil(() -> page(activity, 0) != null);
        View card = page(activity, 0);
        // tvAlertText sets lineHeight 20sp itself; tvDetailAlertBody only through its text appearance (22sp)
        assertEquals(20, ((TextView) card.findViewById(R.id.tvAlertText)).getLineHeight());
        assertEquals(22, ((TextView) card.findViewById(R.id.tvDetailAlertBody)).getLineHeight());
    }
}
