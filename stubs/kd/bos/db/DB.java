/*
 * 平台替身（Kingdee Cosmic kd.bos）：按路由访问数据库。每个路由一个以其命名的 H2 内存库，
 * 首次打开时执行产品为该路由提供的建表脚本（classpath 下 db/<路由名>.sql）。
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement statement = connection(route).prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData columns = resultSet.getMetaData();
            while (resultSet.next()) {
                Row row = new Row();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    row.set(columns.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet(rows);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement statement = connection(route).prepareStatement(sql)) {
            for (Object[] param : params) {
                for (int i = 0; i < param.length; i++) {
                    statement.setObject(i + 1, param[i]);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Connection connection(DBRoute route) throws SQLException {
        Connection connection = CONNECTIONS.get(route.getRouteKey());
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey());
            try (Statement statement = connection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/db/" + route.getRouteKey() + ".sql'");
            }
            CONNECTIONS.put(route.getRouteKey(), connection);
        }
        return connection;
    }
}
