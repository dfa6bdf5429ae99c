package com.ibm.tivoli.tpm.task.model;

import com.thinkdynamics.kanaha.datacentermodel.Dictionary;
import com.thinkdynamics.kanaha.datacentermodel.DictionaryEntry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * The list of possible values for the repeat type specified with a scheduled task.
 * 
 */

public final class ScheduledTaskRepeatType extends DictionaryEntry implements Serializable {
	/**
	 * Must stay above the constants. Static initializers run in source order, and each constant
	 * passes this field to its constructor, so moving it below them would hand them null.
	 */
	private static transient Dictionary dictionary = new Dictionary(
			loadClass("com.ibm.tivoli.tpm.task.model.ScheduledTaskRepeatType"), 
			"scheduled_task_repeat_type");

	// Instances of this enumerated type.
	public static final transient ScheduledTaskRepeatType NONE = new ScheduledTaskRepeatType (0, "NONE", "No Repeats");
	/**
	 * Ids 0 to 5 are the dictionary keys used by the id lookups. NONE has id 0.
	 */
	public static final transient ScheduledTaskRepeatType MINUTE = new ScheduledTaskRepeatType (1, "MINUTE", "Repeat every N minutes");
	public static final transient ScheduledTaskRepeatType HOUR = new ScheduledTaskRepeatType (2, "HOUR", "Repeat every N hours");
	public static final transient ScheduledTaskRepeatType DAY = new ScheduledTaskRepeatType (3, "DAY", "Repeat every N days");
        public static final transient ScheduledTaskRepeatType WEEK = new ScheduledTaskRepeatType (4, "WEEK", "Repeat every N weeks");
	public static final transient ScheduledTaskRepeatType MONTH = new ScheduledTaskRepeatType (5, "MONTH", "Repeat every N months");

	/**
	 * No-argument constructor.
	 */
	public ScheduledTaskRepeatType () {
		super();
	}
	
	private ScheduledTaskRepeatType (int id, String name, String description) 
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
	public static ScheduledTaskRepeatType getScheduledTaskRepeatType (int id) {
		return getScheduledTaskRepeatType(new Integer(id));
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary).
	 */
	public static ScheduledTaskRepeatType getScheduledTaskRepeatType (Integer id) {
		return (ScheduledTaskRepeatType) dictionary.get(id);
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary) and the given locale.
	 */
	public static ScheduledTaskRepeatType getScheduledTaskRepeatType (int id, Locale locale) {
		return (ScheduledTaskRepeatType) dictionary.get(id, locale);
	}
	
	/**
	 * Returns the enumerated type for the value represented by the given name.
	 */
	public static ScheduledTaskRepeatType getScheduledTaskRepeatType (String name) {
		return (ScheduledTaskRepeatType) dictionary.get(name);
	}
	
	/**
	 * Returns true if the given object can be interpreted as an enumerated from this type
	 * and has the same value as this enum instance.
	 */
	public boolean equals (Object object) {
		// Only another ScheduledTaskRepeatType can be equal, so a status or task type with the
		// same id never matches.
		return (object == null) || !(object instanceof ScheduledTaskRepeatType)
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
		// The new instance is not kept in a field. Its constructor hands it the dictionary, so it
		// is reached only through the lookups.
		new ScheduledTaskRepeatType(id, name, description);
	}
	
	/**
	 * Returns the class with the given name.
	 * 
	 * @param className The name of the class to be found
	 * @return The class
	 */
	static private Class loadClass (String className) {
		// The checked exception is turned into an Error because this runs from a static field
		// initializer, which cannot throw checked exceptions.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}
}
