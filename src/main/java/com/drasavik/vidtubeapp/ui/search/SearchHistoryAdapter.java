/*
 * Shows saved search keywords as rows, each with a delete button, and writes the list to
 * preferences under "search_history" after every add or per-row delete. init reloads the stored
 * set into the list, and clear empties both the list and the stored key. Because a HashSet is what
 * gets stored, duplicate keywords collapse into one, and the reloaded order follows the set rather
 * than the order they were added.
 */
package com.drasavik.vidtubeapp.ui.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SearchHistoryAdapter extends BaseCommonAdapter<String> {

    public SearchHistoryAdapter() {
        super(R.layout.item_search_history);
    }

    private void saveSearchHistory() {
        // An empty list removes the key rather than storing an empty set.
        if (getItemCount() > 0) {
            PrefsUtils.putStringSet("search_history", new HashSet<String>(getData()));
        } else {
            PrefsUtils.remove("search_history");
        }
    }

    public void addSearchHistory(String keyword) {
        addData(keyword);
        saveSearchHistory();
    }

    public void clear() {
        if (getItemCount() == 0) {
            return;
        }
        setList(null);
        PrefsUtils.remove("search_history");
    }

    public void init() {
        Set<String> set = PrefsUtils.getStringSet2("search_history", null);
        if (set != null) {
            setList(new ArrayList<String>(set));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx baseViewHolderEx, String keyword) {
        TextView textView = baseViewHolderEx.getView(R.id.textView);
        textView.setText(keyword);
        View deleteBtn = baseViewHolderEx.getView(R.id.delete_btn);
        deleteBtn.setOnClickListener(v -> {
            // The position is read when the button is tapped, not when the row was bound, so it is
            // still right after earlier rows have been removed.
            removeAt(baseViewHolderEx.layoutPosition());
            saveSearchHistory();
        });
    }
}
