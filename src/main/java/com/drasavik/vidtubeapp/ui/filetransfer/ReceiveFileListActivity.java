/*
 * Receiving screen of a peer-to-peer file transfer. onCreate builds the list adapter and hands
 * transferListener to P2pTransferManager.startFileServer; the manager's callbacks then append
 * rows, update progress, mark items finished or failed, and save transfer records. A Timer started
 * on each transfer start and stopped on each finish or failure drives the seconds counter.
 * Meanwhile transferredSize accumulates bytes across files for the MB counter. The adapter must
 * exist before the server starts, because every callback writes to it. onDestroy stops the timer,
 * resets the manager and drops the listener.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.activity.BaseActivity;
import com.drasavik.vidtubeapp.ui.dialog.BaseDialogFragment;
import com.drasavik.vidtubeapp.ui.dialog.ExitTransferDialog;
import com.drasavik.vidtubeapp.ui.filetransfer.adapter.TransferListAdapter;
import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;
import com.drasavik.vidtubeapp.util.ActivityNavigator;
import com.drasavik.vidtubeapp.util.AppUtils;
import com.drasavik.vidtubeapp.util.DensityUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import manager.P2pTransferManager;

import stats.AppEvents;

import record.TransferRecordHelper;

import listener.TransferListener;

/**
 * 文件下载列表界面
 */
public class ReceiveFileListActivity extends BaseActivity {

    /**
     * Bundle key written by launch and read back in onCreate with getStringExtra; the value it
     * carries also gates the disconnect handling below.
     */
    private static final String EXTRA_DEVICE_NAME = "deviceName";

    @BindView(R.id.tv_top_back)
    TextView tvTopBack;
    @BindView(R.id.rcv_file_list)
    RecyclerView rcvFileList;
    @BindView(R.id.tv_sec_count)
    TextView tvSecCount;
    @BindView(R.id.tv_mb_count)
    TextView tvMBCount;
    @BindView(R.id.tv_select_files)
    TextView tvSelectFiles;

    private TransferListAdapter adapter;
    /**
     * Sending device's name from the launch extra; when it is null or empty, onDisconnected does
     * nothing.
     */
    private String deviceName;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * It is never reset, so the counter keeps growing across every file of the session instead of
     * restarting per file.
     */
    private int elapsedSeconds; // 记录已度过的秒数
    /**
     * Running sum over ended items: the full source size for finished ones and the received bytes
     * for failed ones. onProgress adds the current item's bytes on top of it for display only.
     */
    private long transferredSize; // 记录已传输的字节数

