/*
 * Lets the user search subway stations by name, pick or delete entries from a sectioned history
 * list, and return the choice to the calling screen. initLayout wires the views, loads favorite,
 * station and path history from HistoryDatabase into HistoryListAdapter, and attaches a
 * TextWatcher that on each edit posts a re-query of SubwayRepository and switches between the
 * search list and the history list. Picking a search row may record a station history entry and
 * finishes with result 3333, while picking a history row finishes with 2222. Deleting a history
 * row removes it locally through persistHistory, which then rebuilds the sections; for favorites
 * this happens only after the server confirms. The static accessors give the anonymous listeners
 * access to the activity's fields.
 */
package com.renbevan.safetykeeper.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import app.adapter.HistoryListAdapter;
import app.adapter.SearchListAdapter;
import app.base.BaseActivity;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import app.net.HttpResponse;
import app.model.RouteInfo;
import app.model.StationHistoryVo;
import app.model.StationLineData;
import app.net.HttpRequest;
import app.sollaria.LocaleUtil;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;

/**
 * Registered as the item-click listener for both list views and as the editor-action listener for
 * the search box.
 */
public class StationSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    public final String tag = "" + getClass().getSimpleName();

    public CustomDialog alertDialog;
    public EditText searchEdit; // 검색 EdtiText 클래스
    public ImageView cancelImage; // 취소
    public ArrayList areaList; // 지하철 Data List
    public ArrayList sectionTitles = null;
    public HistoryListAdapter historyAdapter; // 즐겨찾기
    public SearchListAdapter searchAdapter; // 검색
    public ArrayList searchResults = null; // 검색
    public ProgressHelper loadingDialog = null;
    public TextView noSearchText = null; // 검색
    public ListView searchListView = null; // 검색
    public PinnedSectionListView favoriteListView = null; // 즐겨찾기
    public RelativeLayout favoriteLayout = null; // 즐겨찾기
    public HistoryDatabase historyStore = null;
    public SubwayRepository stationDb = null;
    public Handler handler = null;
    public String pendingQuery = "";
    public RouteInfo routeResult;
    /**
     * Finishes with result 111 only once both start and end codes are set; the via code is passed
     * as is and may be null. onActivityResult creates routeResult before calling this, so the log
     * line can dereference it.
     */
    public final void returnSelectedRoute() {
        Logger.info(tag, routeResult.getStartCode() + " , " + routeResult.getEndCode());
        if (routeResult.getStartCode() != null && routeResult.getEndCode() != null) {
            Intent resultData = new Intent();
            resultData.putExtra("startCd", routeResult.getStartCode());
            resultData.putExtra("passCd", routeResult.getViaCode());
            resultData.putExtra("arriveCd", routeResult.getEndCode());
            setResult(111, resultData);
            finish();
        }
    }

    public StationSearchActivity self = this;
    public String keyword = "";

    /**
     * Deletes the HISTORY_MST2 rows matching the given key/value table, then reloads every section
     * so the list and its titles stay in step with the database.
     */
    public final void persistHistory(Hashtable hashtable) {
        historyStore.deleteRows("HISTORY_MST2", hashtable);

        ArrayList sectionData = loadHistorySections();
        historyAdapter.rebuild(sectionData, this.sectionTitles);
    }

    /**
     * Builds the section list in a fixed order: favorites, then recent stations, then recent
     * paths. Empty groups are skipped, so sections and sectionTitles share indices. For example,
     * with no favorites, two station entries and one path entry, this returns two sections, titled
     * by the first station entry's extra and the first path entry's extra. sectionTitles must
     * already exist, which initLayout ensures before its first call.
     */
    public final ArrayList loadHistorySections() {
        ArrayList pathHistory = historyStore.getRecentHistory(this, "path");
        ArrayList favoriteHistory = historyStore.getFavoriteHistory(this);
        ArrayList stationHistory = historyStore.getRecentHistory(this, "stn");

        ArrayList sections = new ArrayList();
        if (!favoriteHistory.isEmpty()) {
            sections.add(favoriteHistory);
        }
        if (!stationHistory.isEmpty()) {
            sections.add(stationHistory);
        }
        if (!pathHistory.isEmpty()) {
            sections.add(pathHistory);
        }

        // The title list is cleared and refilled in place because the same list object is handed
        // to the adapter on every rebuild.
        sectionTitles.clear();
        for (int index = 0; index < sections.size(); ++index) {
            ArrayList section = (ArrayList) sections.get(index);
            StationHistoryVo historyVo = (StationHistoryVo) section.get(0);
            sectionTitles.add(historyVo.extra);
            new StringBuilder().append("add section title : ").append(historyVo.extra);
        }

        return sections;
    }

    public StationSearchActivity() {
        super(R.layout.activity_station_search);
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void onAppDestroy() {
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        getIntent();

        if (pendingQuery == null) {
            pendingQuery = "";
        }

        loadingDialog = new ProgressHelper(this);
        alertDialog = new CustomDialog(this);

        historyStore = new HistoryDatabase(this);
        stationDb = new SubwayRepository(this);
        areaList = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
        // The Handler is bound to the looper of the thread running initLayout, so text-change work
        // posted to it runs there.
        handler = new Handler();
        // Must be created before loadHistorySections runs below, because that method clears and
        // fills this list.
        sectionTitles = new ArrayList();

        searchEdit = (EditText) findViewById(R.id.et_search);
        // Sets the keyboard's action key to the search action.
        searchEdit.setImeOptions(3);
        searchEdit.setOnEditorActionListener(this);
        // text변화 감지하여 layout View변경
        searchEdit.addTextChangedListener(searchWatcher);

        // 검색어 취소 버튼
        cancelImage = (ImageView) findViewById(R.id.img_cancle);
        // Clearing the text triggers searchWatcher, which hides the search list and shows the
        // history list again.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StationSearchActivity.getSearchEdit(StationSearchActivity.this).setText("");
            }
        });

        noSearchText = (TextView) findViewById(R.id.tv_no_search);
        favoriteLayout = (RelativeLayout) findViewById(R.id.rl_favorite_layout);

        ArrayList sectionData = loadHistorySections();

        // A single callback handles both kinds of history action: a delete request, and a
        // selection that returns the row to the caller.
        historyAdapter = new HistoryListAdapter(this, android.R.layout.simple_list_item_1, new HistoryListAdapter.HistoryClickListener() {
            @Override
            public void onHistoryAction(int position/*Item*/, final StationHistoryVo historyVo/*선택 된 데이터*/) {
            Logger.debug(StationSearchActivity.getTag(StationSearchActivity.this), new StringBuilder().append("[히스토리] 히스토리 클릭 >> :: ")
                    .append(position).append(" , ").append(historyVo.saveType).toString());

            if (position == HistoryListAdapter.ACTION_DELETE) {
                final Hashtable params = new Hashtable();
                params.put("save_type", historyVo.saveType);
                // Path entries are keyed by their start and end station codes. Station and
                // favorite entries are keyed by station_cd.
                if (historyVo.saveType.equals("path")) {
                    params.put("start_station_cd", historyVo.startStnCd);
                    params.put("end_station_cd", historyVo.endStnCd);
                    StationSearchActivity.showPathDeleted(StationSearchActivity.this, StationSearchActivity.this, "삭제되었습니다.");
                } else if (historyVo.saveType.equals("favorite")) {
                    StationSearchActivity.getLoadingDialog(StationSearchActivity.this).showMessage("삭제중..");

                    params.put("station_cd", historyVo.stnCd);
                    final String phoneNum = PrefsHelper.getString2(StationSearchActivity.this.getApplicationContext(), "USER_PHONE_NUM");

                    // When the stored phone number equals this fixed value, no request is sent and
                    // the user sees an error toast instead.
                    if (phoneNum.equals("00000000000")) {
                        StationSearchActivity.getLoadingDialog(StationSearchActivity.this).dismissLoading();
                        StationSearchActivity.showPhoneNumberError(StationSearchActivity.this, StationSearchActivity.this, "전화번호를 확인할 수 없습니다.");
                        return;
                    }
                    Hashtable paramData = new Hashtable();
                    paramData.put("areaCd", DisplayStrings.defaultAreaCode);
                    paramData.put("stationCd", historyVo.stnCd);
                    paramData.put("userPhone", phoneNum);
                    paramData.put("isCheck", "N");
                    paramData.put("isPush", "N");
                    HttpRequest request = new HttpRequest(StationSearchActivity.this);
                    request.request("1030", paramData, true);
                    request.setCallback(new HttpRequest.ApiCallback() {
                        @Override
                        public void onFailure(HttpResponse response) {
                            StationSearchActivity.getLoadingDialog(StationSearchActivity.this).dismissLoading();
                            StationSearchActivity.getAlertDialog(StationSearchActivity.this).showMessage(StationSearchActivity.this.getString(R.string.dialog_alert_title), response.toString(), 2);
                            Logger.error(StationSearchActivity.getTag(StationSearchActivity.this), "[즐겨찾기] 삭제 onNetErr: " + response.toString());
                        }

                        @Override
                        public boolean onResponse(String transactionId, HttpResponse response) {
                            StationSearchActivity.getLoadingDialog(StationSearchActivity.this).dismissLoading();
                            Logger.debug(StationSearchActivity.getTag(StationSearchActivity.this), new StringBuilder().append(response).append(" ").toString());

                            try {
                                // A missing isValid key raises JSONException, which the catch
                                // below shows in an alert instead of deleting anything.
                                boolean isValid = ((Boolean) response.getJson().get("isValid")).booleanValue();
                                if (isValid) {
                                    // 즐겨찾기 삭제 성공
                                    StationSearchActivity.showFavoriteDeleted(StationSearchActivity.this, StationSearchActivity.this, historyVo.stnName + "역이 삭제되었습니다.");
                                    // The local favorite row is removed and the list rebuilt only
                                    // on this success path.
                                    StationSearchActivity.saveHistory(StationSearchActivity.this, params);
                                } else {
                                    String invalidMsg = (String) response.getJson().get("invalidMsg");
                                    StationSearchActivity.getAlertDialog(StationSearchActivity.this).showMessage(StationSearchActivity.this.getString(R.string.dialog_alert_title), invalidMsg, 2);
                                }
                            } catch (JSONException e) {
                                Logger.error(StationSearchActivity.getTag(StationSearchActivity.this), "insert invalidMsg Exception : " + e.toString());
                                StationSearchActivity.getAlertDialog(StationSearchActivity.this).showMessage(StationSearchActivity.this.getString(R.string.dialog_alert_title), e.toString(), 2);
                            }

                            return false;
                        }

                        @Override
                        public void onError(HttpResponse response) {
                            StationSearchActivity.getLoadingDialog(StationSearchActivity.this).dismissLoading();
                            StationSearchActivity.getAlertDialog(StationSearchActivity.this).showMessage(StationSearchActivity.this.getString(R.string.dialog_alert_title), response.toString(), 2);
                            Logger.error(StationSearchActivity.getTag(StationSearchActivity.this), "[즐겨찾기] 삭제 onHttpPostErr: " + response.toString());
                        }
                    });
                    // Returning here skips the immediate local delete below; for favorites that
                    // delete happens in the response callback.
                    return;
                } else {
                    params.put("station_cd", historyVo.stnCd);
                    StationSearchActivity.showHistoryStationDeleted(StationSearchActivity.this, StationSearchActivity.this, historyVo.stnName + "역이 삭제되었습니다.");
                }
                // Path and recent-station entries are deleted locally right away, without any
                // server call.
                StationSearchActivity.saveHistory(StationSearchActivity.this, params);
            } else if (position == HistoryListAdapter.ACTION_ROW_SELECT) {
                Intent data = new Intent();
                // The selected history entry goes back to the caller whole, under result code
                // 2222.
                data.putExtra("historyVo", historyVo);
                StationSearchActivity.this.setResult(2222, data);
                StationSearchActivity.this.finish();
            }
            }
        });
        // The adapter is rebuilt only when at least one history group has entries.
        if(sectionData.size() > 0){
            historyAdapter.rebuild(sectionData, sectionTitles);
        }
        favoriteListView = (PinnedSectionListView) findViewById(R.id.lv_favorite);
        favoriteListView.setShadowVisible(false);
        favoriteListView.setOnItemClickListener(this);
        favoriteListView.setAdapter(historyAdapter);
        // Keeps the soft keyboard hidden when the screen opens, so the history list is visible
        // first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchResults = new ArrayList();

        // 검색 ListView Adapter
        searchAdapter = new SearchListAdapter(this);
        // The adapter starts with the same list object as searchResults. searchWatcher later swaps
        // in a new list and resets the adapter.
        searchAdapter.setItems(searchResults);
        searchListView = (ListView) findViewById(R.id.lv_search_list);
        searchListView.setOnItemClickListener(this);
        searchListView.setAdapter(searchAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request 3 returns a station name; the result code chooses the role it fills: 1 for
        // start, 2 for end, 3 for via.
        if (requestCode == 3) {
            if (resultData != null) {
                if (routeResult == null)
                    routeResult = new RouteInfo();
                String stationName = resultData.getStringExtra("stationName");
                // The station is looked up by name in the default area's line list. Its code is
                // the entry of copyStationCodes at getStationIndex.
                StationLineData station = StationUtil.findStation(
                        this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 0, stationName);

                switch (resultCode) {
                    case 1:
                        routeResult.setStartStation(station);
                        routeResult.setStartCode(station.copyStationCodes()[station.getStationIndex()]);
                        // Because returnSelectedRoute needs both start and end codes, a first
                        // result that sets only the start leaves this screen open.
                        returnSelectedRoute();
                        break;
                    case 2:
                        routeResult.setEndStation(station);
                        routeResult.setEndCode(station.copyStationCodes()[station.getStationIndex()]);
                        returnSelectedRoute();
                        break;
                    case 3:
                        routeResult.setViaStation(station);
                        routeResult.setViaCode(station.copyStationCodes()[station.getStationIndex()]);
                        returnSelectedRoute();
                        break;
                }
            } else {
                // A null result returns early, so super.onActivityResult is not called in that
                // case.
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the shared route type to the subway menu as this screen closes.
        AppConfig.routeType = MainActivity.MenuType.SUBWAY;
        finish();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case 2:
            case 3:
            case 4:
                if (favoriteLayout.getVisibility() != View.VISIBLE) {
                    favoriteLayout.getVisibility();
                }
                break;
        }
        // Returns true for every action id, which reports the editor action as handled.
        return true;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Logger.info(tag, "검색클릭 : " + position);
        int rid = adapterView.getId();
        switch (rid) {
            case R.id.lv_search_list: // 검색
                Logger.info(tag, "검색 클릭");
                // The position indexes searchResults, which is the list last handed to
                // searchAdapter.
                StationLineData station = (StationLineData) this.searchResults.get(position);
                int lineLen = station.copyStationLine().length;
                String node = station.getNode();
                String lineCode = "";

                // Line codes are joined with a leading comma, which substring(1) strips later. For
                // example, lines {"1","2"} give ",1,2" and then "1,2".
                for (int i = 0; i < station.copyStationLine().length; ++i)
                    lineCode = lineCode + "," + station.copyStationLine()[i];

                String stationSearchName;

                // The stored and returned name follows the device locale: the Korean name in
                // Korean, otherwise the translated name.
                if (LocaleUtil.isKorean(this))
                    stationSearchName = station.getStationName();
                else {
                    stationSearchName = station.getStationNameLanguage();
                }
                Logger.info(tag, "stationSearchName : " + stationSearchName);
                String stationSearchCode = station.copyStationCodes()[station.getStationIndex()];
                String area = station.getCountry();
                String isSave = PrefsHelper.getString2(getApplicationContext(), "IS_SAVE_HISTORY");

                // History is recorded when the IS_SAVE_HISTORY preference is missing, empty or
                // "Y". Any other value skips the save, but the station is still returned.
                if ((isSave == null) || (isSave.equals("Y")) || (isSave.equals(""))) {
                    StationHistoryVo saveHistory = new StationHistoryVo();
                    saveHistory.stnCd = stationSearchCode;
                    saveHistory.stnName = stationSearchName;
                    saveHistory.lineName = lineCode.substring(1);
                    saveHistory.area = area;
                    saveHistory.saveType = "stn";
                    saveHistory.isPush = "N";
                    saveHistory.startStnCd = "";
                    saveHistory.startStnName = "";
                    saveHistory.endStnCd = "";
                    saveHistory.endStnName = "";
                    saveHistory.favoriteYn = "N";
                    saveHistory.label = node;
                    this.historyStore.saveHistory(saveHistory);
                }
                Intent data = new Intent();
                data.putExtra("stationName", stationSearchName); //검색 역 정보
                data.putExtra("areaCd", area); //지역 별 코드
                data.putExtra("lineCode", lineCode.substring(1));
                data.putExtra("lineLen", lineLen);
                data.putExtra("node", node);
                // Returns the station's name, area, line codes, line count and node to the caller
                // under result code 3333.
                setResult(3333, data);
                finish();
                break;
            default:
                // Clicks on the history list are only logged here. Its selections and deletions
                // arrive through HistoryClickListener instead.
                if (rid == R.id.lv_favorite) { //즐겨찾기
                    Logger.info(tag, "즐겨찾기 클릭");
                }
        }
    }

    /**
     * Drives the switch between the history view and the search view as the query changes.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence text, int start, int before, int count) {
            Logger.debug(StationSearchActivity.getTag(StationSearchActivity.this),
                    "R.id.tv_station_name2 :: " + text);

            // The search runs in a Runnable posted to the handler rather than inside the text
            // callback itself.
            StationSearchActivity.getHandler(StationSearchActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    // Results are reset to a new empty list, so a short query leaves the adapter
                    // empty.
                    StationSearchActivity.setSearchResults(StationSearchActivity.this, new ArrayList());

                    // Stays true only when every character is an ASCII letter; an empty query also
                    // stays true.
                    boolean isValidString = true;
                    for (int i = 0; i < text.length(); ++i) {
                        char charAt = text.charAt(i);
                        if (((charAt < 'A') || (charAt > 'Z')) && (((charAt < 'a') || (charAt > 'z')))) {
                            isValidString = false;
                            break;
                        }
                    }

                    // 영문으로만 된 검색어는 두 글자부터 검색
                    if (text.length() <= (isValidString ? 1 : 0)) {
                        // 검색어 없음
                        StationSearchActivity.getSearchListView(StationSearchActivity.this).setVisibility(View.GONE);
                        StationSearchActivity.getNoSearchText(StationSearchActivity.this).setVisibility(View.GONE);
                        StationSearchActivity.getFavoriteListView(StationSearchActivity.this).setVisibility(View.VISIBLE);
                        StationSearchActivity.getCancelImage(StationSearchActivity.this).setVisibility(View.GONE);
                        Logger.debug(StationSearchActivity.getTag(StationSearchActivity.this), "onTextChanged - hide");
                    } else {
                        StationSearchActivity.getCancelImage(StationSearchActivity.this).setVisibility(View.VISIBLE);
                        StationSearchActivity.getSearchListView(StationSearchActivity.this).setVisibility(View.VISIBLE);

                        StationSearchActivity.getFavoriteListView(StationSearchActivity.this).setVisibility(View.GONE);
                        // Replaces searchResults with the repository's matches for the full text.
                        // The no-result label below depends on whether the returned list is empty.
                        StationSearchActivity.setSearchResults(StationSearchActivity.this, StationSearchActivity.getStationDb(StationSearchActivity.this).searchStations(text.toString()));

                        if (StationSearchActivity.getSearchResults(StationSearchActivity.this).isEmpty()) {
                            StationSearchActivity.getNoSearchText(StationSearchActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            StationSearchActivity.getNoSearchText(StationSearchActivity.this).setVisibility(View.GONE);
                        }

                    }
                    // The adapter gets the current list and is reattached on every change, in both
                    // branches.
                    StationSearchActivity.getSearchAdapter(StationSearchActivity.this).setItems(StationSearchActivity.getSearchResults(StationSearchActivity.this));
                    StationSearchActivity.getSearchListView(StationSearchActivity.this).setAdapter(StationSearchActivity.getSearchAdapter(StationSearchActivity.this));
                }
            });
        }
    };

    /**
     * These static helpers let the anonymous listener classes reach the activity's fields and
     * methods through an explicit instance.
     */
    public static void saveHistory(StationSearchActivity activity, Hashtable data) {
        activity.persistHistory(data);
    }

    public static EditText getSearchEdit(StationSearchActivity activity) {
        return activity.searchEdit;
    }

    public static ImageView getCancelImage(StationSearchActivity activity) {
        return activity.cancelImage;
    }

    public static PinnedSectionListView getFavoriteListView(StationSearchActivity activity) {
        return activity.favoriteListView;
    }

    public static ListView getSearchListView(StationSearchActivity activity) {
        return activity.searchListView;
    }

    public static TextView getNoSearchText(StationSearchActivity activity) {
        return activity.noSearchText;
    }

    public static CustomDialog getAlertDialog(StationSearchActivity activity) {
        return activity.alertDialog;
    }

    public static Handler getHandler(StationSearchActivity activity) {
        return activity.handler;
    }

    public static ProgressHelper getLoadingDialog(StationSearchActivity activity) {
        return activity.loadingDialog;
    }

    public static SearchListAdapter getSearchAdapter(StationSearchActivity activity) {
        return activity.searchAdapter;
    }

    public static ArrayList getSearchResults(StationSearchActivity activity) {
        return activity.searchResults;
    }

    public static void setSearchResults(StationSearchActivity activity, ArrayList data) {
        activity.searchResults = data;
    }
    public static SubwayRepository getStationDb(StationSearchActivity activity) {
        return activity.stationDb;
    }
    public static String getTag(StationSearchActivity activity) {
        return activity.tag;
    }

    /**
     * These four helpers all show the given message through the base showToast.
     */
    public static void showFavoriteDeleted(StationSearchActivity activity, Activity acc, String message) {
        activity.showToast(acc, message);
    }
    public static void showHistoryStationDeleted(StationSearchActivity activity, Activity acc, String message) {
        activity.showToast(acc, message);
    }
    public static void showPathDeleted(StationSearchActivity activity, Activity acc, String message) {
        activity.showToast(acc, message);
    }
    public static void showPhoneNumberError(StationSearchActivity activity, Activity acc, String message) {
        activity.showToast(acc, message);
    }
}
