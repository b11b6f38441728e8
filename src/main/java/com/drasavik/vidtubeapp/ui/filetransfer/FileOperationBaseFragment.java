/*
 * The fragment counterpart of FileOperationBaseActivity: each EditModeListener callback shown here
 * is an empty default, so subclasses of BaseFragment override only the edit-mode events they
 * handle.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import com.drasavik.vidtubeapp.base.fragment.BaseFragment;

import listener.EditModeListener;

/**
 * 文件操作基类Fragment
 * 提供统一的编辑模式监听实现
 */
public abstract class FileOperationBaseFragment extends BaseFragment implements EditModeListener {
    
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
