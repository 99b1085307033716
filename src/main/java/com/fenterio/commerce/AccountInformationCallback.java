/*
 * Turns the answer to an account-information (terminal setup) request into an
 * ECLAccountInformation and an ECLTerminalConfiguration, and reports the outcome to a retrieval
 * listener. retrieveAccountInformation stores the account and issues the request. The transport
 * then calls requestDone, requestCancelled or requestNotIssued on this same object, and each of
 * them reads the stored account, so retrieveAccountInformation must run first. On success,
 * requestDone gives the terminal configuration to the account before any success notification is
 * sent. It then notifies the account and the listener. Every failure path goes to the listener's
 * failure method with an error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalStatus;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.math.BigDecimal;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback for handling the results of the account information request.
 *
 * An instance of this class is passed in to transport.issueRequest, to be called when the request is complete.
 */
class AccountInformationCallback extends TransportRequestListener<AccountInformationRequest> {

    /**
     * The request that gets issued; its two credential hashes are later copied into the terminal
     * configuration.
     */
    private AccountInformationRequest request;
    private ECLAccountInformationRetrievalListener listener;
    /**
     * Null until retrieveAccountInformation runs; every callback passes it to the listener, and
     * requestDone also writes the terminal configuration into it.
     */
    private ConvergeAccount account;

    private static final Logger logger = LoggerFactory.getLogger(AccountInformationCallback.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, AccountInformationCallback.class.getName());

    /**
     * Fallback pinless debit threshold, used only when pinless debit is enabled but the threshold
     * string yields no money value; it is passed as BigDecimal 50 to mintMoneyFromBigDecimal in
     * the terminal currency.
     */
    private final long defaultPinlessThreshold = 50L;

