package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvCardEntryType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Data of a chip card read by an EMV reader: the BER-TLV data of the card and the kernel as a hex
 * string, and the MAC the reader computed. The TLV data is also offered as a map from tag to
 * value (both upper-case hex); tags inside constructed tags are included.
 */
public class ECLEmvCardData extends ECLCardData {
    private static final String TAG_ISSUER_APPLICATION_DATA = "9F10";
    private static final String TAG_APPLICATION_CRYPTOGRAM = "9F26";

    private String tlvData = "";
    private Map<String, String> tlvMap = Collections.emptyMap();
    private String macValue;
    private ECLEmvCardEntryType emvCardEntryType = ECLEmvCardEntryType.UNSET;

    ECLEmvCardData() {
    }

    public String getTlvDataAsString() {
        return tlvData;
    }

    public Map<String, String> getTlvDataAsMap() {
        return tlvMap;
    }

    /**
     * Tag 9F10 of the TLV data.
     */
    public String getIssuerApplicationData() {
        return tlvMap.get(TAG_ISSUER_APPLICATION_DATA);
    }

    /**
     * Tag 9F26 of the TLV data.
     */
    public String getApplicationCryptogram() {
        return tlvMap.get(TAG_APPLICATION_CRYPTOGRAM);
    }

    public String getMacValue() {
        return macValue;
    }

    public ECLEmvCardEntryType getEmvCardEntryType() {
        return emvCardEntryType;
    }

    /**
     * Parses hex BER-TLV into the map. Padding bytes 00 and FF between objects are skipped.
     *
     * @throws IllegalArgumentException for text that is not well-formed BER-TLV
     */
    private static Map<String, String> parseTlv(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-F]*")) {
            throw new IllegalArgumentException("TLV data is not hex: " + hex);
        }
        Map<String, String> map = new LinkedHashMap<>();
        parseTlv(hex, 0, hex.length(), map);
        return map;
    }

    private static void parseTlv(String hex, int start, int end, Map<String, String> map) {
        int i = start;
        while (i < end) {
            int first = readByte(hex, i, end);
            if (first == 0x00 || first == 0xFF) {
                i += 2;
                continue;
            }
            int tagStart = i;
            i += 2;
            if ((first & 0x1F) == 0x1F) {
                while ((readByte(hex, i, end) & 0x80) != 0) {
                    i += 2;
                }
                i += 2;
            }
            String tag = hex.substring(tagStart, i);
            int length = readByte(hex, i, end);
            i += 2;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int n = 0; n < count; n++, i += 2) {
                    length = (length << 8) | readByte(hex, i, end);
                }
            } else if (length == 0x80) {
                throw new IllegalArgumentException("indefinite TLV length at tag " + tag);
            }
            int valueEnd = i + 2 * length;
            if (length < 0 || valueEnd > end) {
                throw new IllegalArgumentException("TLV value of tag " + tag + " runs past the data");
            }
            map.put(tag, hex.substring(i, valueEnd));
            if ((first & 0x20) != 0) {
                parseTlv(hex, i, valueEnd, map);
            }
            i = valueEnd;
        }
    }

    private static int readByte(String hex, int index, int end) {
        if (index + 2 > end) {
            throw new IllegalArgumentException("TLV data ends inside an object");
        }
        return Integer.parseInt(hex.substring(index, index + 2), 16);
    }

    public static class Builder extends ECLCardData.Builder<ECLEmvCardData.Builder, ECLEmvCardData> {

        public Builder() {
            super(new ECLEmvCardData());
        }

        /**
         * @param tlvData hex BER-TLV; blanks are ignored, case does not matter
         * @throws IllegalArgumentException for text that is not well-formed BER-TLV
         */
        public Builder tlvData(String tlvData) {
            String hex = (tlvData == null) ? "" : tlvData.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
            data.tlvMap = Collections.unmodifiableMap(parseTlv(hex));
            data.tlvData = hex;
            return this;
        }

        public Builder macValue(String macValue) {
            data.macValue = macValue;
            return this;
        }

        public Builder emvCardEntryType(ECLEmvCardEntryType emvCardEntryType) {
            data.emvCardEntryType = emvCardEntryType;
            return this;
        }
    }
}
