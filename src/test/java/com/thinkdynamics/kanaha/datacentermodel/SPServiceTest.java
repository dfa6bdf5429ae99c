/*
 * Checks the one-subscription-at-a-time rule. Available slots for service 1 are read inside a
 * window starting at hours(0) with a period. A proposed extra timeslot for a subscription is
 * checked against the service's other reservations. Reservations are made with chosen instance
 * statuses, and only some statuses block time.
 */
package com.thinkdynamics.kanaha.datacentermodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.orchestrator.datacentermodel.spagreement.SPOrderAgreement;
import com.ibm.tivoli.orchestrator.sp.reservation.SPTimeslot;
import com.ibm.tivoli.tpm.task.DatabaseTestCase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;

/** The availability rule: a service serves one subscription at a time. */
public class SPServiceTest extends DatabaseTestCase {

    /**
     * One hour in milliseconds, used both as a slot period and to turn slot times back into hours.
     */
    private static final long HOUR = 3600000L;

    /**
     * An end of null makes the reservation open-ended; the instance status is set and saved after
     * creation because the status decides whether the reservation blocks time.
     */
    private SPServiceInstance reserve(int serviceId, double start, Double end, String status) {
        SPOrderAgreement agreement = new SPOrderAgreement("serviceId=" + serviceId);
        SPSubscription subscription = SPSubscription.createSubscriptionWithNewState(conn, agreement, "s", "o", "t",
                hours(start), end == null ? null : hours(end.doubleValue()));
        SPServiceInstance inst = SPSubscription.createServiceInstance(conn, agreement,
                subscription.getSpSubscriptionId());
        inst.setStatus(status);
        inst.update(conn);
        return inst;
    }

    /** The slots as hours from the test's start; "-" for no end. */
    private String slots(Timestamp windowEnd, long period) {
        ArrayList result = new ArrayList();
        Iterator iter = SPService.getAvailableTimeSlots(conn, 1, hours(0), windowEnd, period).iterator();
        while (iter.hasNext()) {
            SPTimeslot slot = (SPTimeslot) iter.next();
            // A slot from two to three hours prints "2.0-3.0" and an open-ended slot prints
            // "2.0-".
            result.add((slot.getStartTime().getTime() - now) / (double) HOUR + "-"
                    + (slot.getEndTime() == null ? "" : "" + (slot.getEndTime().getTime() - now) / (double) HOUR));
        }
        return result.toString();
    }

    @Test
    public void findsFreeGapsBetweenReservations() {
        assertEquals("[0.0-]", slots(null, HOUR));
        reserve(1, -2, Double.valueOf(0.5), "Active");
        reserve(1, 1, Double.valueOf(2), "New");
        reserve(1, 3, Double.valueOf(3.5), "Active");
        reserve(1, 4, Double.valueOf(9), "Inactive");
        reserve(1, 5, Double.valueOf(9), "Provision_Error");
        reserve(2, 0, null, "Active");

        // Inactive and Provision_Error reservations and service 2 do not block; the 0.5-1 gap is
        // shorter than a one-hour period and is dropped, but it appears once the period is half an
        // hour.
        assertEquals("[2.0-3.0, 3.5-10.0]", slots(hours(10), HOUR));
        assertEquals("[0.5-1.0, 2.0-3.0, 3.5-10.0]", slots(hours(10), HOUR / 2));
        // With a two-hour period the one-hour gap 2-3 is dropped, while 3.5-4 is kept because it
        // runs to the window end.
        assertEquals("[3.5-4.0]", slots(hours(4), 2 * HOUR));
        assertEquals("[3.5-]", slots(null, 2 * HOUR));
        reserve(1, 6, null, "Active");
        // An open-ended reservation at 6 closes the previously open last slot.
        assertEquals("[3.5-6.0]", slots(null, 2 * HOUR));
        assertEquals("[]", slots(hours(3.2), 2 * HOUR));
    }

    @Test
    public void additionalTimeslotMustNotOverlapOtherReservations() {
        // The subscription's own 0-2 reservation is passed in, so an extension to 1-3 ignores it
        // and only touches the 3-4 reservation; 3.1 overlaps.
        SPServiceInstance own = reserve(1, 0, Double.valueOf(2), "Active");
        reserve(1, 3, Double.valueOf(4), "Active");
        reserve(2, 0, null, "Active");
        int ownId = own.getSpSubscriptionId();

        assertTrue(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(1), hours(3)), ownId, own));
        assertFalse(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(1), hours(3.1)), ownId,
                own));
        assertTrue(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(4), null), ownId, own));
        // With id -1 the own reservation is no longer excluded, so 1-3 collides with it.
        assertFalse(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(1), hours(3)), -1, own));
        reserve(1, 8, null, "New");
        // The open-ended New reservation from 8 blocks both an open end from 4 and the later slot
        // 20-21.
        assertFalse(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(4), null), ownId, own));
        assertFalse(SPSubscription.isAdditionalTimeslotAvailable(conn, new SPTimeslot(hours(20), hours(21)), ownId,
                own));
    }
}
