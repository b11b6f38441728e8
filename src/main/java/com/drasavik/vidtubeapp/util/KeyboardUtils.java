/*
 * Hides or shows the soft keyboard for a view, using the input method service taken from
 * AppThread's main context rather than from the view's own context.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brarinex.base.AppThread;

public class KeyboardUtils {

    /**
     * 隐藏输入法
     *
     * @param view 用于获取window token
     */
    public static void hideKeyboard(View view) {
        // Only the view's window token is used, so the view has to be attached to a window for
        // hiding to take effect.
        InputMethodManager mgr = (InputMethodManager) AppThread.getMainContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        final InputMethodManager inputManager = (InputMethodManager) AppThread.getMainContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
