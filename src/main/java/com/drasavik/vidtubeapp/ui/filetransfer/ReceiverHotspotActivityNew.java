/*
 * Receiver's hotspot screen. onCreate shows a progress dialog and asks P2pTransferManager to start
 * a hotspot, passing a callback. When the hotspot is ready, its device name, SSID and password are
 * shown, and the bean, with the avatar key added, is serialised to JSON and rendered as a QR code.
 * When the first command arrives, the screen opens ReceiveFileListActivity with the sender's
 * device name and marks itself connected. That flag makes its onDestroy leave the manager running
 * for the next screen; otherwise leaving resets it.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.google.gson.Gson;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.HotspotQrCodeBean;
import com.drasavik.vidtubeapp.ui.filetransfer.p2p.TransInfoObject;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.AvatarHelper;
import com.drasavik.vidtubeapp.util.DensityUtils;
import com.drasavik.vidtubeapp.util.ToastUtils;

import stats.AppEvents;

import manager.P2pTransferManager;

/**
 * 接收方开启热点界面
 * 展示二维码和密码
 */
public class ReceiverHotspotActivityNew extends BaseActivity {

    @BindView(R.id.lav_hotspot)
    LottieAnimationView lavHotspot;
    @BindView(R.id.ll_qr_code)
    View llQrCode;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.riv_user_avatar)
    ImageView rivUserAvatar;
    @BindView(R.id.tv_hotspot_name)
    TextView tv_hotspot_name;
    @BindView(R.id.tv_hotspot_psw)
    TextView tv_hotspot_psw;

    /**
     * Set once a command has arrived; onDestroy uses it to decide whether the manager is reset.
     */
    private boolean connected;
    /**
     * Dismissed on start failure, and once a QR result is shown, whether a bitmap or an error.
     */
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_transfer_receiver;
    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.tv_top_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();

        GradientDrawable codeDrawable = new GradientDrawable();
        codeDrawable.setCornerRadius(DensityUtils.dpToPx(this, 8f));
        codeDrawable.setColor(Color.WHITE);
        llQrCode.setBackground(codeDrawable);

        // 初始化用户头像
        int avatarId = AvatarHelper.getAvatarRes();
        rivUserAvatar.setImageResource(avatarId);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("starting hotspot...");
        progressDialog.show();

        // 开启热点客户端服务
        P2pTransferManager.getInstance().startHotspot(new P2pTransferManager.TransferCallback() {
            // On failure a toast is shown and the dialog closed, but the screen stays open.
            @Override
            public void onStartFailed() {
                ToastUtils.showToast("Start hotspot failed");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onHotspotReady(final HotspotQrCodeBean bean) {
                showHotspotInfo(bean);
            }

            @Override
            public void onCommandReceived(final TransInfoObject command) {
                // Set before launching, so that destroying this activity later does not reset the
                // manager the next screen uses.
                connected = true;
                ReceiveFileListActivity.launch(ReceiverHotspotActivityNew.this, command.getDeviceName());
            }
        });
    }

    private void showHotspotInfo(HotspotQrCodeBean bean) {
        // 先设置头像的key
        bean.setDeviceAvatarKey(AvatarHelper.getAvatarLabel());

        tvDeviceName.setText(bean.getDeviceName());

        tv_hotspot_name.setText(bean.getSsid());

        tv_hotspot_psw.setText(bean.getPassword());

        // 生成二维码
        ivQrCode.post(new Runnable() {
            @Override
            public void run() {
                // Running from the view's queue gives the view a chance to be measured before
                // createQrCode reads its width. The whole bean, SSID and password included, goes
                // into the JSON.
                Gson gson = new Gson();
                String json = gson.toJson(bean);
                createQrCode(json);
            }
        });
    }

    private void createQrCode(String contents) {
        // The bitmap is square at the image view's measured width; a zero width is passed to the
        // renderer as is.
        int size = ivQrCode.getMeasuredWidth();
        // Renders asynchronously with dot scale 1 and no margin; both outcomes go to showQrCode,
        // an error with null.
        new AwesomeQRCode.Renderer()
                .contents(contents)
                .size(size)
                .dotScale(1)
                .margin(0)
                .renderAsync(new AwesomeQRCode.Callback() {
                    @Override
                    public void onError(AwesomeQRCode.Renderer renderer, Exception e) {
                        showQrCode(null);
                    }

                    @Override
                    public void onRendered(AwesomeQRCode.Renderer renderer, Bitmap bitmap) {
                        showQrCode(bitmap);
                    }
                });
    }

    private void showQrCode(final Bitmap bitmap) {
        // Results from the async render are moved to the main thread before any view is touched.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // After a render error the bitmap is null, which clears the image while the panels
                // are still made visible.
                ivQrCode.setImageBitmap(bitmap);
                llQrCode.setVisibility(View.VISIBLE);
                rivUserAvatar.setVisibility(View.VISIBLE);
                lavHotspot.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("QRcode");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no command arrived, leaving this screen resets the manager and so drops the hotspot;
        // otherwise ReceiveFileListActivity resets it in its own onDestroy.
        if (!connected) {
            P2pTransferManager.getInstance().reset();
        }
    }
}
