/*
 * Tests the scheduled task model against a fresh database: the create overloads and their
 * defaults, the refusal of tasks before the scheduler's next cycle, the finders, field updates,
 * task arguments, deployment request records, and how the next trigger time is computed for each
 * repeat type, with wait and with a last trigger. The helper ids returns task names, so each
 * expected result reads as a list of names in the finder's order. The next-execution tests use
 * unsaved tasks and compare against times relative to the test's start.
 */
package com.ibm.tivoli.tpm.task.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.tpm.task.DatabaseTestCase;
import com.ibm.tivoli.tpm.task.model.instance.ScheduledTaskDeployment;
import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Test;

public class ScheduledTaskTest extends DatabaseTestCase {

    private static final int WORKFLOW = ScheduledTaskType.WORKFLOW.getId();

    /**
     * Returns task names, not ids, in the collection's order.
     */
    private static String ids(Collection tasks) {
        ArrayList names = new ArrayList();
        for (Iterator iter = tasks.iterator(); iter.hasNext();) {
            names.add(((ScheduledTask) iter.next()).getTaskName());
        }
        return names.toString();
    }

    /**
     * Creates a one-off workflow task due the given number of hours from the test's start, with
     * repeat type NONE, value 0 and no alias or description.
     */
    private ScheduledTask task(String name, double hours, String createdByApp) {
        return ScheduledTask.createScheduledTask(conn, WORKFLOW, name, hours(hours), "admin",
                ScheduledTaskRepeatType.NONE.getId(), 0, null, createdByApp, null, null);
    }

