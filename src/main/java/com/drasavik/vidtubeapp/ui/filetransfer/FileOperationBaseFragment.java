package com.drasavik.vidtubeapp.ui.filetransfer;

import com.drasavik.vidtubeapp.base.fragment.BaseFragment;

import editmode.EditModeListener;

/**
 * 文件操作基类Fragment
 * 提供统一的编辑模式监听实现
 */
public abstract class FileOperationBaseFragment extends BaseFragment implements EditModeListener {
    
    /**
     * All three callbacks are empty, so a subclass overrides only the edit-mode events it cares
     * about.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode, int selectedCount) {
        // 默认空实现，子类可重写
    }

    @Override
    public void onSelectionChanged(int selectedCount, int totalCount) {
        // 默认空实现，子类可重写
    }

    @Override
    public void onEditModeExit() {
        // 默认空实现，子类可重写
    }
}
