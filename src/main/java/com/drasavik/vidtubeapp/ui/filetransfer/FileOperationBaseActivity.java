/*
 * Gives file-transfer activities a no-op version of each EditModeListener callback shown here, so
 * a subclass overrides only the selection, item-count or exit events it reacts to. The class stays
 * abstract and adds no state.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;

import listener.EditModeListener;

/**
 * 文件操作基类Activity
 * 提供统一的编辑模式监听实现
 */
public abstract class FileOperationBaseActivity extends BaseFragmentActivity implements EditModeListener {
    
    @Override
    public void onSelectionChanged(boolean allSelected, int selectedCount) {
        // 默认空实现，子类可重写
    }

    @Override
    public void onItemCountChanged(int itemCount, int selectedCount) {
        // 默认空实现，子类可重写
    }

    @Override
    public void exitDeleteMode() {
        // 默认空实现，子类可重写
    }
}
