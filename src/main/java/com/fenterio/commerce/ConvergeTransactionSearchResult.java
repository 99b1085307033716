/*
 * Builds Converge transaction search results and gives each result property a fixed
 * ECLPropertyAvailability value. Builder.build first runs updateAttribute, which extends the
 * parent builder's derivation with a refund rule, and then passes the builder to the protected
 * constructor. That constructor lets the parent take the builder and then assigns every
 * availability field a constant: NEVER, SEARCH or TRANSACTION_IDENTIFIER_SEARCH. The second
 * constructor copies an existing result, including all of its availability values, instead of
 * reapplying those constants.
 */
package com.fenterio.commerce;

class ConvergeTransactionSearchResult extends ECLTransactionSearchResult {

    /**
     * GenericBuilder keeps the parent builder's self-typed parameter T, so a subclass returns its
     * own concrete type from self(). It also narrows build() to return this result class.
     */
    public static abstract class GenericBuilder<T extends ECLTransactionSearchResult.GenericBuilder<T>> extends ECLTransactionSearchResult.GenericBuilder<T> {
        public abstract T self();
        public abstract ConvergeTransactionSearchResult build();
    }

    /**
     * Builder is the final concrete builder; its T is Builder itself, so self() returns this.
     */
    public static final class Builder extends GenericBuilder<Builder> {
        public Builder self() {
            return this;
        }

        /**
         * updateAttribute must run before the constructor, so the builder already holds the
         * adjusted refundable and amountRefundable values when it is handed to super(builder).
         */
        public ConvergeTransactionSearchResult build() {
            this.updateAttribute();
            // Each call returns a new result. The builder keeps the refundable fields as
            // updateAttribute left them, so a reused builder carries those adjusted values.
            return new ConvergeTransactionSearchResult(this);
        }

        protected void updateAttribute() {
            // The parent's derivation runs first, so the refund rule below sees the refundable
            // value it leaves and can override it.
            super.updateAttribute();

            // Force refundable to false if the amount refunded is >= transaction amount.
            if ((this.amount != null) && (this.amountRefunded != null) && this.refundable) {

                // Only a result already marked refundable, with both amounts present, is
                // rechecked, so this can turn refundable off but never on. For example, amount
                // 1000 and amountRefunded 1000 give 1000 > 1000, which is false; an amountRefunded
                // of 400 keeps it true. If either amount is null, the flag is left unchanged.
                this.refundable = this.amount.getAmount() > this.amountRefunded.getAmount();
            }

            // If not refundable, nothing can be refunded.
            if (this.refundable == false) {
                // This applies whether refundable came in false from the parent or was just forced
                // false above, so a non-refundable result never carries a refundable amount.
                this.amountRefundable = null;
            }
        }
    }

