package com.ibm.tivoli.tpm.task.model;

import com.thinkdynamics.kanaha.datacentermodel.Dictionary;
import com.thinkdynamics.kanaha.datacentermodel.DictionaryEntry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * The list of possible task types.
 * 
 */

public final class ScheduledTaskType extends DictionaryEntry implements Serializable {
	/**
	 * Declared before the constants on purpose. Static initializers run in source order, and each
	 * constant's constructor receives this field, so it must already be set.
	 */
	private static transient Dictionary dictionary = new Dictionary(
			loadClass("com.ibm.tivoli.tpm.task.model.ScheduledTaskType"), 
			"scheduled_task_type");

	// Instances of this enumerated type.
	public static final transient ScheduledTaskType LDO = new ScheduledTaskType (1, "LDO", "LDO Task");
	public static final transient ScheduledTaskType WORKFLOW = new ScheduledTaskType (2, "WORKFLOW", "Workflow Task");
	public static final transient ScheduledTaskType SHELL_COMMAND = new ScheduledTaskType (3, "SHELL_COMMAND", "Shell Command Task");

	/**
	 * No-argument constructor.
	 */
	public ScheduledTaskType () {
		super();
	}
	
	private ScheduledTaskType (int id, String name, String description) 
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
	public static ScheduledTaskType getScheduledTaskType (int id) {
		return getScheduledTaskType(new Integer(id));
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary).
	 */
	public static ScheduledTaskType getScheduledTaskType (Integer id) {
		return (ScheduledTaskType) dictionary.get(id);
	}

	/**
	 * Returns the enumerated type for the value represented by the given id (which is
	 * a primary key for within the enumerated type dictionary) and the given locale.
	 */
	public static ScheduledTaskType getScheduledTaskType (int id, Locale locale) {
		return (ScheduledTaskType) dictionary.get(id, locale);
	}
	
	/**
	 * Returns the enumerated type for the value represented by the given name.
	 */
	public static ScheduledTaskType getScheduledTaskType (String name) {
		return (ScheduledTaskType) dictionary.get(name);
	}
	
	/**
	 * Returns true if the given object can be interpreted as an enumerated from this type
	 * and has the same value as this enum instance.
	 */
	public boolean equals (Object object) {
		// Only another ScheduledTaskType can be equal, so a status or repeat type with the same id
		// never matches.
		return (object == null) || !(object instanceof ScheduledTaskType)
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
		// The instance is not stored here. It is reachable only through the dictionary passed to
		// its constructor.
		new ScheduledTaskType(id, name, description);
	}
	
	/**
	 * Returns the class with the given name.
	 * 
	 * @param className The name of the class to be found
	 * @return The class
	 */
	static private Class loadClass (String className) {
		// Turned into an Error because the caller is a static field initializer, which cannot
		// throw checked exceptions.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}
}
