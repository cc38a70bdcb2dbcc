/*
 * Shows one tutorial page as an image with an accessibility description. The owner sets the image
 * resource and page index through the setters. initView applies both to the ImageView.
 * onSaveInstanceState and initData carry both values across recreation, falling back to the
 * current field values if a key is absent.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbevan.safetykeeper.R;

import app.base.BaseFragment;

public class TutorialFragment extends BaseFragment {
    public int imageResId = 0;
    public int pageIndex = 0;

    public ImageView tutorialImage;

    private static final String KEY_IMAGE_RES_ID = "imageResId";
    private static final String KEY_PAGE_INDEX = "pageIndex";

    public TutorialFragment() {
        super(R.layout.fragment_tutorial);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without saved state, the values already set through the setters are kept.
        if (savedInstanceState != null) {
            imageResId = savedInstanceState.getInt(KEY_IMAGE_RES_ID, imageResId);
            pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, pageIndex);
        }
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tutorialImage = view.findViewById(R.id.img_tutorial);
        // initView reads both fields, so the setters only take effect if called before it runs.
        tutorialImage.setImageResource(imageResId);
        showDescription(pageIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_IMAGE_RES_ID, imageResId);
        outState.putInt(KEY_PAGE_INDEX, pageIndex);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onAttachContext(Context context) {

    }

    /**
     * Indices 0 to 5 each get a fixed description; any other index leaves the image's description
     * unchanged.
     */
    public final void showDescription(int pageIndex) {
        switch (pageIndex) {
            case 0:
                tutorialImage.setContentDescription("노선도 및 메인화면, 노선도에서 역을 선택할 경우 경로 찾기 및 시간표, 상세정보 등 다양한 정보를 확인할 수 있습니다.");
                break;
            case 1:
                tutorialImage.setContentDescription("실시간 열차운행 정보, 노선별 열차 운행 상황과 상세정보를 확인할 수 있습니다.");
                break;
            case 2:
                tutorialImage.setContentDescription("내 위치 찾기, 현재 탑승하고 있는 전동열차가 어느 구간을 운행 중인지 알 수 있습니다.");
                break;
            case 3:
                tutorialImage.setContentDescription("불편신고, 전동열차 이용 중 불편사항 또는 응급상황 등에 대하여 간편하게 접수하고, 도움을 받을 수 있습니다.");
                break;
            case 4:
                tutorialImage.setContentDescription("경로찾기, 가장 편리하고 최적화된 경로를 이용할 수 있도록 다양한 경로 정보를 제공합니다.");
                break;
            case 5:
                tutorialImage.setContentDescription("위젯기능, 홈화면에서 자주 이용하는 역의 열차 운행 정보를 쉽게 확인할 수 있습니다.");
                break;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
