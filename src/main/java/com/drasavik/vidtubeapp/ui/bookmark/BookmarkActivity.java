/*
 * Lists saved bookmarks and lets the user open, rename or delete them. onCreate loads bookmarks
 * from BookmarkManager into MyBookmarkAdapter; tapping a row opens its address in MainActivity,
 * and the more icon opens a popup menu. Deleting updates both the manager and the adapter and
 * marks the screen changed, while a successful rename arrives as the "bookmark_rename_success"
 * event and reloads the whole list. finish returns the remaining count to the caller only after a
 * delete.
 */
package com.drasavik.vidtubeapp.ui.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.activity.BaseFragmentActivity;
import com.drasavik.vidtubeapp.model.Bookmark;
import com.drasavik.vidtubeapp.ui.dialog.RenameBookmarkDialog;
import com.drasavik.vidtubeapp.ui.popwindow.BasePopupWindow;
import com.drasavik.vidtubeapp.ui.popwindow.BookmarkPopupWindow;
import com.drasavik.vidtubeapp.ui.selfcenter.SelfCenterActivity;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;
import com.drasavik.vidtubeapp.util.BookmarkManager;
import com.drasavik.vidtubeapp.util.DensityUtils;

import java.util.List;

import stats.AppEvents;

public class BookmarkActivity extends BaseFragmentActivity {
    @BindView(R.id.bookmark_list)
    RecyclerView listView;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    public MyBookmarkAdapter adapter;
    /**
     * Set only by a delete; finish reads it to decide whether to return a result.
     */
    public boolean hasChanged = false;
    /**
     * Replaced by a new window on every menu request.
     */
    public BookmarkPopupWindow popupWindow = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bookmark_layout;
    }

    @Override
    public void initViews() {
        titleBar.setTvLeftTitle(R.string.bookmark);
        titleBar.setLeftBtnDrawable(R.drawable.icon_back_white);
        titleBar.setOnBtnClickListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onLeftBtnClick() {
                BookmarkActivity.this.finish();
            }

            @Override
            public void onRightBtnClick(int action) {

            }
        });
    }

    /**
     * Needs to run after each change to the adapter's size so the empty-state text matches the
     * list.
     */
    private void updateEmptyView() {
        tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void showOperationMenu(View anchor, int position) {
        popupWindow = new BookmarkPopupWindow(this);
        popupWindow.setOnItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
            @Override
            public void onItemSelected(int switchKey) {
                // Looked up when an option is chosen, using the position captured when the menu
                // opened.
                final Bookmark currentBookmark = adapter.getItem(position);
                switch (switchKey) {
                    // Option 0 opens the rename dialog with the current name and address; the list
                    // refreshes later through the rename event.
                    case 0:
                        new RenameBookmarkDialog().showWithNames(BookmarkActivity.this, currentBookmark.getSiteName(), currentBookmark.getSiteAdress());
                        break;
                    case 1:
                        // Removes from storage first, then from the adapter at the same position,
                        // so both hold the same bookmarks.
                        BookmarkManager.getInstance().removeBookmark(BookmarkActivity.this, currentBookmark.getSiteAdress());
                        adapter.removeAt(position);
                        updateEmptyView();
                        hasChanged = true;
                        break;
                }
            }
        });
        if (popupWindow.isShowing()) {
            return;
        }
        // Drops the menu 8dp upward from the anchor, converted to pixels, aligned to the anchor's
        // end edge.
        popupWindow.showAsDropDown(anchor, 0, -DensityUtils.dpToPx(AppThread.getMainContext(), 8f), Gravity.END);
    }

    @Override
    public void finish() {
        if (hasChanged) {
            // bookmark count changed
            Intent intent = new Intent();
            intent.putExtra(SelfCenterActivity.INTENT_COUNT_KEY, adapter.getData().size());
            // Result code 11 carries the remaining count under
            // SelfCenterActivity.INTENT_COUNT_KEY; without a delete no result is set here.
            setResult(11, intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through finish so the count result is set there too.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tvNoData is already used here, so super.onCreate has to have set the layout and bound
        // the views.
        tvNoData.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_bookmark_no_data, 0, 0);
        List<Bookmark> myBookmarks = BookmarkManager.getInstance().getBookmarks(this);

        adapter = new MyBookmarkAdapter(myBookmarks);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        updateEmptyView();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseAdapter, @NonNull View view, int position) {
                Bookmark item = BookmarkActivity.this.adapter.getItem(position);
                // Opens the bookmark's address in MainActivity, passing null as the third
                // argument.
                MainActivity.startMainActivityWithUrl(BookmarkActivity.this, item.getSiteAdress(), null);
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Only the more icon is registered as a child click view in MyBookmarkAdapter;
                // this check ignores any other id.
                if (view.getId() == R.id.iv_operation_more) {
                    showOperationMenu(view, position);
                }
            }
        });
        //bookmark_rename_success
        LiveEventBus.get("bookmark_rename_success").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Reloads every bookmark from BookmarkManager rather than editing one row, since
                // the event's payload is not used; the observer follows this activity's lifecycle.
                List<Bookmark> myBookmarks = BookmarkManager.getInstance().getBookmarks(BookmarkActivity.this);
                adapter.setList(myBookmarks);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a "bookmark" page view each time the screen resumes.
        AppEvents.logPageShow("bookmark");
    }
}
