/*
 * Reads an order document once, in the constructor, and exposes its service id, its
 * auto-deprovision flag and its optional end time through getters.
 */
package com.ibm.tivoli.orchestrator.datacentermodel.spagreement;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * What an order's document says. The document is java.util.Properties text: serviceId,
 * autoDeprovision (true/false) and serviceEndTime (Timestamp text; absent: no end).
 */
public class SPOrderAgreement {

    private int serviceId;

    private boolean autoDeprovision;

    private Timestamp serviceEndTime;

    public SPOrderAgreement(String orderDoc) {
        Properties doc = new Properties();
        try {
            doc.load(new StringReader(orderDoc));
        } catch (IOException ex) {
            // IOException is wrapped so that callers get an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(ex);
        }
        // A missing serviceId passes null to parseInt, which throws NumberFormatException.
        serviceId = Integer.parseInt(doc.getProperty("serviceId"));
        // Only the text "true", in any case, gives true; a missing key or any other text gives
        // false.
        autoDeprovision = Boolean.valueOf(doc.getProperty("autoDeprovision")).booleanValue();
        String endTime = doc.getProperty("serviceEndTime");
        // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...] text and throws
        // IllegalArgumentException for anything else.
        serviceEndTime = (endTime == null) ? null : Timestamp.valueOf(endTime);
    }

    public int getServiceId() {
        return serviceId;
    }

    public boolean isAutoDeprovision() {
        return autoDeprovision;
    }

    public Timestamp getServiceEndTime() {
        return serviceEndTime;
    }
}
