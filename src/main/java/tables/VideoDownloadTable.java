/*
 * Declares the video_download table: a text title and integer add_time, download_time and status
 * columns, chained on TableImpl.
 */
package tables;

import com.bp.downloader.db.data.Column.DataType;
import com.bp.downloader.db.data.Table;
import com.bp.downloader.db.data.TableImpl;

public class VideoDownloadTable {
    public static final Table table = new TableImpl("video_download")
            .addColumn("title", DataType.TEXT)


            .addColumn("add_time", DataType.INTEGER)
            .addColumn("download_time", DataType.INTEGER)
            .addColumn("status", DataType.INTEGER)

            ;
}
