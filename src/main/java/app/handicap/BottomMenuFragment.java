/*
 * Five-item bottom navigation bar that marks one item as selected and reports taps to a
 * MenuItemListener. setupMenuItems attaches this fragment as the click handler and sets
 * accessibility for each item. onClick then restyles the whole bar: the tapped item gets the main
 * color, its "on" icon and its top bar, and every other item is reset. selectedId remembers the
 * current item so a repeated tap is ignored, and deselectItem clears it.
 */
package app.handicap;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import app.base.BaseFragment;
import androidx.core.content.ContextCompat;
import app.dialog.Logger;

public class BottomMenuFragment extends BaseFragment implements View.OnClickListener {
    public final String TAG = this.getClass().getSimpleName();
    /**
     * These six arrays run in parallel: index i in each refers to the same menu item, so an item
     * is added or moved by changing all six in the same order.
     */
    public final int[] menuIds = {R.id.rl_menu_realtime, R.id.rl_menu_handicap, R.id.rl_menu_complain,
                                    R.id.rl_menu_facilities, R.id.rl_menu_notice};
    public final int[] menuIconIds = {R.id.iv_menu_realtime, R.id.iv_menu_handicap, R.id.iv_menu_complain,
            R.id.iv_menu_facilities, R.id.iv_menu_notice};
    public final int[] menuTextIds = {R.id.tv_menu_realtime, R.id.tv_menu_handicap, R.id.tv_menu_complain,
            R.id.tv_menu_facilities, R.id.tv_menu_notice};
    public final int[] iconRes = {R.drawable.ic_24_menu_subway, R.drawable.ic_24_menu_disabled, R.drawable.ic_24_menu_declaration,
                                    R.drawable.ic_24_menu_facilities, R.drawable.ic_24_menu_notice};
    public final int[] selectedIconRes = {R.drawable.ic_24_menu_subway_on, R.drawable.ic_24_menu_disabled_on, R.drawable.ic_24_menu_declaration_on,
                                            R.drawable.ic_24_menu_facilities_on, R.drawable.ic_24_menu_notice_on};
    public final int[] barIds = {R.id.iv_v_bar_top1, R.id.iv_v_bar_top2, R.id.iv_v_bar_top3, R.id.iv_v_bar_top4, R.id.iv_v_bar_top5};
    public MenuItemListener menuListener;
    /**
     * View id of the selected item's container, or 0 when none is selected.
     */
    public int selectedId;
    /**
     * Read only in setupMenuItems, so changing it after initView has no effect until
     * setupMenuItems runs again.
     */
    public boolean accessibilityEnabled = true;
    public View rootView;

    public interface MenuItemListener {
        void onMenuItemSelected(int menuID);
    }

    public BottomMenuFragment() {
        super(R.layout.fragment_bottom_menu);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = view;
        setupMenuItems();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onClick(View v) {
        // Every item is visited on each click, so one tap both selects the new item and resets all
        // the others.
        for (int i = 0; i < menuIds.length; i++) {
            RelativeLayout menuItem = rootView.findViewById(menuIds[i]);
            TextView menuTxt = rootView.findViewById(menuTextIds[i]);
            ImageView menuIcon = rootView.findViewById(menuIconIds[i]);
            ImageView selectedBar = rootView.findViewById(barIds[i]);

            if (v.getId() == menuIds[i]) {
                Logger.info(TAG, "메뉴 클릭 :: " + v.getId() + " , " + selectedId);
                // A tap on the item that is already selected skips it, so the listener is not
                // called again; for example, tapping handicap twice reports it only once.
                if(v.getId() == selectedId) {
                    continue;
                }
                // menuListener is not null-checked, so setMenuListener has to be called before a
                // new item can be tapped.
                menuListener.onMenuItemSelected(menuIds[i]);
                menuTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.mainColor));
                updateItemStyle(true, menuTxt, selectedBar);
                menuItem.setSelected(true);
                menuIcon.setBackgroundResource(selectedIconRes[i]);
                selectedId = v.getId();
            } else {
                updateItemStyle(false, menuTxt, selectedBar);
                menuIcon.setBackgroundResource(iconRes[i]);
                menuItem.setSelected(false);
            }
        }
    }

    /**
     * position is an index into the arrays (0 to 4), not a view id; resetting selectedId to 0
     * means the next tap on any item, this one included, is reported again.
     */
    public void deselectItem(int position) {
        RelativeLayout menuItem = rootView.findViewById(menuIds[position]);
        TextView menuTxt = rootView.findViewById(menuTextIds[position]);
        ImageView menuIcon = rootView.findViewById(menuIconIds[position]);
        ImageView selectedBar = rootView.findViewById(barIds[position]);

        updateItemStyle(false, menuTxt, selectedBar);
        menuIcon.setBackgroundResource(iconRes[position]);
        menuItem.setSelected(false);
        selectedId = 0;
    }

    public void setupMenuItems() {
        for (int i = 0; i < menuIds.length; i++) {
            RelativeLayout menuItem = rootView.findViewById(menuIds[i]);
            menuItem.setOnClickListener(this);
            View menuItemIcon = rootView.findViewById(menuIds[i]);
            menuItemIcon.setOnClickListener(this);
            TextView menuTxt = rootView.findViewById(menuTextIds[i]);

            // The container, its view and its label all get the same accessibility setting.
            int setting = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
            if(!accessibilityEnabled) {
                setting = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
            }
            menuItem.setImportantForAccessibility(setting);
            menuItemIcon.setImportantForAccessibility(setting);
            menuTxt.setImportantForAccessibility(setting);
        }
    }

    public final void updateItemStyle(boolean isSelected, TextView menuText, ImageView selectedBar) {
        // Both states use bold text; only the text color and the top bar's visibility tell
        // selected from unselected.
        menuText.setTypeface(null, Typeface.BOLD);
        int visi = View.VISIBLE;
        if(isSelected) {
            menuText.setTextColor(ContextCompat.getColor(getContext(), R.color.mainColor));
        } else {
            menuText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottomTxtColor));
            visi = View.GONE;
        }
        selectedBar.setVisibility(visi);
    }

    public void setMenuListener(MenuItemListener menuListener) {
        this.menuListener = menuListener;
    }
}
