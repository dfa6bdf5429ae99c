package com.thinkdynamics.kanaha.datacentermodel;

/**
 * One value of an enumerated type; it adds itself to its dictionary.
 */
public class DictionaryEntry {

    private int id = -1;

    private String name;

    public DictionaryEntry() {
    }

    /**
     * @param id the value's id
     * @param name the value's name
     * @param description the value's text (not kept: no translations ship)
     * @param dictionary the dictionary of the type
     */
    public DictionaryEntry(int id, String name, String description, Dictionary dictionary) {
        this.id = id;
        this.name = name;
        dictionary.add(this);
    }

    public int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    public boolean equals(Object object) {
        return (object instanceof DictionaryEntry) && ((DictionaryEntry) object).id == id;
    }

    public int hashCode() {
        return id;
    }
}
