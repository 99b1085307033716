/*
 * Serializes the collected ssl_ fields as a form body of the shape "xmldata=<txn>…</txn>", with
 * one element per field, encoded as UTF-8 bytes. Each value is rendered according to its type:
 * booleans as true or false, Long values as money amounts scaled by currencyFactor, and sensitive
 * data and other objects XML-escaped and then URL-encoded. Attributed fields, whether single or in
 * a list, become elements with attributes whose values are rendered the same way.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class XmlRequestPayload extends RequestPayload {
    /**
     * The "xmldata=" prefix makes the whole document the value of a form field, which is why
     * escapeXml also URL-encodes text values.
     */
    private static final String txnOpenTag = "xmldata=<txn>";
    private static final String txnCloseTag = "</txn>";
    private static final String openBracket = "<";
    private static final String closeBracket = ">";
    private static final String closeTagStart = "</";

    public XmlRequestPayload(ConvergeRequestBase request, long currencyFactor) {
        super(request, currencyFactor);
    }

    @Override
    public byte[] toBytes() {
        // i pairs each name with the value at the same index, relying on RequestPayload keeping
        // both lists aligned.
        int i = 0;
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append(txnOpenTag);
        for (String name : this.names) {
            appendField(requestBuilder, name, this.values.get(i));
            i++;
        }
        requestBuilder.append(txnCloseTag);
        return requestBuilder.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected void appendField(StringBuilder stringBuilder, String name, Object value) {
        appendOpenTag(stringBuilder, name);
        appendValue(stringBuilder, value);
        appendCloseTag(stringBuilder, name);
    }

    protected void appendOpenTag(StringBuilder stringBuilder, String name) {
        stringBuilder.append(openBracket);
        stringBuilder.append(name);
        stringBuilder.append(closeBracket);
    }

    protected void appendCloseTag(StringBuilder stringBuilder, String name)
    {
        stringBuilder.append(closeTagStart);
        stringBuilder.append(name);
        stringBuilder.append(closeBracket);
    }

    protected void appendAttributedField(StringBuilder stringBuilder, String name, Map<String, String> attributesMap, Object value)
    {
        appendOpenTagWithAttributes(stringBuilder,name,attributesMap);
        appendValue(stringBuilder,value);
        appendCloseTag(stringBuilder,name);
    }

    /**
     * Attributes follow the map's iteration order, and an empty map yields a plain open tag.
     */
    protected void appendOpenTagWithAttributes(StringBuilder stringBuilder, String name, Map<String, String> attributesMap)
    {
        stringBuilder.append(openBracket);
        stringBuilder.append(name);
        for (Map.Entry<String, String> attribute : attributesMap.entrySet())
        {
            String attributeName = attribute.getKey();
            String attributeValue = attribute.getValue();
            stringBuilder.append(" ");
            stringBuilder.append(attributeName);
            stringBuilder.append("=\"");
            stringBuilder.append(attributeValue);
            stringBuilder.append("\"");
        }
        stringBuilder.append(closeBracket);
    }


    protected void appendValue(StringBuilder stringBuilder, Object value) {
        // Only Boolean objects reach this branch; a primitive boolean field arrives here already
        // boxed.
        if (value instanceof Boolean) {
            if ((boolean) value) {
                stringBuilder.append("true");
            } else {
                stringBuilder.append("false");
            }
        }
        else if (value instanceof Long) {
            // Every Long is treated as an amount and formatted with the currency factor; it is
            // neither XML-escaped nor URL-encoded.
            stringBuilder.append(ECLMoneyUtil.formatLongAmountAsStringAmount((Long) value, Long.valueOf(this.currencyFactor)));
        }
        else if (value instanceof ECCSensitiveData) {
            // Sensitive values are unwrapped through getData and then escaped like any other text.
            stringBuilder.append(escapeXml(((ECCSensitiveData) value).getData()));
        }
        else if (value instanceof List) {
            List listValue = (List) value;
            // A list whose first element is not an attributed field, or an empty list, leaves the
            // element empty between its open and close tags.
            if (listValue.isEmpty() != true
                && listValue.get(0) instanceof ConvergeAttributedRequestField)
            {
                appendAttributedItems(stringBuilder,listValue);
            }
        }
        else if (value instanceof ConvergeAttributedRequestField)
        {
            appendAttributedItem(stringBuilder,(ConvergeAttributedRequestField)value);
        }
        else {
            // value is non-null here because RequestPayload.addField drops null values.
            stringBuilder.append(escapeXml(value.toString()));
        }
    }

    protected boolean appendList(StringBuilder stringBuilder, List list)
    {
        return false;
    }

    private void appendAttributedItems(StringBuilder stringBuilder, List list)
    {
        for(Object listItem : list)
        {
            // Items that are not attributed fields are skipped, even when the first item of the
            // list was one.
            if(listItem instanceof ConvergeAttributedRequestField) appendAttributedItem(stringBuilder,(ConvergeAttributedRequestField) listItem);
        }
    }

    private void appendAttributedItem(StringBuilder stringBuilder, ConvergeAttributedRequestField convergeAttributedRequestField)
    {
        // The item's value goes back through appendValue, so it may itself be a boolean, an
        // amount, a list or another attributed field.
        appendAttributedField(stringBuilder, convergeAttributedRequestField.getName(),convergeAttributedRequestField.getAttributes(),convergeAttributedRequestField.getValue());
    }

    /**
     * Escapes "&" first so that the entities added afterwards are not escaped again. The result is
     * then URL-encoded because the XML travels as a form value. For example, "a&b" becomes
     * "a&amp;b" and then "a%26amp%3Bb".
     */
    private String escapeXml(String value) {
        if (value == null) {
            return value;
        }
        // None of these characters is a regex metacharacter, so replaceAll replaces them
        // literally.
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("\"", "&quot;");
        value = value.replaceAll("'", "&apos;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("<", "&lt;");
        try {
            // URLEncoder also turns spaces into "+". Every Java platform must support UTF-8, so
            // the catch below is not expected to run.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // keep the XML-escaped value
        }
        return value;
    }
}
