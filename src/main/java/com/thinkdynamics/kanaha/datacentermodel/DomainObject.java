package com.thinkdynamics.kanaha.datacentermodel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the persisted objects (active record): update writes the object through doUpdate.
 */
public abstract class DomainObject {

    protected boolean dirty = false;

    /**
     * Writes this object to the database; it is up to the caller to commit.
     *
     * @param conn the connection to the database
     */
    public void update(Connection conn) {
        doUpdate(conn);
        dirty = false;
    }

    protected abstract void doUpdate(Connection conn);

    /**
     * Returns the next value of a sequence, the id of a new row.
     *
     * @param conn the connection to the database
     * @param sequence the sequence name
     * @return the next id
     */
    public static int nextId(Connection conn, String sequence) throws SQLException {
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT " + sequence + ".NEXTVAL FROM DUAL")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Prepares a statement with its parameters set in order.
     *
     * @param conn the connection to the database
     * @param sql the statement
     * @param params the parameters; a null is an SQL NULL
     * @return the statement, to be closed by the caller
     */
    public static PreparedStatement prepare(Connection conn, String sql, Object[] params)
            throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Runs an insert, update or delete statement.
     *
     * @param conn the connection to the database
     * @param sql the statement
     * @param params the parameters
     */
    public static void execute(Connection conn, String sql, Object[] params) throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, params)) {
            ps.executeUpdate();
        }
    }
}
