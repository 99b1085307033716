// Stand-in for the payment gateway: keeps the merchant's transactions, tokens and DCC offers and computes every answer.
package stubs.gateway;

import com.fenterio.commerce.ECLConvergeError.Codes;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Keeps all transactions, vault tokens, debit and EBT balances, DCC offers and key-exchange device
 * IDs only in the fields of one instance, reached through the synchronized answer method. A new
 * instance starts again from the test cards of the settings. Approvals, declines and partial
 * approvals come from configured rules and stored balances, whereas a live gateway gets them from
 * the card networks and issuers.
 */
final class Teller {

    /**
     * A request the gateway refuses with an error code.
     */
    static final class Refusal extends RuntimeException {
        final Codes code;

        Refusal(Codes code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /**
     * A DCC offer: the held request (null for a quote from a lookup), the cardholder currency and
     * the rate per unit of the terminal currency.
     */
    private record Offer(Map<String, String> request, String currency, BigDecimal rate, boolean accepted) {
    }

    private static final class Txn {
        final String id;
        final Card card;
        final String tender;
        final Date time = new Date();
        final Map<String, String> out = new LinkedHashMap<>();
        boolean approved;
        long amount;
        long refunded;
        long tip;
        long fee;
        Txn original;
        String signature;
        String signatureType;

        Txn(String id, Card card, String tender) {
            this.id = id;
            this.card = card;
            this.tender = tender;
        }

        String type() {
            return out.get("ssl_transaction_type");
        }

        String state() {
            return out.get("ssl_trans_status");
        }

        boolean open() {
            return approved && "OPN".equals(state());
        }
    }

    private static final Map<String, String> TYPE_TEXT = Map.ofEntries(Map.entry("cashsale", "SALE"),
            Map.entry("ccsale", "SALE"), Map.entry("dbpurchase", "PURCHASE"), Map.entry("fspurchase", "PURCHASE"),
            Map.entry("cbpurchase", "PURCHASE"), Map.entry("emvswipesale", "EMVSWIPESALE"), Map.entry("emvchipsale", "EMVCHIPSALE"),
            Map.entry("ccforce", "FORCE"), Map.entry("ccauthonly", "AUTHONLY"), Map.entry("emvswipeauthonly", "EMVSWIPEAUTHONLY"),
            Map.entry("emvchipauthonly", "EMVCHIPAUTHONLY"), Map.entry("emvswipecashadvance", "EMVSWIPECASHADVANCE"),
            Map.entry("emvchipcashadvance", "EMVCHIPCASHADVANCE"), Map.entry("emvoctdisbursement", "OCTDISBURSEMENT"),
            Map.entry("emvswipeoctdisbursement", "OCTDISBURSEMENT"), Map.entry("dbbainquiry", "INQUIRY"),
            Map.entry("fsbainquiry", "INQUIRY"), Map.entry("cbbainquiry", "INQUIRY"));
    private static final Set<String> HOLDS = Set.of("AUTHONLY", "EMVCHIPAUTHONLY", "EMVSWIPEAUTHONLY");
    private static final Set<String> CAPTURES = Set.of("SALE", "PURCHASE", "EMVCHIPSALE", "EMVSWIPESALE", "FORCE", "COMPLETE",
            "EMVCHIPCASHADVANCE", "EMVSWIPECASHADVANCE");
    private static final Set<String> CREDITS = Set.of("RETURN", "EMVCHIPRETURN", "OCTDISBURSEMENT");
    private static final Set<String> BALANCED = Set.of("DEBITCARD", "FOODSTAMP", "CASHBENEFIT");
    private static final List<String> ECHOED = List.of("ssl_merchant_txn_id", "ssl_client_txn_id", "ssl_invoice_number",
            "ssl_description", "ssl_transaction_language", "ssl_lane_number", "ssl_deferred_auth_indicator", "ssl_salestax",
            "ssl_first_name", "ssl_last_name", "ssl_avs_address", "ssl_city", "ssl_state", "ssl_avs_zip", "ssl_country",
            "ssl_oar_data", "ssl_ps2000_data", "ssl_cvm_signature_override_result", "ssl_oct_ref_number", "ssl_otc_amount",
            "ssl_prescription_amount", "ssl_clinic_other_amount", "ssl_dental_amount", "ssl_vision_amount", "ssl_transit_amount");
    private static final Map<String, String> ALIASES = Map.of("bypass_credit_surcharge", "ssl_bypass_credit_surcharge",
            "ID", "ssl_dcc_id", "dccoption", "ssl_dcc_option");
    private static final String[][] SETUP = {{"vm_friendly_name", "merchant.name"}, {"Address1", "merchant.address"},
            {"City", "merchant.city"}, {"StateProvince", "merchant.state"}, {"PostalCode", "merchant.postal_code"},
            {"ContactEmail", "merchant.email"}, {"ContactPhone1", "merchant.phone"}, {"vm_status", "merchant.status"},
            {"vm_market_segment", "merchant.market_segment"}, {"billingInvoicingEnabled", "billing.invoicing"},
            {"billingMerchantId", "billing.merchant_id"}, {"vm_currency", "terminal.currency"}, {"vm_region", "terminal.country"},
            {"POSLanguage", "terminal.language"}, {"vm_emv_debit_preference", "terminal.debit_preference"},
            {"EnableVMM", "terminal.csdk_enabled"}, {"cvm_signature", "terminal.signature"}, {"CVN", "features.cvv"},
            {"AVS", "features.avs"}, {"InvoiceNumber", "features.invoice_number"}, {"vm_catalog", "features.catalog"},
            {"vm_healthcare", "features.healthcare"}, {"vm_level3", "features.level3"}, {"vm_ivu_indicator", "features.ivu"},
            {"CashAdvance", "features.cash_advance"}, {"FoodStamp", "features.food_stamp"}, {"CashBenefit", "features.cash_benefit"},
            {"vm_tokenization", "tokenization.enabled"}, {"CreditSurcharge", "surcharge.allowed"},
            {"CreditSurchargePercent", "surcharge.percent"}, {"ServiceFeeEnabled", "service_fee.allowed"},
            {"ServiceFeeType", "service_fee.type"}, {"ServiceFeeValue", "service_fee.value"},
            {"ServiceFeeRefundable", "service_fee.refundable"}, {"DCC", "dcc.enabled"}, {"OCTDisbursement", "oct.disbursement"},
            {"OCTFunding", "oct.funding"}, {"PinlessDebitEnabled", "pinless_debit.enabled"},
            {"pinless_debit_threshold", "pinless_debit.threshold"}, {"saf_enabled", "saf.enabled"},
            {"saf_offline_max_txn_amount", "saf.max_txn_amount"}, {"saf_offline_max_aggregate_amount", "saf.max_total_amount"},
            {"saf_offline_max_txn_count", "saf.max_txn_count"}, {"saf_offline_purge_day_limit", "saf.purge_days"},
            {"saf_offline_proc_rec_purge_day", "saf.processed_purge_days"}, {"MasterCard", "brand.MC"}, {"Visa", "brand.VISA"},
            {"AmEx", "brand.AMEX"}, {"JCB", "brand.JCB"}, {"CUP", "brand.UP"}, {"Discover", "brand.DISC"}};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final DateTimeFormatter SEARCH_DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final GatewaySettings settings;
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private final Map<String, Card> vault = new HashMap<>();
    private final Map<String, Long> balances = new HashMap<>();
    private final Map<String, Offer> offers = new HashMap<>();
    private final Set<String> keyHolders = new HashSet<>();
    private final Random random = new Random();
    private int sequence;

    Teller(GatewaySettings settings) {
        this.settings = settings;
        for (Map<String, String> card : settings.cards()) {
            String expiry = card.get("expiry");
            if (card.get("token") != null) {
                vault.put(card.get("token"), new Card(card.get("pan"), expiry.substring(2) + expiry.substring(0, 2), card.get("name"), "K",
                        card.get("token"), Map.of()));
            }
            if (!"credit".equals(card.getOrDefault("type", "credit"))) {
                balances.put(card.get("pan"), settings.cents(card.getOrDefault("balance", "0")));
            }
        }
    }

    /**
     * The answer to one posted body; a body without xmldata (the ping) gets an empty txn.
     */
    synchronized byte[] answer(boolean accountEndpoint, String body) {
        if (!body.startsWith("xmldata=")) {
            return "<txn></txn>".getBytes(StandardCharsets.UTF_8);
        }
        try {
            return dispatch(accountEndpoint, decode(body.substring("xmldata=".length()))).bytes();
        } catch (Refusal refusal) {
            return Answer.error(refusal.code, refusal.getMessage()).bytes();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Answer.error(Codes.GatewayError, "The stand-in gateway failed: " + e).bytes();
        }
    }

    private static Map<String, String> decode(String form) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            String xml = URLDecoder.decode(form, StandardCharsets.UTF_8);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new Refusal(Codes.InvalidRequest, "The xmldata is not readable XML: " + e.getMessage());
        }
        Map<String, String> fields = new HashMap<>();
        collect(root, fields);
        ALIASES.forEach((alias, name) -> {
            String value = fields.remove(alias);
            if (value != null) {
                fields.putIfAbsent(name, value);
            }
        });
        return fields;
    }

