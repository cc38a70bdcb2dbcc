/*
 * Runs the tutorial pager, with previous and next text buttons and a page indicator. On the last
 * page the next button finishes the tutorial, and so do the OK and close buttons. Finishing either
 * just closes when the "tutorial" extra is "Y", or stores the TUTORIAL2 preference and opens
 * MainActivity. The back key is ignored.
 */
package com.renbevan.safetykeeper.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import app.adapter.TutorialPagerAdapter;
import app.core.IntentFactory;
import app.sollaria.PrefsHelper;

import app.base.BaseActivity;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    private ViewPager pager;
    private TutorialPagerAdapter pagerAdapter;
    private TextView pageIndicator;
    private TextView prevButton;
    private TextView nextButton;
    private Button okButton;
    private Button closeButton;
    /**
     * Index of the page on screen; onPageSelected keeps it in step, and the previous and next
     * buttons change it.
     */
    private int currentPage = 0;

    private String tutorialType = "";  // Y 이면 메인 화면으로 이동하지 않고 종료

    public TutorialActivity() {
        super(R.layout.activity_tutorial);
    }

    /**
     * Left empty, so the back key does nothing and the tutorial is left only through its buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        View toolbar = (View)findViewById(R.id.root_tutorial);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                androidx.core.graphics.Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());

                view.setPadding(statusBarsInsets.left, statusBarsInsets.top, statusBarsInsets.right, statusBarsInsets.bottom);

                return WindowInsetsCompat.CONSUMED;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 35
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        // A missing extra becomes an empty string, so the equals("Y") checks never see null.
        tutorialType = getIntent().getStringExtra("tutorial");
        if (tutorialType == null) {
            tutorialType = "";
        }

        okButton = (Button) findViewById(R.id.btn_tutorial_ok);
        okButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.btn_tutorial_close);
        closeButton.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.vp_tutorial_pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Example with five pages: selecting index 4 shows "5 / 5" and relabels next as
                // finish, while index 0 hides the previous button.
                pageIndicator.setText(currentPage + 1 + " / " + pagerAdapter.getCount());
                pageIndicator.setContentDescription(getString(R.string.tutorial_page_desc_format,pagerAdapter.getCount(), currentPage +1));
                // Only the middle branch shows the previous button again and restores the next
                // label, so moving back from the last page to a middle page undoes the finish
                // label.
                if (currentPage == 0) {
                    prevButton.setVisibility(View.GONE);
                } else if (currentPage == pagerAdapter.getCount() - 1) {
                    nextButton.setText(getString(R.string.tutorial_finish));

                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.tutorial_next));
                    nextButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pageIndicator = (TextView) findViewById(R.id.tv_page);
        prevButton = (TextView) findViewById(R.id.tv_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving the pager also fires onPageSelected, which sets currentPage to the same
                // value and updates the indicator.
                currentPage--;
                pager.setCurrentItem(currentPage);
            }
        });

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page "next" opens MainActivity, or just closes when the "tutorial"
                // extra is "Y".
                if (currentPage == pagerAdapter.getCount() - 1) {
                    if (tutorialType.equals("Y")) {
                        finish();
                    } else {
                        openMainActivity();
                    }
                } else {
                    currentPage++;
                    pager.setCurrentItem(currentPage);
                }
            }
        });


        // Indicator for the first page, set before any page change; this format has no spaces
        // around the slash.
        pageIndicator.setText(currentPage + 1 + "/" + pagerAdapter.getCount());
        pageIndicator.setContentDescription(getString(R.string.tutorial_page_desc_format,pagerAdapter.getCount(), currentPage +1));

    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {
        // Drops the references to the pager and its adapter when the activity is destroyed.
        pager = null;
        pagerAdapter = null;
    }

    private void openMainActivity() {
        // Stores TUTORIAL2 as true, starts MainActivity with the intent built by
        // createClearTaskIntent, then finishes this activity.
        PrefsHelper.putData(getApplicationContext(), "TUTORIAL2", true);
        startActivity(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK and close share one path: finish when the extra is "Y", otherwise go to the main
            // screen.
            case R.id.btn_tutorial_ok:
            case R.id.btn_tutorial_close:
                if (tutorialType.equals("Y")) {
                    finish();
                } else {
                    openMainActivity();
                }
                break;
        }
    }
}
