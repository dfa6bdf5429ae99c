/*
 * Exercises the subscription helper against a database for subscribing, ending, modifying and
 * resubscribing. Every order built here names the same service, so subscriptions within one test
 * compete for that service's time slots. Rows are pushed into the post-provisioning states with
 * direct SQL. Results are then read back through small helpers: the stored status, the reloaded
 * subscription, its service instance, the instance's current scheduled task and that task's
 * formatted arguments.
 */
package com.ibm.tivoli.tpm.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.tpm.task.DatabaseTestCase;
import com.ibm.tivoli.tpm.task.model.ScheduledTask;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskStatus;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskType;
import com.ibm.tivoli.tpm.task.model.TaskArgument;
import com.thinkdynamics.kanaha.datacentermodel.SPOrder;
import com.thinkdynamics.kanaha.datacentermodel.SPServiceInstance;
import com.thinkdynamics.kanaha.datacentermodel.SPSubscription;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;

public class SPSubscriptionHelperTest extends DatabaseTestCase {

    /**
     * Shared by every order this class builds, so a second subscription in the same test takes up
     * time the first one might need.
     */
    private static final int SERVICE = 7;

    private SPOrder order(boolean autoDeprovision, Timestamp serviceEndTime) {
        // The order document holds newline-separated key=value lines, and the serviceEndTime line
        // appears only when a time is given; e.g. order(true, null) yields
        // "serviceId=7\nautoDeprovision=true\n".
        String doc = "serviceId=" + SERVICE + "\nautoDeprovision=" + autoDeprovision + "\n"
                + (serviceEndTime == null ? "" : "serviceEndTime=" + serviceEndTime + "\n");
        return SPOrder.createOrder(conn, null, doc, hours(0), "New", hours(0), 0);
    }

    private SPSubscription subscribe(Timestamp start, Timestamp end) {
        // Subscriptions made here always carry autoDeprovision false and no service end time, so
        // only the explicit order(...) calls can vary those.
        return SPSubscriptionHelper.subscribe(conn, order(false, null), "sub", "owner", "customer", start, end);
    }

    /** What the order processing does once the service is provisioned. */
    private SPSubscription activate(SPSubscription subscription) throws Exception {
        // The three updates touch only rows linked to this subscription id, leaving any other
        // subscription in the test unchanged; ending and modifying an active subscription depend
        // on these statuses.
        int id = subscription.getSpSubscriptionId();
        sql("UPDATE sp_order SET status = 'Fulfilled' WHERE sp_subscription_id = " + id);
        sql("UPDATE sp_subscription SET status = 'Active' WHERE sp_subscription_id = " + id);
        sql("UPDATE sp_service_instance SET status = 'Active' WHERE sp_subscription_id = " + id);
        return subscription;
    }

    /**
     * Reads the stored column rather than the object returned by subscribe, so it sees what the
     * helper wrote afterwards.
     */
    private String status(SPSubscription subscription) throws Exception {
        return query("SELECT status FROM sp_subscription WHERE sp_subscription_id = "
                + subscription.getSpSubscriptionId());
    }

    private SPServiceInstance instance(SPSubscription subscription) {
        return SPServiceInstance.findBySubscription(conn, subscription.getSpSubscriptionId());
    }

    private SPSubscription reload(SPSubscription subscription) {
        return SPSubscription.findById(conn, subscription.getSpSubscriptionId());
    }

    private ScheduledTask task(SPSubscription subscription) {
        // The instance's schedule_task_id names whichever task is current, which after an end is
        // added becomes a deprovision task rather than the provision task.
        return ScheduledTask.findById(conn, false, instance(subscription).getScheduleTaskId().intValue());
    }

    /**
     * Each entry is "index:name=value" in the order the arguments come back, so comparing the
     * joined string also checks that order, e.g. "[1:SPServiceID=7, ...]".
     */
    private String arguments(ScheduledTask task) {
        ArrayList args = new ArrayList();
        for (Iterator iter = task.getTaskArguments(conn).iterator(); iter.hasNext();) {
            TaskArgument arg = (TaskArgument) iter.next();
            args.add(arg.getArrayIndex() + ":" + arg.getName() + "=" + arg.getValue());
        }
        return args.toString();
    }

    /** Within two seconds of a minute from now: the helper's "a little later". */
    private void assertMinuteLater(Timestamp time) {
        // The difference time - now - 60000 must lie within ±2000 ms, so a trigger time between 58
        // and 62 seconds ahead passes.
        assertTrue(String.valueOf(time), Math.abs(time.getTime() - System.currentTimeMillis() - 60000L) < 2000L);
    }

