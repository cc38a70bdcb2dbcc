/*
 * Makes a PreferenceActivity work with AppCompat by sending its lifecycle callbacks, content-view
 * calls, menu handling and title changes to one AppCompatDelegate. The delegate is created the
 * first time it is needed and then shared by every forwarding method. Subclasses get the support
 * ActionBar through getActionBarCompat instead of the framework action bar.
 */
package app.handicap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * 앱의설정의 Activity Class
 */
public abstract class AppCompatPrefActivity extends PreferenceActivity {
    /**
     * AppCompatDelegate 객체
     */
    public AppCompatDelegate delegate;

    /**
     * AppCompatDelegate 객체 얻기
     */
    public final AppCompatDelegate getDelegate() {
        // The delegate is made with no callback and kept for the activity's life; because the
        // field is public, assigning it elsewhere replaces the delegate that all forwarding
        // methods use.
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * ActionBar 얻기
     * @return ActionBar 객체
     */
    public ActionBar getActionBarCompat() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory is installed and the delegate created before super.onCreate, so
        // AppCompat can take over view inflation before any view is built.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The new title is also sent to the delegate, so the support action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content is placed through the delegate so it sits inside AppCompat's decor, where the
        // support action bar lives.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
