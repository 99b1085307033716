/*
 * Bundles a request field name, a map of string attributes and a value of any type. Callers use
 * the first constructor for many attributes or the second for exactly one.
 */
package com.fenterio.commerce;

import java.util.HashMap;
import java.util.Map;

public class ConvergeAttributedRequestField {

    private String fieldName;
    private Map<String, String> fieldAttributes;
    private Object fieldValue;

    public ConvergeAttributedRequestField(String name, Map<String, String> attributes, Object value) {
        this.fieldName = name;
        // The caller's map is copied, so later changes to it do not reach this field. A null map
        // makes the HashMap constructor throw NullPointerException.
        this.fieldAttributes = new HashMap<String, String>(attributes);
        this.fieldValue = value;
    }

    public ConvergeAttributedRequestField(String name, String attributeName, String attributeValue, Object value) {
        this.fieldName = name;
        this.fieldAttributes = new HashMap<String, String>();
        this.fieldAttributes.put(attributeName, attributeValue);
        this.fieldValue = value;
    }

    public String getName() {
        return fieldName;
    }

    public Map<String, String> getAttributes() {
        // Returns the internal map itself, so changes made through it alter this field.
        return fieldAttributes;
    }

    public Object getValue() {
        return fieldValue;
    }
}