    @Test
    public void schedulesTaskInEveryForm() {
        int hour = ScheduledTaskRepeatType.HOUR.getId();
        // Each overload adds arguments to the one before it: b and d pass true for
        // execute-even-expired, c to f set an HOUR repeat with values 2 to 5, and e and f add a
        // last trigger, an alias and a description.
        ScheduledTask[] created = {
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "a", hours(1), "u"),
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "b", hours(1), "u", true),
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "c", hours(1), "u", hour, 2),
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "d", hours(1), "u", hour, 3, true),
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "e", hours(1), "u", hour, 4, hours(9), "app",
                    "alias", "desc"),
            ScheduledTask.createScheduledTask(conn, WORKFLOW, "f", hours(1), "u", hour, 5, hours(9), "app",
                    "alias", "desc", true) };
        assertEquals("[a, b, c, d, e, f]", ids(ScheduledTask.findAll(conn)));
        boolean[] expired = { false, true, false, true, false, true };
        for (int i = 0; i < created.length; i++) {
            ScheduledTask found = ScheduledTask.findById(conn, false, created[i].getId());
            assertEquals(hours(1), found.getFirstTriggerTime());
            assertEquals(hours(1), found.getNextTriggerTime());
            assertEquals("u", found.getCreatedByUser());
            // The first two forms take no repeat value and store 0; from c on, the value passed
            // equals the array index, 2 to 5.
            assertEquals(i < 2 ? 0 : i, found.getRepeatValue());
            assertEquals(expired[i], found.isExecuteEvenExpired());
            assertEquals(ScheduledTaskStatus.ACTIVE.getId(), found.getStatus());
        }
        ScheduledTask last = ScheduledTask.findById(conn, false, created[5].getId());
        assertEquals(hours(9), last.getLastTriggerTime());
        assertEquals("alias", last.getTaskAlias());
        assertEquals("desc", last.getTaskDescription());
    }

    @Test
    public void refusesTaskBeforeSchedulerNextCycle() throws Exception {
        // Stores the scheduler's next cycle start as Timestamp text, 2 hours from now; the 1 and 0
        // equal the ids of DEPLOYMENT_ENGINE and KANAHA.
        sql("INSERT INTO dcm_object_property VALUES (1, 0, 'SchedulerNextCycleStarttime', '"
                + hours(2) + "')");
        // A task at 1.5 hours falls before that cycle, so it is refused and nothing is inserted; a
        // task at exactly 2 hours is accepted.
        assertRefused("COPCOM346E", () -> task("early", 1.5, null));
        assertEquals("0", query("SELECT COUNT(*) FROM scheduled_task"));
        task("on time", 2, null);
        assertEquals("on time", query("SELECT task_name FROM scheduled_task"));
    }

    @Test
    public void findsTasks() {
        // Next triggers are tpm 1, other 2, late 10 and done 1.5 hours; done is then set
        // COMPLETED, so it drops out of the active finders.
        ScheduledTask tpm = task("tpm", 1, ScheduledTask.CREATED_BY_TPM_TASK);
        ScheduledTask other = task("other", 2, "app");
        ScheduledTask late = task("late", 10, null);
        ScheduledTask done = task("done", 1.5, "app");
        done.setStatus(ScheduledTaskStatus.COMPLETED.getId());
        done.update(conn);

        assertEquals("tpm", ScheduledTask.findById(conn, true, tpm.getId()).getTaskName());
        assertNull(ScheduledTask.findById(conn, false, 999));
        assertEquals("[tpm, other, late, done]", ids(ScheduledTask.findAll(conn)));
        assertEquals("[other, late, done]", ids(ScheduledTask.findAllExceptTpmTasks(conn)));
        // The period is half open: in [0, 3) tpm and other match, while in [1, 2) other, at
        // exactly 2, is left out.
        assertEquals("[tpm, other]", ids(ScheduledTask.findActiveTasks(conn, true, hours(0), hours(3))));
        assertEquals("[tpm]", ids(ScheduledTask.findActiveTasks(conn, false, hours(1), hours(2))));
        assertEquals("[other]", ids(ScheduledTask.findActiveTasksExceptTpmTasks(conn, false, hours(0), hours(3))));
        assertEquals("[other, done]", ids(ScheduledTask.findByCreatedApp(conn, "app")));
        assertEquals("[late]", ids(ScheduledTask.findByTaskName(conn, "late")));
        // The where clause is strict, so done at exactly 1.5 hours is left out, and ordering by
        // name puts late before other.
        assertEquals("[late, other]", ids(ScheduledTask.findBySQL(conn, "scheduled_task",
                "next_trigger_time > '" + hours(1.5) + "'", "task_name")));
        // A task read back separately equals the instance that created it; two different tasks are
        // not equal.
        assertTrue(other.equals(ScheduledTask.findById(conn, false, other.getId())));
        assertFalse(late.equals(other));
        try {
            // An SQL failure, here a missing table, reaches the caller as a
            // DataCenterSystemException whose cause is the SQLException.
            ScheduledTask.findBySQL(conn, "no_such_table", "1 = 1", "1");
            throw new AssertionError("expected a DataCenterSystemException");
        } catch (DataCenterSystemException expected) {
            assertTrue(expected.getCause() instanceof java.sql.SQLException);
        }
    }

    @Test
    public void updatesTask() {
        ScheduledTask task = task("before", 1, null);
        task.setTaskName("after");
        task.setFirstTriggerTime(hours(5));
        task.setNextTriggerTime(hours(6));
        task.setRepeatType(ScheduledTaskRepeatType.DAY.getId());
        task.setRepeatValue(2);
        task.setWait(true);
        task.setApprovedByUser("boss");
        task.setDeploymentRequestId(Integer.valueOf(77));
        // A single update writes all the fields set above, and each is then checked on a fresh
        // read.
        task.update(conn);

        ScheduledTask found = ScheduledTask.findById(conn, false, task.getId());
        assertEquals("after", found.getTaskName());
        assertEquals(hours(5), found.getFirstTriggerTime());
        assertEquals(hours(6), found.getNextTriggerTime());
        assertEquals(ScheduledTaskRepeatType.DAY.getId(), found.getRepeatType());
        assertEquals(2, found.getRepeatValue());
        assertTrue(found.isWait());
        assertEquals("boss", found.getApprovedByUser());
        assertEquals(Integer.valueOf(77), found.getDeploymentRequestId());
    }

    @Test
    public void keepsTaskArguments() {
        ScheduledTask task = task("args", 1, null);
        task.createTaskArgument(conn, "host", "alpha", 0, false);
        // The array form starts at the given position, storing d1 at index 1 and d2 at index 2.
        TaskArgument[] array = task.createTaskArgument(conn, "disk", new String[] { "d1", "d2" }, 1, true);
        assertEquals(2, array[1].getArrayIndex());

        ArrayList listed = new ArrayList();
        for (Iterator iter = task.getTaskArguments(conn).iterator(); iter.hasNext();) {
            TaskArgument arg = (TaskArgument) iter.next();
            listed.add(arg.getArrayIndex() + ":" + arg.getName() + "=" + arg.getValue());
        }
        // Arguments are listed by array index, so host at 0 comes before the two disk entries.
        assertEquals("[0:host=alpha, 1:disk=d1, 2:disk=d2]", listed.toString());

        TaskArgument disk = task.getTaskArgumentByNameAndArrayIndex(conn, true, "disk", 2);
        assertEquals("d2", disk.getValue());
        // Index 0 belongs to host, so disk has no argument there and the lookup gives null.
        assertNull(task.getTaskArgumentByNameAndArrayIndex(conn, false, "disk", 0));
        // setValue followed by update writes the change, which the static lookup by task id then
        // reads back as d9.
        disk.setValue("d9");
        disk.update(conn);
        assertEquals("d9", ScheduledTask.getTaskArgumentByNameAndArrayIndex(conn, false, task.getId(), "disk", 2)
                .getValue());
        assertEquals(3, ScheduledTask.getTaskArguments(conn, task.getId()).size());
    }

    @Test
    public void recordsDeploymentRequests() {
        ScheduledTask task = task("deploy", 1, null);
        // 5000000000 is beyond the int range, so reading it back checks that the id is kept as a
        // long.
        task.createScheduledTaskDeployment(conn, 5000000000L, hours(2));
        task.createScheduledTaskDeployment(conn, 42L, hours(1));
        task("other", 1, null).createScheduledTaskDeployment(conn, 43L, hours(1));

        // Only this task's records come back, since 43 belongs to the other task; 42, due at 1
        // hour, is expected before 5000000000, due at 2 hours, even though it was recorded second.
        Iterator iter = task.getScheduledTaskDeployments(conn, true).iterator();
        assertEquals(42L, ((ScheduledTaskDeployment) iter.next()).getDeploymentRequestId());
        assertEquals(5000000000L, ((ScheduledTaskDeployment) iter.next()).getDeploymentRequestId());
        assertFalse(iter.hasNext());
    }

    /**
     * Builds an unsaved task with only its first trigger, repeat type and repeat value set.
     */
    private ScheduledTask repeating(ScheduledTaskRepeatType type, int value, Timestamp first) {
        ScheduledTask task = new ScheduledTask();
        task.setFirstTriggerTime(first);
        task.setRepeatType(type.getId());
        task.setRepeatValue(value);
        return task;
    }

    @Test
    public void schedulesNextExecutionForEachRepeatType() {
        ScheduledTaskRepeatType[] types = { ScheduledTaskRepeatType.MINUTE, ScheduledTaskRepeatType.HOUR,
            ScheduledTaskRepeatType.DAY, ScheduledTaskRepeatType.WEEK, ScheduledTaskRepeatType.MONTH };
        int[] fields = { Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR,
            Calendar.MONTH };
        for (int i = 0; i < types.length; i++) {
            // The first trigger is 36 seconds ago (0.01 hours), so one step of 2 units already
            // lands in the future: the next trigger is the first plus 2 minutes, hours, days,
            // weeks or months.
            ScheduledTask task = repeating(types[i], 2, hours(-0.01));
            // Starting from INACTIVE shows that scheduling sets the status back to ACTIVE.
            task.setStatus(ScheduledTaskStatus.INACTIVE.getId());
            Calendar expected = Calendar.getInstance();
            expected.setTime(hours(-0.01));
            expected.add(fields[i], 2);
            // The returned Calendar and the stored next trigger must hold the same instant.
            assertEquals(expected.getTime(), task.scheduleNextExecution().getTime());
            assertEquals(expected.getTimeInMillis(), task.getNextTriggerTime().getTime());
            assertEquals(ScheduledTaskStatus.ACTIVE.getId(), task.getStatus());
        }
        // hours: steps over every missed run
        ScheduledTask task = repeating(ScheduledTaskRepeatType.HOUR, 2, hours(-5));
        // Stepping by 2 hours from -5 gives -3, then -1, then +1, the first time after now.
        task.scheduleNextExecution();
        assertEquals(hours(1), task.getNextTriggerTime());
        // no repeat: the next trigger stays
        task = repeating(ScheduledTaskRepeatType.NONE, 0, hours(3));
        // Only the first trigger was set, and with NONE the next trigger is expected to equal it.
        task.scheduleNextExecution();
        assertEquals(hours(3), task.getNextTriggerTime());
    }

    @Test
    public void waitCountsFromNow() {
        // The first trigger is 30 hours back; with wait, the next run is one hour from the moment
        // of scheduling, not a step from the first trigger.
        ScheduledTask task = repeating(ScheduledTaskRepeatType.HOUR, 1, hours(-30));
        task.setWait(true);
        long before = System.currentTimeMillis();
        long next = task.scheduleNextExecution().getTimeInMillis();
        // The bounds, one hour after the clock readings taken before and after the call, allow for
        // the time the call takes.
        assertTrue(next >= before + 3600000L && next <= System.currentTimeMillis() + 3600000L);
    }

    @Test
    public void completesPastLastTrigger() {
        // Daily from -1 hours gives a next run at +23; a last trigger at +12 comes before that, so
        // the task completes and its next trigger stays at -1.
        ScheduledTask task = repeating(ScheduledTaskRepeatType.DAY, 1, hours(-1));
        task.setLastTriggerTime(hours(12));
        task.scheduleNextExecution();
        assertEquals(ScheduledTaskStatus.COMPLETED.getId(), task.getStatus());
        assertEquals(hours(-1), task.getNextTriggerTime());

        // With the last trigger at exactly +23 the next run is still allowed, so the task stays
        // ACTIVE with its next trigger at +23.
        task.setLastTriggerTime(hours(23));
        task.scheduleNextExecution();
        assertEquals(ScheduledTaskStatus.ACTIVE.getId(), task.getStatus());
        assertEquals(hours(23), task.getNextTriggerTime());
    }
}
