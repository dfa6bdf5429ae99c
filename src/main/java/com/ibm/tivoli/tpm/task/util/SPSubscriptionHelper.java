/*
 * Manages service-provider subscriptions through their whole life. It creates them from an order,
 * ends them by terminating or cancelling, changes their start and end times, and resubscribes
 * after a failed provisioning. Each public operation loads the subscription, checks its status
 * string, then updates three things: the subscription, its service instance, and the scheduled
 * task whose id the instance stores. Provisioning and deprovisioning both run as an LDO task named
 * "SPService.ProcessOrder" with four positional string arguments: service id, instance id, order
 * id and auto-deprovision flag. Every path that creates such a task writes the new id back onto
 * the instance, because later operations find the pending task only through that id.
 */
package com.ibm.tivoli.tpm.task.util;

import com.ibm.tivoli.orchestrator.datacentermodel.spagreement.SPOrderAgreement;
import com.ibm.tivoli.orchestrator.sp.reservation.SPTimeslot;
import com.ibm.tivoli.tpm.task.model.ScheduledTask;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskRepeatType;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskStatus;
import com.ibm.tivoli.tpm.task.model.ScheduledTaskType;
import com.ibm.tivoli.tpm.task.model.TaskArgument;
import com.thinkdynamics.kanaha.datacentermodel.DataCenterSystemException;
import com.thinkdynamics.kanaha.datacentermodel.SPOrder;
import com.thinkdynamics.kanaha.datacentermodel.SPService;
import com.thinkdynamics.kanaha.datacentermodel.SPServiceInstance;
import com.thinkdynamics.kanaha.datacentermodel.SPSubscription;
import com.thinkdynamics.kanaha.datacentermodel.oracle.SPSubscriptionDAO;
import com.thinkdynamics.kanaha.util.exception.ErrorCode;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper calls such as getOrderAgreementFromOrder, createSubscriptionWithNewState,
 * createServiceInstance, getOrderAgreementBySubscriptionId and isAdditionalTimeslotAvailable are
 * made without qualification, so they resolve through the SPSubscription superclass.
 */
public class SPSubscriptionHelper extends SPSubscription {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003, 2004, 2005, 2006\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static com.thinkdynamics.kanaha.datacentermodel.dao.SPSubscriptionDAO dao = new SPSubscriptionDAO();

    /**
     * Builds a one-shot, non-repeating LDO task that fires one minute from now and returns its id.
     * The four arguments are stored as strings at fixed indexes 1 to 4. For example, serviceId 7
     * becomes "7" at index 1, and autoDeprovisionOption true becomes "true" at index 4.
     * terminateSubscription later looks the flag up by the name "AutoDeprovisionOption" at index
     * 4, so that name and index must stay in step with it.
     */
    private static int scheduleProcessOrderLDOTask(Connection context, String subscriberId, int serviceId, int serviceInstanceId, int orderId, boolean autoDeprovisionOption) {
        int taskType = ScheduledTaskType.LDO.getId();
        int repeatType = ScheduledTaskRepeatType.NONE.getId();
        int repeatValue = 0;
        String createdByApp = "service subscription";
        String taskAlias = "";
        String taskDescription = "";

        // 60000 ms puts the trigger one minute after the current clock reading.
        Timestamp aMinuteLater = new Timestamp(Calendar.getInstance().getTimeInMillis() + 60000L);

        ScheduledTask task = ScheduledTask.createScheduledTask(context, taskType, "SPService.ProcessOrder", aMinuteLater, subscriberId, repeatType,
                repeatValue, null, createdByApp, taskAlias, taskDescription, true);

        task.createTaskArgument(context, "SPServiceID", serviceId + "", 1, false);
        task.createTaskArgument(context, "SPServiceInstanceID", serviceInstanceId + "", 2, false);
        task.createTaskArgument(context, "SPOrderID", orderId + "", 3, false);
        task.createTaskArgument(context, "AutoDeprovisionOption", autoDeprovisionOption + "", 4, false);

        return task.getId();
    }