    /**
     * Puts the trimmed text of each non-blank leaf below the element; device audit data is skipped.
     */
    private static boolean collect(Element element, Map<String, String> fields) {
        boolean parent = false;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child) {
                parent = true;
                if (!child.getTagName().equals("ssl_device_audit_data") && !collect(child, fields) && !child.getTextContent().isBlank()) {
                    fields.put(child.getTagName(), child.getTextContent().trim());
                }
            }
        }
        return parent;
    }

    private Answer dispatch(boolean accountEndpoint, Map<String, String> r) {
        String type = r.getOrDefault("ssl_transaction_type", "").toLowerCase(Locale.ROOT);
        if (type.isEmpty()) {
            if (r.containsKey("ssl_dcc_id") && !accountEndpoint) {
                return completeDcc(r);
            }
            throw missing("ssl_transaction_type");
        }
        if (accountEndpoint != type.equals("terminalsetup")) {
            throw new Refusal(Codes.InvalidType, type + " is not served by " + (accountEndpoint ? "accountxml.do" : "processxml.do"));
        }
        checkCredentials(r);
        settings.fieldLimits().forEach((field, max) -> {
            if (r.containsKey(field) && r.get(field).length() > max) {
                throw new Refusal(Codes.FieldTooLarge, field + " exceeds the maximum length of " + max);
            }
        });
        return switch (type) {
            case "terminalsetup" -> terminalSetup();
            case "caddbkeyexchange" -> sessionKeys();
            case "emvkeyexchange" -> emvKeys(r);
            case "authonlyincrement" -> increment(r);
            case "cccomplete" -> complete(r);
            case "ccdelete" -> delete(r);
            case "ccreturn", "dbreturn", "fsreturn", "emvchipreturn", "cccredit", "cashcredit" -> refund(r, type);
            case "ccvoid" -> voidTransaction(r);
            case "emvreverse" -> reverse(r);
            case "ccupdatetip" -> tipAdjust(r);
            case "settle" -> settle(r);
            case "ccsignature" -> signature(r);
            case "emvchipupdatetxn" -> emvUpdate(r);
            case "txnquery" -> search(r);
            case "txnemail" -> email(r);
            case "binlookup", "servicefeelookup", "emveligibility" -> lookup(r, type);
            default -> {
                if (!TYPE_TEXT.containsKey(type)) {
                    throw new Refusal(Codes.InvalidType, "ssl_transaction_type " + type + " is not supported");
                }
                yield TYPE_TEXT.get(type).equals("INQUIRY") ? balanceInquiry(r, type) : authorize(r, type, null);
            }
        };
    }

    private void checkCredentials(Map<String, String> r) {
        String merchant = r.get("ssl_merchant_id");
        String user = r.get("ssl_user_id");
        String pin = r.get("ssl_pin");
        if (merchant == null) {
            throw new Refusal(Codes.MidNotSupplied, "ssl_merchant_id is required");
        }
        if (user == null) {
            throw new Refusal(Codes.UserIdMissing, "ssl_user_id is required");
        }
        if (pin == null) {
            throw new Refusal(Codes.PinMissing, "ssl_pin is required");
        }
        if (!merchant.equals(settings.get("merchant.id")) || !user.equalsIgnoreCase(settings.get("merchant.user_id"))) {
            throw new Refusal(Codes.MidOrUserIdInvalid, "The merchant id or user id is invalid");
        }
        if (!pin.equals(settings.get("merchant.pin"))) {
            throw new Refusal(Codes.PinInvalid, "The PIN is invalid");
        }
        for (String field : List.of("vendor_id", "vendor_app_name", "vendor_app_version")) {
            String value = require(r, "ssl_" + field);
            if (!value.equalsIgnoreCase(settings.get("vendor." + field.substring(7)))) {
                throw new Refusal(Codes.CredentialsInvalid, "ssl_" + field + " " + value + " is not registered for this merchant");
            }
        }
    }

    private Answer terminalSetup() {
        List<String> brands = settings.list("cards.accepted");
        Answer answer = new Answer("txn");
        for (String[] field : SETUP) {
            answer.put(field[0], field[1].startsWith("brand.") ? yn(brands.contains(field[1].substring(6))) : settings.get(field[1]));
        }
        return answer;
    }

    /**
     * Issued for terminals of the listed countries; the keys are derived from the merchant id.
     */
    private Answer sessionKeys() {
        if (!settings.list("session_keys.countries").contains(settings.get("terminal.country"))) {
            return new Answer("response").put("status", "FAILED");
        }
        return new Answer("response").put("status", "SUCCESS").put("ssl_mac_key", sessionKey("MAC")).put("ssl_pin_key", sessionKey("PIN"));
    }

    private String sessionKey(String use) {
        return sha256(settings.get("merchant.id") + "|" + use).substring(0, 32);
    }

    private Answer emvKeys(Map<String, String> r) {
        keyHolders.add(Objects.toString(r.get("ssl_mobile_id"), ""));
        Answer answer = new Answer("txn").put("ssl_emv_key_date", settings.get("emv.key_date"));
        for (String[] key : settings.emvKeys()) {
            answer.open("emv_key").put("rid", key[0]).put("public_key_index", key[1]).put("hash_id", key[2]).put("signature_id", key[3])
                    .put("public_key", key[5]).put("public_key_length", String.valueOf(key[5].length() / 2)).put("exponent", key[4])
                    .put("checksum", Card.hex(sha("SHA-1", Card.bytes(key[0] + key[1] + key[5] + key[4])), 0, 20)).close("emv_key");
        }
        return answer;
    }

    /**
     * Sales, pre-authorizations, cash advances, OCT disbursements and balance-changing purchases.
     * A foreign card given by token or number on ccsale/ccauthonly first gets a DCC offer.
     */
    private Answer authorize(Map<String, String> r, String type, Offer decided) {
        String text = TYPE_TEXT.get(type);
        boolean cash = type.equals("cashsale");
        boolean force = type.equals("ccforce");
        boolean oct = text.equals("OCTDISBURSEMENT");
        permit(type);
        long base = money(r, "ssl_amount", true);
        long tip = money(r, "ssl_tip_amount", false);
        long surcharge = money(r, "ssl_credit_surcharge_amount", false);
        long fee = money(r, "ssl_service_fee_calculated_amount", false);
        if (tip > 0 && !settings.flag("tips.allowed")) {
            throw new Refusal(Codes.InvalidField, "ssl_tip_amount is not allowed for this terminal");
        }
        if (surcharge > 0 && !settings.flag("surcharge.allowed")) {
            throw new Refusal(Codes.SurchargeInvalid, "ssl_credit_surcharge_amount is not allowed for this terminal");
        }
        if (fee > 0 && (!settings.flag("service_fee.allowed") || !"1".equals(r.get("ssl_service_fee_agree")))) {
            throw new Refusal(Codes.InvalidField, "ssl_service_fee_calculated_amount needs a service fee terminal and ssl_service_fee_agree=1");
        }
        String approvalCode = force ? require(r, "ssl_approval_code") : null;
        Card card = cash ? null : card(r, true, false);
        String tender = tender(type, card, r);
        long requested = base + surcharge + (type.startsWith("emv") ? 0 : tip);
        if (!oct) {
            pin(r, card, tender, requested);
        }
        if (oct && (!settings.flag("oct.disbursement") || !"Y".equals(settings.card(card.pan).get("oct")))) {
            throw new Refusal(Codes.OctNotEligible, "The card is not eligible for OCT disbursements on this terminal");
        }
        Offer dcc = decided;
        if (dcc == null && r.containsKey("ssl_dcc_token")) {
            dcc = offers.remove(r.get("ssl_dcc_token"));
            if (dcc == null) {
                throw new Refusal(Codes.InvalidToken, "ssl_dcc_token is not a DCC quote of this gateway");
            }
        }
        String foreign = foreignCurrency(card);
        if (dcc == null && foreign != null && "K".equals(card.entryMode) && (type.equals("ccsale") || type.equals("ccauthonly"))) {
            String id = newId();
            offers.put(id, new Offer(new HashMap<>(r), foreign, rate(foreign), true));
            return new Answer("txn").put("id", id).put("ssl_amount", settings.amount(requested))
                    .put("ssl_cardholder_amount", convert(requested, foreign, rate(foreign))).put("ssl_txn_currency_code", foreign)
                    .put("ssl_conversion_rate", rate(foreign).toPlainString()).put("ssl_markup", settings.get("dcc.markup"))
                    .put("ssl_dcc_rate_provider", settings.get("dcc.rate_provider")).put("dccoption", "Y").put("dccoption", "N");
        }
        Txn t = record(r, text, card, tender);
        t.tip = tip;
        t.out.put("ssl_base_amount", settings.amount(base));
        putAmount(t.out, "ssl_tip_amount", tip);
        putAmount(t.out, "ssl_credit_surcharge_amount", surcharge);
        if (cash || oct || force) {
            verdict(t, true, requested, requested, "APPROVAL", "00", approvalCode);
        } else {
            judge(t, requested, base, "1".equals(r.get("ssl_partial_auth_indicator")));
        }
        Map<String, String> extra = new LinkedHashMap<>();
        if (t.approved) {
            adjust(t, oct ? 1 : -1);
            if (fee > 0) {
                t.fee = fee;
                t.out.put("ssl_service_fee_amount", settings.amount(fee));
                String feeId = newId();
                t.out.put("ssl_service_fee_txn_id", feeId);
                t.out.put("ssl_service_fee_approval_code", approvalCode(feeId));
                t.out.put("ssl_service_fee_txn_time", time(t.time));
            }
            if (dcc != null && dcc.accepted()) {
                t.out.put("ssl_cardholder_amount", convert(t.amount, dcc.currency(), dcc.rate()));
                t.out.put("ssl_cardholder_currency", dcc.currency());
                t.out.put("ssl_conversion_rate", dcc.rate().toPlainString());
                t.out.put("ssl_markup", settings.get("dcc.markup"));
                t.out.put("ssl_dcc_rate_provider", settings.get("dcc.rate_provider"));
            }
            if (oct) {
                t.out.putIfAbsent("ssl_oct_ref_number", "R" + t.id.replace("-", ""));
            }
            tokens(t, r, extra);
        }
        chip(t);
        if (type.startsWith("emv") && !keyHolders.contains(Objects.toString(r.get("ssl_mobile_id"), ""))) {
            extra.put("ssl_update_emv_keys", "Y");
        }
        Answer answer = answerFor(t).putAll(extra);
        return settings.get("unreadable.amount") != null && base == settings.money("unreadable.amount") ? answer.unreadable() : answer;
    }

    private Answer completeDcc(Map<String, String> r) {
        String option = require(r, "ssl_dcc_option");
        Offer offer = offers.get(r.get("ssl_dcc_id"));
        if (offer == null || offer.request() == null) {
            throw new Refusal(Codes.InvalidTransactionID, "ID " + r.get("ssl_dcc_id") + " is not a pending DCC offer");
        }
        offers.remove(r.get("ssl_dcc_id"));
        Map<String, String> request = offer.request();
        return authorize(request, request.get("ssl_transaction_type").toLowerCase(Locale.ROOT),
                new Offer(null, offer.currency(), offer.rate(), "Y".equalsIgnoreCase(option)));
    }

    /**
     * The approval rule: brands not accepted, expired cards and amounts whose cents are listed in
     * approval.decline_cents are declined; above the card's balance (debit, EBT) or approval.limit
     * (credit) the approval is partial when allowed, else declined.
     */
    private void judge(Txn t, long requested, long decider, boolean partialAllowed) {
        String[] scheme = t.card.scheme();
        String cents = String.format("%02d", Math.floorMod(decider, 100));
        boolean balanced = BALANCED.contains(t.tender);
        long available = balanced ? balances.getOrDefault(t.card.pan, 0L) : settings.money("approval.limit");
        if (scheme != null && !settings.list("cards.accepted").contains(scheme[1])) {
            verdict(t, false, requested, 0, "SERV NOT ALLOWED", "57", null);
        } else if (t.card.expired()) {
            verdict(t, false, requested, 0, "EXPIRED CARD", "54", null);
        } else if (settings.list("approval.decline_cents").contains(cents)) {
            verdict(t, false, requested, 0, "DECLINED", cents, null);
        } else if (requested <= available) {
            verdict(t, true, requested, requested, "APPROVAL", "00", null);
        } else if (partialAllowed && available > 0) {
            verdict(t, true, requested, available, "PARTIAL APPROVAL", "10", null);
        } else {
            verdict(t, false, requested, 0, balanced ? "DECLINED: NSF" : "EXCEEDS AMT LMT", balanced ? "51" : "61", null);
        }
    }

    private void verdict(Txn t, boolean ok, long requested, long granted, String message, String issuer, String approvalCode) {
        t.approved = ok;
        t.amount = ok ? granted : 0;
        t.out.put("ssl_result", ok ? "0" : "1");
        t.out.put("ssl_result_message", message);
        t.out.put("ssl_response_code", !ok ? "ND" : granted < requested ? "AP" : "AA");
        t.out.put("ssl_issuer_response", issuer);
        if (ok) {
            t.out.put("ssl_approval_code", approvalCode != null ? approvalCode : approvalCode(t.id));
        }
        t.out.put("ssl_amount", settings.amount(ok ? granted : requested));
        t.out.put("ssl_requested_amount", settings.amount(requested));
        if (ok && granted < requested) {
            t.out.put("ssl_balance_due", settings.amount(requested - granted));
        }
    }

    private Txn record(Map<String, String> r, String typeText, Card card, String tender) {
        Txn t = new Txn(newId(), card, tender);
        txns.put(t.id, t);
        Map<String, String> o = t.out;
        o.put("ssl_txn_id", t.id);
        o.put("ssl_txn_time", time(t.time));
        o.put("ssl_transaction_type", typeText);
        o.put("ssl_trans_status", "OPN");
        o.put("ssl_card_type", tender);
        o.put("ssl_user_id", settings.get("merchant.user_id"));
        o.put("ssl_terminal_currency", settings.get("terminal.currency"));
        for (String field : ECHOED) {
            put(o, field, r.get(field));
        }
        if (card != null) {
            o.put("ssl_card_number", card.masked());
            String[] scheme = card.scheme();
            if (scheme != null) {
                o.put("ssl_card_scheme", scheme[2]);
                o.put("ssl_card_short_description", scheme[1]);
            }
            o.put("ssl_exp_date", card.expiryMmYy());
            o.put("ssl_entry_mode", card.entryMode);
            if (!o.containsKey("ssl_last_name")) {
                put(o, "ssl_first_name", card.firstName());
                put(o, "ssl_last_name", card.lastName());
            }
            put(o, "ssl_token", card.token);
            String zip = r.get("ssl_avs_zip");
            String address = r.get("ssl_avs_address");
            if (zip != null || address != null) {
                Map<String, String> test = settings.card(card.pan);
                boolean zipOk = zip != null && zip.equalsIgnoreCase(test.get("zip"));
                boolean addressOk = address != null && address.equalsIgnoreCase(test.get("address"));
                o.put("ssl_avs_response", test.get("zip") == null ? "U" : zipOk && addressOk ? "Y" : zipOk ? "Z" : addressOk ? "A" : "N");
            }
        }
        return t;
    }

    /**
     * ICC answer fields taken from the card's chip data.
     */
    private void chip(Txn t) {
        if (t.card == null || t.card.tags.isEmpty()) {
            return;
        }
        Map<String, String> tags = t.card.tags;
        Map<String, String> o = t.out;
        put(o, "ssl_icc_aid", tags.getOrDefault("4F", tags.get("9F06")));
        put(o, "ssl_icc_app_name", Card.text(tags.get("50")));
        put(o, "ssl_icc_tvr", tags.get("95"));
        put(o, "ssl_icc_tsi", tags.get("9B"));
        put(o, "ssl_icc_cvmr", tags.get("9F34"));
        put(o, "ssl_icc_iad", tags.get("9F10"));
        put(o, "ssl_icc_atc", tags.get("9F36"));
        put(o, "ssl_icc_csn", tags.get("5F34"));
        String arc = o.get("ssl_issuer_response");
        if (tags.containsKey("9F26")) {
            // Unlike an EMV ARPC, which the issuer makes with a card-specific key, this value is
            // not made with any key. It is the first 16 characters of a SHA-256 hex digest over
            // tag 9F26 followed by the issuer response code.
            o.put("ssl_icc_arpc", sha256(tags.get("9F26") + arc).substring(0, 16));
        }
        o.put("ssl_sys_trace_audit_no", String.format("%06d", sequence % 1_000_000));
        o.put("ssl_retrieval_reference_number", String.format("%1$ty%1$tj%2$07d", t.time, sequence % 10_000_000));
        if (t.tender.equals("DEBITCARD")) {
            o.put("ssl_debit_response_code", arc);
            o.put("ssl_mac_amount", o.get("ssl_amount"));
            // The MAC key text is not used as a cipher key here. It is hashed together with the
            // transaction ID and the amount, and the first 16 characters of that SHA-256 hex
            // digest become the MAC value.
            o.put("ssl_mac_value", sha256(sessionKey("MAC") + t.id + o.get("ssl_amount")).substring(0, 16));
        }
    }

    /**
     * ssl_get_token / ssl_add_token: the card's token from the vault, issued when it has none.
     */
    private void tokens(Txn t, Map<String, String> r, Map<String, String> extra) {
        boolean get = "Y".equalsIgnoreCase(r.get("ssl_get_token"));
        boolean add = "Y".equalsIgnoreCase(r.get("ssl_add_token"));
        if (t.card == null || !get && !add) {
            return;
        }
        boolean enabled = settings.flag("tokenization.enabled");
        String token = null;
        for (Card stored : vault.values()) {
            token = stored.pan.equals(t.card.pan) ? stored.token : token;
        }
        boolean known = token != null;
        if (enabled) {
            while (token == null || !known && vault.containsKey(token)) {
                token = t.card.pan.charAt(0) + String.format("%011d", Math.floorMod(random.nextLong(), 100_000_000_000L))
                        + t.card.pan.substring(t.card.pan.length() - 4);
            }
            vault.put(token, new Card(t.card.pan, t.card.expiry, t.card.name, "K", token, Map.of()));
            t.out.put("ssl_token", token);
        }
        if (get) {
            extra.put("ssl_token_response", enabled ? "SUCCESS" : "FAILURE");
        }
        if (add) {
            extra.put("ssl_add_token_response", !enabled ? "FAILURE" : known ? "Card Updated" : "Card Added");
        }
    }

    private Answer increment(Map<String, String> r) {
        Txn t = hold(r);
        long amount = money(r, "ssl_amount", true);
        Txn probe = new Txn(t.id, t.card, t.tender);
        judge(probe, amount, amount, "1".equals(r.get("ssl_partial_auth_indicator")));
        if (probe.approved) {
            reamount(t, t.amount + probe.amount);
        }
        return answerFor(t, "ssl_result", probe.out.get("ssl_result"), "ssl_result_message", probe.out.get("ssl_result_message"),
                "ssl_response_code", probe.out.get("ssl_response_code"), "ssl_issuer_response", probe.out.get("ssl_issuer_response"),
                "ssl_requested_amount", probe.out.get("ssl_requested_amount"), "ssl_balance_due", probe.out.get("ssl_balance_due"));
    }

    private Answer complete(Map<String, String> r) {
        Txn t = hold(r);
        long amount = money(r, "ssl_amount", false);
        long capture = amount > 0 ? amount : t.amount;
        if (capture > t.amount) {
            throw new Refusal(Codes.AmountInvalid, "ssl_amount exceeds the authorized amount " + settings.amount(t.amount));
        }
        reamount(t, capture);
        t.out.put("ssl_requested_amount", settings.amount(capture));
        t.out.put("ssl_transaction_type", "COMPLETE");
        adjust(t, -1);
        return answerFor(t);
    }

    /**
     * A pre-auth's new amount; its base amount changes by as much, so the tip and surcharge stay
     * out of it as the pre-auth computed them.
     */
    private void reamount(Txn t, long amount) {
        t.out.put("ssl_base_amount", settings.amount(money(t.out, "ssl_base_amount", true) + amount - t.amount));
        t.amount = amount;
        t.out.put("ssl_amount", settings.amount(amount));
    }

    private Answer delete(Map<String, String> r) {
        Txn t = hold(r);
        t.out.put("ssl_transaction_type", "DELETE");
        t.out.put("ssl_trans_status", "VOD");
        return answerFor(t);
    }

    private Answer refund(Map<String, String> r, String type) {
        permit(type);
        boolean cash = type.equals("cashcredit");
        long amount = money(r, "ssl_amount", true);
        Txn original = null;
        if (!cash && r.containsKey("ssl_txn_id")) {
            original = original(r);
            expect(original, original.approved && original.card != null && CAPTURES.contains(original.type())
                    && !"VOD".equals(original.state()), "cannot be refunded");
            if (amount > original.amount - original.refunded) {
                throw new Refusal(Codes.RefundExcessive, "ssl_amount exceeds the refundable amount "
                        + settings.amount(original.amount - original.refunded));
            }
        } else if (type.equals("ccreturn") || type.equals("dbreturn") || type.equals("fsreturn")) {
            throw missing("ssl_txn_id");
        }
        Card card = cash ? null : card(r, original == null, false);
        if (original != null && card != null && !card.pan.equals(original.card.pan)) {
            throw new Refusal(Codes.InvalidCardInformation, "The card does not match transaction " + original.id);
        }
        card = card == null && original != null ? original.card : card;
        String tender = tender(type, card, r);
        pin(r, card, tender, amount);
        Txn t = record(r, type.equals("emvchipreturn") ? "EMVCHIPRETURN" : "RETURN", card, original != null ? original.tender : tender);
        t.original = original;
        verdict(t, true, amount, amount, "APPROVAL", "00", null);
        if (original != null) {
            original.refunded += amount;
        }
        adjust(t, 1);
        chip(t);
        return answerFor(t);
    }

    private Answer voidTransaction(Map<String, String> r) {
        Txn t = original(r);
        expect(t, t.open() && t.refunded == 0 && !HOLDS.contains(t.type()) && !"INQUIRY".equals(t.type()),
                "cannot be voided (it is not an open approved transaction without refunds)");
        cancel(t);
        return answerFor(t, "ssl_transaction_type", "VOID");
    }

    private Answer reverse(Map<String, String> r) {
        Txn t = original(r);
        String lane = r.get("ssl_lane_number");
        expect(t, lane == null || lane.equals(t.out.get("ssl_lane_number")), "was not made on lane " + lane);
        expect(t, !"STL".equals(t.state()), "is already settled");
        if (!"VOD".equals(t.state())) {
            cancel(t);
        }
        return new Answer("txn").put("ssl_txn_id", t.id).put("ssl_result", "0").put("ssl_result_message", "APPROVAL")
                .put("ssl_trans_status", "VOD").put("ssl_txn_time", time(new Date()));
    }

    private void cancel(Txn t) {
        adjust(t, CREDITS.contains(t.type()) ? -1 : 1);
        t.out.put("ssl_trans_status", "VOD");
        if (t.original != null) {
            t.original.refunded -= t.amount;
        }
    }

    private Answer tipAdjust(Map<String, String> r) {
        Txn t = original(r);
        expect(t, t.open() && t.tender.equals("CREDITCARD") && (HOLDS.contains(t.type())
                || Set.of("SALE", "EMVCHIPSALE", "EMVSWIPESALE", "FORCE").contains(t.type())), "cannot take a tip");
        if (!settings.flag("tips.allowed")) {
            throw new Refusal(Codes.InvalidField, "ssl_tip_amount is not allowed for this terminal");
        }
        long tip = money(r, "ssl_tip_amount", true);
        t.amount += tip - t.tip;
        t.tip = tip;
        t.out.put("ssl_tip_amount", settings.amount(tip));
        t.out.put("ssl_amount", settings.amount(t.amount));
        return answerFor(t, "ssl_transaction_type", "UPDATETIP");
    }

    private Answer balanceInquiry(Map<String, String> r, String type) {
        permit(type);
        Card card = card(r, true, false);
        String tender = tender(type, card, r);
        pin(r, card, tender, 0);
        Txn t = record(r, "INQUIRY", card, tender);
        verdict(t, true, 0, 0, "APPROVAL", "00", null);
        return answerFor(t);
    }

    /**
     * Moves the open approved card captures and credits to STL and reports their count and net
     * amount (captures plus service fees, minus credits).
     */
    private Answer settle(Map<String, String> r) {
        boolean octFunding = "1".equals(r.get("ssl_oct_funding_indicator"));
        if (octFunding && !settings.flag("oct.funding")) {
            throw new Refusal(Codes.OctNotEligible, "OCT funding is not enabled for this terminal");
        }
        int count = 0;
        long net = 0;
        for (Txn t : txns.values()) {
            boolean credit = CREDITS.contains(t.type());
            if (t.open() && t.card != null && (credit || CAPTURES.contains(t.type()))) {
                count++;
                net += credit ? -t.amount : t.amount + t.fee;
                t.out.put("ssl_trans_status", "STL");
            }
        }
        return new Answer("txn").put("ssl_result", "0").put("ssl_result_message", count > 0 ? "SCHEDULED FOR SETTLEMENT" : "EMPTY BATCH")
                .put("ssl_txn_time", time(new Date())).put("ssl_transaction_type", octFunding ? "OCTFUNDING" : "SETTLE")
                .put("ssl_txn_main_count", String.valueOf(count)).put("ssl_txn_main_amount", settings.amount(net))
                .put("ssl_txn_ecg_count", "0").put("ssl_txn_ecg_amount", settings.amount(0));
    }

    private Answer signature(Map<String, String> r) {
        Txn t = original(r);
        attachSignature(t, r, true);
        return new Answer("txn").put("ssl_txn_id", t.id).put("ssl_result", "0").put("ssl_result_message", "APPROVAL");
    }

    private Answer emvUpdate(Map<String, String> r) {
        Txn t = original(r);
        attachSignature(t, r, false);
        put(t.out, "ssl_icc_tsi", r.get("ssl_icc_tsi"));
        put(t.out, "ssl_icc_isr", r.get("ssl_icc_isr"));
        return new Answer("txn").put("ssl_txn_id", t.id).put("ssl_result", "0").put("ssl_result_message", "APPROVAL");
    }

    private void attachSignature(Txn t, Map<String, String> r, boolean required) {
        String image = r.get("ssl_signature_image");
        if (image == null && !required) {
            return;
        }
        String format = require(r, "ssl_image_type");
        if (image == null) {
            throw missing("ssl_signature_image");
        }
        if (!format.equals("JPG") && !format.equals("SIG_BIN_2")) {
            throw new Refusal(Codes.SignatureTypeInvalid, "ssl_image_type must be JPG or SIG_BIN_2");
        }
        if (t.signature != null) {
            throw new Refusal(Codes.SignatureAlreadyInSystem, "A signature is already stored for transaction " + t.id);
        }
        t.signature = image;
        t.signatureType = format;
    }

    private Answer email(Map<String, String> r) {
        Txn t = original(r);
        String address = require(r, "ssl_email");
        if (!EMAIL.matcher(address).matches()) {
            throw new Refusal(Codes.EmailInvalid, "ssl_email " + address + " is not a valid email address");
        }
        if (!settings.flag("email.enabled")) {
            throw new Refusal(Codes.EmailIsNotSetupForThisTerminal, "Email receipts are not set up for this terminal");
        }
        if ("Y".equals(r.get("ssl_update_email"))) {
            t.out.put("ssl_email", address);
        }
        return new Answer("txn").put("ssl_txn_id", t.id).put("ssl_email", address).put("ssl_result", "0");
    }

    /**
     * Newest first. Filters: ssl_txn_id, ssl_card_number or ssl_card_suffix, the search dates
     * (MM/dd/yyyy, both inclusive), ssl_merchant_txn_id, ssl_client_txn_id and a description part.
     */
    private Answer search(Map<String, String> r) {
        LocalDate from = searchDate(r, "ssl_search_start_date");
        LocalDate to = searchDate(r, "ssl_search_end_date");
        if (from != null && to != null && from.isAfter(to)) {
            throw new Refusal(Codes.InvalidSearchDate, "ssl_search_start_date is after ssl_search_end_date");
        }
        String description = r.getOrDefault("ssl_search_description", "").toLowerCase(Locale.ROOT);
        List<Txn> found = new ArrayList<>(txns.values());
        Collections.reverse(found);
        Answer answer = new Answer("txnlist");
        for (Txn t : found) {
            LocalDate day = t.time.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            String pan = t.card == null ? "" : t.card.pan;
            if (matches(r, "ssl_txn_id", t.id) && matches(r, "ssl_card_number", pan)
                    && pan.endsWith(r.getOrDefault("ssl_card_suffix", "")) && (from == null || !day.isBefore(from))
                    && (to == null || !day.isAfter(to)) && matches(r, "ssl_merchant_txn_id", t.out.get("ssl_merchant_txn_id"))
                    && matches(r, "ssl_client_txn_id", t.out.get("ssl_client_txn_id"))
                    && t.out.getOrDefault("ssl_description", "").toLowerCase(Locale.ROOT).contains(description)) {
                Map<String, String> fields = new LinkedHashMap<>(t.out);
                fields.put("ssl_refunded_amount", settings.amount(t.refunded));
                if (!"true".equals(r.get("ssl_include_merchant_txn_id"))) {
                    fields.remove("ssl_merchant_txn_id");
                }
                if ("true".equals(r.get("ssl_include_signature")) && t.signature != null) {
                    fields.put("ssl_signature_image", t.signature);
                    fields.put("ssl_signature_type", t.signatureType);
                }
                answer.open("txn").putAll(fields).close("txn");
            }
        }
        return answer;
    }

    private static boolean matches(Map<String, String> r, String field, String value) {
        return !r.containsKey(field) || r.get(field).equals(value);
    }

    private static LocalDate searchDate(Map<String, String> r, String field) {
        try {
            return r.containsKey(field) ? LocalDate.parse(r.get(field), SEARCH_DATE) : null;
        } catch (DateTimeParseException e) {
            throw new Refusal(Codes.InvalidSearchDate, field + " must be MM/dd/yyyy");
        }
    }

    /**
     * Surcharge (credit cards, unless bypassed) and service fee computed from the settings and
     * ssl_amount; EMVELIGIBILITY adds a DCC quote for a foreign BIN.
     */
    private Answer lookup(Map<String, String> r, String type) {
        long amount = money(r, "ssl_amount", true);
        Card card = card(r, true, true);
        String surchargePercent = settings.get("surcharge.percent");
        boolean surchargeAllowed = settings.flag("surcharge.allowed") && "credit".equals(kind(card))
                && !"Y".equalsIgnoreCase(r.get("ssl_bypass_credit_surcharge"));
        long surcharge = surchargeAllowed ? percentOf(amount, surchargePercent) : 0;
        boolean feeAllowed = settings.flag("service_fee.allowed");
        String feeValue = settings.get("service_fee.value");
        boolean feePercent = feeAllowed && settings.get("service_fee.type").toUpperCase(Locale.ROOT).startsWith("P");
        long fee = !feeAllowed ? 0 : feePercent ? percentOf(amount, feeValue) : settings.cents(feeValue);
        String hsa = yn("Y".equals(settings.card(card.pan).get("hsa")));
        Answer answer = new Answer("txn").put("ssl_amount", settings.amount(amount));
        if (type.equals("binlookup")) {
            return answer.put("surchargeAllowed", yn(surchargeAllowed)).put("ssl_credit_surcharge_percent", surchargeAllowed ? surchargePercent : null)
                    .put("ssl_credit_surcharge_amount", settings.amount(surcharge)).put("ssl_total_amount", settings.amount(amount + surcharge))
                    .put("hsa", hsa);
        }
        answer.put("serviceFeeAllowed", yn(feeAllowed)).put("ssl_service_fee_allowed", yn(feeAllowed))
                .put("ssl_service_fee_percent", feePercent ? feeValue : null).put("ssl_service_fee_amount", settings.amount(fee));
        if (type.equals("servicefeelookup")) {
            return answer.put("ssl_total_amount", settings.amount(amount + fee));
        }
        long total = amount + (surchargeAllowed ? surcharge : fee);
        answer.put("ssl_surcharge_allowed", yn(surchargeAllowed)).put("ssl_credit_surcharge_percent", surchargeAllowed ? surchargePercent : null)
                .put("ssl_credit_surcharge_amount", settings.amount(surcharge)).put("ssl_total_amount", settings.amount(total)).put("ssl_hsa", hsa);
        String foreign = foreignCurrency(card);
        if (foreign != null) {
            String token = newId();
            offers.put(token, new Offer(null, foreign, rate(foreign), true));
            answer.put("ssl_dcc_token", token).put("ssl_cardholder_amount", convert(total, foreign, rate(foreign)))
                    .put("ssl_cardholder_currency", foreign).put("ssl_merchant_currency", settings.get("terminal.currency"))
                    .put("ssl_conversion_rate", rate(foreign).movePointRight(6).setScale(0, RoundingMode.HALF_UP).toPlainString())
                    .put("ssl_dcc_exponent", "6").put("ssl_markup", settings.get("dcc.markup"))
                    .put("ssl_dcc_rate_provider", settings.get("dcc.rate_provider"));
        }
        return answer;
    }

    private Answer answerFor(Txn t, String... overrides) {
        Map<String, String> fields = new LinkedHashMap<>(t.out);
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            put(fields, overrides[i], overrides[i + 1]);
        }
        if (t.card != null && BALANCED.contains(t.tender)) {
            fields.put("ssl_account_balance", settings.amount(balances.getOrDefault(t.card.pan, 0L)));
        }
        return new Answer("txn").putAll(fields);
    }

    /**
     * The card of the request; lookups need no expiry date.
     */
    private Card card(Map<String, String> r, boolean required, boolean lookup) {
        Card card = Card.read(r, vault);
        if (card == null && required) {
            throw new Refusal(Codes.MissingField, "Card data is required (ssl_token, ssl_tlv_enc, track data or ssl_card_number)");
        }
        if (card != null && card.expiry == null && !lookup) {
            throw missing("ssl_exp_date");
        }
        return card;
    }

    private String kind(Card card) {
        return settings.card(card.pan).getOrDefault("type", "credit");
    }

    /**
     * CASH, CREDITCARD, DEBITCARD, FOODSTAMP or CASHBENEFIT; debit, food stamp and cash benefit
     * types need a card of that kind, and EBT cards serve only those.
     */
    private String tender(String type, Card card, Map<String, String> r) {
        if (card == null) {
            return "CASH";
        }
        String kind = kind(card);
        String needed = type.startsWith("db") ? "debit" : type.startsWith("fs") ? "ebt_food" : type.startsWith("cb") ? "ebt_cash" : null;
        if (needed != null ? !needed.equals(kind) : kind.startsWith("ebt")) {
            throw new Refusal(Codes.InvalidCardType, "A " + kind + " card cannot be used for " + type);
        }
        return switch (kind) {
            case "ebt_food" -> "FOODSTAMP";
            case "ebt_cash" -> "CASHBENEFIT";
            case "debit" -> needed != null || type.startsWith("emv")
                    && ("debit".equalsIgnoreCase(r.get("ssl_card_type")) || r.containsKey("ssl_account_type")) ? "DEBITCARD" : "CREDITCARD";
            default -> "CREDITCARD";
        };
    }

    /**
     * Swiped debit and EBT cards need a PIN block, except debit within the pinless threshold.
     */
    private void pin(Map<String, String> r, Card card, String tender, long amount) {
        boolean pinless = tender.equals("DEBITCARD") && settings.flag("pinless_debit.enabled")
                && amount <= settings.money("pinless_debit.threshold");
        if (card != null && BALANCED.contains(tender) && "SP".contains(card.entryMode) && !r.containsKey("ssl_pin_block") && !pinless) {
            throw new Refusal(Codes.MissingPinData, "ssl_pin_block is required for this card");
        }
    }

    private void permit(String type) {
        String feature = type.startsWith("fs") ? "features.food_stamp" : type.startsWith("cb") ? "features.cash_benefit"
                : type.endsWith("cashadvance") ? "features.cash_advance" : null;
        if (feature != null && !settings.flag(feature)) {
            throw new Refusal(Codes.NotPermitted, type + " is not enabled for this terminal");
        }
    }

    /**
     * Changes the balance of a debit or EBT card by the transaction amount (sign -1 takes, 1 gives).
     */
    private void adjust(Txn t, int sign) {
        if (t.approved && t.card != null && BALANCED.contains(t.tender) && !HOLDS.contains(t.type()) && !"INQUIRY".equals(t.type())) {
            balances.merge(t.card.pan, sign * t.amount, Long::sum);
        }
    }

    private Txn original(Map<String, String> r) {
        String id = require(r, "ssl_txn_id");
        Txn t = txns.get(id);
        if (t == null) {
            throw new Refusal(Codes.InvalidTransactionID, "The transaction ID " + id + " is invalid for this request");
        }
        return t;
    }

    private Txn hold(Map<String, String> r) {
        Txn t = original(r);
        expect(t, t.open() && HOLDS.contains(t.type()), "is not an open authorization");
        return t;
    }

    private static void expect(Txn t, boolean ok, String problem) {
        if (!ok) {
            throw new Refusal(Codes.InvalidTransactionID, "The transaction ID " + t.id + " " + problem);
        }
    }

    private static String require(Map<String, String> r, String field) {
        if (!r.containsKey(field)) {
            throw missing(field);
        }
        return r.get(field);
    }

    private static Refusal missing(String field) {
        return new Refusal(Codes.MissingField, field + " is required");
    }

    private long money(Map<String, String> r, String field, boolean required) {
        String value = required ? require(r, field) : r.get(field);
        try {
            long cents = value == null ? 0 : settings.cents(value);
            if (cents < 0) {
                throw new ArithmeticException(value);
            }
            return cents;
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Refusal(Codes.AmountInvalid, field + " " + value + " is not a valid amount");
        }
    }

    private long percentOf(long amount, String percent) {
        return BigDecimal.valueOf(amount).multiply(new BigDecimal(percent)).movePointLeft(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    private String foreignCurrency(Card card) {
        return card == null || !settings.flag("dcc.enabled") ? null : settings.pairs("dcc.foreign_bins").get(card.pan.substring(0, 6));
    }

    private BigDecimal rate(String currency) {
        return new BigDecimal(settings.pairs("dcc.rates").get(currency));
    }

    /**
     * The cardholder amount: the terminal amount at the rate plus the markup percent.
     */
    private String convert(long amount, String currency, BigDecimal rate) {
        BigDecimal markup = BigDecimal.ONE.add(new BigDecimal(settings.get("dcc.markup")).movePointLeft(2));
        return BigDecimal.valueOf(amount, settings.digits()).multiply(rate).multiply(markup)
                .setScale(Currency.getInstance(currency).getDefaultFractionDigits(), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Date, sequence and a random part, e.g. 031525A00042-9F1C03B2; never starts with T.
     */
    private String newId() {
        sequence++;
        return String.format("%1$tm%1$td%1$tyA%2$05d-%3$08X", new Date(), sequence, random.nextInt());
    }

    private static String approvalCode(String id) {
        // In a live authorization the issuer supplies the approval code. Here it is the ID's hash
        // code folded into six digits, so the same ID always gives the same code; for example, a
        // hash code of -7 gives floorMod 999993, printed as 999993.
        return String.format("%06d", Math.floorMod(id.hashCode(), 1_000_000));
    }

    private static String time(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(date);
    }

    private void putAmount(Map<String, String> fields, String name, long amount) {
        if (amount > 0) {
            fields.put(name, settings.amount(amount));
        }
    }

    private static void put(Map<String, String> fields, String name, String value) {
        if (value != null) {
            fields.put(name, value);
        }
    }

    private static String yn(boolean value) {
        return value ? "Y" : "N";
    }

    private static String sha256(String text) {
        return Card.hex(sha("SHA-256", text.getBytes(StandardCharsets.UTF_8)), 0, 32);
    }

    private static byte[] sha(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
