/*
 * Shows the app's label and version, a footer that swaps in a random message when tapped, a credit
 * line that opens a web page, and a switch for round-screen mode saved through CityStorage. The
 * listeners reach the private handlers through public static bridge methods, and the footer's
 * listener is a DispatchingClickListener with kind 0.
 */
package com.belrato.weather;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrato.weather.utils.CityStorage;

import java.util.Random;

public class AboutActivity extends AppCompatActivity {

    /**
     * The footer draws from this fixed pool, and the same entry can come up on consecutive taps.
     */
    private final String[] easterEggMessages = {
            "感谢华为送出的的API Key",
            "Subnautica 2还会跳票嘛",
            "感谢使用",
            "点击输入文本",
            "啥时候下雪？",
            "明天天气是啥?",
            "嗯..."
    };

    /**
     * These static bridges let lambdas and DispatchingClickListener reach the private instance
     * handlers below.
     */
    public static void openGithubProject(AboutActivity aboutActivity, View view) {
        aboutActivity.openGithubProjectInternal(view);
    }

    public static void onRoundModeChanged(AboutActivity aboutActivity, CompoundButton compoundButton, boolean isChecked) {
        aboutActivity.onRoundModeChangedInternal(compoundButton, isChecked);
    }

    public static void showRandomEasterEgg(AboutActivity aboutActivity, TextView textView, View view) {
        aboutActivity.showRandomEasterEggInternal(textView, view);
    }

    private void showRandomEasterEggInternal(TextView tvDesc, View view) {
        // The bound equals the array length, so the index falls in 0..length-1; this needs a
        // non-empty array.
        int randomIndex = new Random().nextInt(easterEggMessages.length);
        tvDesc.setText(easterEggMessages[randomIndex]);
    }

    private void openGithubProjectInternal(View view) {
        // The catch keeps the screen running if starting the view intent throws, for example when
        // no installed app can open the link.
        try {
            Uri uri = Uri.parse("https://code.example/icon-author/google-weather-icons");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRoundModeChangedInternal(CompoundButton buttonView, boolean isChecked) {
        CityStorage.setRoundMode(this, isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.activity_about);

        Switch switchRoundMode = findViewById(R.id.switchRoundMode);

        TextView tvAppName = findViewById(R.id.tvAppName);
        TextView tvVersion = findViewById(R.id.tvVersion);
        TextView tvDesc = findViewById(R.id.tvFooter);
        TextView tvIconCredit = findViewById(R.id.tvIconCredit);

        // If looking up this app's own package fails, fixed fallback labels are shown instead.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            tvAppName.setText(appName);
            tvVersion.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvAppName.setText("Weather App");
            tvVersion.setText("Version Unknown");
        }

        // Kind 0 makes the listener call showRandomEasterEgg with tvDesc as its target, so the
        // tapped footer is the view whose text changes.
        tvDesc.setOnClickListener(new DispatchingClickListener(this, 0, tvDesc));
        tvIconCredit.setOnClickListener(view -> openGithubProject(this, view));

        boolean isRoundDefault = false;
        // isScreenRound exists only from API 23; on older devices the default passed to storage
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isRoundDefault = getResources().getConfiguration().isScreenRound();
        }
        boolean isRound = CityStorage.isRoundMode(this, isRoundDefault);
        // The switch is checked before its listener is attached, so setting the initial state does
        // not call CityStorage.setRoundMode.
        switchRoundMode.setChecked(isRound);
        switchRoundMode.setOnCheckedChangeListener((button, checked) -> onRoundModeChanged(this, button, checked));
    }
}
