/*
 * Maps ScheduledTask objects to scheduled_task rows with plain SQL through DomainObject's helpers.
 * The COLUMNS constant and columns() put insert and update in one column order, with the id last.
 * Every read ends in load, either through find (SELECT *, id order, optional FOR UPDATE) or
 * through findUsingSQL (a FROM, WHERE and ORDER BY built by the caller). SQLException reaches the
 * caller, and nothing here commits.
 */
package com.ibm.tivoli.tpm.task.model.oracle;

import com.ibm.tivoli.tpm.task.model.ScheduledTask;
import com.thinkdynamics.kanaha.datacentermodel.DomainObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Oracle persistence of scheduled tasks, in the scheduled_task table.
 */
public class ScheduledTaskDAO implements com.ibm.tivoli.tpm.task.model.dao.ScheduledTaskDAO {

    /** The columns of a task, but its id; the audit table holds them too. */
    static final String COLUMNS = "task_type, task_name, first_trigger_time, last_trigger_time, repeat_type,"
            + " repeat_value, wait, next_trigger_time, created_by_user, creation_time, approved_by_user,"
            + " approval_time, status, deployment_request_id, created_by_app, task_alias, task_description,"
            + " execute_even_expired";

    public int insert(Connection conn, ScheduledTask task) throws SQLException {
        // The id is drawn from the sequence first, so it can fill the last placeholder and be
        // returned.
        int id = DomainObject.nextId(conn, "scheduled_task_seq");
        // There are 19 placeholders: the 18 names in COLUMNS, then scheduled_task_id.
        DomainObject.execute(conn, "INSERT INTO scheduled_task (" + COLUMNS + ", scheduled_task_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", columns(task, id));
        return id;
    }

    public void update(Connection conn, ScheduledTask task) throws SQLException {
        // Each comma becomes " = ?,", and the trailing " = ?" covers the last name, so "a, b"
        // becomes "a = ?, b = ?". columns() puts the id last, which fills the WHERE placeholder.
        DomainObject.execute(conn, "UPDATE scheduled_task SET " + COLUMNS.replace(",", " = ?,")
                + " = ? WHERE scheduled_task_id = ?", columns(task, task.getId()));
    }

    public ScheduledTask findByPrimaryKey(Connection conn, boolean forUpdate, int id) throws SQLException {
        // The lookup is by primary key, so there is at most one row; an empty result gives null.
        Collection result = find(conn, forUpdate, "scheduled_task_id = ?", new Object[] { id });
        return result.isEmpty() ? null : (ScheduledTask) result.iterator().next();
    }

    public Collection findAll(Connection conn) throws SQLException {
        // The always-true condition lets find add its WHERE clause even with no filter.
        return find(conn, false, "1 = 1", new Object[0]);
    }

    public Collection findByStatusAndPeriod(Connection conn, boolean forUpdate, int status, Date start, Date end)
            throws SQLException {
        // The period is half-open: a task due exactly at end is left out. A null start or end
        // throws NullPointerException at getTime.
        return find(conn, forUpdate, "status = ? AND next_trigger_time >= ? AND next_trigger_time < ?",
                new Object[] { status, new Timestamp(start.getTime()), new Timestamp(end.getTime()) });
    }

    public Collection findByCreatedApp(Connection conn, String createdByApp) throws SQLException {
        return find(conn, false, "created_by_app = ?", new Object[] { createdByApp });
    }

    public Collection findByTaskName(Connection conn, String taskName) throws SQLException {
        return find(conn, false, "task_name = ?", new Object[] { taskName });
    }

    public Collection findUsingSQL(Connection conn, String from, String where, String orderBy)
            throws SQLException {
        // Only scheduled_task's columns are selected, so FROM may join other tables used in the
        // filter without their columns reaching load. The three strings are placed into the SQL as
        // given, with no bound parameters.
        return load(conn, "SELECT scheduled_task.* FROM " + from + " WHERE " + where + " ORDER BY " + orderBy,
                new Object[0]);
    }

    private static Object[] columns(ScheduledTask task, int id) {
        // The order must be COLUMNS' order with the id last, because insert and update both bind
        // this array by position.
        return new Object[] { task.getTaskType(), task.getTaskName(), task.getFirstTriggerTime(),
                task.getLastTriggerTime(), task.getRepeatType(), task.getRepeatValue(), task.isWait(),
                task.getNextTriggerTime(), task.getCreatedByUser(), task.getCreationTime(),
                task.getApprovedByUser(), task.getApprovalTime(), task.getStatus(),
                task.getDeploymentRequestId(), task.getCreatedByApp(), task.getTaskAlias(),
                task.getTaskDescription(), task.isExecuteEvenExpired(), id };
    }

    private static Collection find(Connection conn, boolean forUpdate, String where, Object[] params)
            throws SQLException {
        // With forUpdate, the rows stay locked until the caller's transaction ends.
        return load(conn, "SELECT * FROM scheduled_task WHERE " + where + " ORDER BY scheduled_task_id"
                + (forUpdate ? " FOR UPDATE" : ""), params);
    }

    private static Collection load(Connection conn, String sql, Object[] params) throws SQLException {
        ArrayList result = new ArrayList();
        // try-with-resources closes both the ResultSet and the statement, also when mapping
        // throws.
        try (PreparedStatement ps = DomainObject.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ScheduledTask task = new ScheduledTask();
                task.setId(rs.getInt("scheduled_task_id"));
                task.setTaskType(rs.getInt("task_type"));
                task.setTaskName(rs.getString("task_name"));
                task.setFirstTriggerTime(rs.getTimestamp("first_trigger_time"));
                task.setNextTriggerTime(rs.getTimestamp("next_trigger_time"));
                task.setLastTriggerTime(rs.getTimestamp("last_trigger_time"));
                task.setRepeatType(rs.getInt("repeat_type"));
                task.setRepeatValue(rs.getInt("repeat_value"));
                task.setWait(rs.getBoolean("wait"));
                task.setCreatedByUser(rs.getString("created_by_user"));
                task.setCreationTime(rs.getTimestamp("creation_time"));
                task.setApprovedByUser(rs.getString("approved_by_user"));
                task.setApprovalTime(rs.getTimestamp("approval_time"));
                task.setStatus(rs.getInt("status"));
                // getObject with Integer.class keeps SQL NULL as null; getInt would give 0.
                task.setDeploymentRequestId(rs.getObject("deployment_request_id", Integer.class));
                task.setCreatedByApp(rs.getString("created_by_app"));
                task.setTaskAlias(rs.getString("task_alias"));
                task.setTaskDescription(rs.getString("task_description"));
                // getBoolean gives false for a NULL column.
                task.setExecuteEvenExpired(rs.getBoolean("execute_even_expired"));
                result.add(task);
            }
        }
        return result;
    }
}