    /**
     * Takes the raw GenericBuilder so either builder type can be passed. The assignments follow
     * super(builder), so they replace any availability value the parent constructor set; they are
     * fixed for this class and ignore the builder's contents.
     */
    protected ConvergeTransactionSearchResult(GenericBuilder builder)
    {
        super(builder);

        // Localized display variants are NEVER throughout while their base values are SEARCH, for
        // example typeAvailability and localizedTypeAvailability below.
        this.localizedTenderTypeAvailability = ECLPropertyAvailability.NEVER;
        this.cardFirstSixAvailability = ECLPropertyAvailability.SEARCH;
        this.settledAvailability = ECLPropertyAvailability.NEVER;
        // amountRefundedAvailability is SEARCH, the same level as amountAvailability, and these
        // are the two values the builder's refund rule compares.
        this.amountRefundedAvailability = ECLPropertyAvailability.SEARCH;
        this.identifierAvailability = ECLPropertyAvailability.SEARCH;
        // signature shares the TRANSACTION_IDENTIFIER_SEARCH level with the DCC, ship-to, date and
        // cardholder address block further down; every other property here that is not NEVER is
        // SEARCH.
        this.signatureAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.invoiceNumberAvailability = ECLPropertyAvailability.SEARCH;
        this.localizedTypeAvailability = ECLPropertyAvailability.NEVER;
        this.amountAuthorizedAvailability = ECLPropertyAvailability.SEARCH;
        this.amountRequestedAvailability = ECLPropertyAvailability.SEARCH;
        this.balanceDueAvailability = ECLPropertyAvailability.SEARCH;
        this.cardHoldersLastNameAvailability = ECLPropertyAvailability.SEARCH;
        this.cardSchemeAvailability = ECLPropertyAvailability.SEARCH;
        this.cardHoldersFirstNameAvailability  = ECLPropertyAvailability.SEARCH;
        this.utcDateTimeAvailability  = ECLPropertyAvailability.SEARCH;
        this.localizedSettledAvailability  = ECLPropertyAvailability.NEVER;
        // amountRefundableAvailability stays SEARCH even when the builder clears amountRefundable
        // to null, because availability is set independently of the values.
        this.amountRefundableAvailability  = ECLPropertyAvailability.SEARCH;
        this.localizedResultAvailability  = ECLPropertyAvailability.NEVER;
        this.maskedCardNumberAvailability  = ECLPropertyAvailability.SEARCH;
        this.noteAvailability  = ECLPropertyAvailability.NEVER;
        this.cardLastFourAvailability  = ECLPropertyAvailability.SEARCH;
        this.amountAvailability  = ECLPropertyAvailability.SEARCH;
        this.voidableAvailability  = ECLPropertyAvailability.SEARCH;
        this.stateAvailability  = ECLPropertyAvailability.SEARCH;
        this.machineReferenceAvailability  = ECLPropertyAvailability.NEVER;
        this.expirationDateAvailability  = ECLPropertyAvailability.SEARCH;
        this.parentTransactionsAvailability  = ECLPropertyAvailability.NEVER;
        this.userIDAvailability  = ECLPropertyAvailability.SEARCH;
        this.localizedCardEntryTypeAvailability  = ECLPropertyAvailability.NEVER;
        // refundableAvailability is SEARCH, while the refundable value itself is derived in
        // Builder.updateAttribute before construction.
        this.refundableAvailability  = ECLPropertyAvailability.SEARCH;
        this.tenderTypeAvailability  = ECLPropertyAvailability.SEARCH;
        this.cardEntryTypeAvailability  = ECLPropertyAvailability.SEARCH;
        this.childTransactionsAvailability  = ECLPropertyAvailability.NEVER;
        this.localizedStateAvailability  = ECLPropertyAvailability.NEVER;
        this.localizedCardSchemeAvailability  = ECLPropertyAvailability.NEVER;
        this.terminalIDAvailability  = ECLPropertyAvailability.NEVER;
        this.typeAvailability  = ECLPropertyAvailability.SEARCH;
        this.resultAvailability  = ECLPropertyAvailability.SEARCH;
        this.authCodeAvailability  = ECLPropertyAvailability.SEARCH;
        // DCC, ship-to, departure and completion date, and cardholder address properties form one
        // contiguous TRANSACTION_IDENTIFIER_SEARCH block that ends at cardholderZipAvailability.
        this.dccAmountAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.dccConversionRateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.dccMarkupPercentAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.dccRateProviderAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.departureDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.completionDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToAddressLine1Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToFirstNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToLastNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.shipToZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderAddressAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        this.cardholderZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        // From here on, all properties are SEARCH except transactionLanguageAvailability, which is
        // NEVER.
        this.transactionDescriptionAvailability = ECLPropertyAvailability.SEARCH;
        this.gratuityAvailability = ECLPropertyAvailability.SEARCH;
        this.taxAvailability = ECLPropertyAvailability.SEARCH;
        this.cardShortDescriptionAvailability = ECLPropertyAvailability.SEARCH;
        this.avsResponseAvailability = ECLPropertyAvailability.SEARCH;
        this.transactionLanguageAvailability = ECLPropertyAvailability.NEVER;
        // The five icc properties are all SEARCH.
        this.iccApplicationIdAvailability = ECLPropertyAvailability.SEARCH;
        this.iccAppNameAvailability = ECLPropertyAvailability.SEARCH;
        this.iccTerminalVerificationResultAvailability = ECLPropertyAvailability.SEARCH;
        this.iccTransactionStatusInfoAvailability = ECLPropertyAvailability.SEARCH;
        this.iccCardholderVerificationMethodResultAvailability = ECLPropertyAvailability.SEARCH;
    }

