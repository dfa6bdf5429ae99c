package com.ibm.tivoli.tpm.task.model;

import com.ibm.tivoli.tpm.task.model.instance.ScheduledTaskDeployment;
import com.ibm.tivoli.tpm.task.model.oracle.ScheduledTaskDAO;
import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;
import com.thinkdynamics.kanaha.datacentermodel.DcmObjectId;
import com.thinkdynamics.kanaha.datacentermodel.DcmObjectProperty;
import com.thinkdynamics.kanaha.datacentermodel.DomainObject;
import com.thinkdynamics.kanaha.datacentermodel.KanahaComponent;
import com.thinkdynamics.kanaha.util.exception.ErrorCode;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * This class uses active record pattern. See Design Patterns from M. Fowler.
 */
public class ScheduledTask extends DomainObject {

    /** Value for IBM copyright. */
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of IBM\n5724-F75\n" + //$NON-NLS-1$
            "(C) Copyright IBM Corp.  2003, 2004, 2005, 2006"
            + //$NON-NLS-1$
            "\nAll Rights Reserved\n" //$NON-NLS-1$
            +
            "US Government Users Restricted Rights -" //$NON-NLS-1$
            +
            "Use, duplication or \n" //$NON-NLS-1$
            +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Name of the property read before each insert to reject tasks whose first trigger time is
     * before the scheduler's next cycle.
     */
    public static String SCHEDULER_NEXT_CYCLE_START_TIME =
            "SchedulerNextCycleStarttime";

    /**
     * Compared ignoring case against createdByApp when TPM-created tasks are filtered out of
     * lookups.
     */
    public static final String CREATED_BY_TPM_TASK =
            "CreatedByTpmTask";

    /**
     * One DAO instance is shared by every ScheduledTask for all lookups, inserts and updates.
     */
    private static com.ibm.tivoli.tpm.task.model.dao.ScheduledTaskDAO scheduledTaskDAO = new ScheduledTaskDAO();

    /**
     * -1 means the task has not been inserted yet. It is replaced by the value returned from the
     * insert.
     */
    private int id = -1;

    private int taskType = ScheduledTaskType.WORKFLOW.getId();

    private String taskName = "";

    private Timestamp firstTriggerTime = null;

    private Timestamp lastTriggerTime = null;

    private int repeatType = ScheduledTaskRepeatType.NONE.getId();

    private int repeatValue = 0;

    private boolean wait = false;

    private Timestamp nextTriggerTime = null;

    private String createdByUser = "";

    private Timestamp creationTime = null;

    private String approvedByUser = "";

    private Timestamp approvalTime = null;

    private int status = ScheduledTaskStatus.ACTIVE.getId();

    private Integer deploymentRequestId = null;

    private String createdByApp = "";

    private String taskAlias = "";

    private String taskDescription = "";

    private boolean executeEvenExpired = false;

    /**
     * Gets the approvalTime associated with this ScheduledTask.
     *
     * @return the approvalTime associated with this ScheduledTask.
     */
    public Timestamp getApprovalTime() {
        return approvalTime;
    }

    /**
     * Gets the approvedByUser associated with this ScheduledTask.
     *
     * @return the approvedByUser associated with this ScheduledTask.
     */
    public String getApprovedByUser() {
        return approvedByUser;
    }

    /**
     * Gets the createdByApp associated with this ScheduledTask.
     *
     * @return the createdByApp associated with this ScheduledTask.
     */
    public String getCreatedByApp() {
        return createdByApp;
    }

    /**
     * Gets the createdByUser associated with this ScheduledTask.
     *
     * @return the createdByUser associated with this ScheduledTask.
     */
    public String getCreatedByUser() {
        return createdByUser;
    }

    /**
     * Gets the creationTime associated with this ScheduledTask.
     *
     * @return the creationTime associated with this ScheduledTask.
     */
    public Timestamp getCreationTime() {
        return creationTime;
    }

    /**
     * Gets the deploymentRequestId associated with this ScheduledTask.
     *
     * @return the deploymentRequestId associated with this ScheduledTask.
     */
    public Integer getDeploymentRequestId() {
        return deploymentRequestId;
    }

