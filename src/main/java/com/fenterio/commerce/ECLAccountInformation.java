/*
 * Holds merchant account settings as plain fields: code in this package creates the object and
 * fills it through package-private setters, and applications read it through the public getters.
 * Nothing is computed or checked, and each getter returns what its setter last stored. Feature
 * flags are tri-state and start as UNKNOWN, so a reader can tell a setting that was never filled
 * in from an explicit YES or NO.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalStatus;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.EnumSet;

/**
 * The merchant account settings the gateway returned for the terminal.
 */
public class ECLAccountInformation {
    /**
     * Object fields start as null and stay null until their setter runs, so callers of the getters
     * must handle null for any setting that was not filled in.
     */
    private String name;
    private ECLCurrencyCode currencyCode;
    private String businessEmail;
    /**
     * The address fields are independent strings; none is parsed or validated, so a blank or
     * malformed value comes back exactly as stored.
     */
    private String address1;
    private String city;
    private String stateProvince;
    private String postalCode;
    private String contactPhone;
    private ECLTerminalStatus terminalStatus;
    /**
     * Which card brands the account takes; null until set, which is different from an empty set.
     */
    private EnumSet<ECLCardBrand> supportedCardBrands;
    private ECLAccountMarketSegment marketSegment;
    private String billingMerchantId;
    private ECLSurchargePreference surchargePreference;
    private ECLServiceFeePreference serviceFeePreference;
    private ECLPinlessDebitPreference pinlessDebitPreference;
    private ECLStoreAndForwardTransactionLimits storeAndForwardTransactionLimits;
    /**
     * Every tri-state flag from here down starts as UNKNOWN, meaning not yet reported, rather than
     * NO.
     */
    private ECLTriState isCsdkEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isTokenizationEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isBillingInvoicingEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isOctDisbursementEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isOctFundingEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isGratuityEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isCvvEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isAvsEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isInvoiceNumberEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isCatalogEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isHealthcareEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isCashAdvanceEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isFoodStampEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isCashBenefitEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isDccEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isStoreAndForwardEnabled = ECLTriState.UNKNOWN;

    /**
     * Package-private, so only code in this package can create an instance.
     */
    ECLAccountInformation() {
    }