    @Test
    public void subscribes() throws Exception {
        // autoDeprovision is true here so that argument 4 can be checked as true.
        SPOrder order = order(true, null);
        SPSubscription subscription = SPSubscriptionHelper.subscribe(conn, order, "sub", "owner", "customer",
                hours(1), hours(3));
        int id = subscription.getSpSubscriptionId();
        assertEquals("New", status(subscription));
        assertEquals(hours(3), reload(subscription).getEndTime());
        assertEquals("Fulfilling", query("SELECT status FROM sp_order WHERE sp_order_id = " + order.getSpOrderId()));
        // No WHERE clause is needed because this test creates exactly one order, so this shows
        // that order row was linked to the new subscription.
        assertEquals(String.valueOf(id), query("SELECT sp_subscription_id FROM sp_order"));

        SPServiceInstance inst = instance(subscription);
        assertEquals("New", inst.getStatus());
        assertEquals(SERVICE, inst.getSpServiceId());
        ScheduledTask task = task(subscription);
        assertEquals("SPService.ProcessOrder", task.getTaskName());
        assertEquals(ScheduledTaskType.LDO.getId(), task.getTaskType());
        assertTrue(task.isExecuteEvenExpired());
        // The provision task fires about a minute after subscribing, not at the subscription start
        // one hour ahead.
        assertMinuteLater(task.getFirstTriggerTime());
        assertEquals("[1:SPServiceID=" + SERVICE + ", 2:SPServiceInstanceID=" + inst.getSpServiceInstanceId()
                + ", 3:SPOrderID=" + order.getSpOrderId() + ", 4:AutoDeprovisionOption=true]", arguments(task));
    }

    @Test
    public void terminatesActiveSubscriptionWithoutEnd() throws Exception {
        // The subscription has no end, so ending it produces a new deprovision order (order_type
        // 1) with the provision order's document and a second ProcessOrder task.
        SPSubscription subscription = activate(subscribe(hours(-1), null));
        SPSubscriptionHelper.endSubscription(conn, subscription.getSpSubscriptionId());
        assertEquals("Inactive_Terminated", status(subscription));
        assertMinuteLater(reload(subscription).getEndTime());

        String deprovisionOrder = query("SELECT sp_order_id FROM sp_order WHERE order_type = 1 AND status = 'New'");
        assertEquals(query("SELECT order_doc FROM sp_order WHERE order_type = 0"),
                query("SELECT order_doc FROM sp_order WHERE sp_order_id = " + deprovisionOrder));
        // The test takes the second task named SPService.ProcessOrder as the deprovision task; the
        // first is the provision task from subscribing.
        ScheduledTask deprovision = (ScheduledTask) ScheduledTask.findByTaskName(conn, "SPService.ProcessOrder")
                .toArray()[1];
        assertMinuteLater(deprovision.getFirstTriggerTime());
        assertTrue(arguments(deprovision).contains("3:SPOrderID=" + deprovisionOrder + ","));
    }

    @Test
    public void terminatesActiveSubscriptionWithEnd() throws Exception {
        // With an end already set, ending reuses the instance's existing task: its next trigger
        // moves to a minute ahead and the subscription end becomes that task's first trigger time.
        SPSubscription subscription = activate(subscribe(hours(-1), hours(5)));
        SPSubscriptionHelper.endSubscription(conn, subscription.getSpSubscriptionId());
        assertEquals("Inactive_Terminated", status(subscription));
        ScheduledTask task = task(subscription);
        assertMinuteLater(task.getNextTriggerTime());
        assertEquals(task.getFirstTriggerTime(), reload(subscription).getEndTime());
        // The subscription came from an order with autoDeprovision false, yet argument 4 now reads
        // true.
        assertEquals("true", task.getTaskArgumentByNameAndArrayIndex(conn, false, "AutoDeprovisionOption", 4)
                .getValue());
    }

    @Test
    public void cancelsPendingSubscription() throws Exception {
        // The start is two hours ahead and the subscription stays New, so ending cancels it: the
        // end is set to the unchanged start, the task is marked removed and the instance goes
        // Inactive.
        SPSubscription subscription = subscribe(hours(2), null);
        SPSubscriptionHelper.endSubscription(conn, subscription.getSpSubscriptionId());
        assertEquals("Inactive_Cancelled", status(subscription));
        assertEquals(hours(2), reload(subscription).getEndTime());
        assertEquals(ScheduledTaskStatus.REMOVED.getId(), task(subscription).getStatus());
        assertEquals("Inactive", instance(subscription).getStatus());
    }

