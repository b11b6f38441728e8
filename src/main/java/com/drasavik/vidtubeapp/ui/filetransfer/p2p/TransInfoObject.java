/*
 * A serializable command message for the peer-to-peer transfer. It carries a command code chosen
 * from the CMD constants, the sender's device id and name, a list of transfer entries and a single
 * stopItem entry. The items list must be a serializable List implementation for the whole object
 * to serialize.
 */
package com.drasavik.vidtubeapp.ui.filetransfer.p2p;

import com.drasavik.vidtubeapp.ui.filetransfer.bean.FileTransferBean;

import java.io.Serializable;
import java.util.List;

public class TransInfoObject implements Serializable {

    public static final int CMD_CONCAT_FILES = 3;

    // File list
    public static final int CMD_FILE_LIST = 1;

    // Stop transfer
    public static final int CMD_STOP_TRANSFER = 4;

    public static final int CMD_TRANS_NEXT = 2;

    /**
     * Starts at 0, which matches none of the CMD constants until setCmd runs.
     */
    private int cmd;

    private String deviceId;

    private String deviceName;

    private FileTransferBean stopItem;

    private List<FileTransferBean> items;

    public int getCmd() {
        return cmd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<FileTransferBean> getItems() {
        return items;
    }

    public FileTransferBean getStopItem() {
        return stopItem;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setItems(List<FileTransferBean> items) {
        this.items = items;
    }

    public void setStopItem(FileTransferBean item) {
        this.stopItem = item;
    }

    private static final long serialVersionUID = -474828566596803575L;
}
