/*
 * Checks the three enumerated types, repeat types, statuses and task types, through their static
 * lookups by id, by id with a locale, by Integer and by name, along with size, getAll and
 * addExtension. The expected lists are in id order, and lookups that take a locale are expected to
 * return the same entries as those without one. Each test extends only its own type, so each count
 * after an extension is the built-in count plus one.
 */
package com.ibm.tivoli.tpm.task.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class EnumerationsTest {

    @Test
    public void repeatTypes() {
        assertEquals(6, ScheduledTaskRepeatType.size());
        assertSame(ScheduledTaskRepeatType.HOUR, ScheduledTaskRepeatType.getScheduledTaskRepeatType(2));
        assertSame(ScheduledTaskRepeatType.WEEK, ScheduledTaskRepeatType.getScheduledTaskRepeatType(4, Locale.FRENCH));
        assertSame(ScheduledTaskRepeatType.MONTH, ScheduledTaskRepeatType.getScheduledTaskRepeatType("MONTH"));
        // An unknown id or name gives null rather than an exception, since 42 and YEAR are not
        // among the six built-in repeat types.
        assertNull(ScheduledTaskRepeatType.getScheduledTaskRepeatType(42));
        assertNull(ScheduledTaskRepeatType.getScheduledTaskRepeatType("YEAR"));
        // getAll with a locale is expected to list the same six entries, in id order from NONE to
        // MONTH.
        assertEquals(Arrays.asList(ScheduledTaskRepeatType.NONE, ScheduledTaskRepeatType.MINUTE,
                ScheduledTaskRepeatType.HOUR, ScheduledTaskRepeatType.DAY, ScheduledTaskRepeatType.WEEK,
                ScheduledTaskRepeatType.MONTH), ScheduledTaskRepeatType.getAll(Locale.GERMAN));

        // The extension is looked up by name and by Integer id and must come back as the same
        // instance, and getAll grows from six to seven.
        ScheduledTaskRepeatType.addExtension(9, "FORTNIGHT", "Repeat every N fortnights");
        assertEquals(9, ScheduledTaskRepeatType.getScheduledTaskRepeatType("FORTNIGHT").getId());
        assertSame(ScheduledTaskRepeatType.getScheduledTaskRepeatType("FORTNIGHT"),
                ScheduledTaskRepeatType.getScheduledTaskRepeatType(Integer.valueOf(9)));
        assertEquals(7, ScheduledTaskRepeatType.getAll().size());
    }

    @Test
    public void statuses() {
        assertEquals(4, ScheduledTaskStatus.size());
        assertSame(ScheduledTaskStatus.REMOVED, ScheduledTaskStatus.getScheduledTaskStatus(3));
        assertSame(ScheduledTaskStatus.ACTIVE, ScheduledTaskStatus.getScheduledTaskStatus(1, Locale.ENGLISH));
        assertSame(ScheduledTaskStatus.COMPLETED, ScheduledTaskStatus.getScheduledTaskStatus("COMPLETED"));
        // There are four built-in statuses, from INACTIVE to REMOVED; once PAUSED is added with id
        // 10, the locale form of getAll counts five.
        assertEquals(Arrays.asList(ScheduledTaskStatus.INACTIVE, ScheduledTaskStatus.ACTIVE,
                ScheduledTaskStatus.COMPLETED, ScheduledTaskStatus.REMOVED), ScheduledTaskStatus.getAll());
        ScheduledTaskStatus.addExtension(10, "PAUSED", "Task is paused");
        assertEquals(10, ScheduledTaskStatus.getScheduledTaskStatus("PAUSED").getId());
        assertEquals(5, ScheduledTaskStatus.getAll(Locale.ENGLISH).size());
    }

    @Test
    public void taskTypes() {
        assertEquals(3, ScheduledTaskType.size());
        assertSame(ScheduledTaskType.LDO, ScheduledTaskType.getScheduledTaskType(1));
        assertSame(ScheduledTaskType.SHELL_COMMAND, ScheduledTaskType.getScheduledTaskType(3, Locale.ENGLISH));
        assertSame(ScheduledTaskType.WORKFLOW, ScheduledTaskType.getScheduledTaskType("WORKFLOW"));
        assertEquals(Arrays.asList(ScheduledTaskType.LDO, ScheduledTaskType.WORKFLOW,
                ScheduledTaskType.SHELL_COMMAND), ScheduledTaskType.getAll(Locale.ENGLISH));
        // SCRIPT takes id 7, beyond the three built-in ids, and getAll then counts four.
        ScheduledTaskType.addExtension(7, "SCRIPT", "Script Task");
        assertEquals(7, ScheduledTaskType.getScheduledTaskType("SCRIPT").getId());
        assertEquals(4, ScheduledTaskType.getAll().size());
        // equal by id only within one type
        assertFalse(ScheduledTaskType.LDO.equals(ScheduledTaskStatus.ACTIVE));
    }
}
