/*
 * Binds WebCommonFragment's view fields to views in its inflated layout and routes taps on a set
 * of those views to the fragment's single onClick(View). Each clickable view is kept in a field of
 * this binding so that unbind can detach its listener. The constructor must run before the
 * fragment uses these fields. After one unbind, both the fragment fields and the binding's
 * references are null, and a second call throws.
 */
package com.drasavik.vidtubeapp.ui.mainweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.drasavik.vidtubeapp.R;

public class WebCommonFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are written here. It is nulled by unbind to mark the binding
   * cleared.
   */
  public WebCommonFragment target;

  /**
   * These fields keep each clickable view so that unbind can remove its listener even for views
   * the fragment has no field for.
   */
  public View viewDeleteAllSearch;

  public View viewDownload;

  public View viewLeftBtn;

  public View viewGetHtml;

  public View viewSearchEdit;

  public View viewSearchButton;

  public View viewDeleteButton;

  public View viewBookmarkFav;

  public View viewBackButton;

  public View viewForwardButton;

  public View viewHomeButton;

  public View viewNewTabButton;

  public View viewBookmarkList;

  public View viewMyDownload;

  /**
   * Lookups that fail throw at once with the quoted description, so a layout missing any of these
   * ids cannot produce a half-bound fragment.
   */
  @UiThread
  public WebCommonFragment_ViewBinding(WebCommonFragment target, View source) {
    this.target = target;

    target.textTrendingSearch = Utils.findRequiredViewAsType(source, R.id.text_trending_search, "field 'textTrendingSearch'", TextView.class);
    // barRecentSearch is bound as a plain View with no type check.
    target.barRecentSearch = Utils.findRequiredView(source, R.id.bar_recent_search, "field 'barRecentSearch'");
    View view;
    // The view is fetched untyped once so the same instance serves both the typed field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.btn_deleteall_search, "field 'deleteAddHistory' and method 'onClick'");
    // castView checks the type and throws with the field description if the view is not an
    // ImageView.
    target.deleteAddHistory = Utils.castView(view, R.id.btn_deleteall_search, "field 'deleteAddHistory'", ImageView.class);
    viewDeleteAllSearch = view;
    // ButterKnife's debouncing listener ignores a click that arrives before it has been re-enabled
    // on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this constructor forwards to the same onClick, so the fragment must
        // tell taps apart by the view's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "field 'downloadView' and method 'onClick'");
    // The download control is typed as a Lottie animation view.
    target.downloadView = Utils.castView(view, R.id.download, "field 'downloadView'", LottieAnimationView.class);
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rcvHomeWebsite = Utils.findRequiredViewAsType(source, R.id.rcv_home_website, "field 'rcvHomeWebsite'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_left_btn, "field 'ivLeftBtn' and method 'onClick'");
    target.ivLeftBtn = Utils.castView(view, R.id.iv_left_btn, "field 'ivLeftBtn'", ImageView.class);
    viewLeftBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rcvTrendingSearch = Utils.findRequiredViewAsType(source, R.id.rcv_trending_search, "field 'rcvTrendingSearch'", RecyclerView.class);
    target.rcvRecentSearch = Utils.findRequiredViewAsType(source, R.id.rcv_recent_search, "field 'rcvRecentSearch'", RecyclerView.class);
    target.searchContentPage = Utils.findRequiredView(source, R.id.search_content_page, "field 'searchContentPage'");
    // The WebView is bound like any other field, and the binding does nothing further with it.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.backImage = Utils.findRequiredViewAsType(source, R.id.backImage, "field 'backImage'", ImageView.class);
    target.forwardImage = Utils.findRequiredViewAsType(source, R.id.forwardImage, "field 'forwardImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.get_html, "field 'get_html' and method 'onClick'");
    target.get_html = Utils.castView(view, R.id.get_html, "field 'get_html'", Button.class);
    viewGetHtml = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "field 'searchEditText' and method 'onClick'");
    target.searchEditText = Utils.castView(view, R.id.et_search, "field 'searchEditText'", EditText.class);
    viewSearchEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "field 'searchButton' and method 'onClick'");
    target.searchButton = Utils.castView(view, R.id.searchButton, "field 'searchButton'", ImageView.class);
    viewSearchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'onClick'");
    target.deleteButton = Utils.castView(view, R.id.deleteButton, "field 'deleteButton'", ImageView.class);
    viewDeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.controlLayout = Utils.findRequiredView(source, R.id.controlLayout, "field 'controlLayout'");
    target.windowsNum = Utils.findRequiredViewAsType(source, R.id.windows_num, "field 'windowsNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bookmark_fav, "field 'favBookmarkIcon' and method 'onClick'");
    target.favBookmarkIcon = Utils.castView(view, R.id.iv_bookmark_fav, "field 'favBookmarkIcon'", ImageView.class);
    viewBookmarkFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, the views are bound only for clicks, with no fragment field, so the local
    // reference held in viewBackButton and the following fields is the only one kept.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onClick'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forwardButton, "method 'onClick'");
    viewForwardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.homeButton, "method 'onClick'");
    viewHomeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.newTabButton, "method 'onClick'");
    viewNewTabButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookmarkListBtn, "method 'onClick'");
    viewBookmarkList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This is the last click-only view. Its listener, like every other, captures target.
    view = Utils.findRequiredView(source, R.id.iv_mydownload, "method 'onClick'");
    viewMyDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The fragment is read into a local before this.target is nulled so its fields can still be
    // cleared.
    WebCommonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are nulled first so the fragment holds no stale views after unbind.
    target.textTrendingSearch = null;
    target.barRecentSearch = null;
    target.deleteAddHistory = null;
    target.downloadView = null;
    target.rcvHomeWebsite = null;
    target.ivLeftBtn = null;
    target.rcvTrendingSearch = null;
    target.rcvRecentSearch = null;
    target.searchContentPage = null;
    target.webView = null;
    target.backImage = null;
    target.forwardImage = null;
    target.get_html = null;
    target.searchEditText = null;
    target.searchButton = null;
    target.progressBar = null;
    target.deleteButton = null;
    target.controlLayout = null;
    target.windowsNum = null;
    target.favBookmarkIcon = null;

    // Removing each listener drops the anonymous listener's captured reference to the fragment.
    // Without this, the views would keep the fragment reachable.
    viewDeleteAllSearch.setOnClickListener(null);
    viewDeleteAllSearch = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewLeftBtn.setOnClickListener(null);
    viewLeftBtn = null;
    viewGetHtml.setOnClickListener(null);
    viewGetHtml = null;
    viewSearchEdit.setOnClickListener(null);
    viewSearchEdit = null;
    viewSearchButton.setOnClickListener(null);
    viewSearchButton = null;
    viewDeleteButton.setOnClickListener(null);
    viewDeleteButton = null;
    viewBookmarkFav.setOnClickListener(null);
    viewBookmarkFav = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewForwardButton.setOnClickListener(null);
    viewForwardButton = null;
    viewHomeButton.setOnClickListener(null);
    viewHomeButton = null;
    viewNewTabButton.setOnClickListener(null);
    viewNewTabButton = null;
    viewBookmarkList.setOnClickListener(null);
    viewBookmarkList = null;
    viewMyDownload.setOnClickListener(null);
    viewMyDownload = null;
  }
}
