-- The tables of the scheduled-task model and of the service subscriptions, for Oracle
-- (and H2 in Oracle mode, which stands in for it).

CREATE TABLE scheduled_task (
    scheduled_task_id NUMBER(10) PRIMARY KEY,
    task_type NUMBER(10),
    task_name VARCHAR2(255),
    first_trigger_time TIMESTAMP,
    last_trigger_time TIMESTAMP,
    repeat_type NUMBER(10),
    repeat_value NUMBER(10),
    wait NUMBER(1),
    next_trigger_time TIMESTAMP,
    created_by_user VARCHAR2(255),
    creation_time TIMESTAMP,
    approved_by_user VARCHAR2(255),
    approval_time TIMESTAMP,
    status NUMBER(10),
    deployment_request_id NUMBER(10),
    created_by_app VARCHAR2(255),
    task_alias VARCHAR2(255),
    task_description VARCHAR2(2000),
    execute_even_expired NUMBER(1)
);
CREATE SEQUENCE scheduled_task_seq;

CREATE TABLE scheduled_task_audit (
    audit_id NUMBER(10) PRIMARY KEY,
    audit_time TIMESTAMP,
    audit_user_name VARCHAR2(255),
    audit_business_context VARCHAR2(2000),
    audit_operation_type_id NUMBER(10),
    scheduled_task_id NUMBER(10),
    task_type NUMBER(10),
    task_name VARCHAR2(255),
    first_trigger_time TIMESTAMP,
    last_trigger_time TIMESTAMP,
    repeat_type NUMBER(10),
    repeat_value NUMBER(10),
    wait NUMBER(1),
    next_trigger_time TIMESTAMP,
    created_by_user VARCHAR2(255),
    creation_time TIMESTAMP,
    approved_by_user VARCHAR2(255),
    approval_time TIMESTAMP,
    status NUMBER(10),
    deployment_request_id NUMBER(10),
    created_by_app VARCHAR2(255),
    task_alias VARCHAR2(255),
    task_description VARCHAR2(2000),
    execute_even_expired NUMBER(1)
);
CREATE SEQUENCE scheduled_task_audit_seq;

CREATE TABLE task_argument (
    task_argument_id NUMBER(10) PRIMARY KEY,
    scheduled_task_id NUMBER(10),
    name VARCHAR2(255),
    arg_value VARCHAR2(4000),
    array_index NUMBER(10),
    encrypted NUMBER(1)
);
CREATE SEQUENCE task_argument_seq;

CREATE TABLE scheduled_task_deployment (
    scheduled_task_id NUMBER(10),
    deployment_request_id NUMBER(19),
    deployment_request_time TIMESTAMP,
    PRIMARY KEY (scheduled_task_id, deployment_request_id)
);

CREATE TABLE dcm_object_property (
    component_id NUMBER(10),
    dcm_object_id NUMBER(10),
    name VARCHAR2(255),
    property_value VARCHAR2(4000),
    PRIMARY KEY (component_id, dcm_object_id, name)
);

CREATE TABLE sp_subscription (
    sp_subscription_id NUMBER(10) PRIMARY KEY,
    subscriber_id VARCHAR2(255),
    owner_id VARCHAR2(255),
    owner_type VARCHAR2(255),
    start_time TIMESTAMP,
    end_time TIMESTAMP,
    status VARCHAR2(64)
);
CREATE SEQUENCE sp_subscription_seq;

CREATE TABLE sp_order (
    sp_order_id NUMBER(10) PRIMARY KEY,
    sp_subscription_id NUMBER(10),
    order_doc VARCHAR2(4000),
    order_time TIMESTAMP,
    status VARCHAR2(64),
    status_time TIMESTAMP,
    order_type NUMBER(10)
);
CREATE SEQUENCE sp_order_seq;

CREATE TABLE sp_service_instance (
    sp_service_instance_id NUMBER(10) PRIMARY KEY,
    sp_service_id NUMBER(10),
    sp_subscription_id NUMBER(10),
    status VARCHAR2(64),
    schedule_task_id NUMBER(10),
    last_modified_status_time TIMESTAMP
);
CREATE SEQUENCE sp_service_instance_seq;
