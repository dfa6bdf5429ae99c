/*
 * Exercises audit records of scheduled tasks against a fresh database: creating them, reading one
 * back field by field, the finders by audit time and user, delete, obsolete, and the refusal to
 * update. One helper makes every audit, varying only task id, audit time and user name, so the
 * finders' results are checked as lists of task ids.
 */
package com.ibm.tivoli.tpm.task.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tivoli.tpm.task.DatabaseTestCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.junit.Test;

public class ScheduledTaskAuditTest extends DatabaseTestCase {

    /**
     * Every argument is fixed except the task id, the audit time (given in hours from the test's
     * start) and the user name.
     */
    private ScheduledTaskAudit audit(int taskId, double hours, String user) {
        return ScheduledTaskAudit.createScheduledTaskAudit(conn, taskId, ScheduledTaskType.LDO.getId(),
                "task" + taskId, hours(1), null, ScheduledTaskRepeatType.HOUR.getId(), 3, true, hours(2), "creator",
                hours(-1), null, null, ScheduledTaskStatus.ACTIVE.getId(), Integer.valueOf(9), "app", "alias",
                "desc", true, -1, hours(hours), user, "context", 2);
    }

    /**
     * Lists task ids, not audit ids; each audit here has its own task id, so the list still
     * identifies the audits.
     */
    private static String taskIds(Collection audits) {
        ArrayList ids = new ArrayList();
        for (Iterator iter = audits.iterator(); iter.hasNext();) {
            ids.add(Integer.valueOf(((ScheduledTaskAudit) iter.next()).getId()));
        }
        return ids.toString();
    }

    @Test
    public void keepsAudits() {
        ScheduledTaskAudit first = audit(1, -48, "ann");
        audit(2, -5, "bob");
        audit(3, -1, "ann");

        ScheduledTaskAudit found = ScheduledTaskAudit.findByAuditId(conn, false, first.getAuditId());
        assertEquals("task1", found.getTaskName());
        assertEquals(hours(2), found.getNextTriggerTime());
        assertEquals(Integer.valueOf(9), found.getDeploymentRequestId());
        assertEquals(hours(-48), found.getAuditTime());
        assertEquals("context", found.getAuditBusinessContext());
        assertEquals(2, found.getAuditOperationTypeId());

        assertEquals("[1, 2, 3]", taskIds(ScheduledTaskAudit.findAll(conn, false)));
        // Audit times are -48, -5 and -1 hours, and both bounds are inclusive: the audit at
        // exactly -5 is found by start time and also by end time.
        assertEquals("[2, 3]", taskIds(ScheduledTaskAudit.findByStartTime(conn, false, hours(-5))));
        assertEquals("[1, 2]", taskIds(ScheduledTaskAudit.findByEndTime(conn, false, hours(-5))));
        assertEquals("[2]", taskIds(ScheduledTaskAudit.findByTime(conn, false, hours(-6), hours(-2))));
        assertEquals("[1, 3]", taskIds(ScheduledTaskAudit.findByUserName(conn, false, "ann")));
        assertEquals("[3]", taskIds(ScheduledTaskAudit.findByUserNameAndTime(conn, false, "ann", hours(-2),
                new Date())));

        ScheduledTaskAudit.delete(conn, first.getAuditId());
        assertNull(ScheduledTaskAudit.findByAuditId(conn, false, first.getAuditId()));
        // Removes the audits older than -1 hours: audit 2 at -5 goes, and audit 3 at exactly -1
        // stays.
        ScheduledTaskAudit.obsolete(conn, hours(-1));
        assertEquals("[3]", taskIds(ScheduledTaskAudit.findAll(conn, false)));
    }

    @Test
    public void refusesUpdate() {
        ScheduledTaskAudit audit = audit(1, 0, "ann");
        // Update is refused with this code both for a stored audit and for one that was never
        // inserted.
        assertRefused("COPCOM168E", () -> audit.update(conn));
        assertRefused("COPCOM168E", () -> new ScheduledTaskAudit().update(conn));
    }
}
