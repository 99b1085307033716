/*
 * Carries one transaction found by a search, built in two stages. A gateway-specific subclass of
 * GenericBuilder collects plain values into a Values bag plus four amount fields. Its build() runs
 * updateAttribute, which derives the refundable amount and clears the flags of a voided
 * transaction, and the protected constructor then snapshots the bag with a shallow clone. Each
 * subclass result assigns the protected availability fields, which all start at NEVER. After
 * construction only the tax map and the service-fee values can change, through setTax and
 * resetServiceFeeTransaction; everything else is read through getters.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;

import deckard.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One transaction found by a search. Gateway-specific subclasses set, in their constructors, the
 * availability of each property: whether a search fills it in.
 */
public class ECLTransactionSearchResult {
    /**
     * Each availability starts at NEVER, and a subclass constructor that leaves one unassigned
     * reports that property as never filled in. These are instance field initializers, so they run
     * before any subclass constructor body, including with the copy constructor. A copied result
     * therefore starts with every availability at NEVER until its subclass assigns them.
     */
    protected ECLPropertyAvailability localizedTenderTypeAvailability = ECLPropertyAvailability.NEVER,
        cardFirstSixAvailability = ECLPropertyAvailability.NEVER,
        settledAvailability = ECLPropertyAvailability.NEVER,
        amountRefundedAvailability = ECLPropertyAvailability.NEVER,
        identifierAvailability = ECLPropertyAvailability.NEVER,
        signatureAvailability = ECLPropertyAvailability.NEVER,
        invoiceNumberAvailability = ECLPropertyAvailability.NEVER,
        localizedTypeAvailability = ECLPropertyAvailability.NEVER,
        amountAuthorizedAvailability = ECLPropertyAvailability.NEVER,
        amountRequestedAvailability = ECLPropertyAvailability.NEVER,
        balanceDueAvailability = ECLPropertyAvailability.NEVER,
        cardHoldersLastNameAvailability = ECLPropertyAvailability.NEVER,
        cardSchemeAvailability = ECLPropertyAvailability.NEVER,
        cardHoldersFirstNameAvailability = ECLPropertyAvailability.NEVER,
        utcDateTimeAvailability = ECLPropertyAvailability.NEVER,
        localizedSettledAvailability = ECLPropertyAvailability.NEVER,
        amountRefundableAvailability = ECLPropertyAvailability.NEVER,
        localizedResultAvailability = ECLPropertyAvailability.NEVER,
        maskedCardNumberAvailability = ECLPropertyAvailability.NEVER,
        noteAvailability = ECLPropertyAvailability.NEVER,
        cardLastFourAvailability = ECLPropertyAvailability.NEVER,
        amountAvailability = ECLPropertyAvailability.NEVER,
        voidableAvailability = ECLPropertyAvailability.NEVER,
        stateAvailability = ECLPropertyAvailability.NEVER,
        machineReferenceAvailability = ECLPropertyAvailability.NEVER,
        expirationDateAvailability = ECLPropertyAvailability.NEVER,
        parentTransactionsAvailability = ECLPropertyAvailability.NEVER,
        userIDAvailability = ECLPropertyAvailability.NEVER,
        localizedCardEntryTypeAvailability = ECLPropertyAvailability.NEVER,
        refundableAvailability = ECLPropertyAvailability.NEVER,
        tenderTypeAvailability = ECLPropertyAvailability.NEVER,
        cardEntryTypeAvailability = ECLPropertyAvailability.NEVER,
        childTransactionsAvailability = ECLPropertyAvailability.NEVER,
        localizedStateAvailability = ECLPropertyAvailability.NEVER,
        localizedCardSchemeAvailability = ECLPropertyAvailability.NEVER,
        terminalIDAvailability = ECLPropertyAvailability.NEVER,
        typeAvailability = ECLPropertyAvailability.NEVER,
        resultAvailability = ECLPropertyAvailability.NEVER,
        authCodeAvailability = ECLPropertyAvailability.NEVER,
        dccAmountAvailability = ECLPropertyAvailability.NEVER,
        dccConversionRateAvailability = ECLPropertyAvailability.NEVER,
        dccMarkupPercentAvailability = ECLPropertyAvailability.NEVER,
        dccRateProviderAvailability = ECLPropertyAvailability.NEVER,
        shipToCompanyAvailability = ECLPropertyAvailability.NEVER,
        departureDateAvailability = ECLPropertyAvailability.NEVER,
        completionDateAvailability = ECLPropertyAvailability.NEVER,
        shipToAddressLine1Availability = ECLPropertyAvailability.NEVER,
        shipToAddressLine2Availability = ECLPropertyAvailability.NEVER,
        shipToAddressLine3Availability = ECLPropertyAvailability.NEVER,
        shipToFirstNameAvailability = ECLPropertyAvailability.NEVER,
        shipToLastNameAvailability = ECLPropertyAvailability.NEVER,
        shipToCityAvailability = ECLPropertyAvailability.NEVER,
        shipToCountryAvailability = ECLPropertyAvailability.NEVER,
        shipToStateAvailability = ECLPropertyAvailability.NEVER,
        shipToZipAvailability = ECLPropertyAvailability.NEVER,
        cardholderAddressAvailability = ECLPropertyAvailability.NEVER,
        cardholderAddressLine2Availability = ECLPropertyAvailability.NEVER,
        cardholderAddressLine3Availability = ECLPropertyAvailability.NEVER,
        cardholderCompanyAvailability = ECLPropertyAvailability.NEVER,
        cardholderCityAvailability = ECLPropertyAvailability.NEVER,
        cardholderCountryAvailability = ECLPropertyAvailability.NEVER,
        cardholderStateAvailability = ECLPropertyAvailability.NEVER,
        cardholderZipAvailability = ECLPropertyAvailability.NEVER,
        transactionDescriptionAvailability = ECLPropertyAvailability.NEVER,
        gratuityAvailability = ECLPropertyAvailability.NEVER,
        taxAvailability = ECLPropertyAvailability.NEVER,
        cardShortDescriptionAvailability = ECLPropertyAvailability.NEVER,
        avsResponseAvailability = ECLPropertyAvailability.NEVER,
        transactionLanguageAvailability = ECLPropertyAvailability.NEVER,
        iccApplicationIdAvailability = ECLPropertyAvailability.NEVER,
        iccAppNameAvailability = ECLPropertyAvailability.NEVER,
        iccTerminalVerificationResultAvailability = ECLPropertyAvailability.NEVER,
        iccTransactionStatusInfoAvailability = ECLPropertyAvailability.NEVER,
        iccCardholderVerificationMethodResultAvailability = ECLPropertyAvailability.NEVER;

