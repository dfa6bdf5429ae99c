package com.thinkdynamics.kanaha.datacentermodel;

/**
 * The components of the product that own properties.
 */
public enum KanahaComponent {
    DEPLOYMENT_ENGINE(1);

    private final int id;

    KanahaComponent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
