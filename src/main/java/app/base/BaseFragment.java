package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.listener.AppBackKeyListener;

/**
 * Base of the app's fragments. The hooks follow the fragment lifecycle: onAttachContext in
 * onAttach, initData in onCreate, initView once the layout given to the constructor is inflated,
 * and onRelease in onDestroy. The fragment's events go to getParentListener(): the host activity
 * when it is an AppBackKeyListener, else the listener given to setMainActionListener.
 */
public abstract class BaseFragment extends Fragment {

    public final int layoutResId;
    public AppBackKeyListener parentListener;

    public BaseFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public abstract void onAttachContext(Context context);

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void onRelease();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppBackKeyListener) {
            parentListener = (AppBackKeyListener) context;
        }
        onAttachContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        initView(view, inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        onRelease();
        super.onDestroy();
    }

    public AppBackKeyListener getParentListener() {
        return parentListener;
    }

    public void setMainActionListener(AppBackKeyListener listener) {
        this.parentListener = listener;
    }

    /**
     * Shows the title in the host activity's title bar.
     */
    public void setTitle(String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(title);
        }
    }

    /**
     * Puts the fragment into a container of this fragment's view, replacing the one shown there.
     */
    public void addFragment(ViewGroup container, Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Short toast through the host activity; nothing is shown once the fragment is detached.
     */
    public void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            BaseActivity.showToast(activity, message);
        }
    }
}
