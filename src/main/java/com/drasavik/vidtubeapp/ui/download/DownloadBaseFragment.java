/*
 * Base for download tab pages that tracks a delete mode and offers empty hooks for subclasses to
 * override. enterDeleteMode sets the flag and then calls showDeleteCheckboxes, exitDeleteMode
 * clears it and calls clearSelection, and isFullScreen uses the flag to consume a back event by
 * leaving delete mode.
 */
package com.drasavik.vidtubeapp.ui.download;

import com.drasavik.vidtubeapp.base.fragment.BaseFragment;

import listener.EditModeListener;

public abstract class DownloadBaseFragment extends BaseFragment implements EditModeListener {
    public boolean isDeleteMode;
    public int tabIndex = 0;

    //管理模式
    public void enterDeleteMode(){
        isDeleteMode = true;
        showDeleteCheckboxes();
    }

    @Override
    public void exitDeleteMode() {
        isDeleteMode = false;
        clearSelection();
    }

    //拦截返回事件
    @Override
    public boolean isFullScreen(){
        if(isDeleteMode){
            exitDeleteMode();
            return true;
        }
        return false;
    }

    @Override
    public void onSelectionChanged(boolean allSelected, int selectedCount) {

    }

    @Override
    public void onItemCountChanged(int itemCount, int selectedCount) {

    }

    // Page hooks: entering and leaving delete mode, sort mode, delete, select all
    public void showDeleteCheckboxes() {
    }

    public void clearSelection() {
    }

    public void setMode(int mode) {
    }

    public boolean delete() {
        return false;
    }

    public void toggleSelectAll() {
    }

    public void onTabSelected(){

    }

    public void onDataLoaded(){

    }

    public void onViewDestroyed(){

    }
}