    /**
     * Receives the file server's callbacks; each one touches the adapter or views, so it relies on
     * onCreate having built them before the server starts.
     */
    private TransferListener transferListener = new TransferListener() {
        @Override
        public void onItemsChanged(List<FileTransferBean> transInfoList) {
            super.onItemsChanged(transInfoList);
            // Null or empty batches are ignored, so addData only ever receives new rows.
            if (transInfoList != null && !transInfoList.isEmpty()) {
                adapter.addData(transInfoList);
            }
        }

        @Override
        public void onProgress(FileTransferBean transInfo, long totalLength, long size) {
            // An item the adapter does not hold (position -1) is skipped entirely, including the
            // MB counter update.
            int position = adapter.getItemPosition(transInfo);
            if (position >= 0) {
                FileTransferBean bean = adapter.getItem(position);
                bean.setTransferSize(totalLength);
                adapter.updateViewsWhenProgressChanged(bean, position);

                // Live total in MB with one decimal. For example, transferredSize 3145728 plus
                // totalLength 1048576 gives 4194304 / 1024 / 1024 = 4.0, shown as "4.0".
                String count = String.format(Locale.getDefault(), "%.1f", ((float) (transferredSize + totalLength)) / 1024 / 1024);
                // Unless the item's status is 2, the current item's bytes are left out and only
                // the accumulated total is shown.
                if (bean.getStatus() != 2) {
                    count = String.format(Locale.getDefault(), "%.1f", ((float) transferredSize) / 1024 / 1024);
                }
                tvMBCount.setText(count);
            }
        }

        @Override
        public void onTransferStarted(FileTransferBean message) {
            // startTimer does nothing while a timer is already running, so repeated start
            // callbacks do not stack timers.
            startTimer();
        }

        @Override
        public void onTransferFinished(FileTransferBean transInfo) {
            // The timer stops after each file and restarts on the next start callback.
            // elapsedSeconds is kept, so time between files is not counted.
            stopTimer();
            long transferSize = transInfo.getSourceSize();
            transferredSize += transferSize;
            // The adapter's own copy gets the file path and status 3 and is redrawn. transInfo is
            // separately stamped with time and status 3, so the saved record carries them even if
            // it is a different instance.
            int position = adapter.getItemPosition(transInfo);
            if (position >= 0) {
                FileTransferBean bean = adapter.getItem(position);
                bean.setFilePath(transInfo.getFilePath());
                bean.setStatus(3);
                adapter.notifyItemChanged(position);
            }
            transInfo.setDownloadTime(System.currentTimeMillis());
            transInfo.setStatus(3);
            // Item style 2 goes through the video record path and every other style through the
            // file record path; true marks success.
            if (transInfo.getItemStyle() == 2) {
                TransferRecordHelper.saveVideoRecord(transInfo, true);
            } else {
                TransferRecordHelper.saveFileRecord(transInfo, true);
            }
        }

        @Override
        public void onDisconnected() {
            // Without a device name there is nothing to put into the tip row, so the disconnect is
            // not shown at all.
            if (!TextUtils.isEmpty(deviceName)) {
                tvTopBack.setText(R.string.transfer_disconnected);
                // The cast holds because onCreate replaced this button's background with a
                // GradientDrawable. Recolouring and disabling it blocks the select-files action.
                GradientDrawable selectDrawable = (GradientDrawable) tvSelectFiles.getBackground();
                selectDrawable.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_30_ffbb3b));
                tvSelectFiles.setEnabled(false);
                // A row with no file and item style 3 acts as a tip line naming the departed
                // device.
                FileTransferBean futureBean = new FileTransferBean(null);
                futureBean.setItemStyle(3);
                futureBean.setTipContent(AppThread.getMainContext().getString(R.string.transfer_device_has_left, deviceName));
                adapter.addData(futureBean);
            }
        }

        @Override
        public void onTransferFailed(FileTransferBean transInfo, Throwable throwable) {
            stopTimer();
            // A failure adds only the bytes actually received, whereas onTransferFinished adds the full
            // source size.
            long transferSize = transInfo.getTransferSize();
            transferredSize += transferSize;
            // Same lookup as onTransferFinished, but with status 4 and no file path; the record is
            // saved with false.
            int position = adapter.getItemPosition(transInfo);
            if (position >= 0) {
                FileTransferBean bean = adapter.getItem(position);
                bean.setStatus(4);
                adapter.notifyItemChanged(position);
            }
            transInfo.setStatus(4);
            if (transInfo.getItemStyle() == 2) {
                TransferRecordHelper.saveVideoRecord(transInfo, false);
            } else {
                TransferRecordHelper.saveFileRecord(transInfo, false);
            }
        }
    };

    /**
     * Opens this screen carrying the sender's device name under EXTRA_DEVICE_NAME.
     */
    public static void launch(Context context, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ReceiveFileListActivity.EXTRA_DEVICE_NAME, deviceName);
        ActivityNavigator.startActivity(context, ReceiveFileListActivity.class, bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_receive_file_list;
    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.tv_top_back, R.id.tv_select_files})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top_back:
                onBackPressed();
                break;
            case R.id.tv_select_files:
                // Opens the file picker, passing false.
                TransferSelectFileActivity.launch(this, false);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();

        // The button gets a fully rounded amber drawable built in code. onDisconnected later
        // recolours this same instance, so it must stay a GradientDrawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ffbb3b));
        drawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 200f));
        tvSelectFiles.setBackground(drawable);

        deviceName = getIntent().getStringExtra(EXTRA_DEVICE_NAME);
        adapter = new TransferListAdapter();
        // Adds 75dp of empty space after the last row as a list footer.
        int height = DensityUtils.dpToPx(this,75f);//75dp
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        Space space = new Space(this);
        space.setLayoutParams(lp);
        adapter.addFooterView(space);
        rcvFileList.setLayoutManager(new LinearLayoutManager(this));
        rcvFileList.setAdapter(adapter);

        // The server is started last so the adapter and views exist before any callback reaches
        // transferListener.
        P2pTransferManager.getInstance().startFileServer(transferListener);
        initListeners();
    }

    private void initListeners() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                FileTransferBean bean = ReceiveFileListActivity.this.adapter.getItem(position);
                // Only items in status 2 can be cancelled; child clicks on other rows are ignored.
                if (bean.getStatus() == 2) {
                    P2pTransferManager.getInstance().cancelTask(bean);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the activity finishes only when the exit dialog is
        // confirmed.
        ExitTransferDialog dialog = new ExitTransferDialog();
        dialog.setConfirmListener(new BaseDialogFragment.ActionListener2() {
            @Override
            public void onAction(BaseDialogFragment dialog1) {
                finish();
            }
        });
        dialog.show(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("connect_window");
    }

    // 开启定时器
    private void startTimer() {
        // A timer is created only when none is running; if either field is null, both are
        // replaced.
        if (timer == null || timerTask == null) {
            timer = new Timer();

            // With zero initial delay the first tick runs at once, so the counter advances as soon
            // as a transfer starts.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the view update is
                    // posted to the main thread.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            elapsedSeconds++;
                            tvSecCount.setText(String.valueOf(elapsedSeconds));
                        }
                    });
                }
            };

            // 每秒执行一次任务
            timer.schedule(timerTask, 0, 1000);
        }
    }

    // 停止定时器
    private void stopTimer() {
        // Both are cancelled and nulled so the next startTimer builds a fresh pair, since a
        // cancelled Timer cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends ticks that would update views of a destroyed screen; reset then
        // releases the transfer manager.
        stopTimer();
        P2pTransferManager.getInstance().reset();
        transferListener = null;
    }
}
