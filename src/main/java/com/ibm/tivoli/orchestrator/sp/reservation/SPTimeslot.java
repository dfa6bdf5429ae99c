package com.ibm.tivoli.orchestrator.sp.reservation;

import java.sql.Timestamp;

/**
 * A span of time [start, end) for which a service is reserved or free; a null end means no end.
 */
public class SPTimeslot {

    private Timestamp startTime;

    private Timestamp endTime;

    public SPTimeslot(Timestamp startTime, Timestamp endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }
}
