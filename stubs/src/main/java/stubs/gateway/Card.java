// Stand-in for the payment gateway: the card behind a request, read from a token, chip TLV, track data or a clear number.
package stubs.gateway;

import com.fenterio.commerce.ECLConvergeError.Codes;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Track data arrives as upper-case hex of the clear track text (track 2 ";PAN=YYMM...?", track 1
 * "%BPAN^LAST/FIRST^YYMM...?"), chip data as hex BER-TLV (5A PAN, 5F24 expiry YYMMDD, 57 track 2
 * equivalent, 5F20 name, 9F36 ATC, 5F34 PAN sequence, 9F26 cryptogram, ...).
 */
final class Card {
    private static final Pattern TRACK1 = Pattern.compile("%?B(\\d{12,19})\\^([^^]*)\\^(\\d{4})");
    private static final Pattern TRACK2 = Pattern.compile(";?(\\d{12,19})=(\\d{4})");
    private static final List<String> TRACK_FIELDS = List.of("ssl_encrypted_track2_data", "ssl_encrypted_track1_data", "ssl_enc_track_data");
    private static final String[][] SCHEMES = {
            {"4", "VISA", "VISA"}, {"3[47]", "AMEX", "AMERICAN EXPRESS"}, {"5[1-5]|2[2-7]", "MC", "MASTERCARD"},
            {"6011|64[4-9]|65", "DISC", "DISCOVER"}, {"35", "JCB", "JCB"}, {"62", "UP", "UNIONPAY"}, {"3[068]", "DC", "DINERS CLUB"}};

    final String pan;
    /** YYMM */
    final String expiry;
    /** LAST/FIRST, or null */
    final String name;
    /** S (swiped), C (chip), P (contactless) or K (keyed or token) */
    final String entryMode;
    final String token;
    final Map<String, String> tags;

    Card(String pan, String expiry, String name, String entryMode, String token, Map<String, String> tags) {
        this.pan = pan;
        this.expiry = expiry;
        this.name = name;
        this.entryMode = entryMode;
        this.token = token;
        this.tags = tags;
    }

    /**
     * Null when the request carries no card data; the expiry is null when none was given.
     */
    static Card read(Map<String, String> r, Map<String, Card> vault) {
        String token = r.get("ssl_token");
        if (token != null) {
            Card stored = vault.get(token);
            if (stored == null) {
                throw new Teller.Refusal(Codes.InvalidToken, "ssl_token " + token + " is not a token of this merchant");
            }
            String expiry = r.containsKey("ssl_exp_date") ? keyedExpiry(r) : stored.expiry;
            return checked(new Card(stored.pan, expiry, stored.name, "K", token, Map.of()));
        }
        boolean contactless = "04".equals(r.get("ssl_entry_mode")) || "06".equals(r.get("ssl_entry_mode"));
        if (r.containsKey("ssl_tlv_enc")) {
            // Unlike the gateway, which decrypts ssl_tlv_enc, this only hex-decodes it and parses
            // the bytes as clear BER-TLV.
            return chip(hex(r, "ssl_tlv_enc"), contactless);
        }
        StringBuilder text = new StringBuilder();
        String first = null;
        for (String field : TRACK_FIELDS) {
            if (r.containsKey(field)) {
                first = first == null ? field : first;
                // Unlike the gateway, which decrypts the encrypted track fields, this only turns
                // their hex back into text and reads the PAN, expiry and name from it in clear.
                text.append(new String(hex(r, field), StandardCharsets.ISO_8859_1)).append('\n');
            }
        }
        if (first != null) {
            Matcher track1 = TRACK1.matcher(text);
            Matcher track2 = TRACK2.matcher(text);
            boolean has1 = track1.find();
            boolean has2 = track2.find();
            if (!has1 && !has2) {
                return chip(hex(r, first), contactless);
            }
            return checked(new Card(has2 ? track2.group(1) : track1.group(1), has2 ? track2.group(2) : track1.group(3),
                    has1 ? track1.group(2).trim() : null, contactless ? "P" : "S", null, Map.of()));
        }
        String pan = r.get("ssl_card_number");
        return pan == null ? null : checked(new Card(pan.replace(" ", ""), keyedExpiry(r), null, "K", null, Map.of()));
    }

