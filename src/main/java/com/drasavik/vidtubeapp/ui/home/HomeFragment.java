/*
 * Shows the user's avatar and a grid of website shortcuts, and opens the download, search and user
 * screens from its header buttons. When the view is created, the grid is first filled from a JSON
 * list cached in preferences and then refreshed from the server. A successful reply replaces the
 * cache, or clears it when the reply is empty, then resets PlayerSettings.siteCount and the
 * adapter's items. Tapping a site opens it in the host activity's web fragment, except the entry
 * whose link is the live screen's class name.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.MainActivity;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;
import com.drasavik.vidtubeapp.img.RoundImageView;
import com.drasavik.vidtubeapp.model.WebSiteBean;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.ui.download.activity.MyDownloadActivity;
import com.drasavik.vidtubeapp.ui.home.adapter.HomeWebAdapter;
import com.drasavik.vidtubeapp.ui.selfcenter.SelfCenterActivity;
import com.drasavik.vidtubeapp.util.AvatarHelper;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import app.imageload.ImageLoader;
import app.net.ResultCallback;
import settings.PlayerSettings;
import api.ServerApi;
import stats.AppEvents;

import java.util.List;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.riv_user_avatar)
    RoundImageView rivUserAvatar;
    @BindView(R.id.rcv_website)
    RecyclerView rcvWebsite;

    /**
     * Set in onAttach, which runs before onViewCreated, so it is ready when initWebSites and the
     * click handlers use it.
     */
    public MainActivity mainActivity;
    public HomeWebAdapter webAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebSites();
        loadWebSites();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.mainActivity = (MainActivity) context;
    }

    private void initWebSites() {
        rivUserAvatar.setImageResource(AvatarHelper.getAvatarRes());
        // Stays null when nothing is cached; setSiteCount then records 0.
        List<WebSiteBean> list = null;
        String webSitesStr = PrefsUtils.getString2("home_web_sites_new", null);
        if (!TextUtils.isEmpty(webSitesStr)) {
            // The anonymous TypeToken subclass keeps the generic List<WebSiteBean> type, so Gson
            // builds WebSiteBean elements.
            list = new Gson().fromJson(webSitesStr, new TypeToken<List<WebSiteBean>>() {
            }.getType());
        }
        setSiteCount(list);

        webAdapter = new HomeWebAdapter(list);
        webAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                WebSiteBean item = webAdapter.getItem(position);
                // A site whose link is the live screen's class name opens that screen instead of a web page
                String simpleName = LiveHomeActivity.class.getSimpleName();
                if (TextUtils.equals(item.getLink(), simpleName)) {
                    ActivityNavigator.openActivity(mainActivity, LiveHomeActivity.class);
                } else {
                    mainActivity.openUrlInWebFragment(item.getLink(), "home", null);
                }
            }
        });
        final int screenWidth = PlayerSettings.getScreenWidth();
        // Wide screens get five columns and others four; a width of 1080 gives 5, and 720 gives 4.
        rcvWebsite.setLayoutManager(new GridLayoutManager(mainActivity, screenWidth > 720 ? 5 : 4));
        rcvWebsite.setAdapter(webAdapter);
    }

    public final void loadWebSites() {
        ServerApi.getWebSites(new ResultCallback<List<WebSiteBean>>() {
            @Override
            public void onSuccess(List<WebSiteBean> webSiteBeans) {
                // The reply can arrive after the fragment has left or the activity is gone, so it
                // is dropped then.
                if (isDetached() || ImageLoader.isContextDestroyed(mainActivity))
                    return;
                // A non-empty reply is saved as JSON under the same key initWebSites reads on the
                // next view creation.
                if (webSiteBeans != null && !webSiteBeans.isEmpty()) {
                    String json = new Gson().toJson(webSiteBeans);
                    PrefsUtils.putString("home_web_sites_new", json);
                    StringBuilder sb = new StringBuilder();
                    sb.append("----->HOME_WEB_SITES");
                    sb.append(" ->");
                    sb.append(json);
                } else {
                    // An empty or null reply clears the cache, so the next start shows no sites
                    // until the server answers.
                    PrefsUtils.remove("home_web_sites_new");
                }
                setSiteCount(webSiteBeans);
                // The grid always follows the server's list, even an empty one.
                webAdapter.setList(webSiteBeans);
            }

            @Override
            public void onFailure(@NonNull ResultException e) {
            }
        });
    }

    public final void setSiteCount(List<WebSiteBean> list) {
        // Null and empty lists both give 0.
        PlayerSettings.siteCount = list != null && !list.isEmpty() ? list.size() : 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.riv_user_avatar, R.id.btn_download, R.id.tv_search})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_download) {
            ActivityNavigator.openActivity(mainActivity, MyDownloadActivity.class);
        } else if (id == R.id.tv_search) {
            // Search opens the web fragment with an empty URL and "home_top" as its third
            // argument.
            mainActivity.openUrlInWebFragment("", null, "home_top");
        } else if (id == R.id.riv_user_avatar) {
            ActivityNavigator.openActivity(mainActivity, SelfCenterActivity.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("home");
    }
}
