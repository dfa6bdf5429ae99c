/*
 * Lists the data center model's error codes as bare constants with no fields, in ascending order
 * of the number in each name. A code is told apart by its name alone, and a constant's ordinal
 * shifts if another constant is inserted before it.
 */
package com.thinkdynamics.kanaha.util.exception;

/**
 * The error codes of the data center model; each constant's name starts with its message id.
 */
public enum ErrorCode {
    COPCOM168EdcmUpdateNotSupported,
    COPCOM331Ecannot_cancel_subscription,
    COPCOM332Ecannot_cancel_subscription_not_pending,
    COPCOM334Ecannot_end_subscription,
    COPCOM335Ecannot_resubscribe_schedule_task,
    COPCOM336Ecannot_resubscribe_instance_state,
    COPCOM337Ecannot_resubscribe_state,
    COPCOM338Ecannot_terminate_subscription,
    COPCOM339Ecannot_terminate_subscription_service_instance,
    COPCOM340Ecannot_terminate_subscription_not_active,
    COPCOM346Ecannot_schedule_task_in_the_past,
    COPCOM367Ecannot_modify_subscription_state,
    COPCOM368Ecannot_modify_subscription_start_time,
    COPCOM369Ecannot_modify_subscription_start_time_null,
    COPCOM370Ecannot_modify_subscribption_schedule_task,
    COPCOM374Ecannot_find_service_instance_by_subscription_id,
    COPCOM493EcannotModifySubscriptionwithInvalidEndTime
}
