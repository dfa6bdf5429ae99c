package com.thinkdynamics.kanaha.datacentermodel;

import com.ibm.tivoli.orchestrator.sp.reservation.SPTimeslot;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A service serves one subscription at a time: each of its instances that is neither "Inactive"
 * nor "Provision_Error" reserves its subscription's [start, end).
 */
public class SPService {

    /**
     * Returns, in time order, the free gaps between the service's reservations inside
     * [windowStart, windowEnd); a gap counts when it is at least period ms long or runs on to the
     * window's end.
     *
     * @param conn the connection to the database
     * @param spServiceId the service
     * @param windowStart the window's start
     * @param windowEnd the window's end, or null for no end
     * @param period the shortest gap wanted, in ms
     * @return SPTimeslot objects; a null end means no end
     */
    public static Collection getAvailableTimeSlots(Connection conn, int spServiceId, Timestamp windowStart,
            Timestamp windowEnd, long period) {
        ArrayList timeslots = new ArrayList();
        Timestamp free = windowStart;
        Iterator iter = SPSubscription.findReservingService(conn, spServiceId).iterator();
        while (free != null && iter.hasNext()) {
            SPSubscription reservation = (SPSubscription) iter.next();
            Timestamp start = reservation.getStartTime();
            if (!SPSubscription.isBefore(start, windowEnd)) {
                break;
            }
            if (start.after(free) && start.getTime() - free.getTime() >= period) {
                timeslots.add(new SPTimeslot(free, start));
            }
            Timestamp end = reservation.getEndTime();
            if (end == null || end.after(free)) {
                free = end;
            }
        }
        if (free != null && SPSubscription.isBefore(free, windowEnd)) {
            timeslots.add(new SPTimeslot(free, windowEnd));
        }
        return timeslots;
    }
}
