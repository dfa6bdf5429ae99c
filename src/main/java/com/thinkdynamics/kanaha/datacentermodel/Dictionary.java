package com.thinkdynamics.kanaha.datacentermodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of one enumerated type, in id order. No translations ship, so each locale gets
 * the same entries.
 */
public class Dictionary {

    private Map entries = new TreeMap();

    /**
     * @param entryClass the class of the entries
     * @param table the table that names the values in the database
     */
    public Dictionary(Class entryClass, String table) {
    }

    void add(DictionaryEntry entry) {
        entries.put(Integer.valueOf(entry.getId()), entry);
    }

    public int size() {
        return entries.size();
    }

    public DictionaryEntry get(Integer id) {
        return (DictionaryEntry) entries.get(id);
    }

    public DictionaryEntry get(int id, Locale locale) {
        return get(Integer.valueOf(id));
    }

    public DictionaryEntry get(String name) {
        Iterator iter = entries.values().iterator();
        while (iter.hasNext()) {
            DictionaryEntry entry = (DictionaryEntry) iter.next();
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public Collection getAll() {
        return new ArrayList(entries.values());
    }

    public Collection getAll(Locale locale) {
        return getAll();
    }
}
