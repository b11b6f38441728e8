/*
 * Keeps the user's bookmarks as one JSON list in a private preferences file. Their count is
 * mirrored into PrefsUtils so it can be read without parsing the list. Every change reads the
 * whole list through getBookmarks, edits it in memory and writes it all back, refreshing the count
 * each time. Bookmarks are matched by site address, and the single shared instance caches the
 * count in memory.
 */
package com.drasavik.vidtubeapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavik.vidtubeapp.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

import stats.AppEvents;

public class BookmarkManager {

    public static BookmarkManager getInstance() {
        return instance;
    }

    public static final BookmarkManager instance = new BookmarkManager();

    public BookmarkManager(){
        // -1 means the count has not been loaded yet; getBookmarkCount then reads the mirrored
        // value.
        bookmarkCount = -1;
    }

    /**
     * No check for an existing address is made, so the same site can be stored twice; remove and
     * rename then affect only the first match.
     */
    public void addBookmark(Context context, String siteName, String siteAddress, String iconFilePath) {
        Bookmark bookmark = new Bookmark();
        bookmark.setSiteName(siteName);
        bookmark.setSiteAdress(siteAddress);
        bookmark.setIconFilePath(iconFilePath);
        appendBookmark(context, bookmark);

        AppEvents.logEvent("bookmark_add");
    }


    public final void appendBookmark(Context context, Bookmark bookmark) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_BOOKMARKS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        List<Bookmark> bookmarks = getBookmarks(context);
        bookmarks.add(bookmark);

        // Convert to JSON
        String jsonString = new Gson().toJson(bookmarks);

        editor.putString(KEY_BOOKMARKS, jsonString);
        // apply writes asynchronously, while the count is updated in memory right away, so it is
        // correct before the write completes.
        editor.apply();

        bookmarkCount = bookmarks.size();

        PrefsUtils.putInt(KEY_BOOKMARK_COUNT, bookmarkCount);
    }

    public void removeBookmark(Context context, String siteAddress) {
        List<Bookmark> bookmarks = getBookmarks(context);
        for(Bookmark m : bookmarks){
            if(!TextUtils.isEmpty(m.getSiteAdress())){
                if(m.getSiteAdress().equals(siteAddress)){
                    // Breaking right after the removal ends the for-each loop before its iterator
                    // would detect the change and throw.
                    bookmarks.remove(m);
                    break;
                }
            }
        }

        // The list is saved even when nothing matched, which still refreshes the stored count.
        saveBookmarks(context, bookmarks);

        AppEvents.logEvent("bookmark_delete");
    }

    public int bookmarkCount;// 标签总数

    public int getBookmarkCount(){
        // The mirrored count can be read without loading the JSON; appendBookmark and
        // saveBookmarks keep it up to date.
        if(bookmarkCount < 0) {
            bookmarkCount = PrefsUtils.getInt2(KEY_BOOKMARK_COUNT, 0);
        }
        return bookmarkCount;

    }

    public boolean hasBookmark(Context context, String addr) {
        // Empty or null addresses never match, and stored bookmarks without an address are skipped
        // as well.
        if (TextUtils.isEmpty(addr)) return false;
        List<Bookmark> bookmarks = getBookmarks(context);
        for (Bookmark bookmark : bookmarks) {
            if (!TextUtils.isEmpty(bookmark.getSiteAdress())) {
                if (bookmark.getSiteAdress().equals(addr)) {
                    return true;
                }
            }

        }

        return false;
    }


    public List<Bookmark> getBookmarks(Context context) {
        List<Bookmark> bookmarks = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(PREF_BOOKMARKS, Context.MODE_PRIVATE);
        String jsonString = prefs.getString(KEY_BOOKMARKS, "");

        if (!jsonString.isEmpty()) {
            bookmarks = new Gson().fromJson(jsonString, new TypeToken<List<Bookmark>>(){}.getType());
        }
        // Loading the list also resets the in-memory count to its size, for example 0 when nothing
        // is stored.
        bookmarkCount = bookmarks.size();
        return bookmarks;
    }

    public void renameBookmark(Context context, String siteAddress, String newName) {
        List<Bookmark> bookmarks = getBookmarks(context);
        for (Bookmark bookmark : bookmarks) {
            if (!TextUtils.isEmpty(bookmark.getSiteAdress()) && bookmark.getSiteAdress().equals(siteAddress)) {
                bookmark.setSiteName(newName);
                break;
            }
        }
        saveBookmarks(context, bookmarks);
    }

    public void saveBookmarks(Context context, List<Bookmark> bookmarks) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_BOOKMARKS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        // Convert to JSON
        String jsonString = new Gson().toJson(bookmarks);


        editor.putString(KEY_BOOKMARKS, jsonString);
        editor.apply();

        bookmarkCount = bookmarks.size();
        PrefsUtils.putInt(KEY_BOOKMARK_COUNT, bookmarkCount);
    }


    private static final String PREF_BOOKMARKS = "bookmarks";
    private static final String KEY_BOOKMARKS = "key_bookmarks";
    private static final String KEY_BOOKMARK_COUNT = "bookmark_count";


}
