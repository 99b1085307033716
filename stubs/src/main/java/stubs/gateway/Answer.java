// Stand-in for the payment gateway: one XML answer as the gateway writes it.
package stubs.gateway;

import com.fenterio.commerce.ECLConvergeError.Codes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Unlike the gateway, whose answers are always whole XML, this can cut an answer to root.length()
 * + 8 bytes: for root "txn" that is 11 bytes, "<txn>" plus six bytes of the body.
 */
final class Answer {
    private final String root;
    private final StringBuilder body = new StringBuilder();
    private boolean unreadable;

    Answer(String root) {
        this.root = root;
    }

    static Answer error(Codes code, String message) {
        return new Answer("txn").put("errorCode", String.valueOf(code.getCode())).put("errorName", code.name())
                .put("errorMessage", message);
    }

    /**
     * Null values are left out.
     */
    Answer put(String name, String value) {
        if (value != null) {
            open(name);
            for (char c : value.toCharArray()) {
                switch (c) {
                    case '&' -> body.append("&amp;");
                    case '<' -> body.append("&lt;");
                    case '>' -> body.append("&gt;");
                    case '"' -> body.append("&quot;");
                    case '\'' -> body.append("&apos;");
                    default -> body.append(c);
                }
            }
            close(name);
        }
        return this;
    }

    Answer putAll(Map<String, String> fields) {
        fields.forEach(this::put);
        return this;
    }

    Answer open(String name) {
        body.append('<').append(name).append('>');
        return this;
    }

    Answer close(String name) {
        body.append("</").append(name).append('>');
        return this;
    }

    /**
     * The answer is cut off after its first tags, so that no XML parser can read it.
     */
    Answer unreadable() {
        unreadable = true;
        return this;
    }

    byte[] bytes() {
        byte[] xml = ("<" + root + ">" + body + "</" + root + ">").getBytes(StandardCharsets.UTF_8);
        return unreadable ? Arrays.copyOf(xml, Math.min(xml.length, root.length() + 8)) : xml;
    }
}