    private static String keyedExpiry(Map<String, String> r) {
        String mmyy = r.get("ssl_exp_date");
        return mmyy != null && mmyy.length() == 4 ? mmyy.substring(2) + mmyy.substring(0, 2) : mmyy;
    }

    private static Card chip(byte[] data, boolean contactless) {
        Map<String, String> tags = new HashMap<>();
        try {
            parse(data, 0, data.length, tags);
        } catch (RuntimeException e) {
            throw new Teller.Refusal(Codes.InvalidCardInformation, "The chip data is not valid BER-TLV");
        }
        String pan = tags.get("5A");
        String expiry = tags.get("5F24");
        String track2 = tags.get("57");
        int separator = track2 == null ? -1 : track2.indexOf('D');
        if (separator > 0) {
            pan = pan == null ? track2.substring(0, separator) : pan;
            expiry = expiry == null && track2.length() >= separator + 5 ? track2.substring(separator + 1, separator + 5) : expiry;
        }
        if (pan == null) {
            throw new Teller.Refusal(Codes.InvalidTrackData, "The card data holds neither track data nor a PAN (tag 5A or 57)");
        }
        return checked(new Card(pan.replaceAll("F+$", ""), expiry == null ? null : expiry.substring(0, Math.min(4, expiry.length())),
                text(tags.get("5F20")), contactless ? "P" : "C", null, tags));
    }

    private static void parse(byte[] b, int from, int to, Map<String, String> tags) {
        int i = from;
        while (i < to) {
            if (b[i] == 0 || b[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (b[i] & 0x20) != 0;
            if ((b[i++] & 0x1F) == 0x1F) {
                while ((b[i++] & 0x80) != 0) {
                    // subsequent tag bytes
                }
            }
            String tag = hex(b, start, i);
            int length = b[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count; k++) {
                    length = (length << 8) | (b[i++] & 0xFF);
                }
            }
            if (i + length > to) {
                throw new IndexOutOfBoundsException(tag);
            }
            if (constructed) {
                parse(b, i, i + length, tags);
            } else {
                tags.put(tag, hex(b, i, i + length));
            }
            i += length;
        }
    }

    private static Card checked(Card card) {
        if (!card.pan.matches("\\d{12,19}") || !luhn(card.pan)) {
            throw new Teller.Refusal(Codes.PanInvalid, "The card number is invalid");
        }
        if (card.expiry != null && !card.expiry.matches("\\d\\d(0[1-9]|1[0-2])")) {
            throw new Teller.Refusal(Codes.ExpiryInvalid, "The card expiry date is invalid");
        }
        return card;
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static byte[] hex(Map<String, String> r, String field) {
        String hex = r.get(field);
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new Teller.Refusal(Codes.InvalidTrackData, field + " is not hex card data");
        }
        return bytes(hex);
    }

    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for (int i = from; i < to; i++) {
            hex.append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }

    /**
     * The ASCII text of a hex tag value, or null.
     */
    static String text(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString().trim();
    }

    String masked() {
        return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    /**
     * MMYY, as ssl_exp_date is written.
     */
    String expiryMmYy() {
        return expiry.substring(2) + expiry.substring(0, 2);
    }

    boolean expired() {
        YearMonth end = YearMonth.of(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)));
        return end.isBefore(YearMonth.now());
    }

    /**
     * The short and the long scheme name, or null for an unknown BIN.
     */
    String[] scheme() {
        for (String[] scheme : SCHEMES) {
            if (pan.matches("(" + scheme[0] + ").*")) {
                return scheme;
            }
        }
        return null;
    }

    String firstName() {
        return name == null || !name.contains("/") ? null : name.substring(name.indexOf('/') + 1).trim();
    }

    String lastName() {
        return name == null ? null : name.contains("/") ? name.substring(0, name.indexOf('/')).trim() : name;
    }
}
