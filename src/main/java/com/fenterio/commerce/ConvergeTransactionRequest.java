/*
 * Builds the field set of a Converge transaction request, and gathers DCC option values while a
 * response to it is parsed. The main constructors run in a fixed order. The base constructor
 * stores configuration, credentials, type and currency. The deferred-auth flag is reset, then
 * amounts, extra charges, taxes and tip are copied into ssl_ fields, and last the terminal type
 * and device audit data are derived from the terminal configuration and reader attributes. Later
 * setters refine entry and card data. The search-result methods read these same fields, such as
 * ssl_entry_mode, cardEntryType and the amount fields, to rebuild the transaction and card
 * outcomes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLCatLevelIndicatorE4;
import com.fenterio.commerce.datatype.ECLCatLevelIndicatorUtil;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTerminalDeviceType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ConvergeTransactionRequest extends ConvergeRequestBase {

    /**
     * Tax fields are filled only by applyTaxes. Each holds the amount of the last tax of its
     * matching type in the collection.
     */
    public Long ssl_salestax;
    public Long ssl_ivu_state_tax;
    public Long ssl_ivu_municipality_tax;
    /**
     * Holds the total returned by ConvergeValueUtil.calculateTotalAmount, not the raw amount
     * passed in. It is null for the currency-and-language constructor.
     */
    public Long ssl_amount;
    /**
     * Set only when a gratuity is given. calculateTotalTransactionAmount adds it only for the two
     * credit-card sale types.
     */
    protected Long ssl_tip_amount;

    public String ssl_first_name;
    public String ssl_last_name;
    public String ssl_avs_address;
    public String ssl_city;
    public String ssl_state;
    public String ssl_avs_zip;

    public String ssl_country;
    public String ssl_email;
    public String ssl_description;
    public String ssl_invoice_number;
    /**
     * "1" only when a tender is given, partial approval is YES and the extra charge is not a
     * service fee. Otherwise "0" with a tender, and left null without one.
     */
    public String ssl_partial_auth_indicator;
    public String ssl_bin_override;

    public String ssl_pos_mode;
    public String ssl_entry_mode;
    public String ssl_emv_entry_type;
    public String ssl_pin_entry_capability;
    public String ssl_transaction_language;
    public String ssl_terminal_type;
    public String ssl_cat_indicator;
    public String ssl_mpos_acceptance_device;

    public String ssl_lane_number;
    /**
     * Flat list of audit items whose last entry may itself hold a nested list of entry-mode items.
     * See applyDeviceAuditData.
     */
    public List<ConvergeAttributedRequestField> ssl_device_audit_data;

    public String ssl_oar_data;
    public String ssl_ps2000_data;

    /**
     * The surcharge and service fee come from the same extraChargeInfo switch, so a single
     * constructor call sets at most one of them.
     */
    public Long ssl_credit_surcharge_amount;
    @NameAlias("bypass_credit_surcharge")
    public String ssl_bypass_credit_surcharge;

    public String ssl_cvm_signature_override_result;
    /**
     * Starts as "0" in every constructor except the copy one, which copies it.
     * setWasOfflineTransaction can change it to "1".
     */
    public String ssl_deferred_auth_indicator;

    public Long ssl_service_fee_calculated_amount;
    public String ssl_service_fee_agree;
    public String ssl_dcc_token;
    
    public Long ssl_otc_amount;
    public Long ssl_prescription_amount;
    public Long ssl_clinic_other_amount;
    public Long ssl_dental_amount;
    public Long ssl_vision_amount;
    public Long ssl_transit_amount;

    /**
     * Defaults to UNSET. setCardEntryType never stores null, so this stays non-null.
     */
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;

    /**
     * Only these device types get ssl_cat_indicator in applyTerminalType. Other known types set
     * the terminal type alone.
     */
    private static final List<ECLTerminalDeviceType> catIndicatorDeviceTypes = Arrays.asList(ECLTerminalDeviceType.LIMITED_AMOUNT_TERMINAL, ECLTerminalDeviceType.MPOS,
            ECLTerminalDeviceType.UNATTENDED_TERMINAL_ATM, ECLTerminalDeviceType.UNATTENDED_TERMINAL_CAT,
            ECLTerminalDeviceType.UNRECOGNIZED);

    // true while the response parser is inside a dccoption tag
    private boolean dccOptionActive;
    protected ECLTransactionOutcome transactionOutcome;
    
    /**
     * Read once at class load. If os.name is missing, the exception is swallowed and the flag
     * stays false, so the code behaves as on a non-Windows host.
     */
    private static boolean isWindows = false;
    static {  
        try {
            // System.getProperty can return null, and toLowerCase would then throw inside the try.
            String os = System.getProperty("os.name");   
            if (os.toLowerCase().contains("windows")) {
                isWindows = true;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Leaves every ssl_ field null and cardEntryType UNSET. Nothing is derived from a terminal
     * configuration.
     */
    public ConvergeTransactionRequest() {
    }

    public ConvergeTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
            ConvergeApiTransactionType transactionType, ECLMoney amount, ECLMoney discount, Collection<ECLTax> taxes, ECLMoney gratuity,
            ECLExtraChargeInfo extraChargeInfo, boolean isTaxInclusive, ECLTriState isPartialApprovalAllowed, ECLLanguageInformation transactionLanguage,
            ECLCardReaderAttributes cardReaderAttributes) {

        // amount must be non-null, since its currency code is read before any other step. Later
        // steps rely on the base having stored terminalConfiguration and transactionType.
        super(terminalConfiguration, credentials, transactionType, amount.getCurrencyCode());

        initDeferredAuthIndicator();
        // The sent amount is the combined figure from the amount, discount, taxes and gratuity,
        // computed according to transactionType and isTaxInclusive. The taxes are also broken out
        // again per type by applyTaxes below.
        ECLMoney finalAmount = ConvergeValueUtil.calculateTotalAmount(transactionType, amount, discount, taxes, gratuity, isTaxInclusive);
        this.ssl_amount = finalAmount.getAmount();
        // An extra charge with a null amount is ignored entirely, whatever its type.
        if (extraChargeInfo != null && extraChargeInfo.getAmount() != null) {
            switch (extraChargeInfo.getType()) {
            case CREDIT_SURCHARGE:
                this.ssl_credit_surcharge_amount = extraChargeInfo.getAmount().getAmount();
                break;
            case SERVICE_FEE_PERCENTAGE:
            case SERVICE_FEE_FIXED_AMOUNT:
                ssl_service_fee_calculated_amount = extraChargeInfo.getAmount().getAmount();
                // A service fee, whether percentage or fixed, also sends the agreement flag "1". A
                // credit surcharge does not.
                ssl_service_fee_agree = "1";
                break;
            default:
                break;
            }
        }

        // Applying taxes also sets ssl_bin_override to "1" whenever the tax collection is
        // non-empty.
        applyTaxes(taxes);
        if (gratuity != null) {
            this.ssl_tip_amount = gratuity.getAmount();
        }
        
        // This constructor sends ssl_show_form as false, while the currency-only constructor sets
        // it to null.
        this.ssl_show_form = false;
        if (transactionLanguage != null) {
            this.ssl_transaction_language = transactionLanguage.getLanguageCode().getValue();
        }
        // Must follow the super call, because it reads terminalConfiguration, which the base
        // stores.
        applyTerminalType();
        // With null attributes, ssl_device_audit_data stays null.
        applyDeviceAuditData(cardReaderAttributes);
    }

    public ConvergeTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
            ConvergeApiTransactionType transactionType, ECLMoney amount, ECLMoney discount, Collection<ECLTax> taxes, ECLMoney gratuity,
            ECLExtraChargeInfo extraChargeInfo, boolean isTaxInclusive, ECLTriState isPartialApprovalAllowed, Tender tender,
            ECLLanguageInformation transactionLanguage, ECLCardReaderAttributes cardReaderAttributes) {
        // All amount, tax, terminal and audit setup is delegated first. Everything after it only
        // adds cardholder, partial-auth and signature fields, and only when a tender is given.
        this(terminalConfiguration, credentials, transactionType, amount, discount, taxes, gratuity, extraChargeInfo, isTaxInclusive,
                isPartialApprovalAllowed, transactionLanguage, cardReaderAttributes);
        if (tender != null) {
            // Names go through setters so that they are capped by ensureMaxLength: 20 characters
            // for the first name, 30 for the last.
            this.setFirstName(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_FIRST_NAME));
            this.setLastName(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_LAST_NAME));

            this.ssl_avs_address = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS);
            this.ssl_city = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_CITY);
            this.ssl_state = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_STATE);
            // The zip is taken from the tender only if nothing has set it yet. Every other AVS
            // field is overwritten unconditionally.
            if (ssl_avs_zip == null || ssl_avs_zip.isEmpty()) {
                this.ssl_avs_zip = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP);
            }
            this.ssl_country = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_COUNTRY);
            this.ssl_email = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_EMAIL);

            // A service-fee charge forces "0" even when partial approval is YES. For example, a
            // YES with SERVICE_FEE_FIXED_AMOUNT sends "0", and a YES with CREDIT_SURCHARGE sends
            // "1".
            if (isPartialApprovalAllowed ==  ECLTriState.YES && isNotServiceFeeCharge(extraChargeInfo)) {
                ssl_partial_auth_indicator = "1";
            }
            else {
                ssl_partial_auth_indicator = "0";
            }

            // Only card tenders carry a signature option, which is mapped to its Converge name.
            if (tender instanceof CardTender) {
                CardTender cardTender = (CardTender) tender;
                this.ssl_cvm_signature_override_result = ConvergeValueUtil.signatureOptionName(cardTender.getSignatureOption());
            }
        }
    }

    /**
     * Used for requests with no amount. It sets the terminal type but no taxes, tip, extra charge
     * or device audit data.
     */
    public ConvergeTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
            ConvergeApiTransactionType transactionType, ECLCurrencyCode currencyCode, ECLLanguageInformation transactionLanguage) {
        super(terminalConfiguration, credentials, transactionType, currencyCode);
        initDeferredAuthIndicator();
        this.ssl_amount = null;
        this.ssl_show_form = null;
        if (transactionLanguage != null) {
            this.ssl_transaction_language = transactionLanguage.getLanguageCode().getValue();
        }
        applyTerminalType();
    }

    public ConvergeTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
            ConvergeApiTransactionType transactionType) {
        // The minimal form: currency is UNSET and no terminal type is derived, so
        // ssl_terminal_type stays null.
        super(terminalConfiguration, credentials, transactionType, ECLCurrencyCode.UNSET);
        initDeferredAuthIndicator();
    }

    /**
     * Field-by-field copy. transactionOutcome is not among the copied fields.
     */
    public ConvergeTransactionRequest(ConvergeTransactionRequest copy) {
        super(copy);
        this.ssl_salestax = copy.ssl_salestax;
        this.ssl_ivu_state_tax = copy.ssl_ivu_state_tax;
        this.ssl_ivu_municipality_tax = copy.ssl_ivu_municipality_tax;
        this.ssl_amount = copy.ssl_amount;
        this.ssl_tip_amount = copy.ssl_tip_amount;
        this.ssl_first_name = copy.ssl_first_name;
        this.ssl_last_name = copy.ssl_last_name;
        this.ssl_avs_address = copy.ssl_avs_address;
        this.ssl_city = copy.ssl_city;
        this.ssl_state = copy.ssl_state;
        this.ssl_avs_zip = copy.ssl_avs_zip;
        this.ssl_country = copy.ssl_country;
        this.ssl_email = copy.ssl_email;
        this.ssl_description = copy.ssl_description;
        this.ssl_invoice_number = copy.ssl_invoice_number;
        this.ssl_partial_auth_indicator = copy.ssl_partial_auth_indicator;
        this.ssl_bin_override = copy.ssl_bin_override;
        this.ssl_pos_mode = copy.ssl_pos_mode;
        this.ssl_entry_mode = copy.ssl_entry_mode;
        this.ssl_emv_entry_type = copy.ssl_emv_entry_type;
        this.ssl_pin_entry_capability = copy.ssl_pin_entry_capability;
        this.ssl_transaction_language = copy.ssl_transaction_language;
        this.ssl_terminal_type = copy.ssl_terminal_type;
        this.ssl_cat_indicator = copy.ssl_cat_indicator;
        this.ssl_mpos_acceptance_device = copy.ssl_mpos_acceptance_device;
        this.ssl_lane_number = copy.ssl_lane_number;
        // Only the list reference is assigned, so both requests share one audit list, and changing
        // it through one changes the other.
        this.ssl_device_audit_data = copy.ssl_device_audit_data;
        this.ssl_oar_data = copy.ssl_oar_data;
        this.ssl_ps2000_data = copy.ssl_ps2000_data;
        this.ssl_credit_surcharge_amount = copy.ssl_credit_surcharge_amount;
        this.ssl_bypass_credit_surcharge = copy.ssl_bypass_credit_surcharge;
        this.ssl_cvm_signature_override_result = copy.ssl_cvm_signature_override_result;
        this.ssl_deferred_auth_indicator = copy.ssl_deferred_auth_indicator;
        this.ssl_service_fee_calculated_amount = copy.ssl_service_fee_calculated_amount;
        this.ssl_service_fee_agree = copy.ssl_service_fee_agree;
        this.ssl_dcc_token = copy.ssl_dcc_token;
        this.ssl_otc_amount = copy.ssl_otc_amount;
        this.ssl_prescription_amount = copy.ssl_prescription_amount;
        this.ssl_clinic_other_amount = copy.ssl_clinic_other_amount;
        this.ssl_dental_amount = copy.ssl_dental_amount;
        this.ssl_vision_amount = copy.ssl_vision_amount;
        this.ssl_transit_amount = copy.ssl_transit_amount;
        this.cardEntryType = copy.cardEntryType;
        // Copying dccOptionActive keeps a copy made in the middle of parsing in the same tag
        // state.
        this.dccOptionActive = copy.dccOptionActive;
    }

    private boolean isNotServiceFeeCharge(ECLExtraChargeInfo extraChargeInfo) {
        // True for a null charge or for any type other than the two service-fee types.
        return extraChargeInfo == null || (extraChargeInfo.getType() != ECLExtraChargeType.SERVICE_FEE_PERCENTAGE && extraChargeInfo.getType() != ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT);
    }

    public Long getTransactionAmount() {
        return this.ssl_amount;
    }

    public String getIssuerApplicationData() {
        // Always returns null in this class.
        return null;
    }

    public String getApplicationCryptogram() {
        return null;
    }

    protected void setFirstName(String firstName) {
        this.ssl_first_name = ensureMaxLength(firstName, 20);
    }

    protected void setLastName(String lastName) {
        this.ssl_last_name = ensureMaxLength(lastName, 30);
    }

    protected ECLCardEntryType getCardEntryType() {
        return this.cardEntryType;
    }

    protected void setCardEntryType(ECLCardEntryType cardEntryType) {
        // A null argument is ignored, and the previous entry type is kept.
        if (cardEntryType != null) {
            this.cardEntryType = cardEntryType;
        }
    }

    private void applyTaxes(Collection<ECLTax> taxes) {
        // Null or empty input returns early, leaving the tax fields and ssl_bin_override
        // untouched.
        if (taxes == null || taxes.isEmpty()) {
            return;
        }
        for (ECLTax tax : taxes) {
            // Taxes without money are skipped. A collection holding only such taxes still reaches
            // the line that sets ssl_bin_override.
            if (tax.getMoney() == null) {
                continue;
            }
            long taxAmount = tax.getMoney().getAmount();
            ECLTaxType taxType = tax.getType();
            // Tax types other than these three are ignored. A repeated type overwrites the earlier
            // value.
            if (taxType == ECLTaxType.SALE_GENERAL) {
                this.ssl_salestax = taxAmount;
            }
            else if (taxType == ECLTaxType.IVU_STATE) {
                this.ssl_ivu_state_tax = taxAmount;
            }
            else if (taxType == ECLTaxType.IVU_MUNICIPALITY) {
                this.ssl_ivu_municipality_tax = taxAmount;
            }
        }
        this.ssl_bin_override = "1";
    }

    private void applyTerminalType() {
        ECLTerminalDeviceConfiguration terminalDeviceConfiguration = terminalConfiguration.getTerminalDeviceConfiguration();
        ECLTerminalDeviceType deviceType = terminalDeviceConfiguration.getDeviceType();
        // For a known device type, the terminal type is its code. The CAT indicator is then added
        // only for types in catIndicatorDeviceTypes that also have a known CAT level, converted to
        // its E4 code.
        if (ECLTerminalDeviceType.isKnownValue(deviceType)) {
            ssl_terminal_type = deviceType.getCode();
            if (catIndicatorDeviceTypes.contains(deviceType)) {
                ECLCatLevelIndicator catLevelIndicator = terminalDeviceConfiguration.getCatLevelIndicator();
                if (ECLCatLevelIndicator.isKnownValue(catLevelIndicator)) {
                    ECLCatLevelIndicatorE4 catLevelIndicatorE4 = ECLCatLevelIndicatorUtil.convertCatLevelIndicatorToE4(catLevelIndicator);
                    ssl_cat_indicator = catLevelIndicatorE4.getCode();
                }
            }
        }
        else {
            // For an unknown device type, non-Windows hosts fall back to the MPOS code, while
            // Windows hosts leave ssl_terminal_type unset.
            if (!isWindows) {
                ssl_terminal_type = ECLTerminalDeviceType.MPOS.getCode();
            }
        }
    }
    
    private void initDeferredAuthIndicator() {
        ssl_deferred_auth_indicator = "0";
    }

    public void setWasOfflineTransaction(boolean wasOffline) {
        // Maps offline to "1" and online to "0", replacing the "0" set during construction.
        ssl_deferred_auth_indicator = wasOffline ? "1" : "0";
    }

    protected void updateFromCardData(ECLCardData cardData) {
        ECLCardReaderPinEntryCapability pinEntryCapability = cardData.getPinEntryCapability();
        // An unknown PIN capability clears the field to null rather than keeping an earlier value.
        ssl_pin_entry_capability = (ECLCardReaderPinEntryCapability.isKnownValue(pinEntryCapability)) ? pinEntryCapability.getCode() : null;

        ECLMposAcceptanceDeviceMode mposAcceptanceDevice = cardData.getMposAcceptanceDevice();
        // An unset acceptance-device mode also clears its field to null.
        ssl_mpos_acceptance_device = (ECLMposAcceptanceDeviceMode.isUnset(mposAcceptanceDevice)) ? null : mposAcceptanceDevice.getCode();
    }

    ConvergeIntermediateResponseType getIntermediateResponseType() {
        // DCC is reported as soon as parsing has put at least one value into response.dccoption.
        // With no response yet, the result is NONE.
        if (response != null && !response.dccoption.isEmpty()) {
            return ConvergeIntermediateResponseType.DCC;
        }

        return ConvergeIntermediateResponseType.NONE;
    }

    private void applyDeviceAuditData(ECLCardReaderAttributes cardReaderAttributes) {
        if (cardReaderAttributes == null) {
            return;
        }
        
        // Fields are appended in a fixed order. addDeviceAuditField drops null or empty values, so
        // the list holds only the attributes the reader actually reports.
        ArrayList<ConvergeAttributedRequestField> deviceAuditFields = new ArrayList<>();
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.FENTERIO_CONFIG_VERSON, cardReaderAttributes.getFenterioConfigVersion());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_SERIAL_NUMBER, cardReaderAttributes.getSerialNumber());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_NAME, cardReaderAttributes.getName());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_MODEL, cardReaderAttributes.getModel());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_MANUFACTURER, cardReaderAttributes.getManufacturer());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_MANUFACTURE_DATE, cardReaderAttributes.getManufactureDate());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_PAYMENT_APP_NAME, cardReaderAttributes.getPaymentAppName());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_PAYMENT_APP_VERSION, cardReaderAttributes.getPaymentAppVersion());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_OS_VERSION, cardReaderAttributes.getOsVersion());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_SDK_VERSION, cardReaderAttributes.getSdkVersion());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_SECURITY_MODULE_VERSION, cardReaderAttributes.getSecurityModuleVersion());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_MSR, cardReaderAttributes.getCountMsrSwipes());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_1, cardReaderAttributes.getCountBadTrack1Reads());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_2, cardReaderAttributes.getCountBadTrack2Reads());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_3, cardReaderAttributes.getCountBadTrack3Reads());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_SIGNATURES, cardReaderAttributes.getCountSignatures());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_COUNT_REBOOT, cardReaderAttributes.getCountReboots());
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_EMV_SUPPORTED, cardReaderAttributes.isEmvCardReader());
        // Both EMV entries take the same isEmvCardReader value.
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_EMV_ENABLED, cardReaderAttributes.isEmvCardReader());

        // Each entry mode becomes its own item named DEVICE_ENTRY_MODE. The whole list is then
        // nested as one value, which is dropped when the reader reports no entry modes.
        ArrayList<ConvergeAttributedRequestField> deviceEntryModeFields = new ArrayList<>();
        for (ECLCardEntryType entryMode : cardReaderAttributes.getEntryModes()) {
            addDeviceAuditField(deviceEntryModeFields, ConvergeDeviceAuditFieldName.DEVICE_ENTRY_MODE, entryMode.name());
        }
        addDeviceAuditField(deviceAuditFields, ConvergeDeviceAuditFieldName.DEVICE_ENTRY_MODES_SUPPORTED, deviceEntryModeFields);

        // Replaces any earlier list, even when it ends up empty.
        this.ssl_device_audit_data = deviceAuditFields;
    }

    private void addDeviceAuditField(ArrayList<ConvergeAttributedRequestField> fields, ConvergeDeviceAuditFieldName deviceAuditFieldName, Object value) {
        // Every audit item uses the same element name and is told apart by its "name" attribute,
        // which holds the enum constant name.
        addAttributedField(fields, "ssl_device_audit_data_item", "name", deviceAuditFieldName.name(), value);
    }
    
    private void addAttributedField(ArrayList<ConvergeAttributedRequestField> fields, String fieldName, String attributeName, String attributeValue,
            Object value) {
        // A null value is never added.
        if (value != null) {
            boolean isEmpty = false;
            // An empty String, Collection or Map is treated as absent. Any other type, such as a
            // Boolean or a number, is always added.
            if (value instanceof String) {
                if (((String) value).isEmpty()) {
                    isEmpty = true;
                }
            }
            else if (value instanceof Collection) {
                if (((Collection<?>) value).isEmpty()) {
                    isEmpty = true;
                }
            }
            if (value instanceof Map) {
                if (((Map<?, ?>) value).isEmpty()) {
                    isEmpty = true;
                }
            }

            if (!isEmpty) {
                fields.add(new ConvergeAttributedRequestField(fieldName, attributeName, attributeValue, value));
            }
        }
    }

    @Override
    protected void readyToProcessTag(String name) {
        // The match ignores case, so "DCCOption" also starts collection.
        if (name.equalsIgnoreCase("dccoption")) {
            dccOptionActive = true;
        }
    }

    @Override
    protected void finishedProcessingTag(String name) {
        // Closing any dccoption tag ends collection, so values after it go back to the normal
        // response fields.
        if (name.equalsIgnoreCase("dccoption")) {
            dccOptionActive = false;
        }
    }

    @Override
    protected void setFieldInResponseIfExists(ConvergeResponse response, String name, String value) {
        // While inside a dccoption tag, every value is appended to response.dccoption whatever its
        // tag name. The base response fields never see these values.
        if (dccOptionActive) {
            response.dccoption.add(value);
        }
        else {
            super.setFieldInResponseIfExists(response, name, value);
        }
    }

    public ECLTransactionOutcome getTransactionOutcome() {
        return transactionOutcome;
    }

    protected ECLMoney calculateTotalTransactionAmount() {
        // Starts from ssl_amount, which already includes any discount, taxes and gratuity folded
        // in by calculateTotalAmount.
        ECLMoney totalAmount = new ECLMoney(currencyCode, ssl_amount);

        // The surcharge takes precedence, so the service fee is added only when no surcharge is
        // set. The constructor's switch never sets both.
        if (ssl_credit_surcharge_amount != null) {
            totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_credit_surcharge_amount));
        }
        else if (ssl_service_fee_calculated_amount != null) {
            totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_service_fee_calculated_amount));
        }

        // The tip is added only for the two sale types. For example, an amount of 1000 with a
        // surcharge of 30 and a tip of 200 gives 1230 for SALE_CREDITCARD and 1030 for any other
        // type.
        if ((transactionType == ConvergeApiTransactionType.SALE_CREDITCARD || transactionType == ConvergeApiTransactionType.SALE_CREDITCARD_FORCE) && ssl_tip_amount != null) {
            totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_tip_amount));
        }
        return totalAmount;
    }

    protected ECLTransactionOutcome createTransactionOutcomeBasedOnSearchResult(ECLTransactionSearchResult searchResult) {
        ECLTransactionOutcome.Builder theBuilder = new ECLTransactionOutcome.Builder();
        // The authorization mode is always ISSUER here, whatever the search result says.
        theBuilder.identifier(searchResult.getIdentifier())
                .authorizationResult(searchResult.getAuthorizationResult())
                .authorizationMode(ECLTransactionAuthorizationMode.ISSUER)
                .merchantTransactionReference(searchResult.getMerchantTransactionReference())
                .clientTransactionIdentifier(searchResult.getClientTransactionIdentifier())
                .note(searchResult.getTransactionDescription())
                .date(searchResult.getUtcDateTime())
                .tenderType(searchResult.getTenderType())
                .invoiceNumber(searchResult.getInvoiceNumber())
                .amountAuthorized(ECLMoneyUtil.subtract(searchResult.getAmountAuthorized(), searchResult.getTotalServiceFeeAmount()))
                .serviceFeeAmount(searchResult.getTotalServiceFeeAmount())
                .serviceFeeTransactionId(searchResult.getServiceFeeTransactionId())
                .serviceFeeTransactionApprovalCode(searchResult.getServiceFeeTransactionApprovalCode())
                .serviceFeeTransactionDate(searchResult.getServiceFeeTransactionDate())
                .clientTransactionIdentifier(searchResult.getClientTransactionIdentifier())
                .transactionType(searchResult.getType());

        ECLMoney surchargeAmount = searchResult.getTotalSurchargeAmount();
        // The surcharge is set only when the search result reports one.
        if (surchargeAmount != null) {
            theBuilder.surchargeAmount(surchargeAmount.getAmount(), surchargeAmount);
        }

        return theBuilder.build();
    }

    protected ECLCardTransactionOutcome createCardTransactionOutcomeBasedOnSearchResult(ECLTransactionSearchResult searchResult,
            ECLTransactionOutcome transactionOutcome) {

        // Combines the search result with this request's own state: the requested amount is
        // recomputed from the ssl_ fields, and cardEntryType and ssl_entry_mode come from the
        // request.
        ECLCardTransactionOutcome outcome = new ECLCardTransactionOutcome.Builder()
                .state(searchResult.getState())
                .authCode(searchResult.getAuthCode())
                .responseCode(ConvergeResponseMapper.toResponseCode(null, transactionOutcome.getAuthorizationResult()))
                .maskPan(searchResult.getMaskedCardNumber())
                .cardScheme(searchResult.getCardScheme())
                .cardHoldersFirstName(searchResult.getCardHoldersFirstName())
                .cardHoldersLastName(searchResult.getCardHoldersLastName())
                .keyUpdateNeeded(false)
                .amountRequested(calculateTotalTransactionAmount())
                .isFallback(ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK.getCode().equals(ssl_entry_mode))
                .cardEntryType(cardEntryType)
                .cardType(searchResult.getCardType())
                .balanceDue(searchResult.getBalanceDue())
                .transactionLanguage(searchResult.getTransactionLanguage())
                .avsResponse(searchResult.getAVSResponse())
                .avsResponseCode(ConvergeResponseMapper.toAvsResponseCode(searchResult.getAVSResponse()))
                .octRefNumber(searchResult.getOctRefNumber())
                .transactionLaneNumber(searchResult.getTransactionLaneNumber())
                .originalAuthorizationResponseData(searchResult.getOriginalAuthorizationResponseData())
                .ps2000Data(searchResult.getPs2000Data())
                .dccAmount(searchResult.getDccAmount())
                .dccConversionRate(searchResult.getDccConversionRate())
                .dccMarkupPercent(searchResult.getDccMarkupPercent())
                .dccRateProvider(searchResult.getDccRateProvider())
                .buildBasedOn(transactionOutcome);

        return outcome;
    }

    /**
     * Holds the leading six and trailing four digits of a card number.
     */
    protected static class CardNumberInfo {

        public final String first6Digits;
        public final String last4Digits;

        public CardNumberInfo(String first6Digits, String last4Digits) {
            this.first6Digits = first6Digits;
            this.last4Digits = last4Digits;
        }

        @Override
        public String toString() {
            // Masks everything but the last four digits. For last4Digits "1234" the result is
            // "******1234", and first6Digits never appears.
            return "******" + last4Digits;
        }
    }
}