    /**
     * Copies each availability field from core after super(core), so the copy matches core even
     * where its values differ from the constants above. A new availability field needs a line in
     * both constructors; one missing here would keep whatever super(core) left in it.
     */
    protected ConvergeTransactionSearchResult(ConvergeTransactionSearchResult core)
    {
        super(core);

        this.localizedTenderTypeAvailability = core.localizedTenderTypeAvailability;
        this.cardFirstSixAvailability = core.cardFirstSixAvailability;
        this.settledAvailability = core.settledAvailability;
        this.amountRefundedAvailability = core.amountRefundedAvailability;
        this.identifierAvailability = core.identifierAvailability;
        this.signatureAvailability = core.signatureAvailability;
        this.invoiceNumberAvailability = core.invoiceNumberAvailability;
        this.localizedTypeAvailability = core.localizedTypeAvailability;
        this.amountAuthorizedAvailability = core.amountAuthorizedAvailability;
        this.amountRequestedAvailability = core.amountRequestedAvailability;
        this.balanceDueAvailability = core.balanceDueAvailability;
        this.cardHoldersLastNameAvailability = core.cardHoldersLastNameAvailability;
        this.cardSchemeAvailability = core.cardSchemeAvailability;
        this.cardHoldersFirstNameAvailability = core.cardHoldersFirstNameAvailability;
        this.utcDateTimeAvailability = core.utcDateTimeAvailability;
        this.localizedSettledAvailability = core.localizedSettledAvailability;
        this.amountRefundableAvailability = core.amountRefundableAvailability;
        this.localizedResultAvailability = core.localizedResultAvailability;
        this.maskedCardNumberAvailability = core.maskedCardNumberAvailability;
        this.noteAvailability = core.noteAvailability;
        this.cardLastFourAvailability = core.cardLastFourAvailability;
        this.amountAvailability = core.amountAvailability;
        this.voidableAvailability = core.voidableAvailability;
        this.stateAvailability = core.stateAvailability;
        this.machineReferenceAvailability = core.machineReferenceAvailability;
        this.expirationDateAvailability = core.expirationDateAvailability;
        this.parentTransactionsAvailability = core.parentTransactionsAvailability;
        this.userIDAvailability = core.userIDAvailability;
        this.localizedCardEntryTypeAvailability = core.localizedCardEntryTypeAvailability;
        this.refundableAvailability = core.refundableAvailability;
        this.tenderTypeAvailability = core.tenderTypeAvailability;
        this.cardEntryTypeAvailability = core.cardEntryTypeAvailability;
        this.childTransactionsAvailability = core.childTransactionsAvailability;
        this.localizedStateAvailability = core.localizedStateAvailability;
        this.localizedCardSchemeAvailability = core.localizedCardSchemeAvailability;
        this.terminalIDAvailability = core.terminalIDAvailability;
        this.typeAvailability = core.typeAvailability;
        this.resultAvailability = core.resultAvailability;
        this.authCodeAvailability = core.authCodeAvailability;
        this.dccAmountAvailability = core.dccAmountAvailability;
        this.dccConversionRateAvailability = core.dccConversionRateAvailability;
        this.dccMarkupPercentAvailability = core.dccMarkupPercentAvailability;
        this.dccRateProviderAvailability = core.dccRateProviderAvailability;
        this.shipToCompanyAvailability = core.shipToCompanyAvailability;
        this.departureDateAvailability = core.departureDateAvailability;
        this.completionDateAvailability = core.completionDateAvailability;
        this.shipToAddressLine1Availability = core.shipToAddressLine1Availability;
        this.shipToAddressLine2Availability = core.shipToAddressLine2Availability;
        this.shipToAddressLine3Availability = core.shipToAddressLine3Availability;
        this.shipToFirstNameAvailability = core.shipToFirstNameAvailability;
        this.shipToLastNameAvailability = core.shipToLastNameAvailability;
        this.shipToCityAvailability = core.shipToCityAvailability;
        this.shipToCountryAvailability = core.shipToCountryAvailability;
        this.shipToStateAvailability = core.shipToStateAvailability;
        this.shipToZipAvailability = core.shipToZipAvailability;
        this.cardholderAddressAvailability = core.cardholderAddressAvailability;
        this.cardholderAddressLine2Availability = core.cardholderAddressLine2Availability;
        this.cardholderAddressLine3Availability = core.cardholderAddressLine3Availability;
        this.cardholderCompanyAvailability = core.cardholderCompanyAvailability;
        this.cardholderCityAvailability = core.cardholderCityAvailability;
        this.cardholderCountryAvailability = core.cardholderCountryAvailability;
        this.cardholderStateAvailability = core.cardholderStateAvailability;
        this.cardholderZipAvailability = core.cardholderZipAvailability;
        this.transactionDescriptionAvailability = core.transactionDescriptionAvailability;
        this.gratuityAvailability = core.gratuityAvailability;
        this.taxAvailability = core.taxAvailability;
        this.cardShortDescriptionAvailability = core.cardShortDescriptionAvailability;
        this.avsResponseAvailability = core.avsResponseAvailability;
        this.transactionLanguageAvailability = core.transactionLanguageAvailability;
        this.iccApplicationIdAvailability = core.iccApplicationIdAvailability;
        this.iccAppNameAvailability = core.iccAppNameAvailability;
        this.iccTerminalVerificationResultAvailability = core.iccTerminalVerificationResultAvailability;
        this.iccTransactionStatusInfoAvailability = core.iccTransactionStatusInfoAvailability;
        this.iccCardholderVerificationMethodResultAvailability = core.iccCardholderVerificationMethodResultAvailability;
    }
}
