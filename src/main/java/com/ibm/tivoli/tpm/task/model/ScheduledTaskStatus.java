package com.ibm.tivoli.tpm.task.model;

import com.thinkdynamics.kanaha.datacentermodel.Dictionary;
import com.thinkdynamics.kanaha.datacentermodel.DictionaryEntry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * The list of possible values for the status specified with a scheduled task.
 * 
 */

public final class ScheduledTaskStatus extends DictionaryEntry implements Serializable {
	/**
	 * Must stay above the constants. Static initializers run in source order, and each constant
	 * passes this field to its constructor, so placing it lower would give them null.
	 */
	private static transient Dictionary dictionary = new Dictionary(
			loadClass("com.ibm.tivoli.tpm.task.model.ScheduledTaskStatus"), 
			"scheduled_task_status");

	// Instances of this enumerated type.
	public static final transient ScheduledTaskStatus INACTIVE = new ScheduledTaskStatus (0, "INACTIVE", "Task is inactive");
	/**
	 * Ids 0 to 3 are the dictionary keys. INACTIVE has id 0.
	 */
	public static final transient ScheduledTaskStatus ACTIVE = new ScheduledTaskStatus (1, "ACTIVE", "Task is active");
	public static final transient ScheduledTaskStatus COMPLETED = new ScheduledTaskStatus (2, "COMPLETED", "Task is complete");
	public static final transient ScheduledTaskStatus REMOVED = new ScheduledTaskStatus (3, "REMOVED", "Task is removed");

	/**
	 * No-argument constructor.
	 */
	public ScheduledTaskStatus () {
		super();
	}
	
	private ScheduledTaskStatus (int id, String name, String description) 
	{
		super(id, name, description, dictionary);
	}
	
	/**
	 * Returns the size of the underlying dictionary.
	 */
	public static int size () {
		return dictionary.size();
	}
	
	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary).
	 */
	public static ScheduledTaskStatus getScheduledTaskStatus (int id) {
		return getScheduledTaskStatus(new Integer(id));
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary).
	 */
	public static ScheduledTaskStatus getScheduledTaskStatus (Integer id) {
		return (ScheduledTaskStatus) dictionary.get(id);
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary) and the given locale.
	 */
	public static ScheduledTaskStatus getScheduledTaskStatus (int id, Locale locale) {
		return (ScheduledTaskStatus) dictionary.get(id, locale);
	}
	
	/**
	 * Returns the enumerated type for the value represented by the given name.
	 */
	public static ScheduledTaskStatus getScheduledTaskStatus (String name) {
		return (ScheduledTaskStatus) dictionary.get(name);
	}
	
	/**
	 * Returns true if the given object can be interpreted as an enumerated from this type
	 * and has the same value as this enum instance.
	 */
	public boolean equals (Object object) {
		// Only another ScheduledTaskStatus can be equal, so a repeat type or task type sharing the
		// id never matches.
		return (object == null) || !(object instanceof ScheduledTaskStatus)
			? false
			: super.equals(object);
	}

	/**
	 * Returns the collection of values in this enumeration.
	 */
	public static Collection getAll () {
		return dictionary.getAll();
	}

	/**
	 * Returns the collection of values in this enumeration for the given locale.
	 */
	public static Collection getAll (Locale locale) {
		return dictionary.getAll(locale);
	}
	
	/**
	 * Creates a new enumerated value with the given id, name and description.
	 */
	public static void addExtension (int id, String name, String description) {
		// Nothing here keeps the new instance. It is reached only through the dictionary that its
		// constructor receives.
		new ScheduledTaskStatus(id, name, description);
	}
	
	/**
	 * Returns the class with the given name.
	 * 
	 * @param className The name of the class to be found
	 * @return The class
	 */
	static private Class loadClass (String className) {
		// Wrapped in an Error so that it can be called from the static field initializer, where
		// checked exceptions are not allowed.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}
}
