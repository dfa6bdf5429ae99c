/*
 * Runs against an in-memory H2 database that builds its schema from classpath:schema.sql on
 * connect. It first creates a repeating task with two arguments and prints its next execution. It
 * then creates an order, subscribes it from a day ahead, and prints the subscription, its service
 * instance and that instance's scheduled task. Finally it ends the subscription and reads both
 * statuses again.
 */
package com.ibm.tivoli.tpm.task.example;

import com.ibm.tivoli.tpm.task.model.ScheduledTask;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskRepeatType;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskType;
import com.ibm.tivoli.tpm.task.model.TaskArgument;
import com.ibm.tivoli.tpm.task.util.SPSubscriptionHelper;
import com.thinkdynamics.kanaha.datacentermodel.SPOrder;
import com.thinkdynamics.kanaha.datacentermodel.SPServiceInstance;
import com.thinkdynamics.kanaha.datacentermodel.SPSubscription;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Iterator;

/**
 * A short run of the library on H2 in Oracle mode (mvn -q compile exec:java): a repeating task,
 * then a subscription that is subscribed and ended.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Connection conn = DriverManager.getConnection(
                "jdbc:h2:mem:example;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Every time in the run is an offset from this one clock reading.
        long now = System.currentTimeMillis();

        // a backup every 6 hours, first run 10 hours ago
        ScheduledTask backup = ScheduledTask.createScheduledTask(conn, ScheduledTaskType.WORKFLOW.getId(),
                "Backup", new Timestamp(now - 10 * 3600000L), "admin", ScheduledTaskRepeatType.HOUR.getId(), 6);
        // The last two arguments are the array index and the encrypted flag, so "host" sits at
        // index 0 and "target" at index 1.
        backup.createTaskArgument(conn, "host", "db01", 0, false);
        backup.createTaskArgument(conn, "target", "/backup", 1, false);
        System.out.println("Task: " + backup);
        printArguments(conn, backup);
        // The Calendar that scheduleNextExecution returns is turned into a Timestamp so that it
        // prints as a date and time.
        System.out.println("Next execution: " + new Timestamp(backup.scheduleNextExecution().getTimeInMillis()));

        // a provision order for service 1, subscribed from tomorrow on
        Timestamp orderTime = new Timestamp(now);
        // The order document is java.util.Properties text of the kind SPOrderAgreement parses; it
        // has no serviceEndTime, so the order has no end.
        SPOrder order = SPOrder.createOrder(conn, null, "serviceId=1\nautoDeprovision=true\n", orderTime, "New",
                orderTime, 0);
        // The start is now + 24 * 3600000 ms, which is 86,400,000 ms, one day; the end is null.
        SPSubscription subscription = SPSubscriptionHelper.subscribe(conn, order, "customer1", "owner1", "customer",
                new Timestamp(now + 24 * 3600000L), null);
        int subscriptionId = subscription.getSpSubscriptionId();
        SPServiceInstance inst = SPServiceInstance.findBySubscription(conn, subscriptionId);
        System.out.println("Subscription " + subscriptionId + ": " + subscription.getStatus()
                + ", service instance: " + inst.getStatus());
        // getScheduleTaskId returns an Integer, and intValue throws NullPointerException if it is
        // null.
        ScheduledTask provision = ScheduledTask.findById(conn, false, inst.getScheduleTaskId().intValue());
        System.out.println("Provision task: " + provision);
        printArguments(conn, provision);

        SPSubscriptionHelper.endSubscription(conn, subscriptionId);
        // Both records are fetched fresh, so the output shows the state that endSubscription left
        // in the database.
        System.out.println("Ended subscription " + subscriptionId + ": "
                + SPSubscription.findById(conn, subscriptionId).getStatus() + ", service instance: "
                + SPServiceInstance.findBySubscription(conn, subscriptionId).getStatus());
        // With a plain jdbc:h2:mem URL, H2 drops the database when its last connection closes.
        conn.close();
    }

    /**
     * Prints each argument of the task as "argument index: name = value".
     */
    private static void printArguments(Connection conn, ScheduledTask task) {
        Iterator iter = task.getTaskArguments(conn).iterator();
        while (iter.hasNext()) {
            // The collection is raw, so each element is cast to TaskArgument.
            TaskArgument arg = (TaskArgument) iter.next();
            System.out.println("  argument " + arg.getArrayIndex() + ": " + arg.getName() + " = " + arg.getValue());
        }
    }
}