    /**
     * The builder's values as cloned at construction. The reference is final but the fields inside
     * are not, which is what lets resetServiceFeeTransaction clear part of them.
     */
    private final Values v;
    /**
     * The four amount fields live outside Values and are final, so no method changes them after
     * construction; resetServiceFeeTransaction in particular leaves them as built.
     */
    private final ECLMoney amount;
    private final ECLMoney amountRefunded;
    private final ECLMoney amountRefundable;
    /**
     * False unless the builder set it, and forced to false by updateAttribute whenever the state
     * is VOID.
     */
    private final boolean refundable;
    /**
     * Starts empty for a builder-made result, since the builder carries no taxes; only setTax or
     * the copy constructor fills it. It holds at most one amount per tax type.
     */
    private final Map<ECLTaxType, ECLMoney> taxes = new HashMap<>();

    /** The result holds a copy of the builder's values, taken after updateAttribute ran. */
    protected ECLTransactionSearchResult(GenericBuilder<?> builder) {
        // copy() clones the bag, so setter calls made later on the same builder do not reach this
        // result. The clone is shallow, so Date, Bitmap, ECLMoney and other object values stay
        // shared with the builder.
        this.v = builder.v.copy();
        // Read directly from the builder at this moment. amountRefundable is whatever the last
        // updateAttribute computed, and stays null if updateAttribute never ran with a non-null
        // amount.
        this.amount = builder.amount;
        this.amountRefunded = builder.amountRefunded;
        this.amountRefundable = builder.amountRefundable;
        this.refundable = builder.refundable;
    }

