/*
 * Shows the sending side of a file transfer as a live list, with a seconds counter and a running
 * total of megabytes sent. On creation it binds a TransferListAdapter to the RecyclerView and
 * registers transferListener with the FileTransferManager singleton. That listener's callbacks
 * fill the list, update per-row progress, mark rows finished or failed, save a record per item,
 * and lock the screen when the peer disconnects. Each transfer start runs the timer and each
 * finish or failure stops it, while transferredBytes adds up the bytes of items that have ended.
 * Back goes through a confirm dialog, and destruction stops the timer and clears the manager.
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

import record.TransferRecordHelper;
import listener.TransferListener;
import app.transfer.p2p.FileTransferManager;
import stats.AppEvents;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SendFileListActivity extends BaseActivity {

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

    public TransferListAdapter listAdapter;

    public String deviceName;

    /**
     * Shown in tvSecCount; it is never reset, so the count carries on across successive items
     * rather than restarting per file.
     */
    public int elapsedSeconds;

    public Timer timer;
    public TimerTask timerTask;

    /**
     * Bytes of items that have ended: the full source size for finished items and only the bytes
     * already sent for failed ones. In-flight progress is added on top for display only, never
     * stored here.
     */
    public long transferredBytes;

    public TransferListener transferListener = new TransferListener() {
        @Override
        public void onProgress(FileTransferBean transferBean, long progress, long total) {
            // Unknown items give a negative index and are ignored; otherwise the adapter's own
            // instance is fetched again so progress lands on the object the row is bound to.
            int index = listAdapter.getItemPosition(transferBean);
            if (index >= 0) {
                transferBean = listAdapter.getItem(index);
                transferBean.setTransferSize(progress);
                listAdapter.updateViewsWhenProgressChanged(transferBean, index);

                String tips;
                // Only status 2 adds the live progress. Example: transferredBytes 3145728 plus
                // progress 524288 gives 3670016 / 1048576 = 3.5, shown as "3.5".
                if(transferBean.getStatus() == 2) {
                    tips = String.format(Locale.getDefault(), "%.1f", (transferredBytes + progress) * 1.0f / 1024 / 1024);
                } else {
                    tips = String.format(Locale.getDefault(), "%.1f", transferredBytes * 1.0f / 1024 / 1024);
                }
                tvMBCount.setText(tips);
            }
        }

        @Override
        public void onTransferStarted(FileTransferBean transferBean) {
            int zero = FileTransferManager.ZERO;
            // startTimer does nothing while a timer already exists, so repeated start callbacks do
            // not stack timers.
            startTimer();
        }

        @Override
        public void onTransferFailed(FileTransferBean transferBean, Throwable e) {
            int zero = FileTransferManager.ZERO;
            new StringBuilder().append("onFailed-->").append(e.getMessage());

            stopTimer();
            // A failed item contributes only what was sent before the failure.
            transferredBytes += transferBean.getTransferSize();

            int index = listAdapter.getItemPosition(transferBean);
            if (index >= 0) {
                // The status is set on both the adapter's instance and the passed bean, since the
                // record below is built from the passed bean.
                listAdapter.getItem(index).setStatus(4);
                listAdapter.notifyItemChanged(index);

            }
            transferBean.setStatus(4);
            // Item style 2 is saved as a video record and any other style as a file record; false
            // marks the record unsuccessful.
            if (transferBean.getItemStyle() == 2) {
                TransferRecordHelper.saveVideoRecord(transferBean, false);
            } else {
                TransferRecordHelper.saveFileRecord(transferBean, false);
            }
        }

        @Override
        public void onItemsChanged(List<FileTransferBean> transferBeanList) {
            super.onItemsChanged(transferBeanList);
            // Null or empty lists leave the adapter untouched.
            if (transferBeanList != null && !transferBeanList.isEmpty()) {
                listAdapter.addData(transferBeanList);
                int zero = FileTransferManager.ZERO;
                new StringBuilder().append("onFileListPrepared-->").append(transferBeanList.size());
            }
        }

        @Override
        public void onTransferFinished(FileTransferBean transferBean) {
            int zero = FileTransferManager.ZERO;
            new StringBuilder().append("onSuccess-->").append(transferBean.getSourceSize());

            stopTimer();
            // The whole source size is counted, not the last progress value.
            transferredBytes += transferBean.getSourceSize();

            int index = listAdapter.getItemPosition(transferBean);
            if (index >= 0) {
                listAdapter.getItem(index).setStatus(3);
                listAdapter.notifyItemChanged(index);
            }

            // The completion time is stamped before the record is saved with true, so the saved
            // record carries it.
            transferBean.setDownloadTime(System.currentTimeMillis());
            transferBean.setStatus(3);
            if (transferBean.getItemStyle() == 2) {
                TransferRecordHelper.saveVideoRecord(transferBean, true);
            } else {
                TransferRecordHelper.saveFileRecord(transferBean, true);
            }
        }

        @Override
        public void onDisconnected() {
            tvTopBack.setText(R.string.transfer_disconnected);
            // The cast relies on onCreate having installed a GradientDrawable as this view's
            // background.
            GradientDrawable drawable = (GradientDrawable) tvSelectFiles.getBackground();
            drawable.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_30_ffbb3b));
            tvSelectFiles.setEnabled(false);
            if (!TextUtils.isEmpty(deviceName)) {
                // A tip row of style 3 wraps no file and is added only when a device name came
                // with the launch.
                FileTransferBean transferBean = new FileTransferBean(null);
                transferBean.setItemStyle(3);
                transferBean.setTipContent(AppThread.getMainContext().getString(R.string.transfer_device_has_left, deviceName));
                listAdapter.addData(transferBean);
            }
        }
    };

    public static void launch(Context context, String deviceName) {
        Bundle bundle = new Bundle();
        // Stored under the key that onCreate reads back with getStringExtra; a String is
        // Serializable, so it comes back as a String.
        bundle.putSerializable("deviceName", deviceName);
        ActivityNavigator.startActivity(context, SendFileListActivity.class, bundle);
    }

    @OnClick({R.id.tv_top_back, R.id.tv_select_files})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top_back:
                onBackPressed();
                break;

            case R.id.tv_select_files:
                TransferSelectFileActivity.launch(this, true);
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sender_file_list;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();

        // The large corner radius rounds the button ends into a pill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(AppThread.getMainContext(), R.color.color_ffbb3b));
        drawable.setCornerRadius(DensityUtils.dpToPx(AppThread.getMainContext(), 200));
        tvSelectFiles.setBackground(drawable);

        deviceName = getIntent().getStringExtra("deviceName");
        listAdapter = new TransferListAdapter();
        //底部留76dp
        int bottomHeight = DensityUtils.dpToPx(this, 76);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bottomHeight);
        // An empty Space footer adds blank room after the last row without a row of its own.
        View view = new Space(this);
        view.setLayoutParams(lp);
        listAdapter.addFooterView(view);
        rcvFileList.setLayoutManager(new LinearLayoutManager(this));
        rcvFileList.setAdapter(listAdapter);
        // The listener is registered before notifyItemsChanged is called, so it is already in
        // place for anything that call reports.
        FileTransferManager.getInstance().setTransferListener(transferListener);
        FileTransferManager.getInstance().notifyItemsChanged();

        setupItemClickListener();
    }

    private void setupItemClickListener() {
        listAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                FileTransferBean transferBean = listAdapter.getItem(position);
                // Any child click on a row reaches here, but only items in status 2 are stopped;
                // clicks on other rows do nothing.
                if (transferBean.getStatus() == 2) {
                    FileTransferManager.getInstance().stopTransfer(transferBean);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer runs on its own thread, so it must be cancelled here or it would keep posting
        // updates to a destroyed screen.
        stopTimer();
        FileTransferManager.getInstance().clearAll();
        transferListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.logPageVisit("connect_window");
    }

    @Override
    public void onBackPressed() {
        ExitTransferDialog fragment = new ExitTransferDialog();
        fragment.setConfirmListener(new BaseDialogFragment.ActionListener2() {
            @Override
            public void onAction(BaseDialogFragment fragment) {
                finish();
            }
        });
        fragment.show(this);
    }

    private void startTimer() {
        // If either object is missing, both are created anew.
        if (timer == null || timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the counter and its view
                    // are updated on the main thread.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            elapsedSeconds++;
                            tvSecCount.setText(String.valueOf(elapsedSeconds));
                        }
                    });
                }
            };
            // With no initial delay the first tick fires at once, so the counter shows 1 as soon
            // as a transfer starts, then rises once a second.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private void stopTimer() {
        // A cancelled Timer cannot be scheduled again, so both references are cleared and the next
        // startTimer builds fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
