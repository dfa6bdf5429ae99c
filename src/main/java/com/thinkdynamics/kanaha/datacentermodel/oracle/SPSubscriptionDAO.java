/*
 * Stores subscriptions in Oracle tables for SPSubscription, which calls it through the dao
 * interface. insert and update share columns, which binds the six data fields in the order of both
 * statements' placeholders, with the id last. findById and findReservingService both go through
 * find, which turns every result row into a new SPSubscription. Statements run through the
 * DomainObject helpers, and nothing is committed here.
 */
package com.thinkdynamics.kanaha.datacentermodel.oracle;

import com.thinkdynamics.kanaha.datacentermodel.DomainObject;
import com.thinkdynamics.kanaha.datacentermodel.SPSubscription;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Oracle persistence of service subscriptions.
 */
public class SPSubscriptionDAO implements com.thinkdynamics.kanaha.datacentermodel.dao.SPSubscriptionDAO {

    public int insert(Connection conn, SPSubscription subscription) throws SQLException {
        // The id comes from sp_subscription_seq before the insert and is returned rather than
        // stored on the subscription; createSubscriptionWithNewState stores it.
        int id = DomainObject.nextId(conn, "sp_subscription_seq");
        DomainObject.execute(conn, "INSERT INTO sp_subscription (subscriber_id, owner_id, owner_type,"
                + " start_time, end_time, status, sp_subscription_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                columns(subscription, id));
        return id;
    }

    public void update(Connection conn, SPSubscription subscription) throws SQLException {
        DomainObject.execute(conn, "UPDATE sp_subscription SET subscriber_id = ?, owner_id = ?,"
                + " owner_type = ?, start_time = ?, end_time = ?, status = ? WHERE sp_subscription_id = ?",
                columns(subscription, subscription.getSpSubscriptionId()));
    }

    public SPSubscription findById(Connection conn, int spSubscriptionId) throws SQLException {
        Collection result = find(conn, "SELECT * FROM sp_subscription WHERE sp_subscription_id = ?",
                spSubscriptionId);
        // When the query returns more than one row, only the first is taken; no rows gives null.
        return result.isEmpty() ? null : (SPSubscription) result.iterator().next();
    }

    public Collection findReservingService(Connection conn, int spServiceId) throws SQLException {
        // This is an inner join, so a subscription with no instance of the service is left out,
        // and a subscription with two matching instances appears twice. Oracle sorts null start
        // times last in ascending order.
        return find(conn, "SELECT sp_subscription.* FROM sp_subscription, sp_service_instance"
                + " WHERE sp_service_instance.sp_subscription_id = sp_subscription.sp_subscription_id"
                + " AND sp_service_instance.sp_service_id = ?"
                + " AND sp_service_instance.status NOT IN ('Inactive', 'Provision_Error')"
                + " ORDER BY sp_subscription.start_time", spServiceId);
    }

    private static Object[] columns(SPSubscription subscription, int id) {
        return new Object[] { subscription.getSubscriberId(), subscription.getOwnerId(),
                subscription.getOwnerType(), subscription.getStartTime(), subscription.getEndTime(),
                subscription.getStatus(), id };
    }

    private static Collection find(Connection conn, String sql, int id) throws SQLException {
        ArrayList result = new ArrayList();
        try (PreparedStatement ps = DomainObject.prepare(conn, sql, new Object[] { id });
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                SPSubscription subscription = new SPSubscription();
                // Loading through the setters marks each new object dirty, so every found
                // subscription starts with dirty set until update is called on it.
                subscription.setSpSubscriptionId(rs.getInt("sp_subscription_id"));
                subscription.setSubscriberId(rs.getString("subscriber_id"));
                subscription.setOwnerId(rs.getString("owner_id"));
                subscription.setOwnerType(rs.getString("owner_type"));
                subscription.setStartTime(rs.getTimestamp("start_time"));
                subscription.setEndTime(rs.getTimestamp("end_time"));
                subscription.setStatus(rs.getString("status"));
                result.add(subscription);
            }
        }
        return result;
    }
}