    /**
     * Returns the executeEvenExpired associated with this ScheduledTask.
     *
     * @return Returns the executeEvenExpired associated with this ScheduledTask.
     */
    public boolean isExecuteEvenExpired() {
        return executeEvenExpired;
    }

    /**
     * Gets the firstTriggerTime associated with this ScheduledTask.
     *
     * @return the firstTriggerTime associated with this ScheduledTask.
     */
    public Timestamp getFirstTriggerTime() {
        return firstTriggerTime;
    }

    /**
     * Gets the lastTriggerTime associated with this ScheduledTask.
     *
     * @return the lastTriggerTime associated with this ScheduledTask.
     */
    public Timestamp getLastTriggerTime() {
        return lastTriggerTime;
    }

    /**
     * Gets the nextTriggerTime associated with this ScheduledTask.
     *
     * @return the nextTriggerTime associated with this ScheduledTask.
     */
    public Timestamp getNextTriggerTime() {
        return nextTriggerTime;
    }

    /**
     * Gets the repeatType associated with this ScheduledTask.
     *
     * @return the repeatType associated with this ScheduledTask.
     */
    public int getRepeatType() {
        return repeatType;
    }

    /**
     * Gets the repeatValue associated with this ScheduledTask.
     *
     * @return the repeatValue associated with this ScheduledTask.
     */
    public int getRepeatValue() {
        return repeatValue;
    }

    /**
     * A unique scheduled task ID that is automatically set when the object is inserted into the
     * DB. (Primary Key)
     *
     * @return Returns the id associated with the ScheduledTask object.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the status associated with this ScheduledTask.
     *
     * @return the status associated with this ScheduledTask.
     */
    public int getStatus() {
        return status;
    }

    /**
     * User-defined alias for this schedule task.
     *
     * @return Returns the taskAlias.
     */
    public String getTaskAlias() {
        return taskAlias;
    }

    /**
     * Gets the taskDescription associated with this ScheduledTask.
     *
     * @return the taskDescription associated with this ScheduledTask.
     */
    public String getTaskDescription() {
        return taskDescription;
    }

    /**
     * Gets the taskName associated with this ScheduledTask.
     *
     * @return the taskName associated with this ScheduledTask.
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * Gets the taskType associated with this ScheduledTask.
     *
     * @return the taskType associated with this ScheduledTask.
     */
    public int getTaskType() {
        return taskType;
    }

    /**
     * Specify if this scheduled task should be processed based on the last task cycle process
     * time.
     *
     * @return Returns the wait.
     */
    public boolean isWait() {
        return wait;
    }

    /**
     * Sets the approvalTime associated with this ScheduledTask.
     *
     * @param approvalTime the approvalTime to be associated with this ScheduledTask.
     */
    public void setApprovalTime(Timestamp approvalTime) {
        this.dirty = true;
        this.approvalTime = approvalTime;
    }

    /**
     * Sets the approvedByUser associated with this ScheduledTask.
     *
     * @param approvedByUser the approvedByUser to be associated with this ScheduledTask.
     */
    public void setApprovedByUser(String approvedByUser) {
        this.dirty = true;
        this.approvedByUser = approvedByUser;
    }

    /**
     * Sets the createdByApp associated with this ScheduledTask.
     *
     * @param createdByApp the createdByApp to be associated with this ScheduledTask.
     */
    public void setCreatedByApp(String createdByApp) {
        this.dirty = true;
        this.createdByApp = createdByApp;
    }

    /**
     * Sets the createdByUser associated with this ScheduledTask.
     *
     * @param createdByUser the createdByUser to be associated with this ScheduledTask.
     */
    public void setCreatedByUser(String createdByUser) {
        this.dirty = true;
        this.createdByUser = createdByUser;
    }

    /**
     * Sets the creationTime associated with this ScheduledTask.
     *
     * @param creationTime the creationTime to be associated with this ScheduledTask.
     */
    public void setCreationTime(Timestamp creationTime) {
        this.dirty = true;
        this.creationTime = creationTime;
    }