    /**
     * The steps must run in this order. The subscription id is needed to link the order and to
     * create the service instance. The instance supplies the service id and the instance id for
     * the task arguments. The task id is stored on the instance last, after the task exists. The
     * auto-deprovision flag is read from the order's agreement before anything is written.
     */
    public static SPSubscription subscribe(Connection context, SPOrder order, String subscriberId, String ownerId, String ownerType, Timestamp startTime, Timestamp endTime) {
        SPOrderAgreement orderAgreement = getOrderAgreementFromOrder(order);
        boolean autoDeprovisionOption = orderAgreement.isAutoDeprovision();

        SPSubscription subscription = createSubscriptionWithNewState(context, orderAgreement, subscriberId, ownerId, ownerType, startTime, endTime);
        int subscriptionId = subscription.getSpSubscriptionId();

        // update the order with subscription ID and switch state to Fulfilling
        order.setSpSubscriptionId(new Integer(subscriptionId));
        order.setStatus("Fulfilling");
        order.update(context);

        SPServiceInstance serviceInstance = createServiceInstance(context, orderAgreement, subscriptionId);
        
        // inserting the schedule task for order processing
        int serviceInstanceId = serviceInstance.getSpServiceInstanceId();
        int serviceId = serviceInstance.getSpServiceId();
        int orderId = order.getSpOrderId();
        // The order passed in is the order the task will process, since its id goes into argument
        // 3.
        int taskId = scheduleProcessOrderLDOTask(context, subscriberId, serviceId, serviceInstanceId, orderId, autoDeprovisionOption);
        
        // Storing the provisioning task id here is what lets cancelSubscription remove the task
        // and lets modifyNewOrAcceptedSubscription move it later.
        serviceInstance.setScheduleTaskId(new Integer(taskId));
        serviceInstance.update(context);
        
        return subscription;
    }

