/*
 * Pairs a DownloadFile with an int index, exposed both as public fields and through getters.
 */
package event;

import com.drasavik.vidtubeapp.model.DownloadFile;

public class DownloadHolder {
    public int index;
    public DownloadFile downloadFile;

    public DownloadHolder(int index, DownloadFile downloadFile) {
        this.index = index;
        this.downloadFile = downloadFile;
    }

    public int getIndex() {
        return index;
    }

    public DownloadFile getDownloadFile() {
        return downloadFile;
    }
}