    /**
     * Sets the deploymentRequestId associated with this ScheduledTask.
     *
     * @param deploymentRequestId the deploymentRequestId to be associated with this
     *           ScheduledTask.
     */
    public void setDeploymentRequestId(Integer deploymentRequestId) {
        this.dirty = true;
        this.deploymentRequestId = deploymentRequestId;
    }

    /**
     * @param executeEvenExpired The executeEvenExpired to set.
     */
    public void setExecuteEvenExpired(boolean executeEvenExpired) {
        this.dirty = true;
        this.executeEvenExpired = executeEvenExpired;
    }

    /**
     * Sets the firstTriggerTime associated with this ScheduledTask.
     *
     * @param firstTriggerTime the firstTriggerTime to be associated with this ScheduledTask.
     */
    public void setFirstTriggerTime(Timestamp firstTriggerTime) {
        // This also overwrites nextTriggerTime. Call it before setNextTriggerTime, or a next
        // trigger set first is lost.
        this.dirty = true;
        this.firstTriggerTime = firstTriggerTime;

        // Next trigger time starts at the first trigger time
        setNextTriggerTime(firstTriggerTime);
    }

    /**
     * Sets the lastTriggerTime associated with this ScheduledTask.
     *
     * @param lastTriggerTime the lastTriggerTime to be associated with this ScheduledTask.
     */
    public void setLastTriggerTime(Timestamp lastTriggerTime) {
        this.dirty = true;
        this.lastTriggerTime = lastTriggerTime;
    }

    /**
     * Sets the nextTriggerTime associated with this ScheduledTask.
     *
     * @param nextTriggerTime the nextTriggerTime to be associated with this ScheduledTask.
     */
    public void setNextTriggerTime(Timestamp nextTriggerTime) {
        this.dirty = true;
        this.nextTriggerTime = nextTriggerTime;
    }

    /**
     * Sets the repeatType associated with this ScheduledTask.
     *
     * @param repeatType the repeatType to be associated with this ScheduledTask.
     */
    public void setRepeatType(int repeatType) {
        this.dirty = true;
        this.repeatType = repeatType;
    }

    /**
     * Sets the repeatValue associated with this ScheduledTask.
     *
     * @param repeatValue the repeatValue to be associated with this ScheduledTask.
     */
    public void setRepeatValue(int repeatValue) {
        this.dirty = true;
        this.repeatValue = repeatValue;
    }

    /**
     * Sets the id associated with this ScheduledTask.
     *
     * @param id the id to be associated with this ScheduledTask.
     */
    public void setId(int id) {
        this.dirty = true;
        this.id = id;
    }

    /**
     * Sets the status associated with this ScheduledTask.
     *
     * @param status the status to be associated with this ScheduledTask.
     */
    public void setStatus(int status) {
        this.dirty = true;
        this.status = status;
    }

    /**
     * @param taskAlias The taskAlias to set.
     */
    public void setTaskAlias(String taskAlias) {
        this.dirty = true;
        this.taskAlias = taskAlias;
    }

    /**
     * Sets the taskDescription associated with this ScheduledTask.
     *
     * @param taskDescription the taskDescription to be associated with this ScheduledTask.
     */
    public void setTaskDescription(String taskDescription) {
        this.dirty = true;
        this.taskDescription = taskDescription;
    }

    /**
     * Sets the taskName associated with this ScheduledTask.
     *
     * @param taskName the taskName to be associated with this ScheduledTask.
     */
    public void setTaskName(String taskName) {
        this.dirty = true;
        this.taskName = taskName;
    }

    /**
     * Sets the taskType associated with this ScheduledTask.
     *
     * @param taskType the taskType to be associated with this ScheduledTask.
     */
    public void setTaskType(int taskType) {
        this.dirty = true;
        this.taskType = taskType;
    }

    /**
     * @param wait The wait to set.
     */
    public void setWait(boolean wait) {
        this.dirty = true;
        this.wait = wait;
    }

    /**
     * Constructs an ScheduledTask instance
     */
    public ScheduledTask() {
    }

