// Stands in for a card reader device: hands the processor the card it was given, completes the chip with the host's answer and loads EMV keys.
package stubs.reader;

import com.fenterio.commerce.ECLCardData;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderKeysResult;
import com.fenterio.commerce.ECLCardReaderPin;
import com.fenterio.commerce.ECLCardReaderPinEntryCapability;
import com.fenterio.commerce.ECLCardReaderUpdateKeysListener;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLCardType;
import com.fenterio.commerce.ECLEmvCardData;
import com.fenterio.commerce.ECLEmvCardTransactionOutcome;
import com.fenterio.commerce.ECLMagStripeCardData;
import com.fenterio.commerce.ECLPublicKeyData;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTrackDataFormat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reader holding the card presented to it until another card is presented or it is
 * disconnected. Swiped tracks go out "encrypted" as upper-case hex of the clear text; a chip card
 * goes out as hex BER-TLV of its tags plus the ATC (9F36), cryptogram (9F26) and TSI (9B) the
 * reader adds for each read.
 */
public class StandInCardReader implements ECLCardReaderInterface {
    private static final Pattern TRACK1 = Pattern.compile("%B(\\d+)\\^([^^]*)\\^(\\d\\d)(\\d\\d)");
    private static final Pattern TRACK2 = Pattern.compile(";(\\d+)=(\\d\\d)(\\d\\d)");
    private static final String INITIAL_TSI = "E800";

    private final ECLCardReaderAttributes attributes;
    private String track1;
    private String track2;
    private ECLCardType cardType;
    private Map<String, String> chipTags;
    private String pinBlock;
    private ECLAccountType accountType = ECLAccountType.UNSET;
    private boolean declineAtCompletion;
    private int transactionCounter;
    private List<ECLPublicKeyData> keys = new ArrayList<>();
    private String keyDate;

