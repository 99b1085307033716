// Stand-in for the payment gateway: the settings of its merchant, terminal, rules and test cards.
package stubs.gateway;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GatewaySettings {
    private static final Pattern CARD = Pattern.compile("card\\.([^.]+)\\.(\\w+)");

    private final Properties values;
    private final Map<String, Map<String, String>> cardsByPan = new HashMap<>();
    private final int digits;

    private GatewaySettings(Properties values) {
        this.values = values;
        Map<String, Map<String, String>> cardsByLabel = new HashMap<>();
        for (String name : values.stringPropertyNames()) {
            Matcher m = CARD.matcher(name);
            if (m.matches()) {
                cardsByLabel.computeIfAbsent(m.group(1), label -> new HashMap<>()).put(m.group(2), get(name));
            }
        }
        cardsByLabel.values().forEach(card -> cardsByPan.put(card.get("pan"), card));
        digits = Currency.getInstance(get("terminal.currency")).getDefaultFractionDigits();
    }

    static GatewaySettings load(String resource) throws IOException {
        Properties values = new Properties();
        try (InputStream in = GatewaySettings.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new FileNotFoundException(resource);
            }
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return new GatewaySettings(values);
    }

    /**
     * Null for a missing or blank value.
     */
    String get(String key) {
        String value = values.getProperty(key, "").trim();
        return value.isEmpty() ? null : value;
    }

    boolean flag(String key) {
        return "Y".equalsIgnoreCase(get(key));
    }

    List<String> list(String key) {
        List<String> items = new ArrayList<>();
        for (String item : values.getProperty(key, "").split(",")) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * A list of key:value items, e.g. "EUR:0.92, GBP:0.79".
     */
    Map<String, String> pairs(String key) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String item : list(key)) {
            String[] pair = item.split(":", 2);
            pairs.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
        }
        return pairs;
    }

    long money(String key) {
        return cents(get(key));
    }

    /**
     * An amount in minor units of the terminal currency; throws for text that is not such an amount.
     */
    long cents(String amount) {
        return new BigDecimal(amount).movePointRight(digits).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
    }

    String amount(long cents) {
        return BigDecimal.valueOf(cents, digits).toPlainString();
    }

    int digits() {
        return digits;
    }

    /**
     * The test card attributes (pan, expiry, type, name, balance, token, oct, hsa, zip, address),
     * empty for a card that is not a test card.
     */
    Map<String, String> card(String pan) {
        return cardsByPan.getOrDefault(pan, Map.of());
    }

    Collection<Map<String, String>> cards() {
        return cardsByPan.values();
    }

    Map<String, Integer> fieldLimits() {
        Map<String, Integer> limits = new HashMap<>();
        for (String name : values.stringPropertyNames()) {
            if (name.startsWith("field.max.")) {
                limits.put(name.substring("field.max.".length()), Integer.valueOf(get(name)));
            }
        }
        return limits;
    }

    /**
     * The EMV public keys in key order, each as rid, index, hash id, signature id, exponent and
     * modulus.
     */
    Collection<String[]> emvKeys() {
        Map<Integer, String[]> keys = new TreeMap<>();
        for (String name : values.stringPropertyNames()) {
            if (name.startsWith("emv.key.")) {
                keys.put(Integer.valueOf(name.substring("emv.key.".length())), list(name).toArray(new String[0]));
            }
        }
        return keys.values();
    }
}