    /**
     * Only an Active subscription gets past the first check. Its status is set to
     * Inactive_Terminated and saved before the instance status is examined. The deprovision path
     * then depends on the end time. With an end time, a deprovision task already exists and is
     * moved forward. Without one, a new deprovision task is created.
     */
    private static void terminateSubscription(Connection context, int subscriptionId) {
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (status.equals("Active")) { // right now, we assume
            // the termination of
            // an acitve
            // subscription means
            // you want to
            // terminate the
            // service

            subscription.setStatus("Inactive_Terminated");
            subscription.update(context);

            SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);

            String instStatus = inst.getStatus();
            // The instance must be New or Active. Any other instance status raises an error that
            // carries both the subscription id and the instance id.
            if (!(instStatus.equals("New") || instStatus.equals("Active"))) {
                throw new DataCenterSystemException(ErrorCode.COPCOM339Ecannot_terminate_subscription_service_instance, new String[] { subscriptionId + "",
                        inst.getSpServiceInstanceId() + "" });
            }

            Integer unprovisionTaskId = null;
            // One timestamp serves as both the task trigger and the new end time, so the
            // subscription end and the deprovision run stay equal.
            Timestamp littleLater = new Timestamp(Calendar.getInstance().getTimeInMillis() + 60000L);
            if (subscription.getEndTime() != null) { // auto-deprovision, then
                // just bring forward the
                // deprovision task to
                // igore the end time

                unprovisionTaskId = inst.getScheduleTaskId();
                // With an end time set, the instance's stored task is taken to be the deprovision
                // task. If no id is stored, there is nothing to bring forward, so an error is
                // raised.
                if (unprovisionTaskId == null) {
                    throw new DataCenterSystemException(ErrorCode.COPCOM338Ecannot_terminate_subscription, new String[] { subscriptionId + "",
                            inst.getSpServiceInstanceId() + "" });
                }
                ScheduledTask unprovisionTask = ScheduledTask.findById(context, true, unprovisionTaskId);

                // The flag is forced to "true" so the rescheduled run deprovisions regardless of
                // the agreement's setting. If no such argument exists at index 4, only the trigger
                // time is moved.
                TaskArgument autodeprovisionArg = unprovisionTask.getTaskArgumentByNameAndArrayIndex(context, true, "AutoDeprovisionOption", 4);
                if (autodeprovisionArg != null) {
                    autodeprovisionArg.setValue("true");
                    autodeprovisionArg.update(context);
                }

                unprovisionTask.setFirstTriggerTime(littleLater);
                unprovisionTask.update(context);

                subscription.setEndTime(littleLater);
                subscription.update(context);
            } else {

                // An open-ended subscription has no deprovision task yet. The end time is set
                // first, then schduleDeprovision creates a task at the same instant, and its id
                // replaces the one the instance held.
                subscription.setEndTime(littleLater);
                subscription.update(context);
                int taskId = schduleDeprovision(context, littleLater, subscription.getSubscriberId(), inst);
                inst.setScheduleTaskId(new Integer(taskId));
                inst.update(context);

            }
        } else {

            throw new DataCenterSystemException(ErrorCode.COPCOM340Ecannot_terminate_subscription_not_active, subscriptionId + "");
        }
    }

    /**
     * Allowed only for New or Accepted subscriptions. Cancelling does three things: it records an
     * end time equal to the start time, marks the provisioning task REMOVED, and sets the instance
     * to Inactive with a fresh status-change time.
     */
    private static void cancelSubscription(Connection context, int subscriptionId) {
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (!(status.equals("New") || status.equals("Accepted"))) {
            throw new DataCenterSystemException(ErrorCode.COPCOM332Ecannot_cancel_subscription_not_pending, subscriptionId + "");
        }

        subscription.setStatus("Inactive_Cancelled");
        // Setting the end equal to the start gives the cancelled subscription a recorded length of
        // zero.
        subscription.setEndTime(subscription.getStartTime());
        subscription.update(context);

        SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);

        Integer provsionTaskId = inst.getScheduleTaskId();
        // The provisioning task is reached only through the instance's stored id. Without that id
        // the task cannot be removed, so an error is raised.
        if (provsionTaskId == null) {
            throw new DataCenterSystemException(ErrorCode.COPCOM331Ecannot_cancel_subscription, new String[] { subscriptionId + "",
                    inst.getSpServiceInstanceId() + "" });
        }

        ScheduledTask provisionTask = ScheduledTask.findById(context, true, provsionTaskId);
        // The task row is kept but its status is changed, rather than the task being deleted.
        provisionTask.setStatus(ScheduledTaskStatus.REMOVED.getId());
        provisionTask.update(context);

        inst.setStatus("Inactive");
        inst.setLastModifiedStatusTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        inst.update(context);
    }

    /**
     * Builds a deprovisioning run at firstTriggerTime. It creates a new order with status "New",
     * taking the order document from the subscription's last fulfilled order. It then creates an
     * LDO task whose argument 3 is this new order's id, not the original order's id. The
     * auto-deprovision flag comes from the order agreement. The task id is returned but not saved
     * on the instance, so each caller stores it itself.
     */
    protected static int schduleDeprovision(Connection conn, Timestamp firstTriggerTime, String subscriberId, SPServiceInstance inst) {
        SPOrderAgreement orderAgreement = getOrderAgreementBySubscriptionId(conn, inst.getSpSubscriptionId());
        boolean autodeprovisionOption = orderAgreement.isAutoDeprovision();
        String autodeprovisionOptionStr = new Boolean(autodeprovisionOption).toString();
        Timestamp current = new Timestamp(Calendar.getInstance().getTimeInMillis());

        String orderdoc = SPSubscription.retrieveLastFulfilledOrderForSubscription(conn, inst.getSpSubscriptionId(), 0).getOrderDoc();
        // The deprovision order reuses the document of the last fulfilled order and is stamped
        // with the current time for both of its time fields.
        SPOrder deprovisionOrder = SPOrder.createOrder(conn, new Integer(inst.getSpSubscriptionId()), orderdoc, current, "New", current, 1);
        int deprovisionOrderId = deprovisionOrder.getSpOrderId();
        
        int taskType = ScheduledTaskType.LDO.getId();
        int repeatType = ScheduledTaskRepeatType.NONE.getId();
        int repeatValue = 0;
        String createdByApp = "service subscription";
        String taskAlias = "";
        String taskDescription = "";

        ScheduledTask task = ScheduledTask.createScheduledTask(conn, taskType, "SPService.ProcessOrder", firstTriggerTime, subscriberId, repeatType, repeatValue,
                null, createdByApp, taskAlias, taskDescription, true);

        task.createTaskArgument(conn, "SPServiceID", inst.getSpServiceId() + "", 1, false);
        task.createTaskArgument(conn, "SPServiceInstanceID", inst.getSpServiceInstanceId() + "", 2, false);
        task.createTaskArgument(conn, "SPOrderID", deprovisionOrderId + "", 3, false);
        task.createTaskArgument(conn, "AutoDeprovisionOption", autodeprovisionOptionStr, 4, false);
        task.update(conn);

        return task.getId();
    }


    // end the subscription
    public static void endSubscription(Connection context, int subscriptionId) {
        // Chooses the ending path by status. Active goes to terminateSubscription and New or
        // Accepted goes to cancelSubscription. Processing is marked Cancelling with an end time of
        // now, and its instance is set to Inactive. Any other status raises an error.
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (status.equals("Active")) { // right now, we assume
            // the termination of
            // an acitve
            // subscription means
            // you want to
            // terminate the service
            terminateSubscription(context, subscriptionId);
        } else if (status.equals("New") || status.equals("Accepted")) {
            cancelSubscription(context, subscriptionId);
        } else if (status.equals("Processing")) {
            // This branch changes no scheduled task. It only records the Cancelling status, the
            // end time and the inactive instance.
            subscription.setStatus("Cancelling");

            subscription.setEndTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            subscription.update(context);

            SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);
            inst.setStatus("Inactive");
            inst.update(context);
        } else {
            throw new DataCenterSystemException(ErrorCode.COPCOM334Ecannot_end_subscription, subscriptionId + "");
        }
    }

    /**
     * Moves the task stored on the instance to newTriggerTime, then writes the same time onto the
     * subscription. changeEndTime true writes it as the end time and false writes it as the start
     * time, so the task time and the subscription time stay equal. The instance must hold a task
     * id.
     */
    private static void changeSchduleTriggerTime(Connection conn, SPServiceInstance inst, SPSubscription subscription, Timestamp newTriggerTime, boolean changeEndTime) {
        Integer taskId = inst.getScheduleTaskId();
        if (taskId == null) {
            throw new DataCenterSystemException(ErrorCode.COPCOM370Ecannot_modify_subscribption_schedule_task, new String[] { subscription.getSpSubscriptionId() + "",
                    inst.getSpServiceInstanceId() + "" });
        }

        ScheduledTask task = ScheduledTask.findById(conn, true, taskId);
        task.setFirstTriggerTime(newTriggerTime);
        task.update(conn);

        if (changeEndTime) {
            subscription.setEndTime(newTriggerTime);
        } else {
            subscription.setStartTime(newTriggerTime);
        }

        subscription.update(conn);
    }

    /**
     * Changes only the end time of an Active subscription. It returns false only when an extension
     * is refused because the extra time slot is unavailable. Every other accepted case returns
     * true, and invalid states throw.
     */
    public static boolean modifyActiveSubscription(Connection context, int subscriptionId, String subscriberId, Timestamp newEndTime) {
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (!status.equals("Active")) {
            throw new DataCenterSystemException(ErrorCode.COPCOM367Ecannot_modify_subscription_state, subscriptionId + "");
        }

        SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);

        if (inst == null) {
            throw new DataCenterSystemException(ErrorCode.COPCOM374Ecannot_find_service_instance_by_subscription_id, subscriptionId + "");

        }
        // If both end times are null, or both are set and equal, there is nothing to change.
        if ((newEndTime == null && subscription.getEndTime() == null) || ((newEndTime != null && subscription.getEndTime() != null) && newEndTime.equals(subscription.getEndTime()))) {
            return true;
        } else if (subscription.getEndTime() == null) {
            if (newEndTime == null) {
                return true;
            }
            // The subscription was open-ended, so no deprovision task exists. A new one is
            // scheduled at newEndTime and its id is stored on the instance.
            int taskId = schduleDeprovision(context, newEndTime, subscriberId, inst);
            inst.setScheduleTaskId(new Integer(taskId));
            inst.update(context);
            subscription.setEndTime(newEndTime);
            subscription.update(context);
            return true;
        } else if (subscription.getEndTime().equals(newEndTime)) {
            return true;
        } else if (newEndTime != null && subscription.getEndTime().after(newEndTime)) {

            // Shortening releases time, so no availability check is made. For example, an end of
            // 18:00 moved to 16:00 simply moves the deprovision task to 16:00.
            changeSchduleTriggerTime(context, inst, subscription, newEndTime, true);

            return true;
        } else {
            // Reached when the new end is later than the current end, or when the new end is null.
            // Only the added interval is checked. For example, a current end of 18:00 and a new
            // end of 20:00 gives a check of 18:00 to 20:00.
            SPTimeslot addtionalSlot = new SPTimeslot(subscription.getEndTime(), newEndTime);
            if (isAdditionalTimeslotAvailable(context, addtionalSlot, subscriptionId, inst)) {

                changeSchduleTriggerTime(context, inst, subscription, newEndTime, true);

                return true;
            }

            // Nothing has been written on this path, so the subscription and its task keep their
            // old times.
            return false;
        }
    }

    /**
     * Used when the new start is later than the current start, or earlier once the added start
     * interval has been checked. The instance's stored task is moved to the new start, then start
     * and end are saved together. The end is accepted as is when the current end is null, or when
     * the new end is not later than the current end. A later end first needs the interval from the
     * current end to the new end to be free.
     */
    private static boolean modifySubscriptionWithGoodNewStartTime(Connection conn, SPSubscription subscription, SPServiceInstance inst, Timestamp newStartTime, Timestamp newEndTime) {

        if (subscription.getEndTime() == null) {
            // The stored task of a New or Accepted subscription is the provisioning task, so it
            // follows the start time.
            changeSchduleTriggerTime(conn, inst, subscription, newStartTime, false);

            subscription.setStartTime(newStartTime);
            subscription.setEndTime(newEndTime);
            subscription.update(conn);
            return true;
        } else if ((newEndTime != null && subscription.getEndTime().after(newEndTime)) || subscription.getEndTime().equals(newEndTime)) {
            changeSchduleTriggerTime(conn, inst, subscription, newStartTime, false);

            subscription.setStartTime(newStartTime);
            subscription.setEndTime(newEndTime);
            subscription.update(conn);
            return true;
        } else {
            // For example, if the current end is 18:00 and the new end is 21:00, the interval
            // 18:00 to 21:00 must be free before anything is written.
            SPTimeslot additionalslot = new SPTimeslot(subscription.getEndTime(), newEndTime);

            if (isAdditionalTimeslotAvailable(conn, additionalslot, subscription.getSpSubscriptionId(), inst)) {
                changeSchduleTriggerTime(conn, inst, subscription, newStartTime, false);

                subscription.setStartTime(newStartTime);
                subscription.setEndTime(newEndTime);
                subscription.update(conn);

                return true;
            }

            return false;
        }

    }

    /**
     * Retries provisioning for a subscription in Inactive_Failed whose instance is in
     * Provision_Error. It searches for the first available slot from now until the agreement's
     * service end time. The slot length equals the original subscription length, or is unbounded
     * if the subscription had no end. It then creates a new provisioning task at the slot's start,
     * moves the old task's arguments onto it, and resets the subscription times and the instance.
     * It returns false only when no slot is found.
     */
    public static boolean reSubscribe(Connection context, int subscriptionId, String actorId) {
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (status.equals("Inactive_Failed")) {

            // The status is saved as Accepted before the instance checks and the slot search
            // below, so those later exits happen after this write.
            subscription.setStatus("Accepted");
            subscription.update(context);
        } else {
            throw new DataCenterSystemException(ErrorCode.COPCOM337Ecannot_resubscribe_state, subscriptionId + "");
        }

        SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);

        if (inst.getStatus().equals("Provision_Error")) {
            Integer provsionScheduleTaskId = inst.getScheduleTaskId();
            if (provsionScheduleTaskId == null) {
                throw new DataCenterSystemException(ErrorCode.COPCOM335Ecannot_resubscribe_schedule_task, new String[] { subscriptionId + "",
                        inst.getSpServiceInstanceId() + "" });
            }
            // get the next available time slot for the service
            // from now to the end of lifetime of this subscription
            // or the end of lifetime of the order
            int serviceId = inst.getSpServiceId();
            Timestamp durationStartTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
            long reservationPeriod = 0;
            if (subscription.getEndTime() != null) {
                // For example, a start of 10:00 and an end of 12:00 give 7,200,000 ms.
                reservationPeriod = subscription.getEndTime().getTime() - subscription.getStartTime().getTime();
            } else {
                // Long.MAX_VALUE is passed as the requested length when the subscription has no
                // end.
                reservationPeriod = Long.MAX_VALUE;
            }
            SPOrderAgreement orderAgreement = getOrderAgreementBySubscriptionId(context, subscriptionId);
            Timestamp durationEndTime = orderAgreement.getServiceEndTime();

            Collection availableTimeslots = SPService.getAvailableTimeSlots(context, serviceId, durationStartTime, durationEndTime, reservationPeriod);
            SPTimeslot availableTimeslot = null;
            // The first slot returned by the iterator is the one used. A null or empty result
            // returns false before any task is created.
            if (availableTimeslots != null && availableTimeslots.size() != 0) {
                availableTimeslot = (SPTimeslot) availableTimeslots.iterator().next();
            } else {
                // we don't allow the execution
                // to continue if re-subscribe
                // fails
                return false;
            }

            // Example: a slot starting at 14:00 with a 2-hour period becomes 14:00 to 16:00,
            // whatever end the returned slot had.
            if (subscription.getEndTime() != null) {
                // this subscription expires, we limit the
                // available time slot to the end of the
                // subscription, rather than continue to the
                // end of the order

                availableTimeslot = new SPTimeslot(availableTimeslot.getStartTime(), new Timestamp(availableTimeslot.getStartTime().getTime() + reservationPeriod));
            }
            int taskType = ScheduledTaskType.LDO.getId();
            int repeatType = ScheduledTaskRepeatType.NONE.getId();
            int repeatValue = 0;
            String createdByApp = "service subscription";
            String taskAlias = "";
            String taskDescription = "";
            Timestamp startTime = availableTimeslot.getStartTime();

            ScheduledTask newProvisionTask = ScheduledTask.createScheduledTask(context, taskType, "SPService.ProcessOrder", startTime, actorId, repeatType,
                    repeatValue, null, createdByApp, taskAlias, taskDescription, true);

            // Each argument of the old task has its task id changed to the new task. The arguments
            // move rather than being copied, and the old task's status is not changed here.
            Collection arguments = ScheduledTask.getTaskArguments(context, provsionScheduleTaskId.intValue());
            Iterator argumentsIte = arguments.iterator();
            while (argumentsIte.hasNext()) {
                TaskArgument aArg = (TaskArgument) argumentsIte.next();
                aArg.setTaskId(newProvisionTask.getId());
                aArg.update(context);
            }

            subscription.setStartTime(startTime);
            // For an open-ended subscription, the end time is whatever end the returned slot
            // carries.
            subscription.setEndTime(availableTimeslot.getEndTime());
            subscription.update(context);

            inst.setStatus("New");
            inst.setLastModifiedStatusTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            // The new task id replaces the failed one, so later cancel or modify calls act on the
            // new provisioning task.
            inst.setScheduleTaskId(new Integer(newProvisionTask.getId()));
            inst.update(context);
        } else {
            throw new DataCenterSystemException(ErrorCode.COPCOM336Ecannot_resubscribe_instance_state, new String[] { subscriptionId + "",
                    inst.getSpServiceInstanceId() + "" });
        }

        return true;
    }

    /**
     * Checks run in this order: status New or Accepted, start not null, start not in the past, end
     * not in the past, end not before start, and instance present. A null newEndTime passes the
     * end checks and means open-ended. The change path then depends on how the new start compares
     * with the current start.
     */
    public static boolean modifyNewOrAcceptedSubscription(Connection context, int subscriptionId, Timestamp newStartTime, Timestamp newEndTime) {
        SPSubscription subscription = SPSubscription.findById(context, subscriptionId);

        String status = subscription.getStatus();
        if (!(status.equals("New") || status.equals("Accepted"))) {
            throw new DataCenterSystemException(ErrorCode.COPCOM367Ecannot_modify_subscription_state, String.valueOf(subscriptionId));
        }
        
        if (newStartTime == null) { // must have a new time for start time
            throw new DataCenterSystemException(ErrorCode.COPCOM369Ecannot_modify_subscription_start_time_null, String.valueOf(subscriptionId));
        }
        
        Timestamp current = new Timestamp(Calendar.getInstance().getTimeInMillis());
        if (newStartTime.before(current)) {// new start time must not be in the past
            throw new DataCenterSystemException(ErrorCode.COPCOM368Ecannot_modify_subscription_start_time, String.valueOf(subscriptionId));
        }
        
        if ((newEndTime != null) && (newEndTime.before(current))) {
            throw new DataCenterSystemException(ErrorCode.COPCOM493EcannotModifySubscriptionwithInvalidEndTime, String.valueOf(subscriptionId));
        }
        
        if ((newEndTime != null) && (newEndTime.before(newStartTime))) {
            throw new DataCenterSystemException(ErrorCode.COPCOM493EcannotModifySubscriptionwithInvalidEndTime, String.valueOf(subscriptionId));
        }
        
        SPServiceInstance inst = SPServiceInstance.findBySubscription(context, subscriptionId);

        if (inst == null) {
            throw new DataCenterSystemException(ErrorCode.COPCOM374Ecannot_find_service_instance_by_subscription_id, String.valueOf(subscriptionId));
        }
        // With the start unchanged, only the end time is saved and no task is moved. An open-ended
        // current subscription accepts any new end, and a shorter or equal end is accepted
        // directly. A longer end needs the interval from the old end to the new end to be free.
        if (subscription.getStartTime().equals(newStartTime)) {

            if (subscription.getEndTime() == null) {
                subscription.setEndTime(newEndTime);
                subscription.update(context);
                return true;
            } else if ((newEndTime != null && subscription.getEndTime().after(newEndTime)) || subscription.getEndTime().equals(newEndTime)) {

                subscription.setEndTime(newEndTime);
                subscription.update(context);
                return true;
            } else {
                SPTimeslot additionalslot = new SPTimeslot(subscription.getEndTime(), newEndTime);

                if (isAdditionalTimeslotAvailable(context, additionalslot, subscriptionId, inst)) {
                    subscription.setEndTime(newEndTime);
                    subscription.update(context);
                    return true;
                }
                return false;
            }

        } else if (subscription.getStartTime().before(newStartTime)) {

            // A later start gives up time at the beginning, so only a possible end extension is
            // checked, inside the delegate.
            return modifySubscriptionWithGoodNewStartTime(context, subscription, inst, newStartTime, newEndTime);
        } else {

            // An earlier start needs the added lead time to be free first. For example, moving the
            // start from 10:00 to 08:00 checks 08:00 to 10:00, and the delegate may then check an
            // end extension as well.
            SPTimeslot additionalslot = new SPTimeslot(newStartTime, subscription.getStartTime());

            if (isAdditionalTimeslotAvailable(context, additionalslot, subscriptionId, inst)) {

                return modifySubscriptionWithGoodNewStartTime(context, subscription, inst, newStartTime, newEndTime);
            }

            return false;

        }
    }

}
