/*
 * Loads popup notices from AppConfig.notices into noticeList and backs a ViewPager with a
 * FragmentStatePagerAdapter that builds a NoticePageFragment for each page. Every page change goes
 * through showPage, which updates the page indicator, the visibility of prev and next, and
 * currentLink. currentPage is shared by the prev and next clicks and by showPage, which resets it
 * from the pager's selected position. The OK button and the checkbox are wired only inside
 * loadNotices, and OK can store today's date under "NOTICE_TODAY_OPEN" before closing.
 */
package com.renbevan.safetykeeper.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.dialog.AppConfig;
import app.dialog.Logger;
import app.handicap.NoticePageFragment;
import app.core.IntentFactory;
import app.sollaria.LocaleHelper;
import app.sollaria.PrefsHelper;
import app.sollaria.TrainNameFormatter;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the entries of AppConfig.notices whose isPopup is "Y". Each page is kept as a
 * JSON string. The screen offers a link button and a "hide for today" checkbox.
 */
public class NoticePopupActivity extends BaseActivity implements View.OnClickListener {


    private final String tag = this.getClass().getSimpleName();// 로그용 tag
    /**
     * Each element is a notice serialized with toString. NoticePageFragment receives the whole
     * list together with a position.
     */
    private ArrayList noticeList = null;
    /**
     * Zero-based index of the page on screen. The indicator shows this value plus one.
     */
    private int currentPage = 0;
    /**
     * Link of the current page, or null when that page has none, in which case openLink does
     * nothing.
     */
    private String currentLink = null;
    private TextView pageIndicator;
    private ViewPager pager;
    private PopupPagerAdapter pagerAdapter;
    private CheckBox todayCheckBox;
    private TextView prevButton;
    private TextView nextButton;
    private TextView linkButton;

    public NoticePopupActivity() {
        super(R.layout.activity_notice_popup);
    }


    @Override
    public void onAppDestroy() {}

    @Override
    public void onAppResume() {
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {

        pageIndicator = (TextView) findViewById(R.id.comp_list_detail);
        prevButton = (TextView) findViewById(R.id.tv_notice_prev);
        prevButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.tv_notice_next);
        nextButton.setOnClickListener(this);
        linkButton = (TextView) findViewById(R.id.tv_link_popup);
        linkButton.setOnClickListener(this);
        // Prev and next start visible only when LocaleHelper.isAccessibilityEnabled is true. Once
        // pages load, showPage sets them again.
        if(LocaleHelper.isAccessibilityEnabled(this)){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        noticeList = new ArrayList();

        pager = (ViewPager) findViewById(R.id.pager);
        // Swipes and setCurrentItem calls both arrive in onPageSelected. Routing them through
        // showPage keeps currentPage, the indicator and the buttons in step with the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The adapter reads noticeList directly, so getCount reflects the notices that loadNotices
        // adds later.
        pagerAdapter = new PopupPagerAdapter(this.getSupportFragmentManager());

        loadNotices();
    }

    public class PopupPagerAdapter extends FragmentStatePagerAdapter {

        public PopupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Logger.info(tag, "[공지사항] 현재카운트:: "+position);
            // Each fragment receives the full list and its own index, and picks out its notice
            // itself.
            return NoticePageFragment.newInstance(noticeList, position);
        }
    }


