/*
 * Lists saved favorite stations and returns the chosen one to the calling screen. initLayout loads
 * every favorite from HistoryDatabase, lets FavoriteListAdapter convert and hold them, registers
 * this activity as the adapter's action listener, and toggles between the list and an empty-state
 * text. onAction copies the favorite's station and route fields into a result intent, picks a
 * result code from the value it receives, and finishes.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;
import java.util.LinkedList;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.adapter.FavoriteListAdapter;
import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.history.HistoryDatabase;
import app.model.StationHistoryVo;

public class FavoriteListActivity extends BaseActivity implements FavoriteListAdapter.FavoriteActionListener {
    public final String tag = this.getClass().getSimpleName();
    /**
     * This is a final false, so the guard in onAction never returns early.
     */
    public final Boolean disabled = false; // 비활성
    public ArrayList favorites;
    public HistoryDatabase favoriteDb;
    public FavoriteListAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public CustomDialog dialogHelper;
    /**
     * Starts at -1 and holds the value most recently passed to onAction.
     */
    public int selectedIndex = -1;

    public FavoriteListActivity() {
        super(R.layout.activity_favorite_list);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Applies system-bar and cutout insets as root padding and consumes them.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root_favorite), (v, insets) -> {
            Insets barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, barsInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Android 15 이상: 밝은 상태바 모양(어두운 아이콘) 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                int mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                controller.setSystemBarsAppearance(mask, mask);
            }
        }

        favoriteDb = new HistoryDatabase(this);
        dialogHelper = new CustomDialog(this);
        favorites = new ArrayList();

        // DB 에서 즐겨찾기 로드
        LinkedList all = favoriteDb.getAllFavorites();

        // UI 표시용 변환 → 어댑터에 즉시 세팅
        adapter = new FavoriteListAdapter(this);
        // The adapter's converted list replaces the empty list created above, so favorites and the
        // adapter share the same items.
        favorites = adapter.toFavoriteItems(all);
        adapter.setItems(favorites);
        adapter.setListener(this);

        listView = (ListView) findViewById(R.id.lv_favorite_list);
        listView.setAdapter(adapter);

        // 즐겨찾기 리스트 유무에 따른 텍스트 노출을 위해...
        updateEmptyView(all);
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }

    /**
     * listView must already be assigned before this runs; initLayout calls it only after the list
     * view is bound.
     */
    public final void updateEmptyView(LinkedList all) {
        emptyView = (TextView) findViewById(R.id.tv_favorite_yn);

        // A null list and an empty list are treated the same way: the list is hidden and the empty
        // text is shown.
        if((all == null) || (all.size() == 0)) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAction(int position, StationHistoryVo favoriteItem) {
        // 즐겨찾기 클릭 비활성 상태라면 아무런 반응이 없음.
        if (disabled) return;

        // The value stored here is the one compared with the adapter's action constants below.
        this.selectedIndex = position;

        new StringBuilder().append("[즐겨찾기]:넘어옴 ").append(favoriteItem);

        // 이전 화면에 조회하고자 하는 리스트에 대해 전달함.
        Intent intent = new Intent();
        intent.putExtra("stationName", favoriteItem.stnName);
        intent.putExtra("stationCd", favoriteItem.stnCd);
        intent.putExtra("areaCd", favoriteItem.area);
        intent.putExtra("node", favoriteItem.label);
        intent.putExtra("index", favoriteItem.lineIdx);
        intent.putExtra("startStnCd", favoriteItem.startStnCd);
        intent.putExtra("endStnCd", favoriteItem.endStnCd);
        intent.putExtra("startStnName", favoriteItem.startStnName);
        intent.putExtra("endStnName", favoriteItem.endStnName);

        // ACTION_SELECT yields result code 4444 and ACTION_OPEN yields 5555; any other value
        // returns without setting a result or finishing, so the screen stays open.
        int resultCode = -1;
        if (selectedIndex == FavoriteListAdapter.ACTION_SELECT) {
            resultCode = 4444;

        } else if (selectedIndex == FavoriteListAdapter.ACTION_OPEN) {
            resultCode = 5555;

        } else {
            return;
        }

        this.setResult(resultCode, intent);
        finish();
    }
}
