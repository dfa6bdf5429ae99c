package com.ibm.tivoli.tpm.task;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;

/** A fresh H2 database in Oracle mode with the shipped schema for each test. */
public abstract class DatabaseTestCase {

    protected Connection conn;

    /**
     * JUnit makes a new instance per test method, so this is fixed once per test and hours(x)
     * gives equal timestamps every time it is called within one test.
     */
    protected final long now = System.currentTimeMillis();

    @Before
    public void openDatabase() throws Exception {
        // The named in-memory database lives only while a connection is open, so closing the
        // single connection drops it and the next test runs the schema script again.
        conn = DriverManager.getConnection(
                "jdbc:h2:mem:test;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    }

    @After
    public void closeDatabase() throws Exception {
        conn.close();
    }

    /** A time this many hours from the test's start. */
    protected Timestamp hours(double hours) {
        // For example, hours(1.5) is now + 5400000 ms and hours(-0.01) is now - 36000 ms; the cast
        // drops any fraction of a millisecond.
        return new Timestamp(now + (long) (hours * 3600000L));
    }

    protected void sql(String sql) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    /** The first column of the first row, as text, or null. */
    protected String query(String sql) throws Exception {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the call and checks that it is refused with the error code. */
    protected static void assertRefused(String errorCode, Runnable call) {
        try {
            call.run();
            fail("expected " + errorCode);
        } catch (DataCenterSystemException ex) {
            // Only the message prefix is checked. Other exception types and the AssertionError
            // from fail() are not caught, so they fail the test.
            assertTrue(ex.getMessage(), ex.getMessage().startsWith(errorCode));
        }
    }
}
