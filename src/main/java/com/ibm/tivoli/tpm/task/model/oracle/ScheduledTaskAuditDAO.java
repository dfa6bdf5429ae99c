/*
 * Stores snapshots of scheduled tasks as audit rows. Each row holds the task's 18 columns and its
 * task id, plus the audit time, user name, business context, operation type and its own audit id,
 * which comes from a sequence. insert builds its column list from ScheduledTaskDAO.COLUMNS, so its
 * values array must follow that constant's order. Every query goes through find, which adds a
 * WHERE clause to one SELECT, orders by audit_id and maps each row onto a new ScheduledTaskAudit.
 * SQLException reaches the caller unwrapped, and no method here commits.
 */
package com.ibm.tivoli.tpm.task.model.oracle;

import com.ibm.tivoli.tpm.task.model.ScheduledTaskAudit;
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
 * Oracle persistence of scheduled task audits, in the scheduled_task_audit table. Lists come in
 * audit id order.
 */
public class ScheduledTaskAuditDAO {

    /** Inserts the audit and returns its new audit id. */
    public int insert(Connection conn, ScheduledTaskAudit audit) throws SQLException {
        // The id is drawn before the insert so that it can be bound as the last value and also
        // returned.
        int auditId = DomainObject.nextId(conn, "scheduled_task_audit_seq");
        // There are 24 placeholders: 18 for COLUMNS, then scheduled_task_id, the four audit fields
        // and audit_id, in the same order as the values array. Each Date passes through timestamp,
        // so a null date stays null.
        DomainObject.execute(conn, "INSERT INTO scheduled_task_audit (" + ScheduledTaskDAO.COLUMNS
                + ", scheduled_task_id, audit_time, audit_user_name, audit_business_context,"
                + " audit_operation_type_id, audit_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                        audit.getTaskType(), audit.getTaskName(), timestamp(audit.getFirstTriggerTime()),
                        timestamp(audit.getLastTriggerTime()), audit.getRepeatType(), audit.getRepeatValue(),
                        audit.isWait(), timestamp(audit.getNextTriggerTime()), audit.getCreatedByUser(),
                        timestamp(audit.getCreationTime()), audit.getApprovedByUser(),
                        timestamp(audit.getApprovalTime()), audit.getStatus(), audit.getDeploymentRequestId(),
                        audit.getCreatedByApp(), audit.getTaskAlias(), audit.getTaskDescription(),
                        audit.isExecuteEvenExpired(), audit.getId(), timestamp(audit.getAuditTime()),
                        audit.getAuditUserName(), audit.getAuditBusinessContext(),
                        audit.getAuditOperationTypeId(), auditId });
        return auditId;
    }

    public void delete(Connection conn, int auditId) throws SQLException {
        DomainObject.execute(conn, "DELETE FROM scheduled_task_audit WHERE audit_id = ?", new Object[] { auditId });
    }

    /** Deletes the audits older than the date. */
    public void obsolete(Connection conn, Date date) throws SQLException {
        // The comparison is strict, so an audit whose time equals date is kept.
        DomainObject.execute(conn, "DELETE FROM scheduled_task_audit WHERE audit_time < ?",
                new Object[] { timestamp(date) });
    }

    public Collection findAll(Connection conn) throws SQLException {
        // The always-true condition lets find add its WHERE clause unchanged when there is no
        // filter.
        return find(conn, "1 = 1", new Object[0]);
    }

    /** Returns the audit, or null if there is none. */
    public ScheduledTaskAudit findByAuditId(Connection conn, int auditId) throws SQLException {
        Collection result = find(conn, "audit_id = ?", new Object[] { auditId });
        // audit_id is expected to match at most one row, so the first match is the one returned.
        return result.isEmpty() ? null : (ScheduledTaskAudit) result.iterator().next();
    }

    public Collection findByStartTime(Connection conn, Date startTime) throws SQLException {
        // The bound is inclusive: audits at exactly startTime are returned.
        return find(conn, "audit_time >= ?", new Object[] { timestamp(startTime) });
    }

    public Collection findByEndTime(Connection conn, Date endTime) throws SQLException {
        // The bound is inclusive: audits at exactly endTime are returned.
        return find(conn, "audit_time <= ?", new Object[] { timestamp(endTime) });
    }

    public Collection findByTime(Connection conn, Date startTime, Date endTime) throws SQLException {
        // Both bounds are inclusive, so if startTime equals endTime the result is the audits at
        // exactly that instant.
        return find(conn, "audit_time >= ? AND audit_time <= ?",
                new Object[] { timestamp(startTime), timestamp(endTime) });
    }

    public Collection findByUserName(Connection conn, String userName) throws SQLException {
        return find(conn, "audit_user_name = ?", new Object[] { userName });
    }

    public Collection findByUserNameAndTime(Connection conn, String userName, Date startTime, Date endTime)
            throws SQLException {
        return find(conn, "audit_user_name = ? AND audit_time >= ? AND audit_time <= ?",
                new Object[] { userName, timestamp(startTime), timestamp(endTime) });
    }

    private static Timestamp timestamp(Date date) {
        // The Timestamp keeps the same millisecond value as the Date.
        return (date == null) ? null : new Timestamp(date.getTime());
    }

    private static Collection find(Connection conn, String where, Object[] params) throws SQLException {
        ArrayList result = new ArrayList();
        try (PreparedStatement ps = DomainObject.prepare(conn, "SELECT * FROM scheduled_task_audit WHERE "
                + where + " ORDER BY audit_id", params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ScheduledTaskAudit audit = new ScheduledTaskAudit();
                // scheduled_task_id goes into setId, the audited task's id, while audit_id goes
                // into setAuditId further down.
                audit.setId(rs.getInt("scheduled_task_id"));
                audit.setTaskType(rs.getInt("task_type"));
                audit.setTaskName(rs.getString("task_name"));
                audit.setFirstTriggerTime(rs.getTimestamp("first_trigger_time"));
                audit.setLastTriggerTime(rs.getTimestamp("last_trigger_time"));
                audit.setRepeatType(rs.getInt("repeat_type"));
                audit.setRepeatValue(rs.getInt("repeat_value"));
                audit.setWait(rs.getBoolean("wait"));
                audit.setNextTriggerTime(rs.getTimestamp("next_trigger_time"));
                audit.setCreatedByUser(rs.getString("created_by_user"));
                audit.setCreationTime(rs.getTimestamp("creation_time"));
                audit.setApprovedByUser(rs.getString("approved_by_user"));
                audit.setApprovalTime(rs.getTimestamp("approval_time"));
                audit.setStatus(rs.getInt("status"));
                // getObject with Integer.class keeps SQL NULL as null; getInt would give 0.
                audit.setDeploymentRequestId(rs.getObject("deployment_request_id", Integer.class));
                audit.setCreatedByApp(rs.getString("created_by_app"));
                audit.setTaskAlias(rs.getString("task_alias"));
                audit.setTaskDescription(rs.getString("task_description"));
                // getBoolean gives false for SQL NULL.
                audit.setExecuteEvenExpired(rs.getBoolean("execute_even_expired"));
                audit.setAuditId(rs.getInt("audit_id"));
                audit.setAuditTime(rs.getTimestamp("audit_time"));
                audit.setAuditUserName(rs.getString("audit_user_name"));
                audit.setAuditBusinessContext(rs.getString("audit_business_context"));
                audit.setAuditOperationTypeId(rs.getInt("audit_operation_type_id"));
                result.add(audit);
            }
        }
        return result;
    }
}