    /** Copies the values and taxes of core; the availabilities are left to the subclass. */
    protected ECLTransactionSearchResult(ECLTransactionSearchResult core) {
        // Cloned so that resetServiceFeeTransaction on this result leaves core's values untouched.
        // The amount fields point to the same ECLMoney objects as core's.
        this.v = core.v.copy();
        this.amount = core.amount;
        this.amountRefunded = core.amountRefunded;
        this.amountRefundable = core.amountRefundable;
        this.refundable = core.refundable;
        // Puts core's entries into this result's own new map, so a later setTax on either result
        // does not affect the other. The ECLMoney values themselves are shared.
        this.taxes.putAll(core.taxes);
    }

    /** Sets (or, with null money, removes) the tax of one type. */
    public void setTax(ECLTaxType taxType, ECLMoney money) {
        // Null money is treated as a removal, so no entry ever maps to null, and a null from
        // getTax always means no tax of that type. A null taxType is accepted, since HashMap
        // allows one null key.
        if (money == null) {
            taxes.remove(taxType);
        } else {
            taxes.put(taxType, money);
        }
    }

    /** The tax of the given type; null when none was reported. */
    public ECLMoney getTax(ECLTaxType taxType) {
        // Looks up only the exact type, with no fallback or summing across types. A type that was
        // never set gives null, not a zero amount.
        return taxes.get(taxType);
    }

    /** Drops the service-fee part, for a transaction that carries no service fee of its own. */
    public void resetServiceFeeTransaction() {
        // Clears the five service-fee values in this result's own Values copy. Surcharge values
        // and the amount fields stay. Because the bag was cloned at construction, the builder and
        // any result copied from this one earlier keep their values.
        v.serviceFeeTransactionId = null;
        v.serviceFeeTransactionApprovalCode = null;
        v.serviceFeeTransactionDate = null;
        v.totalServiceFeeAmount = null;
        v.refundedServiceFeeAmount = null;
    }

