/*
 * Declares the multi_window table through chained TableImpl calls: a unique text uuid, text title,
 * link and web_cover, and an integer add_time.
 */
package tables;

import com.bp.downloader.db.data.Column.Constraint;
import com.bp.downloader.db.data.Column.DataType;
import com.bp.downloader.db.data.Table;
import com.bp.downloader.db.data.TableImpl;

public class MultiWindowTable {
    public static final Table table = new TableImpl("multi_window")
            .addConstrainedColumn("uuid", Constraint.UNIQUE, DataType.TEXT)

            .addColumn("title", DataType.TEXT)
            .addColumn("link", DataType.TEXT)
            .addColumn("web_cover", DataType.TEXT)

            .addColumn("add_time", DataType.INTEGER)

            ;
}