    /**
     * Constructs an ScheduledTask instance
     *
     * @param scheduledTaskId the task id
     * @param taskType the task type
     * @param taskName the task name
     * @param firstTriggerTime the first trigger time, also used as next trigger time
     * @param lastTriggerTime the last trigger time
     * @param repeatType the repeat type
     * @param repeatValue the repeat interval
     * @param createdByUser the creating user
     * @param createdByApp the creating application
     * @param taskAlias the task alias
     * @param taskDescription the task description
     * @param executeEvenExpired Whether to execute the task even if expired.
     */
    private ScheduledTask(int scheduledTaskId, int taskType, String taskName,
            Timestamp firstTriggerTime, Timestamp lastTriggerTime, int repeatType,
            int repeatValue, String createdByUser, String createdByApp, String taskAlias,
            String taskDescription, boolean executeEvenExpired) {
        // The constructor does not mark the object dirty. nextTriggerTime starts equal to
        // firstTriggerTime, and creationTime is stamped with the current time, not taken from a
        // parameter.
        this.id = scheduledTaskId;
        this.taskType = taskType;
        this.taskName = taskName;
        this.firstTriggerTime = firstTriggerTime;
        this.nextTriggerTime = firstTriggerTime;
        this.lastTriggerTime = lastTriggerTime;
        this.repeatType = repeatType;
        this.repeatValue = repeatValue;
        this.createdByUser = createdByUser;
        this.creationTime = new Timestamp((new java.util.Date()).getTime());
        this.createdByApp = createdByApp;
        this.taskAlias = taskAlias;
        this.taskDescription = taskDescription;
        this.executeEvenExpired = executeEvenExpired;
    }