    public ECLMoney getAmount() { return amount; }
    public ECLMoney getAmountRefunded() { return amountRefunded; }
    /** What can still be refunded; null when the transaction is not refundable. */
    public ECLMoney getAmountRefundable() { return amountRefundable; }
    /**
     * Returns the stored flag only and is not derived from amountRefundable. A result can
     * therefore report false here while getAmountRefundable returns a positive amount.
     */
    public boolean isRefundable() { return refundable; }
    /** The gateway's transaction identifier. */
    public String getIdentifier() { return v.identifier; }
    /** When the transaction ran. */
    public Date getUtcDateTime() { return v.utcDateTime; }
    /**
     * These getters read this result's Values copy as it stood after construction, or after
     * resetServiceFeeTransaction. Any value the builder never set comes back null.
     */
    public ECLMoney getAmountAuthorized() { return v.amountAuthorized; }
    public ECLMoney getAmountRequested() { return v.amountRequested; }
    public ECLMoney getBalanceDue() { return v.balanceDue; }
    public ECLMoney getGratuity() { return v.gratuity; }
    public ECLTransactionType getType() { return v.type; }
    public ECLTransactionState getState() { return v.state; }
    public ECLTransactionAuthorizationResult getAuthorizationResult() { return v.authorizationResult; }
    public ECLTenderType getTenderType() { return v.tenderType; }
    public ECLCardType getCardType() { return v.cardType; }
    public ECLCardEntryType getCardEntryType() { return v.cardEntryType; }
    public ECLCardTenderScheme getCardScheme() { return v.cardScheme; }
    public String getLocalizedCardScheme() { return v.localizedCardScheme; }
    public String getCardShortDescription() { return v.cardShortDescription; }
    public String getMaskedCardNumber() { return v.maskedCardNumber; }
    /** First six digits of the card number; null when the gateway masked them. */
    public String getCardFirstSix() { return v.cardFirstSix; }
    /** Last four digits of the card number; null when the gateway masked them. */
    public String getCardLastFour() { return v.cardLastFour; }
    public String getExpirationDate() { return v.expirationDate; }
    public String getAuthCode() { return v.authCode; }
    public String getCardHoldersFirstName() { return v.cardHoldersFirstName; }
    public String getCardHoldersLastName() { return v.cardHoldersLastName; }
    public String getUserID() { return v.userID; }
    /**
     * voidable, tipAdjustable and settled read false when the builder never set them, and the
     * first two are forced false for a VOID state.
     */
    public boolean isVoidable() { return v.voidable; }
    public boolean isTipAdjustable() { return v.tipAdjustable; }
    /** True when the transaction is settled (COMMITTED). */
    public boolean isSettled() { return v.settled; }
    public String getInvoiceNumber() { return v.invoiceNumber; }
    public String getMerchantTransactionReference() { return v.merchantTransactionReference; }
    public String getClientTransactionIdentifier() { return v.clientTransactionIdentifier; }
    public String getTransactionDescription() { return v.transactionDescription; }
    public String getNote() { return v.note; }
    public String getAVSResponse() { return v.avsResponse; }
    public String getDepartureDate() { return v.departureDate; }
    public String getCompletionDate() { return v.completionDate; }
    public String getShipToFirstName() { return v.shipToFirstName; }
    public String getShipToLastName() { return v.shipToLastName; }
    public String getShipToCompany() { return v.shipToCompany; }
    public String getShipToAddressLine1() { return v.shipToAddressLine1; }
    public String getShipToAddressLine2() { return v.shipToAddressLine2; }
    public String getShipToAddressLine3() { return v.shipToAddressLine3; }
    public String getShipToCity() { return v.shipToCity; }
    public String getShipToState() { return v.shipToState; }
    public String getShipToZip() { return v.shipToZip; }
    public String getShipToCountry() { return v.shipToCountry; }
    public String getCardholderAddress() { return v.cardholderAddress; }
    public String getCardholderAddressLine2() { return v.cardholderAddressLine2; }
    public String getCardholderAddressLine3() { return v.cardholderAddressLine3; }
    public String getCardholderCompany() { return v.cardholderCompany; }
    public String getCardholderCity() { return v.cardholderCity; }
    public String getCardholderState() { return v.cardholderState; }
    public String getCardholderZip() { return v.cardholderZip; }
    public String getCardholderCountry() { return v.cardholderCountry; }
    public String getIccAppName() { return v.iccAppName; }
    public String getIccIad() { return v.iccIad; }
    public String getIccApplicationId() { return v.iccApplicationId; }
    public String getIccTransactionStatusInfo() { return v.iccTransactionStatusInfo; }
    public String getIccTerminalVerificationResult() { return v.iccTerminalVerificationResult; }
    /** The verification method the chip reported (see EmvUtil.convertCvmr). */
    public String getIccCardholderVerificationMethodResult() { return v.iccCardholderVerificationMethodResult; }
    /** The signature image; null when none was stored or it could not be decoded. */
    public Bitmap getSignature() { return v.signature; }
    public ECLSignatureData.Format getSignatureFormat() { return v.signatureFormat; }
    /** The stored signature as the gateway sent it (base64). */
    public String getSignatureString() { return v.signatureString; }
    public ECLSignatureOption getSignatureOption() { return v.signatureOption; }
    public ECLMoney getTotalSurchargeAmount() { return v.totalSurchargeAmount; }
    public ECLMoney getRefundedSurchargeAmount() { return v.refundedSurchargeAmount; }
    public ECLMoney getSurchargeAmountToRefund() { return v.surchargeAmountToRefund; }
    /**
     * After resetServiceFeeTransaction, this getter and the next four return null.
     */
    public String getServiceFeeTransactionId() { return v.serviceFeeTransactionId; }
    public String getServiceFeeTransactionApprovalCode() { return v.serviceFeeTransactionApprovalCode; }
    public Date getServiceFeeTransactionDate() { return v.serviceFeeTransactionDate; }
    public ECLMoney getTotalServiceFeeAmount() { return v.totalServiceFeeAmount; }
    public ECLMoney getRefundedServiceFeeAmount() { return v.refundedServiceFeeAmount; }
    public String getOctRefNumber() { return v.octRefNumber; }
    public String getTransactionLaneNumber() { return v.transactionLaneNumber; }
    public String getTransactionLanguage() { return v.transactionLanguage; }
    public String getOriginalAuthorizationResponseData() { return v.originalAuthorizationResponseData; }
    public String getPs2000Data() { return v.ps2000Data; }
    public ECLMoney getOverTheCounterAmount() { return v.overTheCounterAmount; }
    public ECLMoney getPrescriptionAmount() { return v.prescriptionAmount; }
    public ECLMoney getClinicAmount() { return v.clinicAmount; }
    public ECLMoney getDentalAmount() { return v.dentalAmount; }
    public ECLMoney getVisionAmount() { return v.visionAmount; }
    public ECLMoney getTransitAmount() { return v.transitAmount; }
    public ECLDccAmount getDccAmount() { return v.dccAmount; }
    public BigDecimal getDccConversionRate() { return v.dccConversionRate; }
    public BigDecimal getDccMarkupPercent() { return v.dccMarkupPercent; }
    public String getDccRateProvider() { return v.dccRateProvider; }
    /** YES when the authorization was deferred (the transaction was sent to the host later). */
    public ECLTriState getDeferredAuthIndicator() { return v.deferredAuthIndicator; }

