/*
 * Binds each SearchKeywordInfo in the given list to one row, showing only its keyword text.
 */
package com.drasavik.vidtubeapp.ui.search;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.SearchKeywordInfo;
import com.drasavik.vidtubeapp.ui.BaseCommonAdapter;
import com.drasavik.vidtubeapp.ui.BaseViewHolderEx;

import java.util.List;

public class SearchKeywordAdapter extends BaseCommonAdapter<SearchKeywordInfo> {

    public SearchKeywordAdapter(List<SearchKeywordInfo> searchKeywordInfos) {
        // The list passed in is handed to the base adapter as its initial data.
        super(R.layout.item_searchkeyword, searchKeywordInfos);
    }

    @Override
    public void convert(@NonNull BaseViewHolderEx baseViewHolderEx, SearchKeywordInfo videoSearchInfo) {
        TextView textView = baseViewHolderEx.getView(R.id.textView);
        textView.setText(videoSearchInfo.getKeyword());
    }
}
