/*
 * Keeps service instances as rows of sp_service_instance, one object per row, in the same
 * active-record style as the orders. create stamps the status time from the JVM clock, draws an id
 * from sp_service_instance_seq and inserts the row with no schedule task yet. findBySubscription
 * loads an instance back by its subscription. The setters mark the object dirty, and
 * DomainObject.update then rewrites all columns through doUpdate. The caller commits.
 */
package com.thinkdynamics.kanaha.datacentermodel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The instance of a service that serves one subscription, with the task that provisions or
 * deprovisions it.
 */
public class SPServiceInstance extends DomainObject {

    private int spServiceInstanceId;

    private int spServiceId;

    private int spSubscriptionId;

    private String status;

    private Integer scheduleTaskId;

    private Timestamp lastModifiedStatusTime;

    /**
     * Creates a service instance and inserts it; it is up to the caller to commit.
     */
    static SPServiceInstance create(Connection conn, int spServiceId, int spSubscriptionId, String status) {
        SPServiceInstance inst = new SPServiceInstance();
        inst.spServiceId = spServiceId;
        inst.spSubscriptionId = spSubscriptionId;
        inst.status = status;
        // This is the only place the status time is set automatically. setStatus leaves it alone,
        // so it changes later only through setLastModifiedStatusTime.
        inst.lastModifiedStatusTime = new Timestamp(System.currentTimeMillis());
        try {
            inst.spServiceInstanceId = nextId(conn, "sp_service_instance_seq");
            // scheduleTaskId is still null here, so schedule_task_id is inserted as SQL NULL.
            execute(conn, "INSERT INTO sp_service_instance (sp_service_id, sp_subscription_id, status,"
                    + " schedule_task_id, last_modified_status_time, sp_service_instance_id)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", inst.columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return inst;
    }

    /**
     * Finds the service instance of a subscription.
     *
     * @return the instance, or null if there is none
     */
    public static SPServiceInstance findBySubscription(Connection conn, int spSubscriptionId) {
        // If a subscription has several instances, the ORDER BY makes this return the one with the
        // lowest id, because only the first row is read.
        try (PreparedStatement ps = prepare(conn, "SELECT * FROM sp_service_instance"
                + " WHERE sp_subscription_id = ? ORDER BY sp_service_instance_id",
                new Object[] { spSubscriptionId });
                ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            SPServiceInstance inst = new SPServiceInstance();
            inst.spServiceInstanceId = rs.getInt("sp_service_instance_id");
            inst.spServiceId = rs.getInt("sp_service_id");
            inst.spSubscriptionId = rs.getInt("sp_subscription_id");
            inst.status = rs.getString("status");
            // A NULL task id stays null rather than becoming 0.
            inst.scheduleTaskId = rs.getObject("schedule_task_id", Integer.class);
            inst.lastModifiedStatusTime = rs.getTimestamp("last_modified_status_time");
            return inst;
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * The order matches the placeholders of both the INSERT and the UPDATE, with the id last for
     * the VALUES list and for the WHERE clause.
     */
    private Object[] columns() {
        return new Object[] { spServiceId, spSubscriptionId, status,
                scheduleTaskId, lastModifiedStatusTime, spServiceInstanceId };
    }

    public int getSpServiceInstanceId() {
        return spServiceInstanceId;
    }

    public int getSpServiceId() {
        return spServiceId;
    }

    public int getSpSubscriptionId() {
        return spSubscriptionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.dirty = true;
        this.status = status;
    }

    public Integer getScheduleTaskId() {
        return scheduleTaskId;
    }

    /**
     * Passing null clears the task, and the column is then written as SQL NULL on the next update.
     */
    public void setScheduleTaskId(Integer scheduleTaskId) {
        this.dirty = true;
        this.scheduleTaskId = scheduleTaskId;
    }

    public void setLastModifiedStatusTime(Timestamp lastModifiedStatusTime) {
        this.dirty = true;
        this.lastModifiedStatusTime = lastModifiedStatusTime;
    }

    /**
     * Every column is written, changed or not, and the row is keyed by the id that create or
     * findBySubscription set.
     */
    protected void doUpdate(Connection conn) {
        try {
            execute(conn, "UPDATE sp_service_instance SET sp_service_id = ?, sp_subscription_id = ?,"
                    + " status = ?, schedule_task_id = ?, last_modified_status_time = ?"
                    + " WHERE sp_service_instance_id = ?", columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }
}
