/*
 * Keeps an audit copy of a scheduled task's settings next to the audit fields inherited from
 * AuditBase, and sends all persistence through one static DAO. createScheduledTaskAudit builds the
 * record with the private constructor and inserts it at once, then stores the key that the insert
 * returns as the audit ID. The static delete, obsolete and finder methods pass straight to the DAO
 * and rethrow any SQLException as DataCenterSystemException. The finders accept a forUpdate flag
 * but never pass it on, and doUpdate always throws.
 */
package com.ibm.tivoli.tpm.task.model;

import com.ibm.tivoli.tpm.task.model.oracle.ScheduledTaskAuditDAO;
import com.thinkdynamics.kanaha.datacentermodel.AuditBase;
import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;
import com.thinkdynamics.kanaha.util.exception.ErrorCode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

/**
 * Stores audit for scheduled task details.
 * 
 */
public class ScheduledTaskAudit extends AuditBase {
	public static final String IBM_COPYRIGHT = "Licensed Materials - Property of ExampleCo\n"
							+ "5724-F75\n"
							+ "(C) Copyright ExampleCo  2003, 2004, 2005, 2006\n"
							+ "All Rights Reserved\n"
							+ "US Government Users Restricted Rights -"
							+ "Use, duplication or \n"
							+ "disclosure restricted by GSA ADP Schedule "
							+ "Contract with ExampleCo";
	
	/**
	 * One DAO, created when the class loads, is shared by every static method below, so these
	 * methods keep no connection or other state of their own; the caller supplies the Connection
	 * on each call.
	 */
	private static ScheduledTaskAuditDAO dao = new ScheduledTaskAuditDAO();

	/**
	 * Id of the audited task, separate from the audit ID that AuditBase holds and that the insert
	 * assigns.
	 */
	private int id;
	private int taskType;
	private String taskName;
	private Date firstTriggerTime;
	private Date lastTriggerTime;
	private int repeatType;
	private int repeatValue;
	private boolean wait;
	private Date nextTriggerTime;
	private String createdByUser;
	private Date creationTime;
	private String approvedByUser;
	private Date approvalTime;
	private int status;
	/**
	 * Boxed, unlike the other int fields, so a record can carry null here instead of a number.
	 */
	private Integer deploymentRequestId;
	private String createdByApp;
	private String taskAlias;
	private String taskDescription;
	private boolean executeEvenExpired;

	/**
	 * -1 means no audit ID has been assigned yet; in this class only the insert in
	 * createScheduledTaskAudit sets a real one.
	 */
	public ScheduledTaskAudit() {
		setAuditId(-1);
	}

