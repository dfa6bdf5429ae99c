package com.thinkdynamics.kanaha.datacentermodel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Named text properties of a data center model object, kept per component.
 */
public class DcmObjectProperty {

    /**
     * Returns the stored text of a property, or null if there is none.
     *
     * @param conn the connection to the database
     * @param componentId the owning component
     * @param objectId the object id
     * @param name the property name
     * @return the value, or null
     */
    public static String getProperty(Connection conn, int componentId, int objectId, String name) {
        try (PreparedStatement ps = conn.prepareStatement("SELECT property_value FROM dcm_object_property"
                + " WHERE component_id = ? AND dcm_object_id = ? AND name = ?")) {
            ps.setInt(1, componentId);
            ps.setInt(2, objectId);
            ps.setString(3, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException ex) {
            throw new DataCenterSystemException(ex);
        }
    }
}
