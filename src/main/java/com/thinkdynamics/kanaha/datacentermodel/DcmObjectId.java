package com.thinkdynamics.kanaha.datacentermodel;

/**
 * Well-known data center model object ids.
 */
public enum DcmObjectId {
    KANAHA(0);

    private final int id;

    DcmObjectId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
