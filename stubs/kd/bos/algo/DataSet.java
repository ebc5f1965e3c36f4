/*
 * 平台替身（Kingdee Cosmic kd.bos）：已取出的行组成的数据集；关闭多次无妨。
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * close does nothing here, while the platform's DataSet must be closed to release the query
     * behind it.
     */
    @Override
    public void close() {
    }
}
