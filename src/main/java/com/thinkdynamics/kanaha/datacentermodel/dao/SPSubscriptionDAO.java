package com.thinkdynamics.kanaha.datacentermodel.dao;

import com.thinkdynamics.kanaha.datacentermodel.SPSubscription;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Persistence of service subscriptions.
 */
public interface SPSubscriptionDAO {

    /** Inserts the subscription and returns its new id. */
    int insert(Connection conn, SPSubscription subscription) throws SQLException;

    void update(Connection conn, SPSubscription subscription) throws SQLException;

    /** Returns the subscription, or null if there is none. */
    SPSubscription findById(Connection conn, int spSubscriptionId) throws SQLException;

    /**
     * Returns, in start time order, the subscriptions that reserve a service: those whose service
     * instance of that service is neither "Inactive" nor "Provision_Error".
     */
    Collection findReservingService(Connection conn, int spServiceId) throws SQLException;
}
