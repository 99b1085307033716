/*
 * Maps gateway response-code strings to enum constants through a lookup table built once from
 * every constant. Strings that are not in the table become UNKNOWN.
 */
package com.fenterio.commerce;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ResponseCode
{
    UNSET(null),
    UNKNOWN(""),
    MAC_VALIDATION_FAILED("88"),
    CARD_USAGE_EXCEEDED_COUNT("65")
    ;

    private static final Map<String, ResponseCode> codeByValue;
    static
    {
        codeByValue = new HashMap<String, ResponseCode>();
        // UNSET's null code becomes a HashMap key, so fromCode(null) returns UNSET, while
        // fromCode("") returns UNKNOWN.
        for (ResponseCode code : EnumSet.allOf(ResponseCode.class))
            codeByValue.put(code.getCode(), code);
    }

    private ResponseCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return this.code;
    }

    public static ResponseCode fromCode(final String value)
    {
        if (codeByValue.containsKey(value)) {
            return codeByValue.get(value);
        }
        return UNKNOWN;
    }

    private String code;
}
