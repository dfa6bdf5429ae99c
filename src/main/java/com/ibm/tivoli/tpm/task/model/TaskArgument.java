package com.ibm.tivoli.tpm.task.model;

import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;
import com.thinkdynamics.kanaha.datacentermodel.DomainObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One named argument of a scheduled task; the arguments of one name form an array by their index.
 */
public class TaskArgument extends DomainObject {

    private int taskArgumentId = -1;

    private int taskId;

    private String name;

    private String value;

    private int arrayIndex;

    private boolean encrypted;

    /**
     * Creates a task argument and inserts it; it is up to the caller to commit.
     *
     * @param conn the connection to the database
     * @param name the argument name
     * @param value the argument value
     * @param arrayIndex the position in the argument array
     * @param encrypted true for an encrypted value
     * @param taskId the task id
     * @return the new TaskArgument
     */
    public static TaskArgument createTaskArgument(Connection conn, String name, String value, int arrayIndex,
            boolean encrypted, int taskId) {
        TaskArgument arg = new TaskArgument();
        arg.taskId = taskId;
        arg.name = name;
        arg.value = value;
        arg.arrayIndex = arrayIndex;
        arg.encrypted = encrypted;
        try {
            arg.taskArgumentId = nextId(conn, "task_argument_seq");
            execute(conn, "INSERT INTO task_argument (scheduled_task_id, name, arg_value, array_index,"
                    + " encrypted, task_argument_id) VALUES (?, ?, ?, ?, ?, ?)", arg.columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return arg;
    }

    /**
     * Creates one task argument a value, at positions position, position+1, ...
     */
    public static TaskArgument[] createTaskArgument(Connection conn, String name, String[] values, int position,
            boolean encrypted, int taskId) {
        TaskArgument[] args = new TaskArgument[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = createTaskArgument(conn, name, values[i], position + i, encrypted, taskId);
        }
        return args;
    }

    /**
     * Returns the arguments of a task in array index order.
     */
    public static Collection findByTaskId(Connection conn, int taskId) {
        return find(conn, false, "scheduled_task_id = ?", new Object[] { taskId });
    }

    /**
     * Returns the argument of a task with that name and array index, or null if there is none.
     */
    public static TaskArgument findByTaskIdAndNameAndArrayIndex(Connection conn, boolean forUpdate, int taskId,
            String name, int arrayIndex) {
        Collection result = find(conn, forUpdate, "scheduled_task_id = ? AND name = ? AND array_index = ?",
                new Object[] { taskId, name, arrayIndex });
        return result.isEmpty() ? null : (TaskArgument) result.iterator().next();
    }

    private static Collection find(Connection conn, boolean forUpdate, String where, Object[] params) {
        ArrayList result = new ArrayList();
        try (PreparedStatement ps = prepare(conn, "SELECT * FROM task_argument WHERE " + where
                + " ORDER BY array_index, task_argument_id" + (forUpdate ? " FOR UPDATE" : ""), params);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                TaskArgument arg = new TaskArgument();
                arg.taskArgumentId = rs.getInt("task_argument_id");
                arg.taskId = rs.getInt("scheduled_task_id");
                arg.name = rs.getString("name");
                arg.value = rs.getString("arg_value");
                arg.arrayIndex = rs.getInt("array_index");
                arg.encrypted = rs.getBoolean("encrypted");
                result.add(arg);
            }
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return result;
    }

    private Object[] columns() {
        return new Object[] { taskId, name, value, arrayIndex, encrypted, taskArgumentId };
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.dirty = true;
        this.value = value;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setTaskId(int taskId) {
        this.dirty = true;
        this.taskId = taskId;
    }

    protected void doUpdate(Connection conn) {
        try {
            execute(conn, "UPDATE task_argument SET scheduled_task_id = ?, name = ?, arg_value = ?,"
                    + " array_index = ?, encrypted = ? WHERE task_argument_id = ?", columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }
}