    /**
     * Gathers every plain value of a result in one mutable bag, so copy() can snapshot them all
     * with a single clone. It is written by the GenericBuilder setters, updateAttribute and
     * resetServiceFeeTransaction.
     */
    static final class Values implements Cloneable {
        String identifier, localizedCardScheme, cardShortDescription, maskedCardNumber, cardFirstSix,
            cardLastFour, expirationDate, authCode, cardHoldersFirstName, cardHoldersLastName,
            userID, invoiceNumber, merchantTransactionReference, clientTransactionIdentifier,
            transactionDescription, note, avsResponse, departureDate, completionDate,
            shipToFirstName, shipToLastName, shipToCompany, shipToAddressLine1, shipToAddressLine2,
            shipToAddressLine3, shipToCity, shipToState, shipToZip, shipToCountry,
            cardholderAddress, cardholderAddressLine2, cardholderAddressLine3, cardholderCompany,
            cardholderCity, cardholderState, cardholderZip, cardholderCountry, iccAppName, iccIad,
            iccApplicationId, iccTransactionStatusInfo, iccTerminalVerificationResult,
            iccCardholderVerificationMethodResult, signatureString, serviceFeeTransactionId,
            serviceFeeTransactionApprovalCode, octRefNumber, transactionLaneNumber,
            transactionLanguage, originalAuthorizationResponseData, ps2000Data, dccRateProvider;
        /**
         * These Date objects are shared by reference between the builder, the result and any
         * copies, since the clone is shallow.
         */
        Date utcDateTime, serviceFeeTransactionDate;
        ECLMoney amountAuthorized, amountRequested, balanceDue, gratuity, totalSurchargeAmount,
            refundedSurchargeAmount, surchargeAmountToRefund, totalServiceFeeAmount,
            refundedServiceFeeAmount, overTheCounterAmount, prescriptionAmount, clinicAmount,
            dentalAmount, visionAmount, transitAmount;
        ECLTransactionType type;
        ECLTransactionState state;
        ECLTransactionAuthorizationResult authorizationResult;
        ECLTenderType tenderType;
        ECLCardType cardType;
        ECLCardEntryType cardEntryType;
        ECLCardTenderScheme cardScheme;
        /**
         * Primitive booleans, so an unset flag reads false rather than null.
         */
        boolean voidable, tipAdjustable, settled;
        Bitmap signature;
        ECLSignatureData.Format signatureFormat;
        ECLSignatureOption signatureOption;
        ECLDccAmount dccAmount;
        BigDecimal dccConversionRate, dccMarkupPercent;
        ECLTriState deferredAuthIndicator;

