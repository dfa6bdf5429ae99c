package com.ibm.tivoli.tpm.task.model.dao;

import com.ibm.tivoli.tpm.task.model.ScheduledTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

/**
 * Persistence of scheduled tasks. Lists come in id order; forUpdate locks the rows read.
 */
public interface ScheduledTaskDAO {

    /** Inserts the task and returns its new id. */
    int insert(Connection conn, ScheduledTask task) throws SQLException;

    void update(Connection conn, ScheduledTask task) throws SQLException;

    /** Returns the task, or null if there is none. */
    ScheduledTask findByPrimaryKey(Connection conn, boolean forUpdate, int id) throws SQLException;

    Collection findAll(Connection conn) throws SQLException;

    /** Returns the tasks of that status whose next trigger time is in [start, end). */
    Collection findByStatusAndPeriod(Connection conn, boolean forUpdate, int status, Date start, Date end)
            throws SQLException;

    Collection findByCreatedApp(Connection conn, String createdByApp) throws SQLException;

    Collection findByTaskName(Connection conn, String taskName) throws SQLException;

    /** Returns the tasks of SELECT scheduled_task.* FROM from WHERE where ORDER BY orderBy. */
    Collection findUsingSQL(Connection conn, String from, String where, String orderBy) throws SQLException;
}
