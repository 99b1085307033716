package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A sale, pre-authorization or pre-authorization increment for a subtotal, with optional taxes,
 * discount, gratuity and extra charge. The total sent is the subtotal less the discount, plus the
 * taxes unless they are included in the subtotal.
 */
public class CurrencyTransaction extends Transaction implements ECLCurrencyTransactionInterface, ECLPreAuthTransactionInterface {
    private final ECLMoney subtotal;
    private List<ECLTax> taxes = Collections.emptyList();
    private boolean taxInclusive;
    private ECLMoney discount;
    private ECLMoney totalGratuity;
    private ECLHealthcareAmount healthcareAmount;
    private ECLExtraChargeInfo extraChargeInfo;
    private boolean bypassCreditSurcharge;
    private ECLTriState partialApprovalAllowed = ECLTriState.NO;
    private String note;
    private String originalTransactionIdentifier;
    private boolean taxRequested;
    private boolean discountRequested;
    private boolean gratuityRequested;

    /**
     * @param type     SALE, PRE_AUTH or PRE_AUTH_INCREMENT
     * @param subtotal the amount before taxes, discount and gratuity; its currency is the
     *                 transaction's
     */
    public CurrencyTransaction(ECLTransactionType type, ECLMoney subtotal) {
        super(type);
        this.subtotal = subtotal;
    }

    public ECLMoney getSubtotal() {
        return subtotal;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return subtotal.getCurrencyCode();
    }

    /**
     * Never null; empty when no tax was given.
     */
    @Override
    public Collection<ECLTax> getTaxes() {
        return taxes;
    }

    public void setTaxes(Collection<ECLTax> taxes) {
        this.taxes = (taxes == null) ? Collections.<ECLTax>emptyList() : Collections.unmodifiableList(new ArrayList<>(taxes));
    }

    public boolean getIsTaxInclusive() {
        return taxInclusive;
    }

    public void setIsTaxInclusive(boolean taxInclusive) {
        this.taxInclusive = taxInclusive;
    }

    public ECLMoney getDiscount() {
        return discount;
    }

    public void setDiscount(ECLMoney discount) {
        this.discount = discount;
    }

    @Override
    public ECLMoney getTotalGratuity() {
        return totalGratuity;
    }

    public void setTotalGratuity(ECLMoney totalGratuity) {
        this.totalGratuity = totalGratuity;
    }

    @Override
    public ECLMoney getGratuityAmount() {
        return totalGratuity;
    }

    public ECLHealthcareAmount getHealthcareAmount() {
        return healthcareAmount;
    }

    public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount) {
        this.healthcareAmount = healthcareAmount;
    }

    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }

    /**
     * The credit surcharge or service fee to add, e.g. from a card eligibility lookup.
     */
    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    public boolean getBypassCreditSurcharge() {
        return bypassCreditSurcharge;
    }

    public void setBypassCreditSurcharge(boolean bypassCreditSurcharge) {
        this.bypassCreditSurcharge = bypassCreditSurcharge;
    }

    /**
     * NO unless the app sets it; UNKNOWN makes the processor ask the app before sending.
     */
    public ECLTriState isPartialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    public void setPartialApprovalAllowed(ECLTriState partialApprovalAllowed) {
        this.partialApprovalAllowed = (partialApprovalAllowed == null) ? ECLTriState.UNKNOWN : partialApprovalAllowed;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The pre-authorization a PRE_AUTH_INCREMENT adds to.
     */
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    /**
     * True asks for the tax to be provided before sending, while no tax is set.
     */
    public void setTaxRequested(boolean taxRequested) {
        this.taxRequested = taxRequested;
    }

    /**
     * True asks for the discount to be provided before sending, while no discount is set.
     */
    public void setDiscountRequested(boolean discountRequested) {
        this.discountRequested = discountRequested;
    }

    /**
     * True asks for a gratuity to be prompted, while no gratuity is set.
     */
    public void setGratuityRequested(boolean gratuityRequested) {
        this.gratuityRequested = gratuityRequested;
    }

    public boolean isGratuityRequested() {
        return gratuityRequested;
    }

    @Override
    boolean isTaxRequired() {
        return taxRequested && taxes.isEmpty();
    }

    @Override
    boolean isDiscountRequired() {
        return discountRequested && discount == null;
    }

    @Override
    boolean isGratuityRequired() {
        return gratuityRequested && totalGratuity == null;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return partialApprovalAllowed == ECLTriState.UNKNOWN;
    }
}
