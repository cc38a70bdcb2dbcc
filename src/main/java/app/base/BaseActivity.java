package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import app.core.IntentFactory;
import app.dialog.CustomDialog;

/**
 * Base of the app's screens. onCreate sets the layout given to the constructor and then calls
 * initLayout; onAppResume follows onResume and onAppDestroy runs as the screen is destroyed.
 * A title bar in the layout has R.id.tv_title, and its back button calls onAppBackKey through
 * android:onClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public final int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public abstract void initLayout(Bundle savedInstanceState);

    public abstract void onAppResume();

    public abstract void onAppDestroy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // Runs after setContentView, so findViewById works in every initLayout.
        initLayout(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAppResume();
    }

    @Override
    protected void onDestroy() {
        onAppDestroy();
        super.onDestroy();
    }

    public void onAppBackKey(View v) {
        onBackPressed();
    }

    public void onAppHomeKey(View v) {
        startActivity(IntentFactory.getInstance().createClearTaskIntent(this, MainActivity.class));
    }

    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Puts the fragment into the container, replacing the one shown there before.
     */
    public void showFragment(ViewGroup container, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Short toast; callable from any thread, as it is shown on the activity's UI thread.
     */
    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Alert dialog with the shared title; CustomDialog posts it to the UI thread.
     */
    public static void showAlert(Activity activity, String message) {
        new CustomDialog(activity).showMessage(activity.getString(R.string.dialog_alert_title), message, 2);
    }
}