    /**
     * Find a unique ScheduledTask object
     *
     * @param conn the connection to the database.
     * @param forUpdate whether to look it up for update
     * @param id the task id
     * @return the ScheduledTask object found
     */
    public static ScheduledTask findById(Connection conn, boolean forUpdate, int id) {
        // Every lookup in this class rethrows SQLException as DataCenterSystemException, so
        // callers never handle SQLException directly.
        try {
            return scheduledTaskDAO.findByPrimaryKey(conn, forUpdate, id);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Find all ScheduledTask objects
     *
     * @param conn the connection to the database.
     * @return a Collection object containing ScheduledTask objects
     */
    public static Collection findAll(Connection conn) {
        try {
            return scheduledTaskDAO.findAll(conn);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Returns a list of ScheduledTask objects but excludes the tasks created by TPM tasks.
     *
     * @param conn the connection to the database.
     * @return a Collection object containing ScheduledTask objects
     */
    public static Collection findAllExceptTpmTasks(Connection conn) {
        return filterTpmTasks(findAll(conn));
    }

    /**
     * Builds a new list and leaves the input unchanged. A task with a null createdByApp is kept,
     * and a match on CREATED_BY_TPM_TASK ignores case. Order follows the input collection's
     * iterator.
     */
    private static Collection filterTpmTasks(Collection scheduledTasks) {
        // remove tasks created by TPM tasks
        ArrayList result = new ArrayList();
        Iterator scheduledTasksIter = scheduledTasks.iterator();
        while (scheduledTasksIter.hasNext()) {
            ScheduledTask scheduledTask = (ScheduledTask) scheduledTasksIter.next();
            if (scheduledTask.getCreatedByApp() != null
                    && scheduledTask.getCreatedByApp().equalsIgnoreCase(ScheduledTask.CREATED_BY_TPM_TASK)) {
                continue;
            }
            result.add(scheduledTask);
        }
        return result;
    }

    /**
     * Only tasks with ACTIVE status within start and end are returned. forUpdate is passed to the
     * DAO unchanged.
     */
    public static Collection findActiveTasks(Connection conn, boolean forUpdate, Date start, Date end) {
        try {
            return scheduledTaskDAO.findByStatusAndPeriod(conn, forUpdate,
                ScheduledTaskStatus.ACTIVE.getId(), start, end);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * The TPM filter is applied after the query, so with forUpdate every active row in the period
     * is still fetched, including the ones filtered out.
     */
    public static Collection findActiveTasksExceptTpmTasks(Connection conn, boolean forUpdate, Date start, Date end) {
        return filterTpmTasks(findActiveTasks(conn, forUpdate, start, end));
    }

    public static Collection findByCreatedApp(Connection conn, String createdByApp) {
        try {
            return scheduledTaskDAO.findByCreatedApp(conn, createdByApp);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    public static Collection findByTaskName(Connection conn, String taskName) {
        try {
            return scheduledTaskDAO.findByTaskName(conn, taskName);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Find ScheduledTask objects by a specified SQL statement.
     *
     * <p/>
     * Note that the from, where & order parts of the SQL statement are all specified.
     *
     * @param conn connection
     * @param from the from part of the statement
     * @param where the where part of the statement
     * @param orderBy the order by part of the statement
     * @return result set
     */
    public static Collection findBySQL(Connection conn, String from, String where, String orderBy) {
        try {
            return scheduledTaskDAO.findUsingSQL(conn, from, where, orderBy);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Uses this task's current id. Before insert that id is -1, so the lookup is for -1.
     */
    public Collection getTaskArguments(Connection conn) {
        return getTaskArguments(conn, getId());
    }

    public static Collection getTaskArguments(Connection conn, int scheduledTaskId) {
        return TaskArgument.findByTaskId(conn, scheduledTaskId);
    }

    public TaskArgument getTaskArgumentByNameAndArrayIndex(
            Connection conn,
            boolean forUpdate,
            String name,
            int arrayIndex) {
        return getTaskArgumentByNameAndArrayIndex(conn, forUpdate, getId(), name, arrayIndex);
    }

    public static TaskArgument getTaskArgumentByNameAndArrayIndex(
            Connection conn,
            boolean forUpdate,
            int scheduledTaskId,
            String name,
            int arrayIndex) {
        return TaskArgument.findByTaskIdAndNameAndArrayIndex(
                conn,
                forUpdate,
                scheduledTaskId,
                name,
                arrayIndex);
    }

    /**
     * Delegates to getScheudledTaskDeployments with this task's current id.
     */
    public Collection getScheduledTaskDeployments(Connection conn, boolean forUpdate) {
        return getScheudledTaskDeployments(conn, forUpdate, getId());
    }

    public static Collection getScheudledTaskDeployments(
            Connection conn,
            boolean forUpdate,
            int scheduledTaskId) {
        return ScheduledTaskDeployment.findByScheduledTaskId(conn, forUpdate, scheduledTaskId);
    }

    /**
     * Create a ScheduledTask and insert it to the database. The default repeatType is NONE, and
     * repeatValue is 0;
     *
     * @param conn the connection to the database.
     * @param taskType taskType.
     * @param taskName task name.
     * @param firstTriggerTime first trigger time of this task.
     * @param createdByUser username of creation.
     * @return the newly created ScheduledTask object
     */
    public static ScheduledTask createScheduledTask(
            Connection conn,
            int taskType,
            String taskName,
            Timestamp firstTriggerTime,
            String createdByUser) {
        // Defaults are repeat type NONE, repeat value 0, and null for lastTriggerTime,
        // createdByApp, taskAlias and taskDescription. These nulls replace the empty-string field
        // defaults, so those getters can return null.
        return createScheduledTask(
                conn,
                taskType,
                taskName,
                firstTriggerTime,
                createdByUser,
                ScheduledTaskRepeatType.NONE.getId(),
                0,
                null,
                null,
                null,
                null);
    }

    public static ScheduledTask createScheduledTask(
                                                    Connection conn,
                                                    int taskType,
                                                    String taskName,
                                                    Timestamp firstTriggerTime,
                                                    String createdByUser,
                                                    boolean executeEvenExpired) {
        // Same defaults as the five-argument form, but the executeEvenExpired flag is taken from
        // the caller.
        return createScheduledTask(
                                   conn,
                                   taskType,
                                   taskName,
                                   firstTriggerTime,
                                   createdByUser,
                                   ScheduledTaskRepeatType.NONE.getId(),
                                   0,
                                   null,
                                   null,
                                   null,
                                   null,
                                   executeEvenExpired);
    }

    /**
     * Create a ScheduledTask and insert it to the database. It is up to the caller to commit the
     * updates to the DB.
     *
     * @param conn the connection to the database.
     * @param taskType task type
     * @param taskName task name
     * @param firstTriggerTime first Timestamp in which the task is supposed to be started
     * @param createdByUser user name who created the entry
     * @param repeatType one of none, minute, hour, day, week, month
     * @param repeatValue interval value for repeating
     * @return the newly created ScheduledTask object
     */
    public static ScheduledTask createScheduledTask(Connection conn, int taskType,
            String taskName, Timestamp firstTriggerTime, String createdByUser, int repeatType,
            int repeatValue) {
        // A null lastTriggerTime means scheduleNextExecution never marks the task COMPLETED.
        return createScheduledTask(conn, taskType, taskName, firstTriggerTime, createdByUser,
                    repeatType, repeatValue, null, null, null, null);
    }

    public static ScheduledTask createScheduledTask(
                                                    Connection conn,
                                                    int taskType,
                                                    String taskName,
                                                    Timestamp firstTriggerTime,
                                                    String createdByUser,
                                                    int repeatType,
                                                    int repeatValue,
                                                    boolean executeEvenExpired) {
        return createScheduledTask(
                                   conn,
                                   taskType,
                                   taskName,
                                   firstTriggerTime,
                                   createdByUser,
                                   repeatType,
                                   repeatValue,
                                   null,
                                   null,
                                   null,
                                   null,
                                   executeEvenExpired);
    }

    /**
     * Create a ScheduledTask and insert it to the database. It is up to the caller to commit the
     * updates to the DB.
     *
     * @param conn the connection to the database.
     * @param taskType task type
     * @param taskName task name
     * @param firstTriggerTime first Timestamp in which the task is supposed to be started
     * @param createdByUser user name who created the entry
     * @param repeatType one of none, minute, hour, day, week, month
     * @param repeatValue interval value for repeating
     * @param lastTriggerTime last trigger
     * @param createdByApp the creating application
     * @param taskAlias the task alias
     * @param taskDescription the task description
     * @return the newly created ScheduledTask object
     */
    public static ScheduledTask createScheduledTask(
            Connection conn,
            int taskType,
            String taskName,
            Timestamp firstTriggerTime,
            String createdByUser,
            int repeatType,
            int repeatValue,
            Timestamp lastTriggerTime,
            String createdByApp,
            String taskAlias,
            String taskDescription) {
        // executeEvenExpired defaults to false here.
        return createScheduledTask(
                                   conn,
                                   taskType,
                                   taskName,
                                   firstTriggerTime,
                                   createdByUser,
                                   repeatType,
                                   repeatValue,
                                   lastTriggerTime,
                                   createdByApp,
                                   taskAlias,
                                   taskDescription,
                                   false);
    }

    public static ScheduledTask createScheduledTask(
                                                    Connection conn,
                                                    int taskType,
                                                    String taskName,
                                                    Timestamp firstTriggerTime,
                                                    String createdByUser,
                                                    int repeatType,
                                                    int repeatValue,
                                                    Timestamp lastTriggerTime,
                                                    String createdByApp,
                                                    String taskAlias,
                                                    String taskDescription,
                                                    boolean executeEvenExpired) {
        // All factories end here. The past-time check and the insert run before the task is
        // returned, so a returned task always carries the id assigned by the insert.
        ScheduledTask st =
                new ScheduledTask(
                                  -1,
                                  taskType,
                                  taskName,
                                  firstTriggerTime,
                                  lastTriggerTime,
                                  repeatType,
                                  repeatValue,
                                  createdByUser,
                                  createdByApp,
                                  taskAlias,
                                  taskDescription,
                                  executeEvenExpired);
        // setId also marks the new object dirty. The id returned by the insert replaces the -1
        // placeholder, so argument and deployment rows created later link to the stored row.
        st.setId(createScheduledTask(conn, st));
        
        return st;
    }
    
    /**
     * Persist a transient instance of a newly created scheduled task.
     * If the first trigger time is before the scheduler's next cycle start time an error is thrown.
     * 
     * @param conn the connection to the database
     * @param st the task to insert
     * @return id
     */
    public static int createScheduledTask(Connection conn, ScheduledTask st) {
    	
        // Check if the first trigger time is in the past
    	String schedulerNextCycleStartTime = DcmObjectProperty.getProperty(conn, KanahaComponent.DEPLOYMENT_ENGINE.getId(),
																		   DcmObjectId.KANAHA.getId(), SCHEDULER_NEXT_CYCLE_START_TIME);
        if ((schedulerNextCycleStartTime != null)
        		 && Timestamp.valueOf(schedulerNextCycleStartTime).after(st.getFirstTriggerTime()))
        {
          // A rejected task is never inserted, since the insert comes only after this check.
          throw new DataCenterSystemException(ErrorCode.COPCOM346Ecannot_schedule_task_in_the_past,
        		  										st.getTaskName());
        }

        try {
            // Returns the id assigned by the insert. It does not set the id on st; the factory
            // above does that. Committing is left to the caller's connection.
            return scheduledTaskDAO.insert(conn, st);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Add a new task argument to the arrays of array arguments.
     *
     * @param conn The connection to database.
     * @param name The name of task argument array.
     * @param value The added value of the new task argument.
     * @param position The position of position in the array.
     * @param encrypted Ture for encrpted value.
     * @return TaskArgument
     */
    public TaskArgument createTaskArgument(
            Connection conn,
            String name,
            String value,
            int position,
            boolean encrypted)
    {
        // Links the argument by getId(), so call this only after the task has been inserted.
        // Before that the id is still -1.
        return TaskArgument.createTaskArgument(conn, name, value, position, encrypted, getId());
    }

    /**
     * Create the new arrays of task arguments.
     *
     * @param conn The connection to database.
     * @param name The name of task argument array.
     * @param value The value of the new task arguments.
     * @param position The start position of position in the array.
     * @param encrypted Ture for encrpted value.
     * @return TaskArgument arrays
     */
    public TaskArgument[] createTaskArgument(
            Connection conn,
            String name,
            String[] value,
            int position,
            boolean encrypted)
    {
        // Same rule as the single-value form: the task must already be inserted so getId() is its
        // stored id.
        return TaskArgument.createTaskArgument(conn, name, value, position, encrypted, getId());
    }

    /**
     * Records a deployment request for this task.
     *
     * @param conn the connection to the database
     * @param deploymentRequestId the deployment request id
     * @param deploymentRequestTime the deployment request time
     * @return newly created ScheduledTaskDeployment object
     */
    public ScheduledTaskDeployment createScheduledTaskDeployment(Connection conn,
            long deploymentRequestId, Timestamp deploymentRequestTime)
    {
        // The deployment row is keyed by getId(), so the task must already be inserted.
        return ScheduledTaskDeployment.createScheduledTaskDeployment(conn, getId(),
                deploymentRequestId, deploymentRequestTime);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.thinkdynamics.kanaha.datacentermodel.DomainObject#doUpdate(java.sql.Connection)
     */
    protected void doUpdate(Connection context)
    {
        try {
            // Writes the whole current state of this object through the shared DAO and rethrows
            // SQLException as DataCenterSystemException.
            scheduledTaskDAO.update(context, this);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    public String toString()
    {
        return new StringBuffer().append("scheduledTaskId=").append(getId()).append(",type=")
                .append(getTaskType()).append(",task='").append(getTaskName())
                .append("',nextTrigger=").append(getNextTriggerTime()).append(",wait=")
                .append(isWait()).append(",repeatType=").append(getRepeatType()).append(",")
                .append("repeatValue=").append(getRepeatValue()).append(",lastTrigger=")
                .append(getLastTriggerTime()).append(",executeEvenExpired=")
                .append(isExecuteEvenExpired()).toString();
    }

    /**
     * Based on its current schedule details, compute the next time it should run.
     *
     * @return the next execution
     */
    public Calendar scheduleNextExecution() {
        // Picks the point the next run is counted from. Without wait it starts at nextTriggerTime
        // and steps forward in whole intervals, keeping the original phase and skipping any runs
        // missed while down. With wait it starts at the current time, so the next run is a full
        // interval after this call. For example, with HOUR and repeatValue 2, a nextTriggerTime of
        // 10:00 and a current time of 15:30 gives 16:00 without wait and 17:30 with wait.
        // nextTriggerTime must not be null when wait is false, because Calendar.setTime needs a
        // date.
        Calendar nextExecutionCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        if (!isWait()) {
            // Retrieve the nextTriggerTime only if a delta is not to be 
            // computed.
            nextExecutionCal.setTime(nextTriggerTime);
        }
        
        // Each loop adds repeatValue until the result is strictly after now, so the result is
        // never the current instant. For any repeating type, repeatValue must be greater than
        // zero; with zero or less the calendar never passes now and the loop does not end. With
        // NONE or an unknown type no loop runs, so the result stays at nextTriggerTime, or at now
        // when wait is set.
        if (repeatType == ScheduledTaskRepeatType.MINUTE.getId()) {
            while (!nextExecutionCal.after(now)) {
                nextExecutionCal.add(Calendar.MINUTE, repeatValue);
            }
        } else if (repeatType == ScheduledTaskRepeatType.HOUR.getId()) {
            while (!nextExecutionCal.after(now)) {
                nextExecutionCal.add(Calendar.HOUR_OF_DAY, repeatValue);
            }
        } else if (repeatType == ScheduledTaskRepeatType.DAY.getId()) {
            while (!nextExecutionCal.after(now)) {
                nextExecutionCal.add(Calendar.DAY_OF_MONTH, repeatValue);
            }
        } else if (repeatType == ScheduledTaskRepeatType.WEEK.getId()) {
            while (!nextExecutionCal.after(now)) {
                nextExecutionCal.add(Calendar.WEEK_OF_YEAR, repeatValue);
            }
        } else if (repeatType == ScheduledTaskRepeatType.MONTH.getId()) {
            while (!nextExecutionCal.after(now)) {
                nextExecutionCal.add(Calendar.MONTH, repeatValue);
            }
        }
        
        // Set task status to COMPLETED if the NEW next execution time is later than the stopping point
        Calendar lastTriggerCal = Calendar.getInstance();
        // lastTriggerCal defaults to the current time but is only read when lastTriggerTime is
        // set. A null lastTriggerTime means the task never completes here.
        if (lastTriggerTime != null) {
            lastTriggerCal.setTime(lastTriggerTime);
        }
        // Once the series has run past lastTriggerTime, the task is marked COMPLETED and
        // nextTriggerTime keeps its old value. Only an ACTIVE result moves nextTriggerTime
        // forward. Both branches mark the object dirty, and nothing is written to the database in
        // this method.
        if ((lastTriggerTime != null) && nextExecutionCal.after(lastTriggerCal)) {
            setStatus(ScheduledTaskStatus.COMPLETED.getId());
        } else {
            setNextTriggerTime(new Timestamp(nextExecutionCal.getTime().getTime()));
            setStatus(ScheduledTaskStatus.ACTIVE.getId());
        }

        // The computed time is returned even when the task has just been completed, so callers
        // should check getStatus before using it.
        return nextExecutionCal;
    }

    //------------------------------------------------------------------------
    // o V E R R I D D E N   M E T H O D S
    //------------------------------------------------------------------------
    /**
     * Returns true if and only if the argument is a ScheduledTask object corresponding to the same
     * record in the database as current object.
     *
     * @param o an object, to be compared for equality with current object.
     * @return true if the given object is a ScheduledTask with the same id as current object;
     *         otherwise, return false.
     */
    public boolean equals(Object o)
    {
        // Equality uses only id. Every task not yet inserted has id -1, so all of them compare
        // equal to each other.
        if (!(o instanceof ScheduledTask)) {
            return false;
        }

        return this.id == ((ScheduledTask) o).id;
    }

    /**
     * Returns a hash code for current ScheduledTask. The hash code is its unique id.
     *
     * @return a hash code value of current object.
     */
    public int hashCode()
    {
        // The hash is the id, which changes from -1 when the task is inserted. A task placed in a
        // hash-based collection before insert is not found there afterwards.
        return this.id;
    }
}
