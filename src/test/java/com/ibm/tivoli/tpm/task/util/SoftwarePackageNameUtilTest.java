/*
 * Checks how a package string is split into name, version and region: "^" starts the version and
 * "#" the region, and the region stays part of the name. Without "^", a "." splits name from
 * version and the region falls back to "Default Region".
 */
package com.ibm.tivoli.tpm.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SoftwarePackageNameUtilTest {

    @Test
    public void splitsNameVersionAndRegion() {
        assertEquals("db2#east", SoftwarePackageNameUtil.getSoftwarePackageName("db2^8.1#east"));
        assertEquals("8.1", SoftwarePackageNameUtil.getSoftwarePackageVersion("db2^8.1#east"));
        assertEquals("east", SoftwarePackageNameUtil.getSoftwarePackageRegion("db2^8.1#east"));

        // With no "^", the "." separates the name "db2" from the version "8".
        assertEquals("db2", SoftwarePackageNameUtil.getSoftwarePackageName("db2.8"));
        assertEquals("8", SoftwarePackageNameUtil.getSoftwarePackageVersion("db2.8"));
        assertEquals("Default Region", SoftwarePackageNameUtil.getSoftwarePackageRegion("db2.8"));

        assertEquals("db2", SoftwarePackageNameUtil.getSoftwarePackageName("db2"));
        assertNull(SoftwarePackageNameUtil.getSoftwarePackageVersion("db2"));
    }

    @Test
    public void regionBeforeOrRightAfterTheVersionDelimiter() {
        // A "#" before the "^" means no version is found, so the whole string is the name.
        assertEquals("db2#east^8", SoftwarePackageNameUtil.getSoftwarePackageName("db2#east^8"));
        assertNull(SoftwarePackageNameUtil.getSoftwarePackageVersion("db2#east^8"));
        // Nothing lies between "^" and "#", so the version is the empty string.
        assertEquals("db2#east", SoftwarePackageNameUtil.getSoftwarePackageName("db2^#east"));
        assertEquals("", SoftwarePackageNameUtil.getSoftwarePackageVersion("db2^#east"));
    }
}
