/*
 * Holds the five audit fields that audit records share, on top of DomainObject. The no-argument
 * constructor serves loaders that fill each field by setter; the other sets all five at once.
 */
package com.thinkdynamics.kanaha.datacentermodel;

import java.util.Date;

/**
 * Base of the audit records: who did what to an object, when, and in which business context.
 */
public abstract class AuditBase extends DomainObject {

    /**
     * This stays 0 until it is set through the constructor or setAuditId.
     */
    private int auditId;
    private Date auditTime;
    private String auditUserName;
    private String auditBusinessContext;
    private int auditOperationTypeId;

    public AuditBase() {
    }

    public AuditBase(int auditId, Date auditTime, String auditUserName,
            String auditBusinessContext, int auditOperationTypeId) {
        this.auditId = auditId;
        this.auditTime = auditTime;
        this.auditUserName = auditUserName;
        this.auditBusinessContext = auditBusinessContext;
        this.auditOperationTypeId = auditOperationTypeId;
    }

    public int getAuditId() {
        return auditId;
    }

    /**
     * Unlike TaskArgument's setters, the setters here do not set dirty.
     */
    public void setAuditId(int auditId) {
        this.auditId = auditId;
    }

    public Date getAuditTime() {
        return auditTime;
    }

    /**
     * The caller's Date object is kept as it is, so changing it later changes this record's time.
     */
    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
    }

    public String getAuditBusinessContext() {
        return auditBusinessContext;
    }

    public void setAuditBusinessContext(String auditBusinessContext) {
        this.auditBusinessContext = auditBusinessContext;
    }

    public int getAuditOperationTypeId() {
        return auditOperationTypeId;
    }

    public void setAuditOperationTypeId(int auditOperationTypeId) {
        this.auditOperationTypeId = auditOperationTypeId;
    }
}
