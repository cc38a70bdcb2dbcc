/*
 * Shows one of two terms documents, chosen by the "agree" intent extra. It sets the matching
 * title, reads an asset text file, splits it into lines and appends one TextView per line to the
 * container. Privacy lines get certain phrases wrapped in blue underlined HTML and are rendered
 * with Html.fromHtml, while location lines are shown as plain text. Before that, the root view is
 * padded by the system bar and cutout insets, and on API 35 and up the status bar icons are
 * switched to the light-bar appearance.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renbevan.safetykeeper.R;

import app.dialog.AppConfig;
import app.dialog.Logger;
import app.sollaria.StationUtil;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;

/**
 * 개인정보 및 위치정보 서비스 약관 정보 출력 페이지
 */
public class AgreeActivity extends BaseActivity {

    /**
     * Tag passed to Logger so debug output names this activity.
     */
    public final String logTag = this.getClass().getSimpleName();

    public AgreeActivity(){
        super(R.layout.activity_agree);
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }

    @Override
    public void initLayout(@Nullable Bundle savedInstanceState) {
        // Pads the root by the combined system bar and display cutout insets and returns CONSUMED,
        // so child views do not apply the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_agree), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Passing the same flag as both value and mask sets only the light-status-bar bit and
        // leaves the other appearance bits unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();

            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        TextView titleTV = findViewById(R.id.tv_detail_title);

        Intent intent = getIntent();
        Logger.debug(logTag, intent.getStringExtra("agree"));
        // 약관별 타이틀 셋팅
        if (intent.getStringExtra("agree").equals(AppConfig.PRIVACY_KEY)) {
            titleTV.setText(getString(R.string.agree_privacy_title));
            // Splitting on "\n" yields one TextView per line, so a blank line in the file becomes
            // an empty TextView that shows as vertical spacing.
            String[] paragraphs = StationUtil.readAssetText(getApplicationContext(), "data/agree1.txt").split("\n");
            ViewGroup contentView = (LinearLayout) findViewById(R.id.ll_agree_container);
            for (String paragraphr : paragraphs) {
                // Each String.replace is literal and hits every occurrence, wrapping the phrase in
                // font and underline tags that Html.fromHtml later turns into styled spans.
                paragraphr = paragraphr.replace("112 종합상황실(성추행 또는 긴급상황인 경우)",
                                "<font color=blue><U>" + "112 종합상황실(성추행 또는 긴급상황인 경우)" + "</U></font>")
                        .replace("불편신고 접수 및 답변 등 신속한 신고처리",
                                "<font color=blue><U>" + "불편신고 접수 및 답변 등 신속한 신고처리" + "</U></font>")
                        .replace("신고접수 시부터 신고처리 종결 시까지",
                                "<font color=blue><U>" + "신고접수 시부터 신고처리 종결 시까지" + "</U></font>")
                        .replace("수집일로부터 1년",
                                "<font color=blue><U>" + "수집일로부터 1년" + "</U></font>")
                        .replace("수집일로부터 1년",
                                "<font color=blue><U>" + "수집일로부터 1년" + "</U></font>");


                TextView disclaimer = new TextView(this);
                disclaimer.setTextColor(ContextCompat.getColor(this, R.color.color_3a3a3a));
                // Html.fromHtml converts the inserted font and U tags into colour and underline
                // spans, so the highlighted phrases render styled instead of as raw tags.
                disclaimer.setText(Html.fromHtml(paragraphr.replace("\n", "<br>")));
                contentView.addView(disclaimer);

            }

        }  else if (intent.getStringExtra("agree").equals(AppConfig.LOCATION_KEY)) {
            titleTV.setText(getString(R.string.agree_location_title));
            // Location terms are set as plain text, so any markup in this file would be displayed
            // literally.
            String[] lines = StationUtil.readAssetText(getApplicationContext(), "data/agree2.txt").split("\n");
            ViewGroup layout = (LinearLayout) findViewById(R.id.ll_agree_container);

            for (String line : lines) {
                TextView entity = new TextView(this);
                entity.setTextColor(ContextCompat.getColor(this, R.color.color_3a3a3a));
                entity.setText(line);
                layout.addView(entity);
            }
        }
    }
}
