/*
 * Robolectric tests of the About screen as reached from the main screen's more button. They cover
 * the name and version text, the footer's random message, and the icon credit opening a view
 * intent. They also check that the round-mode switch is stored and makes the main screen recreate
 * with round cards on resume. When round mode is already stored and left unchanged, the same
 * activity instance must survive. AppTestSupport supplies the running weather server, the app
 * context and the looper helpers.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

import com.belrato.weather.utils.CityStorage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestSupport {

    /**
     * The footer's possible messages; a tap passes if it shows any one of them.
     */
    private static final List<String> MESSAGES = Arrays.asList("感谢华为送出的的API Key", "Subnautica 2还会跳票嘛",
            "感谢使用", "点击输入文本", "啥时候下雪？", "明天天气是啥?", "嗯...");

    /**
     * Robolectric records a started activity instead of running it, so this checks the recorded
     * intent's target and then builds AboutActivity from that same intent.
     */
    private static AboutActivity openAbout(MainActivity main) {
        main.findViewById(R.id.btnSideMore).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void moreButtonOpensAboutWithNameAndVersion() {
        AboutActivity about = openAbout(launch());

        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void footerTapShowsOneOfItsMessages() {
        AboutActivity about = openAbout(launch());
        TextView footer = about.findViewById(R.id.tvFooter);
        // Clearing the text first means a footer that already showed a message cannot pass without
        // the tap changing it.
        footer.setText("");
        footer.performClick();

        // The first argument is the failure message, so a failing run shows the text that
        // appeared.
        assertTrue(footer.getText().toString(), MESSAGES.contains(footer.getText().toString()));
    }

    @Test
    public void iconCreditOpensItsLink() {
        AboutActivity about = openAbout(launch());
        about.findViewById(R.id.tvIconCredit).performClick();

        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://code.example/icon-author/google-weather-icons"), view.getData());
    }

    @Test
    public void roundModeSwitchIsStoredAndRecreatesTheMainScreenRound() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        AboutActivity about = openAbout(before);
        // Pauses the main screen before the switch is flipped, as leaving it for About would, so
        // the resume afterwards is where it must notice the change.
        controller.pause();
        about.findViewById(R.id.switchRoundMode).performClick();
        assertTrue(CityStorage.isRoundMode(app, false));
        controller.resume();
        // Waits both for a new activity instance, which proves recreation, and for its first page
        // to be laid out.
        idleUntil(() -> controller.get() != before && page(controller.get(), 0) != null);

        CardView card = page(controller.get(), 0).findViewById(R.id.cvContent);
        // A radius of 160 on a card 320 px tall is half its height, so the card draws as a circle.
        assertEquals(160f, card.getRadius(), 0.01f);
        assertEquals(320, card.getLayoutParams().height);
    }

    @Test
    public void storedRoundModeShowsOnTheSwitchAndAnUnchangedResumeKeepsTheScreen() {
        // Round mode is stored before launch, so the main screen already starts round and the
        // resume sees no change.
        CityStorage.setRoundMode(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AboutActivity about = openAbout(main);
        assertTrue(((Switch) about.findViewById(R.id.switchRoundMode)).isChecked());
        controller.pause().resume();
        // Runs posted work for 100 ms so any pending recreation would have happened before
        // assertSame checks the instance.
        advance(100);

        assertSame(main, controller.get());
    }
}
