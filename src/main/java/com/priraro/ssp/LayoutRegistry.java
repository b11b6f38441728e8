/*
 * Maps an ad format number and a native layout id to a layout resource, using tables filled once
 * in a static block. It also owns the single-thread executor that Magnet uses to run
 * initialization off the caller's thread.
 */
package com.priraro.ssp;

import android.util.SparseArray;

import androidx.annotation.LayoutRes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LayoutRegistry {
    /**
     * Single thread, so initializations queued by Magnet run one after another and never at the
     * same time.
     */
    public static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    private static final SparseArray<Map<String, Integer>> layoutsByType = new SparseArray<>();

    static {
        Map<String, Integer> appOpenLayouts = new HashMap<>();
        appOpenLayouts.put("BP", R.layout.magnet_guide_bp_item);
        layoutsByType.put(10, appOpenLayouts);

        Map<String, Integer> anchorLayouts = new HashMap<>();
        anchorLayouts.put("BP", R.layout.magnet_ad_anchor_bp_item);
        layoutsByType.put(11, anchorLayouts);
    }

    /**
     * Calling any static method triggers the class's static initializer, so this empty body is
     * enough to build the tables and the executor early.
     */
    public static void warmUp() {
    }

    @LayoutRes
    public static int getLayoutResId(int adFormat, String nativeLayoutId) {
        // Returns -1 when the format has no table or the id is missing from it. For example,
        // format 10 with BP gives magnet_guide_bp_item, while format 10 with any other id gives
        // -1.
        int layoutResId = -1;
        Map<String, Integer> layoutPurpose = layoutsByType.get(adFormat);
        Integer layoutResObj = null;
        if (layoutPurpose != null) {
            layoutResObj = layoutPurpose.get(nativeLayoutId);
        }
        if (layoutResObj != null) {
            layoutResId = layoutResObj;
        }
        return layoutResId;
    }
}
