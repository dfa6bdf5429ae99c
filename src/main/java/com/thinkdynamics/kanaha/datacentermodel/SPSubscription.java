package com.thinkdynamics.kanaha.datacentermodel;

import com.ibm.tivoli.orchestrator.datacentermodel.spagreement.SPOrderAgreement;
import com.ibm.tivoli.orchestrator.sp.reservation.SPTimeslot;
import com.thinkdynamics.kanaha.datacentermodel.oracle.SPSubscriptionDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

/**
 * A subscriber's subscription to a service for [start time, end time); a null end time means no
 * end. The order processing sets it "Active" when its service is provisioned.
 */
public class SPSubscription extends DomainObject {

    private static com.thinkdynamics.kanaha.datacentermodel.dao.SPSubscriptionDAO dao = new SPSubscriptionDAO();

    private int spSubscriptionId = -1;

    private String subscriberId;

    private String ownerId;

    private String ownerType;

    private Timestamp startTime;

    private Timestamp endTime;

    private String status;

    public static SPSubscription findById(Connection conn, int spSubscriptionId) {
        try {
            return dao.findById(conn, spSubscriptionId);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Returns the subscriptions that reserve a service, in start time order.
     */
    static Collection findReservingService(Connection conn, int spServiceId) {
        try {
            return dao.findReservingService(conn, spServiceId);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }

    /**
     * Whether time comes before end, a null end meaning no end.
     */
    static boolean isBefore(Timestamp time, Timestamp end) {
        return (end == null) || time.before(end);
    }

    public static SPOrderAgreement getOrderAgreementFromOrder(SPOrder order) {
        return new SPOrderAgreement(order.getOrderDoc());
    }

    /**
     * Returns the agreement of the subscription's latest provision order.
     */
    public static SPOrderAgreement getOrderAgreementBySubscriptionId(Connection conn, int spSubscriptionId) {
        return getOrderAgreementFromOrder(SPOrder.findLast(conn, spSubscriptionId, 0, null));
    }

    /**
     * Returns the latest "Fulfilled" order of the given type (0 provision, 1 deprovision), or null.
     */
    public static SPOrder retrieveLastFulfilledOrderForSubscription(Connection conn, int spSubscriptionId,
            int orderType) {
        return SPOrder.findLast(conn, spSubscriptionId, orderType, "Fulfilled");
    }

    /**
     * Creates a subscription in the "New" status and inserts it; it is up to the caller to commit.
     */
    public static SPSubscription createSubscriptionWithNewState(Connection conn, SPOrderAgreement orderAgreement,
            String subscriberId, String ownerId, String ownerType, Timestamp startTime, Timestamp endTime) {
        SPSubscription subscription = new SPSubscription();
        subscription.subscriberId = subscriberId;
        subscription.ownerId = ownerId;
        subscription.ownerType = ownerType;
        subscription.startTime = startTime;
        subscription.endTime = endTime;
        subscription.status = "New";
        try {
            subscription.spSubscriptionId = dao.insert(conn, subscription);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
        return subscription;
    }

    /**
     * Creates the "New" instance of the agreement's service for a subscription.
     */
    public static SPServiceInstance createServiceInstance(Connection conn, SPOrderAgreement orderAgreement,
            int spSubscriptionId) {
        return SPServiceInstance.create(conn, orderAgreement.getServiceId(), spSubscriptionId, "New");
    }

    /**
     * Whether no reservation of the instance's service, other than the subscription's own,
     * overlaps the timeslot.
     */
    public static boolean isAdditionalTimeslotAvailable(Connection conn, SPTimeslot timeslot,
            int spSubscriptionId, SPServiceInstance inst) {
        Iterator iter = findReservingService(conn, inst.getSpServiceId()).iterator();
        while (iter.hasNext()) {
            SPSubscription reservation = (SPSubscription) iter.next();
            if (reservation.getSpSubscriptionId() != spSubscriptionId
                    && isBefore(reservation.getStartTime(), timeslot.getEndTime())
                    && isBefore(timeslot.getStartTime(), reservation.getEndTime())) {
                return false;
            }
        }
        return true;
    }

    public int getSpSubscriptionId() {
        return spSubscriptionId;
    }

    public void setSpSubscriptionId(int spSubscriptionId) {
        this.dirty = true;
        this.spSubscriptionId = spSubscriptionId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.dirty = true;
        this.subscriberId = subscriberId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.dirty = true;
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.dirty = true;
        this.ownerType = ownerType;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.dirty = true;
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.dirty = true;
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.dirty = true;
        this.status = status;
    }

    protected void doUpdate(Connection conn) {
        try {
            dao.update(conn, this);
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }
}
