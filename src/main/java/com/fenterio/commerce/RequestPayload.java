/*
 * Collects a request object's fields whose names start with "ssl_" into parallel name and value
 * lists by reflection. It walks from the concrete class up through every superclass. Subclasses
 * turn these lists into bytes through toBytes, using currencyFactor to format amounts.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

abstract class RequestPayload {
    public List<String> names;
    public List<Object> values;
    public List<String> sensitiveNames = new ArrayList<>();
    public long currencyFactor;

    static final String sslPrefix = "ssl_";

    /**
     * Because addField inserts at index 0 and the walk starts at the subclass, fields found later
     * come first. Superclass fields therefore precede subclass fields in names and values.
     */
    public RequestPayload(ConvergeRequestBase request, long currencyFactor) {
        names = new ArrayList<String>();
        values = new ArrayList<Object>();
        this.currencyFactor = currencyFactor;

        Class clazz = request.getClass();
        do {
            for (Field f : clazz.getDeclaredFields()) {
                if (f.getName().startsWith(sslPrefix)) {
                    String name = getFieldName(f);
                    try {
                        // Field.get throws IllegalAccessException for fields this class cannot
                        // reach, since setAccessible is never called; such fields are silently
                        // left out.
                        Object value = f.get(request);
                        addField(name, value);
                    } catch (IllegalAccessException e) {
                        // no value
                    }
                }
            }
        } while ((clazz = clazz.getSuperclass()) != null);
    }

    /**
     * Null values are dropped, so unset request fields produce no entry at all. names and values
     * always grow together, which keeps them aligned by index.
     */
    protected void addField(String name, Object value) {
        if (value != null) {
            values.add(0, value);
            names.add(0, name);
            if (value instanceof ECCSensitiveData) {
                sensitiveNames.add(0, name);
            }
        }
    }
    
    public abstract byte[] toBytes();

    /**
     * A NameAlias annotation replaces the Java field name as the wire name; without one, the field
     * name itself, including "ssl_", is used.
     */
    private String getFieldName(Field f) {
        String aliasName = null;
        NameAlias nameAlias = f.getAnnotation(NameAlias.class);
        if (nameAlias != null) {
            aliasName = nameAlias.value();
            if (aliasName != null) {
                return aliasName;
            }
        }

        return f.getName();
    }
}
