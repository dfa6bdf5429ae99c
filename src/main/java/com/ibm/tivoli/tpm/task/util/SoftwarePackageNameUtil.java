package com.ibm.tivoli.tpm.task.util;

public class SoftwarePackageNameUtil {
	public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003, 2004, 2005, 2006\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	public static final String VERSION_DELIMITER_1 = "^";
	public static final String VERSION_DELIMITER_2 = ".";
	public static final String REGION_DELIMITER = "#";
	private static final String DEFAULT_REGION_NAME = "Default Region";

	/**
	 * '^' is preferred; '.' is used only when no '^' exists. For example, "pkg^1.0#East" gives
	 * "pkg#East", and "pkg.1" gives "pkg".
	 */
	public static String getSoftwarePackageName(String name) {

		int index = name.indexOf(VERSION_DELIMITER_1);
		if (index == -1) {
			// fall back to the second version delimiter
			index = name.indexOf(VERSION_DELIMITER_2);
			if(index == -1) {
				return name;
			}
		}

		/* strip the version information but keep the region suffix
		 * starting at "#", if present.
		 */
		int beginRegion = name.indexOf(REGION_DELIMITER);
			
		if(beginRegion != -1 && beginRegion > index) {			
			return name.substring(0, index) + name.substring(beginRegion, name.length());
		} else if (beginRegion != -1 && beginRegion <= index) {
			return name;
		} else {
			return name.substring(0, index);
		}
	}

	/**
	 * Takes everything after the first '#', or "Default Region" if there is none.
	 */
	public static String getSoftwarePackageRegion(String name) {
		int index = name.indexOf(REGION_DELIMITER);

		if(index != -1) {
			return name.substring(index+1);
		} else {
			return DEFAULT_REGION_NAME;
		}
	}

	/**
	 * For example, "pkg^1.0#East" gives "1.0". It returns null when no delimiter exists or the
	 * delimiter follows '#'.
	 */
	public static String getSoftwarePackageVersion(String name) {
	    int index = name.indexOf(VERSION_DELIMITER_1);
	    if (index == -1) {
	    	index = name.indexOf(VERSION_DELIMITER_2);
	    	if(index == -1) {
	    		return null;
	    	}
	    }
		/*
		 * the version lies between the version delimiter and the
		 * region delimiter, or runs to the end if there is no region.
		 */
		int beginRegion = name.indexOf(REGION_DELIMITER);
		
		if(beginRegion != -1 && beginRegion > index) {
			return name.substring(index + 1, beginRegion);
		} else if (beginRegion != -1 && beginRegion <= index) {
			return null;
		} else {
			return name.substring(index + 1);
		}
	}
}