    public StandInCardReader(boolean emvReader) {
        attributes = new ECLCardReaderAttributes.Builder().name("Stand-in reader").model(emvReader ? "SI-EMV" : "SI-MSR")
                .manufacturer("stubs").serialNumber("SI" + Integer.toHexString(System.identityHashCode(this)))
                .entryModes(emvReader ? List.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT) : List.of(ECLCardEntryType.SWIPE))
                .emvCardReader(emvReader).build();
    }

    /**
     * Presents a swiped card: its clear tracks (track 1 "%BPAN^LAST/FIRST^YYMM...?", track 2
     * ";PAN=YYMM...?"; one may be null) and its kind.
     */
    public StandInCardReader swipe(String track1, String track2, ECLCardType cardType) {
        this.track1 = track1;
        this.track2 = track2;
        this.cardType = cardType;
        this.chipTags = null;
        return this;
    }

    /**
     * Presents a chip card with its EMV tags (tag to hex value, e.g. 5A PAN, 5F24 expiry YYMMDD).
     */
    public StandInCardReader insert(Map<String, String> tags) {
        this.chipTags = new LinkedHashMap<>(tags);
        this.track1 = null;
        this.track2 = null;
        return this;
    }

    /**
     * The PIN block the cardholder entered (null for none) and the account chosen.
     */
    public StandInCardReader pin(String pinBlock, ECLAccountType accountType) {
        this.pinBlock = pinBlock;
        this.accountType = accountType;
        return this;
    }

    /**
     * Makes the chip decline the host's approval when the transaction is completed.
     */
    public StandInCardReader declineAtCompletion(boolean decline) {
        this.declineAtCompletion = decline;
        return this;
    }

    public List<ECLPublicKeyData> getKeys() {
        return keys;
    }

    public String getKeyDate() {
        return keyDate;
    }

    @Override
    public ECLCardReaderAttributes getCardReaderAttributes() {
        return attributes;
    }

    @Override
    public ECLCardData readCard(ECLTransactionInterface transaction) {
        if (chipTags != null) {
            return readChip();
        }
        if (track1 == null && track2 == null) {
            return null;
        }
        transactionCounter++;
        String ksn = String.format("FFFF987654321%07X", transactionCounter);
        ECLMagStripeCardData.Builder data = new ECLMagStripeCardData.Builder().source(ECLCardEntryType.SWIPE)
                .trackDataFormat(ECLTrackDataFormat.ID_TECH).posEntryMode(ECLPosEntryMode.SWIPE)
                .posEntryCapability(attributes.isEmvCardReader() ? ECLPosEntryCapability.EMV_CHIP : ECLPosEntryCapability.MAGSTRIPE)
                .pinEntryCapability(ECLCardReaderPinEntryCapability.CAPABLE).encryptedTrack1Data(hex(track1))
                .encryptedTrack2Data(hex(track2)).ksn(ksn).cardType(cardType).accountType(accountType)
                .cardReaderPin(pinBlock == null ? null : new ECLCardReaderPin(pinBlock, ksn));
        Matcher t1 = TRACK1.matcher(track1 == null ? "" : track1);
        Matcher t2 = TRACK2.matcher(track2 == null ? "" : track2);
        Matcher found = t2.find() ? t2 : t1.find() ? t1 : null;
        if (found != null) {
            String pan = found.group(1);
            int groups = found.groupCount();
            data.maskedPan(pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4))
                    .expirationDate(new GregorianCalendar(2000 + Integer.parseInt(found.group(groups - 1)),
                            Integer.parseInt(found.group(groups)) - 1, 1).getTime());
        }
        if (t1.reset().find() && t1.group(2).contains("/")) {
            String[] name = t1.group(2).trim().split("/", 2);
            data.name(name[1].trim(), name[0].trim());
        }
        return data.build();
    }

    private ECLEmvCardData readChip() {
        transactionCounter++;
        Map<String, String> tags = new LinkedHashMap<>(chipTags);
        String atc = String.format("%04X", transactionCounter & 0xFFFF);
        tags.put("9F36", atc);
        tags.put("9F26", sha256(tags.get("5A") + atc).substring(0, 16));
        tags.putIfAbsent("5F34", "01");
        tags.putIfAbsent("9B", INITIAL_TSI);
        StringBuilder tlv = new StringBuilder();
        tags.forEach((tag, value) -> tlv.append(tag).append(String.format("%02X", value.length() / 2)).append(value));
        return new ECLEmvCardData.Builder().source(ECLCardEntryType.EMV_CONTACT).trackDataFormat(ECLTrackDataFormat.ID_TECH)
                .posEntryCapability(ECLPosEntryCapability.EMV_CHIP).posEntryMode(ECLPosEntryMode.EMV_CHIP)
                .emvCardEntryType(ECLEmvCardEntryType.CONTACT).pinEntryCapability(ECLCardReaderPinEntryCapability.CAPABLE)
                .accountType(accountType).tlvData(tlv.toString()).build();
    }

    /**
     * The chip accepts when the host sent its authentication data (ARPC) and the reader is not
     * told to decline. The final TSI adds "issuer authentication performed" and, for an issuer
     * script, "script processing performed"; the script result names the script's id (9F18).
     */
    @Override
    public boolean completeEmvTransaction(ECLEmvCardTransactionOutcome outcome) {
        boolean accepted = !declineAtCompletion && outcome.getIccIssuerAuthorization() != null;
        String tsi = chipTags == null ? INITIAL_TSI : chipTags.getOrDefault("9B", INITIAL_TSI);
        int finalTsi = Integer.parseInt(tsi, 16) | 0x1000;
        String script = outcome.getIccIssuerScript() == null ? null : outcome.getIccIssuerScript().getScript();
        if (script != null && !script.isEmpty()) {
            finalTsi |= 0x0400;
            int id = script.indexOf("9F1804");
            outcome.setIccIssuerScriptResults((accepted ? "20" : "10") + (id >= 0 ? script.substring(id + 6, id + 14) : "00000000"));
        }
        outcome.setIccFinalTsi(String.format("%04X", finalTsi));
        return accepted;
    }

    @Override
    public void updateKeys(ECLCardReaderUpdateKeysListener listener, List<ECLPublicKeyData> publicKeys, String keyDate) {
        listener.updateKeysPercentComplete(0, ECLCardReaderUpdateOperation.CLEARING_KEYS);
        List<ECLPublicKeyData> loaded = new ArrayList<>();
        for (ECLPublicKeyData key : publicKeys) {
            loaded.add(key);
            listener.updateKeysPercentComplete(100 * loaded.size() / publicKeys.size(), ECLCardReaderUpdateOperation.LOADING_KEYS);
        }
        keys = loaded;
        this.keyDate = keyDate;
        listener.deviceOperationCompleted(this, new ECLCardReaderKeysResult());
    }

    /**
     * The presented card is taken out.
     */
    @Override
    public void disconnect() {
        track1 = null;
        track2 = null;
        chipTags = null;
        pinBlock = null;
    }

    private static String hex(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(new String(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
