/*
 * Checks two parts of the build under Robolectric: that the database helper creates its tables,
 * and that a keyword adapter binds rows into a laid-out RecyclerView.
 */
package com.drasavik.vidtubeapp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.drasavik.vidtubeapp.model.SearchKeywordInfo;
import com.drasavik.vidtubeapp.ui.search.SearchKeywordAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import database.DownloaderDatabase;

/** The build joins the first commit's code with its libraries and resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void databaseCreatesItsThreeTables() {
        // Opening a writable database makes the helper create its schema.
        SQLiteDatabase db = DownloaderDatabase.getInstance().getWritableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name",
                new String[]{"table"})) {
            while (c.moveToNext()) {
                // Skips the platform's own tables, such as android_metadata and sqlite_sequence,
                // which are not part of the app's schema.
                if (!c.getString(0).startsWith("android_") && !c.getString(0).startsWith("sqlite_")) {
                    tables.add(c.getString(0));
                }
            }
        }
        // The query's ORDER BY name makes this list order fixed.
        assertEquals(List.of("multi_window", "video_download", "web_history"), tables);
    }

    @Test
    public void quickAdapterBindsRows() {
        // The TypeToken keeps the list's element type, so Gson builds SearchKeywordInfo objects
        // rather than generic maps.
        List<SearchKeywordInfo> keywords = new Gson().fromJson(
                "[{\"keyword\":\"cats\"},{\"keyword\":\"dogs\"}]",
                new TypeToken<List<SearchKeywordInfo>>() {}.getType());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new SearchKeywordAdapter(keywords));
        // Measure and layout are needed because without them the RecyclerView creates no child
        // views, and the child count would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Both keywords fit in 800 pixels of height, so both rows are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("cats", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertEquals("dogs", ((TextView) list.getChildAt(1).findViewById(R.id.textView)).getText().toString());
    }
}
