/*
 * Writes and reads rows of scheduled_task_deployment, each linking a scheduled task id to a
 * deployment request id and a request time. Both static methods wrap SQLException in the unchecked
 * DataCenterSystemException. Instances keep only the request id.
 */
package com.ibm.tivoli.tpm.task.model.instance;

import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;
import com.thinkdynamics.kanaha.datacentermodel.DomainObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A deployment request that a scheduled task made, and when.
 */
public class ScheduledTaskDeployment {

    private long deploymentRequestId;

    /**
     * Private, so instances come only from the two static methods.
     */
    private ScheduledTaskDeployment(long deploymentRequestId) {
        this.deploymentRequestId = deploymentRequestId;
    }

    /**
     * Records a deployment request of a task; it is up to the caller to commit.
     */
    public static ScheduledTaskDeployment createScheduledTaskDeployment(Connection conn, int scheduledTaskId,
            long deploymentRequestId, Timestamp deploymentRequestTime) {
        try {
            // The values array follows the column list: task id, request id, request time.
            DomainObject.execute(conn, "INSERT INTO scheduled_task_deployment (scheduled_task_id,"
                    + " deployment_request_id, deployment_request_time) VALUES (?, ?, ?)",
                    new Object[] { scheduledTaskId, deploymentRequestId, deploymentRequestTime });
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return new ScheduledTaskDeployment(deploymentRequestId);
    }

    /**
     * Returns the deployment requests of a task in time order.
     */
    public static Collection findByScheduledTaskId(Connection conn, boolean forUpdate, int scheduledTaskId) {
        ArrayList result = new ArrayList();
        // Ordering by request id after the time gives rows with equal times a fixed order; with
        // forUpdate, FOR UPDATE locks the rows for the caller's transaction.
        try (PreparedStatement ps = DomainObject.prepare(conn, "SELECT * FROM scheduled_task_deployment"
                + " WHERE scheduled_task_id = ? ORDER BY deployment_request_time, deployment_request_id"
                + (forUpdate ? " FOR UPDATE" : ""), new Object[] { scheduledTaskId });
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Only the request id is loaded; the task id and the time are not read back.
                result.add(new ScheduledTaskDeployment(rs.getLong("deployment_request_id")));
            }
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return result;
    }

    public long getDeploymentRequestId() {
        return deploymentRequestId;
    }
}
