/*
 * Declares the web_history table with text title, host, link, browse_date and browse_hm columns
 * and an integer browse_time.
 */
package tables;

import com.bp.downloader.db.data.Column.DataType;
import com.bp.downloader.db.data.Table;
import com.bp.downloader.db.data.TableImpl;

public class WebHistoryTable {
    public static final Table table = new TableImpl("web_history")
            .addColumn("title", DataType.TEXT)
            .addColumn("host", DataType.TEXT)
            .addColumn("link", DataType.TEXT)
            .addColumn("browse_time", DataType.INTEGER)
            .addColumn("browse_date", DataType.TEXT)
            .addColumn("browse_hm",DataType.TEXT);
}
