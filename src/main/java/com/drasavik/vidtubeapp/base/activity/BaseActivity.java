/*
 * Base for the app's activities. onCreate applies status bar flags, inflates and binds the
 * subclass layout, and creates the disposable container. It then installs a tb_title_bar view as
 * the action bar before calling initViews, and registers the activity with ActivityTracker.
 * onDestroy unregisters, clears the disposables, drops queued handler work and nulls the delete
 * callback and lock holder. onActivityResult passes each result to both MediaDeleter and
 * MediaFileOps.
 */
package com.drasavik.vidtubeapp.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.MediaItem;
import com.drasavik.vidtubeapp.ui.lockfile.LockFileHolder;
import com.drasavik.vidtubeapp.ui.widget.SearchTitleBar;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;

import app.library.cache.MediaDeleter;


import app.media.MediaFileOps;

import tracker.ActivityTracker;

import java.lang.reflect.Method;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {
    public MediaDeleter.DeleteState callback;
    public LockFileHolder lockFileHolder;
    public TitleBar titleBar;
    public SearchTitleBar searchTitleBar;
    /**
     * Created in onCreate only if still null; onDestroy clears it, which disposes the
     * subscriptions it holds.
     */
    public CompositeDisposable helper;

    public Handler handler = new Handler();

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void initViews();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result, whatever the request code, after the superclass has
        // handled it.
        MediaDeleter.onDeleteActivityResult(this, requestCode, resultCode, data);
        MediaFileOps.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowFlags();
        int layoutResId = getLayoutResId();
        // An id of 0 skips inflation and binding, so the title bar lookup below finds nothing
        // unless a view was set elsewhere, and initViews is skipped.
        if (layoutResId != 0) {
            setContentView(layoutResId);
            ButterKnife.bind(this);
        }
        if (helper == null) {
            helper = new CompositeDisposable();
        }
        // initViews runs only when this id holds a TitleBar or SearchTitleBar, and only after that
        // bar has become the support action bar; other layouts never get initViews from here.
        int i = R.id.tb_title_bar;
        View titleBar = findViewById(i);
        if (titleBar instanceof TitleBar) {
            this.titleBar = (TitleBar) titleBar;
            setSupportActionBar(this.titleBar);
            initViews();
        } else if (titleBar instanceof SearchTitleBar) {
            this.searchTitleBar = (SearchTitleBar) titleBar;
            setSupportActionBar(searchTitleBar);
            initViews();
        }
        ActivityTracker.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().removeActivity(this);
        CompositeDisposable compositeDisposable = this.helper;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        // A null token removes every pending callback and message posted to this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.callback = null;
        this.lockFileHolder = null;
    }

    public MediaDeleter.DeleteState getCallback() {
        return this.callback;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 throws when a translucent or floating activity requests an orientation
        if (Build.VERSION.SDK_INT != 26 || !isTranslucentOrFloating()) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * The raw field is returned as LockFileHolder<T> without any check; the caller picks T.
     */
    public <T extends MediaItem> LockFileHolder<T> getLockFileHolder() {
        return this.lockFileHolder;
    }

    /**
     * Reads the theme's internal Window attributes through reflection and passes them to the
     * hidden ActivityInfo.isTranslucentOrFloating. Any exception yields false, so
     * setRequestedOrientation then applies the orientation; the TypedArray is recycled in finally.
     */
    public boolean isTranslucentOrFloating() {
        TypedArray ta = null;
        try {
            ta = obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null));
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", new Class[]{TypedArray.class});
            m.setAccessible(true);
            boolean isTranslucentOrFloating = ((Boolean) m.invoke(null, new Object[]{ta})).booleanValue();
            m.setAccessible(false);
            return isTranslucentOrFloating;
        } catch (Exception e) {
            return false;
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    public void setCallback(MediaDeleter.DeleteState callback) {
        this.callback = callback;
    }

    /**
     * Makes the status bar fully transparent. On API 28+ it also passes the window layout params
     * lets the content reach into the display cutout (short edges) before setting them back.
     */
    public void setTransparentStatusBar() {
        Window w = getWindow();
        // This replaces all decor visibility bits, so the extra bit that applyWindowFlags sets on
        // API 23+ is dropped here.
        w.getDecorView().setSystemUiVisibility(1280);
        w.setStatusBarColor(0);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = w.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(params);
        }
    }

    public <T extends MediaItem> void setLockFileHolder(LockFileHolder<T> lockFileHolder) {
        this.lockFileHolder = lockFileHolder;
    }

    public void applyWindowFlags() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS; lay out behind the status bar, with dark icons on API 23+
        window.clearFlags(67108864);
        // Example: API 23+ gives 1280 | 8192 = 9472, and older versions get 1280. The value
        // replaces any bits already set rather than adding to them.
        int statusBarColor = Build.VERSION.SDK_INT >= 23 ? 1280 | 8192 : 1280;
        window.getDecorView().setSystemUiVisibility(statusBarColor);
    }
}