        /**
         * Object.clone copies each field by value, which for references means the same objects,
         * not copies of them.
         */
        Values copy() {
            try {
                // Values implements Cloneable, so Object.clone does not throw here. The catch
                // exists only because clone declares the checked exception, and it rethrows it
                // unchecked.
                return (Values) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Self-typed builder: every setter returns the concrete builder T. Subclasses add self() and
     * build(); build() must run updateAttribute() before creating the result.
     */
    public static abstract class GenericBuilder<T extends GenericBuilder<T>> {
        /**
         * Created once per builder and never replaced. Because each result clones it, one builder
         * can build several results, each holding the values set up to its own build.
         */
        final Values v = new Values();
        protected ECLMoney amount;
        protected ECLMoney amountRefunded;
        /**
         * Has no setter and is only derived in updateAttribute, so it stays null until build runs
         * updateAttribute with a non-null amount.
         */
        protected ECLMoney amountRefundable;
        protected boolean refundable;

        /**
         * Returns this typed as the concrete builder, so a chain of inherited setters can go on
         * with the subclass's own setters and end in build().
         */
        public abstract T self();

        /**
         * Implementations must call updateAttribute before passing this builder to the result
         * constructor; if it runs afterwards, its changes never reach the already-cloned result.
         */
        public abstract ECLTransactionSearchResult build();

        /**
         * Derives the refundable amount (amount less amount refunded, not below zero) and makes
         * a voided transaction neither refundable, voidable nor tip adjustable.
         */
        protected void updateAttribute() {
            // With no amount nothing is derived, and any earlier amountRefundable stays. This
            // branch does not look at refundable, so the refundable amount is derived even when
            // refundable is false.
            if (amount != null) {
                // A missing refunded amount counts as zero; for example, an amount of 1000 with
                // nothing refunded gives 1000 refundable.
                final long refunded = amountRefunded == null ? 0 : amountRefunded.getAmount();
                // The currency comes from amount, and the difference is clamped at zero. For
                // example, 1000 with 250 refunded gives 750, while 1200 refunded gives max(0,
                // -200) = 0 instead of a negative amount.
                amountRefundable = new ECLMoney(amount.getCurrencyCode(), Math.max(0, amount.getAmount() - refunded));
            }
            // A VOID state overrides whatever was set for these three flags. settled and
            // amountRefundable are left as they are, so a voided result can still carry a positive
            // refundable amount.
            if (v.state == ECLTransactionState.VOID) {
                refundable = false;
                v.voidable = false;
                v.tipAdjustable = false;
            }
        }

        /**
         * amount and amountRefunded feed updateAttribute at build time; setting them after a build
         * has no effect on that result.
         */
        public T amount(ECLMoney x) { amount = x; return self(); }
        public T amountRefunded(ECLMoney x) { amountRefunded = x; return self(); }
        public T refundable(boolean x) { refundable = x; return self(); }
        /**
         * This setter and all that follow write straight into the Values bag without checks. Nulls
         * are stored as given, and a repeated call keeps only the last value.
         */
        public T identifier(String x) { v.identifier = x; return self(); }
        public T utcDateTime(Date x) { v.utcDateTime = x; return self(); }
        public T amountAuthorized(ECLMoney x) { v.amountAuthorized = x; return self(); }
        public T amountRequested(ECLMoney x) { v.amountRequested = x; return self(); }
        public T balanceDue(ECLMoney x) { v.balanceDue = x; return self(); }
        public T gratuity(ECLMoney x) { v.gratuity = x; return self(); }
        public T type(ECLTransactionType x) { v.type = x; return self(); }
        /**
         * updateAttribute reads state at build time to decide whether refundable, voidable and
         * tipAdjustable are forced false, so the order of setter calls does not matter.
         */
        public T state(ECLTransactionState x) { v.state = x; return self(); }
        public T authorizationResult(ECLTransactionAuthorizationResult x) { v.authorizationResult = x; return self(); }
        public T tenderType(ECLTenderType x) { v.tenderType = x; return self(); }
        public T cardType(ECLCardType x) { v.cardType = x; return self(); }
        public T cardEntryType(ECLCardEntryType x) { v.cardEntryType = x; return self(); }
        public T cardScheme(ECLCardTenderScheme x) { v.cardScheme = x; return self(); }
        public T localizedCardScheme(String x) { v.localizedCardScheme = x; return self(); }
        public T cardShortDescription(String x) { v.cardShortDescription = x; return self(); }
        public T maskedCardNumber(String x) { v.maskedCardNumber = x; return self(); }
        public T cardFirstSix(String x) { v.cardFirstSix = x; return self(); }
        public T cardLastFour(String x) { v.cardLastFour = x; return self(); }
        public T expirationDate(String x) { v.expirationDate = x; return self(); }
        public T authCode(String x) { v.authCode = x; return self(); }
        public T cardHoldersFirstName(String x) { v.cardHoldersFirstName = x; return self(); }
        public T cardHoldersLastName(String x) { v.cardHoldersLastName = x; return self(); }
        public T userID(String x) { v.userID = x; return self(); }
        /**
         * voidable and tipAdjustable are overridden to false by updateAttribute when state is
         * VOID, whichever order they were set in.
         */
        public T voidable(boolean x) { v.voidable = x; return self(); }
        public T tipAdjustable(boolean x) { v.tipAdjustable = x; return self(); }
        public T settled(boolean x) { v.settled = x; return self(); }
        public T invoiceNumber(String x) { v.invoiceNumber = x; return self(); }
        public T merchantTransactionReference(String x) { v.merchantTransactionReference = x; return self(); }
        public T clientTransactionIdentifier(String x) { v.clientTransactionIdentifier = x; return self(); }
        public T transactionDescription(String x) { v.transactionDescription = x; return self(); }
        public T note(String x) { v.note = x; return self(); }
        public T avsResponse(String x) { v.avsResponse = x; return self(); }
        public T departureDate(String x) { v.departureDate = x; return self(); }
        public T completionDate(String x) { v.completionDate = x; return self(); }
        public T shipToFirstName(String x) { v.shipToFirstName = x; return self(); }
        public T shipToLastName(String x) { v.shipToLastName = x; return self(); }
        public T shipToCompany(String x) { v.shipToCompany = x; return self(); }
        public T shipToAddressLine1(String x) { v.shipToAddressLine1 = x; return self(); }
        public T shipToAddressLine2(String x) { v.shipToAddressLine2 = x; return self(); }
        public T shipToAddressLine3(String x) { v.shipToAddressLine3 = x; return self(); }
        public T shipToCity(String x) { v.shipToCity = x; return self(); }
        public T shipToState(String x) { v.shipToState = x; return self(); }
        public T shipToZip(String x) { v.shipToZip = x; return self(); }
        public T shipToCountry(String x) { v.shipToCountry = x; return self(); }
        public T cardholderAddress(String x) { v.cardholderAddress = x; return self(); }
        public T cardholderAddressLine2(String x) { v.cardholderAddressLine2 = x; return self(); }
        public T cardholderAddressLine3(String x) { v.cardholderAddressLine3 = x; return self(); }
        public T cardholderCompany(String x) { v.cardholderCompany = x; return self(); }
        public T cardholderCity(String x) { v.cardholderCity = x; return self(); }
        public T cardholderState(String x) { v.cardholderState = x; return self(); }
        public T cardholderZip(String x) { v.cardholderZip = x; return self(); }
        public T cardholderCountry(String x) { v.cardholderCountry = x; return self(); }
        public T iccAppName(String x) { v.iccAppName = x; return self(); }
        public T iccIad(String x) { v.iccIad = x; return self(); }
        public T iccApplicationId(String x) { v.iccApplicationId = x; return self(); }
        public T iccTransactionStatusInfo(String x) { v.iccTransactionStatusInfo = x; return self(); }
        public T iccTerminalVerificationResult(String x) { v.iccTerminalVerificationResult = x; return self(); }
        public T iccCardholderVerificationMethodResult(String x) { v.iccCardholderVerificationMethodResult = x; return self(); }
        /**
         * signature and signatureString are independent fields; setting one neither derives nor
         * clears the other.
         */
        public T signature(Bitmap x) { v.signature = x; return self(); }
        public T signatureFormat(ECLSignatureData.Format x) { v.signatureFormat = x; return self(); }
        public T signatureString(String x) { v.signatureString = x; return self(); }
        public T signatureOption(ECLSignatureOption x) { v.signatureOption = x; return self(); }
        public T totalSurchargeAmount(ECLMoney x) { v.totalSurchargeAmount = x; return self(); }
        public T refundedSurchargeAmount(ECLMoney x) { v.refundedSurchargeAmount = x; return self(); }
        public T surchargeAmountToRefund(ECLMoney x) { v.surchargeAmountToRefund = x; return self(); }
        /**
         * These five service-fee values are the ones resetServiceFeeTransaction clears on the
         * built result.
         */
        public T serviceFeeTransactionId(String x) { v.serviceFeeTransactionId = x; return self(); }
        public T serviceFeeTransactionApprovalCode(String x) { v.serviceFeeTransactionApprovalCode = x; return self(); }
        public T serviceFeeTransactionDate(Date x) { v.serviceFeeTransactionDate = x; return self(); }
        public T totalServiceFeeAmount(ECLMoney x) { v.totalServiceFeeAmount = x; return self(); }
        public T refundedServiceFeeAmount(ECLMoney x) { v.refundedServiceFeeAmount = x; return self(); }
        public T octRefNumber(String x) { v.octRefNumber = x; return self(); }
        public T transactionLaneNumber(String x) { v.transactionLaneNumber = x; return self(); }
        public T transactionLanguage(String x) { v.transactionLanguage = x; return self(); }
        public T originalAuthorizationResponseData(String x) { v.originalAuthorizationResponseData = x; return self(); }
        public T ps2000Data(String x) { v.ps2000Data = x; return self(); }
        public T overTheCounterAmount(ECLMoney x) { v.overTheCounterAmount = x; return self(); }
        public T prescriptionAmount(ECLMoney x) { v.prescriptionAmount = x; return self(); }
        public T clinicAmount(ECLMoney x) { v.clinicAmount = x; return self(); }
        public T dentalAmount(ECLMoney x) { v.dentalAmount = x; return self(); }
        public T visionAmount(ECLMoney x) { v.visionAmount = x; return self(); }
        public T transitAmount(ECLMoney x) { v.transitAmount = x; return self(); }
        /**
         * The DCC values are stored separately, with no link enforced between dccAmount, the
         * conversion rate and the markup.
         */
        public T dccAmount(ECLDccAmount x) { v.dccAmount = x; return self(); }
        public T dccConversionRate(BigDecimal x) { v.dccConversionRate = x; return self(); }
        public T dccMarkupPercent(BigDecimal x) { v.dccMarkupPercent = x; return self(); }
        public T dccRateProvider(String x) { v.dccRateProvider = x; return self(); }
        /**
         * Stays null when never set, since this is an object reference, so callers may get null as
         * well as a set value.
         */
        public T deferredAuthIndicator(ECLTriState x) { v.deferredAuthIndicator = x; return self(); }
    }
}