    public String getName() { return name; }
    /**
     * Setters are package-private and store the value as given, with no check and no null mapping,
     * so a later call replaces an earlier one.
     */
    void setName(String name) { this.name = name; }

    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }
    void setCurrencyCode(ECLCurrencyCode currencyCode) { this.currencyCode = currencyCode; }

    public String getBusinessEmail() { return businessEmail; }
    void setBusinessEmail(String businessEmail) { this.businessEmail = businessEmail; }

    public String getAddress1() { return address1; }
    void setAddress1(String address1) { this.address1 = address1; }

    public String getCity() { return city; }
    void setCity(String city) { this.city = city; }

    public String getStateProvince() { return stateProvince; }
    void setStateProvince(String stateProvince) { this.stateProvince = stateProvince; }

    public String getPostalCode() { return postalCode; }
    void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public String getContactPhone() { return contactPhone; }
    void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }

    public ECLTerminalStatus getTerminalStatus() { return terminalStatus; }
    void setTerminalStatus(ECLTerminalStatus terminalStatus) { this.terminalStatus = terminalStatus; }

    /**
     * Returns the held set itself, not a copy, so a caller that changes it changes what later
     * calls report.
     */
    public EnumSet<ECLCardBrand> getSupportedCardBrands() { return supportedCardBrands; }
    /**
     * Keeps the caller's set as is rather than copying it, so changes made to that set afterwards
     * show through the getter.
     */
    void setSupportedCardBrands(EnumSet<ECLCardBrand> supportedCardBrands) { this.supportedCardBrands = supportedCardBrands; }

    public ECLAccountMarketSegment getMarketSegment() { return marketSegment; }
    void setMarketSegment(ECLAccountMarketSegment marketSegment) { this.marketSegment = marketSegment; }

    public String getBillingMerchantId() { return billingMerchantId; }
    void setBillingMerchantId(String billingMerchantId) { this.billingMerchantId = billingMerchantId; }

    public ECLSurchargePreference getSurchargePreference() { return surchargePreference; }
    /**
     * The preference fields have no default, so each getter returns null until its setter is
     * called.
     */
    void setSurchargePreference(ECLSurchargePreference surchargePreference) { this.surchargePreference = surchargePreference; }

    public ECLServiceFeePreference getServiceFeePreference() { return serviceFeePreference; }
    void setServiceFeePreference(ECLServiceFeePreference serviceFeePreference) { this.serviceFeePreference = serviceFeePreference; }

    public ECLPinlessDebitPreference getPinlessDebitPreference() { return pinlessDebitPreference; }
    void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) { this.pinlessDebitPreference = pinlessDebitPreference; }

    public ECLStoreAndForwardTransactionLimits getStoreAndForwardTransactionLimits() { return storeAndForwardTransactionLimits; }
    /**
     * Stores the limits object as given; passing null leaves the getter returning null.
     */
    void setStoreAndForwardTransactionLimits(ECLStoreAndForwardTransactionLimits limits) { this.storeAndForwardTransactionLimits = limits; }

    /**
     * Returns UNKNOWN until the setter runs; after that, whatever was stored, including null.
     */
    public ECLTriState getIsCsdkEnabled() { return isCsdkEnabled; }
    /**
     * Unlike the tri-state setters on the transactions, this one keeps null as null instead of
     * turning it into UNKNOWN, so a reader must check for null as well as UNKNOWN.
     */
    void setIsCsdkEnabled(ECLTriState value) { this.isCsdkEnabled = value; }

    public ECLTriState getIsTokenizationEnabled() { return isTokenizationEnabled; }
    void setIsTokenizationEnabled(ECLTriState value) { this.isTokenizationEnabled = value; }

    public ECLTriState getIsBillingInvoicingEnabled() { return isBillingInvoicingEnabled; }
    void setIsBillingInvoicingEnabled(ECLTriState value) { this.isBillingInvoicingEnabled = value; }

    public ECLTriState getIsOctDisbursementEnabled() { return isOctDisbursementEnabled; }
    void setIsOctDisbursementEnabled(ECLTriState value) { this.isOctDisbursementEnabled = value; }

    public ECLTriState getIsOctFundingEnabled() { return isOctFundingEnabled; }
    void setIsOctFundingEnabled(ECLTriState value) { this.isOctFundingEnabled = value; }

    public ECLTriState getIsGratuityEnabled() { return isGratuityEnabled; }
    /**
     * The same rule holds for each flag below: a fresh object answers UNKNOWN, and only a setter
     * call changes that.
     */
    void setIsGratuityEnabled(ECLTriState value) { this.isGratuityEnabled = value; }

    public ECLTriState getIsCvvEnabled() { return isCvvEnabled; }
    void setIsCvvEnabled(ECLTriState value) { this.isCvvEnabled = value; }

    public ECLTriState getIsAvsEnabled() { return isAvsEnabled; }
    void setIsAvsEnabled(ECLTriState value) { this.isAvsEnabled = value; }

    public ECLTriState getIsInvoiceNumberEnabled() { return isInvoiceNumberEnabled; }
    void setIsInvoiceNumberEnabled(ECLTriState value) { this.isInvoiceNumberEnabled = value; }

    public ECLTriState getIsCatalogEnabled() { return isCatalogEnabled; }
    void setIsCatalogEnabled(ECLTriState value) { this.isCatalogEnabled = value; }

    public ECLTriState getIsHealthcareEnabled() { return isHealthcareEnabled; }
    void setIsHealthcareEnabled(ECLTriState value) { this.isHealthcareEnabled = value; }

    public ECLTriState getIsCashAdvanceEnabled() { return isCashAdvanceEnabled; }
    /**
     * Each flag is read on its own; nothing here links one flag to another, so YES here implies
     * nothing about any other flag.
     */
    void setIsCashAdvanceEnabled(ECLTriState value) { this.isCashAdvanceEnabled = value; }

    public ECLTriState getIsFoodStampEnabled() { return isFoodStampEnabled; }
    void setIsFoodStampEnabled(ECLTriState value) { this.isFoodStampEnabled = value; }

    public ECLTriState getIsCashBenefitEnabled() { return isCashBenefitEnabled; }
    void setIsCashBenefitEnabled(ECLTriState value) { this.isCashBenefitEnabled = value; }

    public ECLTriState getIsDccEnabled() { return isDccEnabled; }
    void setIsDccEnabled(ECLTriState value) { this.isDccEnabled = value; }

    public ECLTriState getIsStoreAndForwardEnabled() { return isStoreAndForwardEnabled; }
    /**
     * Last of the flags; like the rest, it reads UNKNOWN on an object whose setter was never
     * called.
     */
    void setIsStoreAndForwardEnabled(ECLTriState value) { this.isStoreAndForwardEnabled = value; }
}