	/**
	 * Used by the static creator method, which assigns the audit ID on insert.
	 */
	private ScheduledTaskAudit(int id, int taskType, String taskName,
			Date firstTriggerTime, Date lastTriggerTime, int repeatType, int repeatValue, boolean wait,
			Date nextTriggerTime, String createdByUser, Date creationTime,String approvedByUser,
			Date approvalTime, int status, Integer deploymentRequestId, String createdByApp, 
			String taskAlias, String taskDescription, boolean executeEvenExpired,
			int auditId, Date auditTime, String auditUsername, String auditBusinessContext, int auditOperationTypeId) {
		// The four audit values go to AuditBase; the auditId given here is provisional when the
		// object comes from createScheduledTaskAudit, because the insert result replaces it.
		super(auditId, auditTime, auditUsername, auditBusinessContext, auditOperationTypeId);

		this.id = id;
		this.taskType = taskType;
		this.taskName = taskName;
		this.firstTriggerTime = firstTriggerTime;
		this.lastTriggerTime = lastTriggerTime;
		this.repeatType = repeatType;
		this.repeatValue = repeatValue;
		this.wait = wait;
		this.nextTriggerTime = nextTriggerTime;
		this.createdByUser = createdByUser;
		this.creationTime = creationTime;
		this.approvedByUser = approvedByUser;
		this.approvalTime = approvalTime;
		this.status = status;
		this.deploymentRequestId = deploymentRequestId;
		this.createdByApp = createdByApp;
		this.taskAlias = taskAlias;
		this.taskDescription = taskDescription;
		this.executeEvenExpired = executeEvenExpired;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Date getFirstTriggerTime() {
		return firstTriggerTime;
	}

	public void setFirstTriggerTime(Date firstTriggerTime) {
		this.firstTriggerTime = firstTriggerTime;
	}

	public Date getLastTriggerTime() {
		return lastTriggerTime;
	}

	public void setLastTriggerTime(Date lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public int getRepeatValue() {
		return repeatValue;
	}

	public void setRepeatValue(int repeatValue) {
		this.repeatValue = repeatValue;
	}
	
	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public Date getNextTriggerTime() {
		return nextTriggerTime;
	}

	public void setNextTriggerTime(Date nextTriggerTime) {
		this.nextTriggerTime = nextTriggerTime;
	}
	
	public String getCreatedByUser() {
		return createdByUser;
	}
	
	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}
	
	public Date getCreationTime() {
		return creationTime;
	}
	
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
   
	public String getApprovedByUser() {
		return approvedByUser;
	}

	public void setApprovedByUser(String approvedByUser) {
		this.approvedByUser = approvedByUser;
	}

	public Date getApprovalTime() {
		return approvalTime;
	}

	public void setApprovalTime(Date approvalTime) {
		this.approvalTime = approvalTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getDeploymentRequestId() {
		return this.deploymentRequestId;
	}

	public void setDeploymentRequestId(Integer deploymentRequestId) {
		this.deploymentRequestId = deploymentRequestId;
	}

	public String getCreatedByApp() {
		return this.createdByApp;
	}

	public void setCreatedByApp(String createdByApp) {
		this.createdByApp = createdByApp;
	}

	public String getTaskAlias() {
		return taskAlias;
	}

	public void setTaskAlias(String taskAlias) {
		this.taskAlias = taskAlias;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public boolean isExecuteEvenExpired() {
		return executeEvenExpired;
	}

	public void setExecuteEvenExpired(boolean executeEvenExpired) {
		this.executeEvenExpired = executeEvenExpired;
	}

	/**
	 * The caller's auditId does not survive. For example, if the caller passes 0 and the DAO
	 * insert returns 57, the returned object has audit ID 57, and the object is already stored
	 * when this method returns.
	 */
	public static ScheduledTaskAudit createScheduledTaskAudit(
			Connection connContext,
			int id, 
			int taskType, 
			String taskName, 
			Date firstTriggerTime, 
			Date lastTriggerTime, 
			int repeatType, 
			int repeatValue,
			boolean wait,
			Date nextTriggerTime,
			String createdByUser,
			Date creationTime,
			String approvedByUser,
    		Date approvalTime,
			int status,
			Integer deploymentRequestId, 
			String createdByApp, 
			String taskAlias, 
			String taskDescription,
			boolean executeEvenExpired,
			int auditId, 
			Date auditTime, 
			String auditUsername, 
			String auditBusinessContext, 
			int auditOperationTypeId) {
		ScheduledTaskAudit auditObject = new ScheduledTaskAudit(
				id, 
				taskType, 
				taskName, 
				firstTriggerTime, 
				lastTriggerTime, 
				repeatType, 
				repeatValue,
				wait,
				nextTriggerTime,
				createdByUser,
				creationTime,
				approvedByUser,
				approvalTime,
				status,
				deploymentRequestId, 
				createdByApp, 
				taskAlias, 
				taskDescription, 
				executeEvenExpired,
				auditId, 
				auditTime, 
				auditUsername, 
				auditBusinessContext, 
				auditOperationTypeId);

		try {
			// The audit is inserted into the DB immediately; the ID returned by the insert becomes its audit ID.
			auditObject.setAuditId(ScheduledTaskAudit.dao.insert(connContext, auditObject));
			return auditObject;
		} catch (SQLException e) {
			// Wrapping in an unchecked exception means callers need no throws clause; when the
			// insert fails, no object is returned, so a caller never holds a record that failed to
			// store.
			throw new DataCenterSystemException(e);
		}
	}
	
	/**
	 * The id goes to the DAO unchanged; which rows it matches is decided there.
	 */
	public static void delete(Connection connContext, int id){
		try{
			ScheduledTaskAudit.dao.delete(connContext, id);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}
	
	/**
	 * Passes the date to the DAO unchanged, so the DAO alone decides which audit rows count as
	 * obsolete for that date; errors are wrapped the same way as in the other static methods.
	 */
	public static void obsolete(Connection connContext, Date e_date){
		try{
			ScheduledTaskAudit.dao.obsolete(connContext, e_date);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}
	
	/**
	 * forUpdate is ignored; the DAO call takes only the connection, so passing true changes
	 * nothing here.
	 */
	public static Collection findAll(Connection connContext, boolean forUpdate) {
		try {
			return ScheduledTaskAudit.dao.findAll(connContext);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}

	/**
	 * Whatever the DAO returns for an audit ID it does not find is returned as is; this method
	 * adds no check of its own.
	 */
	public static ScheduledTaskAudit findByAuditId(
			Connection connContext,
			boolean forUpdate, 
			int auditId) {
		try {
			return ScheduledTaskAudit.dao.findByAuditId(connContext, auditId);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}

	/**
	 * Only the end time reaches the DAO, along with the connection; forUpdate is dropped as in the
	 * other finders.
	 */
	public static Collection findByEndTime(
			Connection connContext, 
			boolean forUpdate,
			Date endTime) {
		try {
			return ScheduledTaskAudit.dao.findByEndTime(connContext, endTime);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}

	/**
	 * Mirrors findByEndTime with the start time as the only filter value.
	 */
	public static Collection findByStartTime(
			Connection connContext, 
			boolean forUpdate,
			Date startTime) {
		try {
			return ScheduledTaskAudit.dao.findByStartTime(connContext, startTime);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}

	/**
	 * Both bounds go to the DAO in start, end order; whether they are inclusive, and how a null
	 * bound is treated, is left to the DAO.
	 */
	public static Collection findByTime(
			Connection connContext, 
			boolean forUpdate,
			Date startTime,
			Date endTime) {
		try {
			return ScheduledTaskAudit.dao.findByTime(connContext, startTime, endTime);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}

	/**
	 * The user name is passed unchanged, so how it is matched, for example case or wildcards,
	 * depends on the DAO query.
	 */
	public static Collection findByUserName(
			Connection connContext, 
			boolean forUpdate,
			String userName) {
		try {
			return ScheduledTaskAudit.dao.findByUserName(connContext, userName);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}	
	/**
	 * Combines the user-name filter with the start and end bounds in one DAO call, keeping the
	 * same argument order as findByTime after the user name.
	 */
	public static Collection findByUserNameAndTime(
			Connection connContext, 
			boolean forUpdate,
			String userName,
			Date startTime,
			Date endTime) {
		try {
			return ScheduledTaskAudit.dao.findByUserNameAndTime(connContext, userName, startTime, endTime);
		} catch (SQLException e) {
			throw new DataCenterSystemException(e);
		}
	}
	/**
	 * Any caller that reaches doUpdate gets this exception, with the class name as its argument; a
	 * stored record can only be read, deleted or obsoleted through this class, never changed.
	 */
	protected void doUpdate(Connection connContext) {
		throw new DataCenterSystemException(
				ErrorCode.COPCOM168EdcmUpdateNotSupported, 
				"ScheduledTaskAudit" 
		);
	}
}
