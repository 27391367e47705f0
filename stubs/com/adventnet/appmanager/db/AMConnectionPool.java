// Plain stand-in for the host server's AMConnectionPool: plain JDBC on one connection to the database at
// the setting am.db.url, by default an H2 file database under the server home.
package com.adventnet.appmanager.db;

import com.adventnet.nms.util.PureUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AMConnectionPool {
    private static Connection connection;

    public static String getURL() {
        return System.getProperty("am.db.url", "jdbc:h2:file:" + PureUtils.rootDir + "data/amdb;NON_KEYWORDS=VALUE;DB_CLOSE_ON_EXIT=FALSE");
    }

    /**
     * Opens the connection on first use and creates the host's and the tracker's tables that are absent.
     */
    public static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            Connection con = DriverManager.getConnection(getURL());
            try (Statement st = con.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/am-globalconfig.sql'");
                st.execute("RUNSCRIPT FROM 'classpath:/metrack-schema.sql'");
            }
            connection = con;
        }
        return connection;
    }

    public static ResultSet executeQueryStmt(String query) throws SQLException {
        return getConnection().createStatement().executeQuery(query);
    }

    public static PreparedStatement getPreparedStatement(String query) throws SQLException {
        return getConnection().prepareStatement(query);
    }

    public static ResultSet executeQuery(PreparedStatement ps) throws SQLException {
        return ps.executeQuery();
    }

    public static int executeUpdateStmt(PreparedStatement ps) throws SQLException {
        return ps.executeUpdate();
    }

    public static int[] executeBatch(PreparedStatement ps) throws SQLException {
        return ps.executeBatch();
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public static void closePreparedStatement(PreparedStatement ps) {
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps) {
        closeResultSet(rs);
        closePreparedStatement(ps);
    }
}