    public void loadNotices() {
        Logger.debug(tag, "notice : "+ AppConfig.notices);
        // When AppConfig.notices is null, nothing is loaded and the listeners for OK and the
        // checkbox are never set.
        if(AppConfig.notices != null){
            for(int i=0; i<AppConfig.notices.length(); i++){
                try {
                    JSONObject info = (JSONObject) AppConfig.notices.get(i);
                    // Only an exact "Y" is accepted. An entry that fails to parse is logged and
                    // skipped, and the loop continues with the rest.
                    if(info.getString("isPopup").equals("Y"))
                        noticeList.add(info.toString());
                } catch (JSONException e) {
                    Logger.error(tag, "notice json parse err : "+ e );
                }
            }
            if(noticeList.size() == 0) finish();
            // Sets up the indicator, the buttons and the link for the first page directly.
            // onPageSelected handles only the page changes that come later.
            showPage(0);
            pager.setAdapter(pagerAdapter);
            Button ok_btn = (Button) findViewById(R.id.popup_l_ok_btn);
            ok_btn.setOnClickListener(this);
            todayCheckBox = (CheckBox) findViewById(R.id.popup_notice_checkbox_today);
            todayCheckBox.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_l_ok_btn:
                Logger.debug(tag, "====close  " + todayCheckBox.isChecked());
                // When the box is checked, today's date as yyyy-MM-dd is stored under
                // NOTICE_TODAY_OPEN before closing. When it is unchecked, nothing is stored.
                if(todayCheckBox.isChecked()){
                    String oldFormat = "yyyy-MM-dd";
                    // Passes the current time in milliseconds as a decimal string, which
                    // formatDate renders with the given pattern.
                    String date = TrainNameFormatter.formatDate(oldFormat, "" + (System.currentTimeMillis()));

                    PrefsHelper.putData(this, "NOTICE_TODAY_OPEN", date);
                }
                finish();
                // Zero for both animations closes the popup without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_link_popup:
                openLink(currentLink);
                break;
            case R.id.tv_notice_next:
                // These cases only step currentPage and move the pager. onPageSelected then calls
                // showPage, which sets currentPage again from the real position. showPage hides
                // prev on the first page and next on the last.
                currentPage++;
                pager.setCurrentItem(currentPage);
                break;
            case R.id.tv_notice_prev:
                currentPage--;
                pager.setCurrentItem(currentPage);
                break;
        }
    }


    /**
     * Brings the screen in line with position: the indicator text, the pager's content
     * description, the visibility of prev and next, and currentLink from that notice's linkUrl.
     */
    private void showPage(int position) {
        currentPage = position;

        try{
            StringBuilder pageStr = new StringBuilder();
            pageStr.append(currentPage+1);
            pageStr.append("/");
            // With three notices and position 1, the indicator reads "2/3".
            pageStr.append(pagerAdapter.getCount());

            pageIndicator.setText(pageStr.toString());
        }catch (NullPointerException e){
            Logger.error(tag, "erro 123 "+ e.toString());
        }
        StringBuilder s = new StringBuilder();
        s.append(pagerAdapter.getCount());
        s.append("Pages,");
        s.append(currentPage + 1);
        // For the same case, the content description read by accessibility services is "3Pages,2".
        pager.setContentDescription(s.toString());
        // With a single page, the first branch applies and both buttons are hidden. With more
        // pages, the first page shows only next, the last shows only prev, and middle pages show
        // both.
        if (currentPage == 0) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        } else if (currentPage == (pagerAdapter.getCount()-1)) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        try {
            // Only the entry whose index equals currentPage is used. Its JSON string is parsed
            // again to read linkUrl.
            for(int i=0; i<noticeList.size(); i++){
                if(currentPage == i){
                    JSONObject info = new JSONObject((String) noticeList.get(i));
                    String link = info.getString("linkUrl");
                    new StringBuilder().append("showData: -").append(i).append(" ,").append(link).append("-");
                    try{
                        // A JSON null read with getString arrives as the text "null", so it is
                        // treated the same as an empty link.
                        if(link == null || link.equals("null") || link.isEmpty()){
                            linkButton.setVisibility(View.GONE);
                            currentLink = null;
                            break;
                        }
                        else{
                            currentLink = link;
                            linkButton.setVisibility(View.VISIBLE);
                        }
                    }catch (NullPointerException e){
                        Logger.error(tag, "error 154 >> "+ e.toString());
                        currentLink = null;
                    }
                    break;
                }
            }
        } catch ( JSONException e ) {
            // A notice without a linkUrl key lands here and has its link button hidden.
            Logger.error(tag, "error 151 > "+e.toString());
            linkButton.setVisibility(View.GONE);
            currentLink = null;
        }
    }
    private void openLink(String link) {
        if(link == null) return;
        try {
            // Tries the intent from createViewUrlIntent first. If no activity can handle it, or
            // launching it raises SecurityException, it falls back to the intent from
            // createWebViewIntent, tagged with category "notice".
            Intent intent = IntentFactory.getInstance().createViewUrlIntent(link);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent =  IntentFactory.getInstance().createWebViewIntent(this, link);
            intent.putExtra("category", "notice");
            startActivity(intent);
        } catch(SecurityException ex){
            Intent intent =  IntentFactory.getInstance().createWebViewIntent(this, link);
            intent.putExtra("category", "notice");
            startActivity(intent);
        }
    }
}