    @Test
    public void cancelsProcessingSubscription() throws Exception {
        SPSubscription subscription = subscribe(hours(2), null);
        // No WHERE is needed because only this one subscription exists; in Processing, ending
        // yields Cancelling with the end set to about now instead.
        sql("UPDATE sp_subscription SET status = 'Processing'");
        SPSubscriptionHelper.endSubscription(conn, subscription.getSpSubscriptionId());
        assertEquals("Cancelling", status(subscription));
        assertTrue(Math.abs(reload(subscription).getEndTime().getTime() - System.currentTimeMillis()) < 2000L);
        assertEquals("Inactive", instance(subscription).getStatus());
    }

    @Test
    public void refusesToEndSubscription() throws Exception {
        // Each refusal is matched to its message code: already terminated gives 334E, an instance
        // in Provision_Error gives 339E, an active subscription with an end but no task gives
        // 338E, and a pending one without a task gives 331E.
        int ended = subscribe(hours(2), null).getSpSubscriptionId();
        sql("UPDATE sp_subscription SET status = 'Inactive_Terminated' WHERE sp_subscription_id = " + ended);
        assertRefused("COPCOM334E", () -> SPSubscriptionHelper.endSubscription(conn, ended));

        int failed = activate(subscribe(hours(-1), null)).getSpSubscriptionId();
        sql("UPDATE sp_service_instance SET status = 'Provision_Error' WHERE sp_subscription_id = " + failed);
        assertRefused("COPCOM339E", () -> SPSubscriptionHelper.endSubscription(conn, failed));

        int noTask = activate(subscribe(hours(-1), hours(5))).getSpSubscriptionId();
        sql("UPDATE sp_service_instance SET schedule_task_id = NULL WHERE sp_subscription_id = " + noTask);
        assertRefused("COPCOM338E", () -> SPSubscriptionHelper.endSubscription(conn, noTask));

        int pending = subscribe(hours(20), null).getSpSubscriptionId();
        sql("UPDATE sp_service_instance SET schedule_task_id = NULL WHERE sp_subscription_id = " + pending);
        assertRefused("COPCOM331E", () -> SPSubscriptionHelper.endSubscription(conn, pending));
    }

    @Test
    public void modifiesActiveSubscription() throws Exception {
        SPSubscription subscription = activate(subscribe(hours(-1), null));
        int id = subscription.getSpSubscriptionId();
        int provisionTask = instance(subscription).getScheduleTaskId().intValue();

        // add an end: a deprovision task at that end
        assertTrue(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(10)));
        assertEquals(hours(10), reload(subscription).getEndTime());
        ScheduledTask deprovision = task(subscription);
        assertFalse(deprovision.getId() == provisionTask);
        assertEquals(hours(10), deprovision.getFirstTriggerTime());
        assertEquals("1", query("SELECT COUNT(*) FROM sp_order WHERE order_type = 1"));

