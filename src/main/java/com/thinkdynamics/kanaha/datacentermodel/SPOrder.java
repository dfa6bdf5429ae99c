/*
 * Keeps service orders as rows of sp_order in active-record style. createOrder draws an id from
 * sp_order_seq and inserts the row, and findLast loads the newest row that matches a subscription,
 * a type and an optional status. The setters only change fields and set dirty; DomainObject.update
 * then writes every column through doUpdate and clears dirty. columns feeds both the INSERT and
 * the UPDATE, so its order must keep matching their placeholders. Nothing here commits, so the
 * caller owns the transaction.
 */
package com.thinkdynamics.kanaha.datacentermodel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * An order for a service: its document, status and type (0 provision, 1 deprovision). The order
 * processing sets its status to "Fulfilled" when it is done.
 */
public class SPOrder extends DomainObject {

    private int spOrderId;

    private Integer spSubscriptionId;

    private String orderDoc;

    private Timestamp orderTime;

    private String status;

    private Timestamp statusTime;

    private int orderType;

    /**
     * Creates an order and inserts it; it is up to the caller to commit.
     *
     * @return the new order
     */
    public static SPOrder createOrder(Connection conn, Integer spSubscriptionId, String orderDoc,
            Timestamp orderTime, String status, Timestamp statusTime, int orderType) {
        SPOrder order = new SPOrder();
        order.spSubscriptionId = spSubscriptionId;
        order.orderDoc = orderDoc;
        order.orderTime = orderTime;
        order.status = status;
        order.statusTime = statusTime;
        order.orderType = orderType;
        try {
            // The id is drawn before the insert so that the row and the returned object share it;
            // if either step fails, the SQLException is wrapped and no order is returned.
            order.spOrderId = nextId(conn, "sp_order_seq");
            execute(conn, "INSERT INTO sp_order (sp_subscription_id, order_doc, order_time, status,"
                    + " status_time, order_type, sp_order_id) VALUES (?, ?, ?, ?, ?, ?, ?)", order.columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return order;
    }

    /**
     * Finds the latest order of a subscription of the given type and, if status is not null, status.
     *
     * @return the order, or null if there is none
     */
    static SPOrder findLast(Connection conn, int spSubscriptionId, int orderType, String status) {
        // The status test is added only for a non-null status, and params is sized to match with
        // two or three values. Ties on order_time go to the larger id: two orders with the same
        // time and ids 5 and 7 give 7.
        String sql = "SELECT * FROM sp_order WHERE sp_subscription_id = ? AND order_type = ?"
                + ((status == null) ? "" : " AND status = ?") + " ORDER BY order_time DESC, sp_order_id DESC";
        Object[] params = (status == null)
                ? new Object[] { spSubscriptionId, orderType }
                : new Object[] { spSubscriptionId, orderType, status };
        try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            // Only the first row is read, and an empty result gives null.
            if (!rs.next()) {
                return null;
            }
            SPOrder order = new SPOrder();
            order.spOrderId = rs.getInt("sp_order_id");
            // getObject with Integer.class keeps an SQL NULL as null instead of the 0 that getInt
            // would give.
            order.spSubscriptionId = rs.getObject("sp_subscription_id", Integer.class);
            order.orderDoc = rs.getString("order_doc");
            order.orderTime = rs.getTimestamp("order_time");
            order.status = rs.getString("status");
            order.statusTime = rs.getTimestamp("status_time");
            order.orderType = rs.getInt("order_type");
            return order;
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * The id goes last because both statements expect it there: the VALUES list ends with
     * sp_order_id, and the UPDATE binds it in its WHERE clause.
     */
    private Object[] columns() {
        return new Object[] { spSubscriptionId, orderDoc, orderTime, status, statusTime,
                orderType, spOrderId };
    }

    public int getSpOrderId() {
        return spOrderId;
    }

    public String getOrderDoc() {
        return orderDoc;
    }

    public void setSpSubscriptionId(Integer spSubscriptionId) {
        this.dirty = true;
        this.spSubscriptionId = spSubscriptionId;
    }

    public void setStatus(String status) {
        this.dirty = true;
        this.status = status;
    }

    protected void doUpdate(Connection conn) {
        try {
            execute(conn, "UPDATE sp_order SET sp_subscription_id = ?, order_doc = ?, order_time = ?,"
                    + " status = ?, status_time = ?, order_type = ? WHERE sp_order_id = ?", columns());
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }
}