    AccountInformationCallback(AccountInformationRequest request, ECLAccountInformationRetrievalListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Two ways of failing to send both end in ECLMerchantRetrievalNotSent: issueRequest returning
     * false, and any exception thrown while issuing. The account is stored first so that later
     * callbacks can report it.
     */
    void retrieveAccountInformation(ConvergeAccount account, Transport transport) {
        try {
            this.account = account;
            // When issueRequest returns true, the result arrives later through one of the
            // overridden callbacks below, not here.
            if (!transport.issueRequest(this.request, this)) {
                listener.accountInformationRetrievalDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        }
        catch (Exception e) {
            // The exception itself is dropped; the listener sees only the error code.
            listener.accountInformationRetrievalDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest transportRequest) {
        // The cast assumes the transport hands back the AccountInformationRequest that was issued.
        AccountInformationRequest requestParam = (AccountInformationRequest) transportRequest;
        // The error is checked before the response is read, so on failure neither the account's
        // terminal configuration nor any account info is touched.
        if (requestParam.getError() != null) {
            listener.accountInformationRetrievalDidFail(account, requestParam.getError()); //error
            return;
        }
        // The concrete response type comes from AccountInformationRequest.createResponse.
        ConvergeAccountInformationResponse vmResponse = (ConvergeAccountInformationResponse)requestParam.getResponse();

        ECLCountryCode terminalCountryCode = ECLCountryCode.getCountryCodeFromIsoAlpha3(vmResponse.vm_region);
        ECLCurrencyCode terminalCurrencyCode = ECLCurrencyCode.getCurrencyCodeFromString(vmResponse.vm_currency);
        ECLLanguageInformation language = ECLLanguageInformation.getLanguageFromString(vmResponse.POSLanguage);
        ECLDebitNetworkPreferences debitNetworkPreferences = null;
        // A preference object exists only when the server sends a debit preference; the single
        // choice is applied alike to Visa, Mastercard and Discover. Otherwise null reaches the
        // terminal configuration constructor.
        if (vmResponse.vm_emv_debit_preference != null){
            debitNetworkPreferences = new ECLDebitNetworkPreferences();
            ECLDebitNetworkChoice debitNetworkChoice = ECLDebitNetworkChoice.fromString(vmResponse.vm_emv_debit_preference);
            debitNetworkPreferences.setPreference(ECLCardBrand.VISA, debitNetworkChoice);
            debitNetworkPreferences.setPreference(ECLCardBrand.MASTERCARD, debitNetworkChoice);
            debitNetworkPreferences.setPreference(ECLCardBrand.DISCOVER, debitNetworkChoice);
        }

        ECLAccountInformation info = new ECLAccountInformation();
        info.setName(vmResponse.vm_friendly_name);
        info.setCurrencyCode(terminalCurrencyCode);
        info.setBusinessEmail(vmResponse.ContactEmail);
        info.setAddress1(vmResponse.Address1);
        info.setCity(vmResponse.City);
        info.setStateProvince(vmResponse.StateProvince);
        info.setPostalCode(vmResponse.PostalCode);
        info.setContactPhone(vmResponse.ContactPhone1);
        info.setTerminalStatus(ECLTerminalStatus.getTerminalStatusFromString(vmResponse.vm_status));

        // Each brand is added only when its field equals "Y" ignoring case. Null, "N" or any other
        // value leaves the brand out, so the set can be empty.
        EnumSet<ECLCardBrand> cardBrandEnumSet = EnumSet.noneOf(ECLCardBrand.class);
        if (vmResponse.MasterCard != null && vmResponse.MasterCard.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.MASTERCARD);
        }
        if (vmResponse.Visa != null && vmResponse.Visa.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.VISA);
        }
        if (vmResponse.AmEx != null && vmResponse.AmEx.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.AMERICAN_EXPRESS);
        }
        if (vmResponse.JCB != null && vmResponse.JCB.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.JCB);
        }
        if (vmResponse.CUP != null && vmResponse.CUP.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.CUP);
        }
        if (vmResponse.Discover != null && vmResponse.Discover.equalsIgnoreCase("Y")) {
            cardBrandEnumSet.add(ECLCardBrand.DISCOVER);
        }

        info.setSupportedCardBrands(cardBrandEnumSet);
        info.setIsCsdkEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.EnableVMM));
        info.setIsTokenizationEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.vm_tokenization));

        ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.getAccountMarketSegmentById(vmResponse.vm_market_segment);
        info.setMarketSegment(marketSegment);

        ECLTriState billingInvoicingEnabled = ConvergeResponseMapper.yesNoToTriState(vmResponse.billingInvoicingEnabled);
        String billingMerchantId = vmResponse.billingMerchantId;
        // The invoicing flag and merchant id are set together, and only when a billing merchant id
        // is present. A flag sent without an id is ignored.
        if (billingMerchantId != null) {
            info.setIsBillingInvoicingEnabled(billingInvoicingEnabled);
            info.setBillingMerchantId(billingMerchantId);
        }

        ECLTerminalConfiguration terminalConfig = new ECLTerminalConfiguration(language, terminalCountryCode, terminalCurrencyCode, debitNetworkPreferences);

        // The IVU setting is touched only when the field is present; it becomes true only if the
        // mapper yields YES.
        if (vmResponse.vm_ivu_indicator != null){
            terminalConfig.setIvuEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.vm_ivu_indicator) == ECLTriState.YES);
        }

        // This one surcharge preference object is shared by the terminal configuration and the
        // account info.
        ECLSurchargePreference surchargePreference = new ECLSurchargePreference
                .Builder()
                .allowCreditSurcharge(vmResponse.CreditSurcharge)
                .creditSurchargePercent(vmResponse.CreditSurchargePercent)
                .build();

        terminalConfig.setSurchargePreference(surchargePreference);
        info.setSurchargePreference(surchargePreference);

        // The same ServiceFeeValue string is passed both as a percent and as an amount in the
        // terminal currency. The built object is shared by terminalConfig and info.
        ECLServiceFeePreference serviceFeePreference = new ECLServiceFeePreference
                .Builder()
                .allowServiceFee(vmResponse.ServiceFeeEnabled)
                .serviceFeeType(vmResponse.ServiceFeeType)
                .serviceFeePercent(vmResponse.ServiceFeeValue)
                .serviceFeeAmount(terminalCurrencyCode, vmResponse.ServiceFeeValue)
                .allowRefund(vmResponse.ServiceFeeRefundable)
                .build();
        terminalConfig.setServiceFeePreference(serviceFeePreference);


        //DCC enabled
        terminalConfig.setDccEnabled(!ECLStringUtil.isNullOrEmpty(vmResponse.DCC, true) && vmResponse.DCC.trim().compareToIgnoreCase("Y") == 0);

        info.setServiceFeePreference(serviceFeePreference);

        // Level 3 support is only ever switched on here; any result other than YES leaves the
        // configuration as constructed.
        ECLTriState level3Enabled = ConvergeResponseMapper.yesNoToTriState(vmResponse.vm_level3);
        if (level3Enabled == ECLTriState.YES) {
            terminalConfig.enableLevel3Support();
        }

        // If the threshold string cannot be converted, the result is null. For example, with
        // PinlessDebitEnabled mapping to YES and no threshold, an error is logged and 50 is used
        // instead. When pinless debit is not YES, a null threshold is kept as it is.
        ECLTriState isPinlessDebitEnabled = ConvergeResponseMapper.yesNoToTriState(vmResponse.PinlessDebitEnabled);
        ECLMoney pinlessDebitThresholdAmount = ECLMoneyUtil.convertStringToMoney(terminalCurrencyCode, vmResponse.pinless_debit_threshold);
        if (isPinlessDebitEnabled == ECLTriState.YES && pinlessDebitThresholdAmount == null) {
        	commerceLogger.error("pinless debit enabled but threshold amount is null. using default threshold amount = " + defaultPinlessThreshold);
        	pinlessDebitThresholdAmount = ECLMoneyUtil.mintMoneyFromBigDecimal(terminalCurrencyCode, new BigDecimal(defaultPinlessThreshold));
        }
        // This one preference object goes to the account info, the terminal configuration and the
        // store-and-forward limits.
        ECLPinlessDebitPreference pinlessDebitPreference = new ECLPinlessDebitPreference(isPinlessDebitEnabled == ECLTriState.YES, pinlessDebitThresholdAmount);
        info.setPinlessDebitPreference(pinlessDebitPreference);
        terminalConfig.setPinlessDebitPreference(pinlessDebitPreference);

        //Signature option
        ECLSignatureOption signatureOption = ConvergeResponseMapper.toSignatureOption(vmResponse.cvm_signature);
        // The terminal's signature option is overridden only when the mapper returns a value.
        if (signatureOption != null) {
            terminalConfig.setTerminalSignatureOption(signatureOption);
        }

        //OCT settings
        ECLTriState octDisbursementEnabled = ConvergeResponseMapper.yesNoToTriState(vmResponse.OCTDisbursement);
        // The same tri-state is written to both the account info and the terminal configuration,
        // so the two cannot disagree.
        info.setIsOctDisbursementEnabled(octDisbursementEnabled);
        terminalConfig.setIsOctDisbursementEnabled(octDisbursementEnabled);

        ECLTriState octFundingEnabled = ConvergeResponseMapper.yesNoToTriState(vmResponse.OCTFunding);
        info.setIsOctFundingEnabled(octFundingEnabled);
        terminalConfig.setIsOctFundingEnabled(octFundingEnabled);

        // store the credential hash values in the terminal configuration
        terminalConfig.setAllCredentialsHash(request.getAllCredentialsHash());
        // The hashes were computed from the credentials when the request was built
        // (buildFullIdentifier and buildIdentifier).
        terminalConfig.setAccountCredentialsHash(request.getAccountCredentialsHash());

        // store the server terminal configuration in the account
        account.setTerminalConfigurationFromServer(terminalConfig);

        // The gratuity flag is UNKNOWN when the segment is UNKNOWN, YES for SERVICE, and NO for
        // every other known segment.
        if (marketSegment != ECLAccountMarketSegment.UNKNOWN) {
            // gratuity is enabled only for the service market segment
            info.setIsGratuityEnabled(marketSegment == ECLAccountMarketSegment.SERVICE ? ECLTriState.YES : ECLTriState.NO);
        } else {
            info.setIsGratuityEnabled(ECLTriState.UNKNOWN);
        }

        info.setIsCvvEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.CVN));
        info.setIsAvsEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.AVS));
        info.setIsInvoiceNumberEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.InvoiceNumber));
        info.setIsCatalogEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.vm_catalog));
        info.setIsHealthcareEnabled(ConvergeResponseMapper.yesNoToTriState(vmResponse.vm_healthcare));
        // These benefit flags use yOnlyToTriState rather than the yesNoToTriState mapper used
        // above.
        ECLTriState cashAdvanceEnabled = ConvergeResponseMapper.yOnlyToTriState(vmResponse.CashAdvance);
        info.setIsCashAdvanceEnabled(cashAdvanceEnabled);
        ECLTriState foodStampEnabled = ConvergeResponseMapper.yOnlyToTriState(vmResponse.FoodStamp);
        info.setIsFoodStampEnabled(foodStampEnabled);
        ECLTriState cashBenefitEnabled = ConvergeResponseMapper.yOnlyToTriState(vmResponse.CashBenefit);
        info.setIsCashBenefitEnabled(cashBenefitEnabled);
        // The info's DCC flag comes from yOnlyToTriState. The terminal's DCC flag, set earlier, is
        // true only when the trimmed field equals "Y" ignoring case.
        ECLTriState dccEnabled = ConvergeResponseMapper.yOnlyToTriState(vmResponse.DCC);
        info.setIsDccEnabled(dccEnabled);

        ECLTriState safEnabled = ConvergeResponseMapper.yOnlyToTriState(vmResponse.saf_enabled);
        info.setIsStoreAndForwardEnabled(safEnabled);

        // A new limits object is built for each response, so nothing carries over from an earlier
        // retrieval.
        ECLStoreAndForwardTransactionLimits safLimits = new ECLStoreAndForwardTransactionLimits();

        // fixed delays between store-and-forward transactions
        safLimits.setMinimumMillisecondDelayBetweenTransactions(1000);
        // The delays between store-and-forward transactions are fixed at 1000 to 3000 ms whatever
        // the server sends.
        safLimits.setMaximumMillisecondDelayBetweenTransactions(3000);

        // Both amounts are converted in the info's currency, which is terminalCurrencyCode set
        // above.
        safLimits.setMaximumIndividualTransactionAmount(ECLMoneyUtil.convertStringToAmountOrToIntegerMax(vmResponse.saf_offline_max_txn_amount, info.getCurrencyCode()));
        safLimits.setMaximumTotalUnprocessedTransactionAmount(ECLMoneyUtil.convertStringToAmountOrToIntegerMax(vmResponse.saf_offline_max_aggregate_amount, info.getCurrencyCode()));
        // The count and both purge-day limits go through parseIntOrZero.
        safLimits.setMaximumTotalUnprocessedTransactionCount(ConvergeResponseMapper.parseIntOrZero(vmResponse.saf_offline_max_txn_count));
        safLimits.setPurgeDayLimit(ConvergeResponseMapper.parseIntOrZero(vmResponse.saf_offline_purge_day_limit));
        safLimits.setPurgeDayLimitForSuccessfulTransactions(ConvergeResponseMapper.parseIntOrZero(vmResponse.saf_offline_proc_rec_purge_day));
        // The limits carry the same pinless preference chosen above, including the fallback
        // threshold.
        safLimits.setPinlessDebitPreference(pinlessDebitPreference);

        info.setStoreAndForwardTransactionLimits(safLimits);

        // pass the update on to the account too, unless the account is the listener itself
        if(listener != account) {
            // The account is notified before the listener. The identity check keeps an account
            // that is itself the listener from getting the same success twice.
            account.accountInformationRetrievalDidSucceed(account, info);
        }
        listener.accountInformationRetrievalDidSucceed(account, info);
    }

    @Override
    public void requestCancelled(TransportRequest requestParam) {
        // A cancelled request is reported as an ECLTransactionCanceled failure, with the stored
        // account.
        listener.accountInformationRetrievalDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error)
    {
        // The transport's error is handed to the listener unchanged.
        listener.accountInformationRetrievalDidFail(account, error);
    }
}