        // bring it forward
        assertTrue(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(8)));
        assertEquals(hours(8), reload(subscription).getEndTime());
        assertEquals(hours(8), task(subscription).getFirstTriggerTime());

        // extend into a free slot, then into a taken one
        subscribe(hours(12), hours(14));
        assertTrue(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(12)));
        assertEquals(hours(12), task(subscription).getFirstTriggerTime());
        assertFalse(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(13)));
        assertEquals(hours(12), reload(subscription).getEndTime());
        // remove the end: the taken slot after it stops that
        assertFalse(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", null));

        assertTrue(SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(12)));
        // Once the status is no longer Active, modifying it as active raises 367E instead of
        // returning false.
        sql("UPDATE sp_subscription SET status = 'New' WHERE sp_subscription_id = " + id);
        assertRefused("COPCOM367E", () -> SPSubscriptionHelper.modifyActiveSubscription(conn, id, "sub", hours(9)));
    }

    @Test
    public void refusesToModifyNewSubscription() throws Exception {
        // No start and no end gives 369E, a start in the past gives 368E, an end before now or
        // before the start (2.5 < 3) gives 493E, and a non-new status gives 367E.
        int id = subscribe(hours(2), hours(4)).getSpSubscriptionId();
        assertRefused("COPCOM369E", () -> SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, null, null));
        assertRefused("COPCOM368E",
                () -> SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(-1), null));
        assertRefused("COPCOM493E",
                () -> SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(3), hours(-1)));
        assertRefused("COPCOM493E",
                () -> SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(3), hours(2.5)));
        sql("UPDATE sp_subscription SET status = 'Active'");
        assertRefused("COPCOM367E",
                () -> SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(3), null));
    }

    @Test
    public void modifiesNewSubscription() throws Exception {
        SPSubscription subscription = subscribe(hours(5), hours(6));
        int id = subscription.getSpSubscriptionId();
        // Occupies 1-2 on the same service, so moving the start earlier can collide with it.
        subscribe(hours(1), hours(2));

        // a later start moves the provision task
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(5.5), hours(7)));
        assertEquals(hours(5.5), task(subscription).getFirstTriggerTime());
        assertEquals(hours(7), reload(subscription).getEndTime());

        // an earlier start into a free slot, then into a taken one
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(3), hours(7)));
        assertEquals(hours(3), reload(subscription).getStartTime());
        assertEquals(hours(3), task(subscription).getFirstTriggerTime());
        // A start of 1.5 falls inside the 1-2 reservation, so the change is refused and the start
        // stays at 3.
        assertFalse(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(1.5), hours(7)));
        assertEquals(hours(3), reload(subscription).getStartTime());

        // the same start: only the end changes
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(3), hours(8)));
        assertEquals(hours(8), reload(subscription).getEndTime());

        // no end, with a later start, then with the same start
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(4), null));
        assertNull(reload(subscription).getEndTime());
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(4), hours(8)));
        assertTrue(SPSubscriptionHelper.modifyNewOrAcceptedSubscription(conn, id, hours(4), null));
        assertNull(reload(subscription).getEndTime());
    }

    @Test
    public void resubscribesFailedSubscription() throws Exception {
        // The failed subscription lasted one hour (-2 to -1); the active one at -1..2 then holds
        // the service, so the next free start is 2.
        SPSubscription failed = subscribe(hours(-2), hours(-1));
        int id = failed.getSpSubscriptionId();
        String oldArguments = arguments(task(failed));
        sql("UPDATE sp_subscription SET status = 'Inactive_Failed' WHERE sp_subscription_id = " + id);
        sql("UPDATE sp_service_instance SET status = 'Provision_Error' WHERE sp_subscription_id = " + id);
        activate(subscribe(hours(-1), hours(2)));

        assertTrue(SPSubscriptionHelper.reSubscribe(conn, id, "actor"));
        SPSubscription resubscribed = reload(failed);
        assertEquals("Accepted", resubscribed.getStatus());
        // The one-hour duration is kept, giving 2 to 3 in the first free slot.
        assertEquals(hours(2), resubscribed.getStartTime());
        assertEquals(hours(3), resubscribed.getEndTime());
        assertEquals("New", instance(failed).getStatus());
        ScheduledTask task = task(failed);
        assertEquals(hours(2), task.getFirstTriggerTime());
        assertEquals("actor", task.getCreatedByUser());
        // The rescheduled task carries the original arguments unchanged, with only its trigger
        // time and creating user new.
        assertEquals(oldArguments, arguments(task));

        // The subscription is now Accepted rather than failed, so a second resubscribe is refused
        // with 337E.
        assertRefused("COPCOM337E", () -> SPSubscriptionHelper.reSubscribe(conn, id, "actor"));
    }

    @Test
    public void resubscribeFailsWithoutFreeSlot() throws Exception {
        // The order's service end of hours(1.5) comes before the first free start at hours(2), so
        // no slot fits and reSubscribe returns false.
        SPSubscription failed = SPSubscriptionHelper.subscribe(conn, order(false, hours(1.5)), "sub", "owner",
                "customer", hours(-2), hours(-1));
        // These unfiltered updates are safe here because only this subscription and its instance
        // exist at that moment.
        sql("UPDATE sp_subscription SET status = 'Inactive_Failed'");
        sql("UPDATE sp_service_instance SET status = 'Provision_Error'");
        activate(subscribe(hours(-1), hours(2)));
        assertFalse(SPSubscriptionHelper.reSubscribe(conn, failed.getSpSubscriptionId(), "actor"));

        sql("UPDATE sp_subscription SET status = 'Inactive_Failed' WHERE sp_subscription_id = "
                + failed.getSpSubscriptionId());
        // With the subscription failed but its instance back at New instead of Provision_Error,
        // resubscribing is refused with 336E.
        sql("UPDATE sp_service_instance SET status = 'New' WHERE sp_subscription_id = "
                + failed.getSpSubscriptionId());
        assertRefused("COPCOM336E", () -> SPSubscriptionHelper.reSubscribe(conn, failed.getSpSubscriptionId(), "a"));
    }
}
