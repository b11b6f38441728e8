/*
 * Lists browsing history from WebWindowStore and lets the user select entries and delete them.
 * Loading runs on an IO thread, and the result fills the adapter on the main thread. A delete
 * mode, toggled from the title bar, switches row taps from opening a link in MainActivity to
 * flipping a selection kept in selectedItems and counted in selectedCount. The title bar's icons
 * follow the mode. After any deletion, finish returns result code 10 with the remaining count for
 * SelfCenterActivity to show.
 */
package com.drasavik.vidtubeapp.ui.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.model.BrowserHistory;
import com.drasavik.vidtubeapp.ui.mainweb.WebWindowStore;
import com.drasavik.vidtubeapp.ui.selfcenter.adapter.BrowserHistoryAdapter;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;




import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BrowserHistoryActivity extends BaseActivity implements TitleBar.OnTitleBarListener {

    /**
     * Created in onCreate, so every method that touches it must run after that.
     */
    public BrowserHistoryAdapter adapter;

    /**
     * Selection keyed by history id and given to the adapter. A value of false means deselected,
     * so the count is kept separately rather than taken from the map size.
     */
    public final Map<String, Boolean> selectedItems = new HashMap<>();
    /**
     * Number of ids whose value in selectedItems is true. deleteSelected relies on it to stop its
     * scan early.
     */
    public int selectedCount;
    /**
     * Set once anything is deleted, so that finish reports the new count.
     */
    public boolean hasChanges;

    @BindView(R.id.rcv_history)
    RecyclerView rcvHistory;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    public final void setDeleteMode(boolean deleteMode) {
        // Entering or leaving delete mode starts from an empty selection.
        selectedItems.clear();
        selectedCount = 0;
        adapter.setDeleteMode(deleteMode);
        adapter.notifyDataSetChanged();
        updateTitleBar(deleteMode);
    }

    public final void deleteSelected() {
        // With nothing selected the screen stays in delete mode and nothing changes.
        if (selectedCount == 0) {
            return;
        }
        List<BrowserHistory> histories = new ArrayList<>(selectedCount);
        List<BrowserHistory> bookmarks = adapter.getData();
        // Removing through the iterator edits the adapter's own list in place while scanning it.
        for (ListIterator<BrowserHistory> iterator = bookmarks.listIterator(); iterator.hasNext(); ) {
            BrowserHistory bookmark = iterator.next();
            Boolean selected = selectedItems.get(bookmark.getId());
            if (selected != null && selected) {
                histories.add(bookmark);
                iterator.remove();
            }
            // Stops once every selected entry has been found. With 5 entries and the 1st and 3rd
            // selected, the 4th and 5th are never checked.
            if (selectedCount == histories.size()) {
                break;
            }
        }
        adapter.notifyDataSetChanged();
        // This comes after the scan because it clears selectedItems, which the scan reads.
        setDeleteMode(false);
        WebWindowStore.deleteHistories(histories);
        updateEmptyView();
        hasChanges = true;
    }

    public final void loadHistory() {
        Observable.create(new ObservableOnSubscribe<List<BrowserHistory>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BrowserHistory>> emitter) {
                // Runs on an IO thread. A null result completes without data, so the empty view is
                // shown over an empty list.
                List<BrowserHistory> browserHistories = WebWindowStore.getHistories();
                if (browserHistories != null) {
                    emitter.onNext(browserHistories);
                } else {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BrowserHistory>>() {
                    @Override
                    public void onNext(List<BrowserHistory> list) {
                        adapter.setList(list);
                        updateEmptyView();
                    }

                    @Override
                    public void onComplete() {
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Acts only in delete mode, since outside it the second right button has no icon. A true value
     * means every entry is selected, which swaps in icon_choose_all_not.
     */
    public final void updateSelectAllIcon(boolean selected) {
        if (adapter.isDeleteMode()) {
            titleBar.setRightBtnSecondDrawable(selected ? R.drawable.icon_choose_all_not : R.drawable.icon_choose_all);
        }
    }

    public final void updateEmptyView() {
        tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void updateTitleBar(boolean deleteMode) {
        // Delete mode shows close, delete and select-all icons. Normal mode shows back and more,
        // and passing 0 clears the second right icon.
        if (deleteMode) {
            titleBar.setLeftBtnDrawable(R.drawable.icon_close_white);
            titleBar.setRightBtnFirstDrawable(R.drawable.icon_delete);
            titleBar.setRightBtnSecondDrawable(R.drawable.icon_choose_all);
        } else {
            titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
            titleBar.setRightBtnFirstDrawable(R.drawable.icon_more);
            titleBar.setRightBtnSecondDrawable(0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_browser_history;
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.browser_history_title);
        updateTitleBar(false);
        titleBar.setOnBtnClickListener(this);
    }

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onRightBtnClick(int index) {
        // Index 0 is the first right button: it deletes in delete mode and enters delete mode
        // otherwise. Index 1 is select-all.
        if (index == 0) {
            if (adapter.isDeleteMode()) {
                deleteSelected();
            } else {
                setDeleteMode(true);
            }
        } else if (index == 1) {
            // A tap when everything is already selected deselects all. For example, with 3 entries
            // and selectedCount 3 the map is cleared and the count set to 0; otherwise all 3 ids
            // are marked true and the count becomes 3.
            if (selectedCount == adapter.getData().size()) {
                selectedItems.clear();
                selectedCount = 0;
                updateSelectAllIcon(false);
            } else {
                for (BrowserHistory bookmark : adapter.getData()) {
                    selectedItems.put(bookmark.getId(), true);
                }
                selectedCount = adapter.getData().size();
                updateSelectAllIcon(true);
            }
            // Redraws every row so its check mark follows the new selection.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        if (hasChanges) {
            Intent intent = new Intent();
            intent.putExtra(SelfCenterActivity.INTENT_COUNT_KEY, adapter.getData().size());
            // Result code 10 is the one SelfCenterActivity reads as a history count. Without a
            // deletion no result is set.
            setResult(10, intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode, and only a second back closes the screen.
        if (adapter.isDeleteMode()) {
            setDeleteMode(false);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places the no-data image above the empty-view text.
        tvNoData.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_history_no_data, 0, 0);
        // The adapter receives the same map instance that the activity edits.
        adapter = new BrowserHistoryAdapter(selectedItems);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.rl_item_root) {
                    BrowserHistory bookmark = adapter.getItem(i);
                    if (adapter.isDeleteMode()) {
                        String id = bookmark.getId();
                        Boolean selected = selectedItems.get(id);
                        // The item position i does not count header rows, so the header count is
                        // added to reach the row's view.
                        ImageView chooseView = (ImageView) baseQuickAdapter.getViewByPosition(i + baseQuickAdapter.getHeaderLayoutCount(), R.id.iv_choose);
                        // A missing id counts as not selected, so the first tap on an entry
                        // selects it.
                        if (selected != null && selected) {
                            --selectedCount;
                            adapter.updateChooseView(chooseView, false);
                            selectedItems.put(id, false);
                        } else {
                            ++selectedCount;
                            adapter.updateChooseView(chooseView, true);
                            selectedItems.put(id, true);
                        }
                        // The select-all icon switches once the last entry is picked, for example
                        // 4 of 4.
                        updateSelectAllIcon(selectedCount == adapter.getData().size());
                    } else {
                        // Outside delete mode, a tap opens the entry's link in MainActivity.
                        MainActivity.startMainActivityWithUrl(BrowserHistoryActivity.this, bookmark.getLink(), null);
                    }
                }
            }
        });
        rcvHistory.setLayoutManager(new LinearLayoutManager(this));
        rcvHistory.setAdapter(adapter);
        // Loading starts only after the adapter is attached, because its callbacks fill that
        // adapter.
        loadHistory();
    }
}
