/*
 * Turns a transaction and its tender into a Converge host request object, choosing the API
 * transaction type from the transaction type and from how the card data was captured: mag stripe,
 * EMV, token, manual entry, cash or a DCC token. The builder holds its account only through a weak
 * reference. Credentials come from explicit or transaction host credentials when present and from
 * the account otherwise, and the terminal configuration is always read from the account. The
 * transaction factories resolve and validate credentials, then fetch the configuration and throw
 * checked exceptions when either is missing; they return null when the inputs match no supported
 * case, while the EMV follow-up, batch and signature builders use null-returning lookups.
 * applyTransactionFields is a separate step that copies the note, surcharge bypass, healthcare
 * amounts, references, DCC and card response data onto a request that has already been built.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.EnumSet;

/**
 * This class builds the transaction requests for the Converge APIs.
 * <ul>
 * <li>determines the type of request <code>{@link ConvergeRequestBase}</code></li>
 * <li>sets necessary attributes for the request</li>
 * <li>returns the constructed apiRequest, ready for delivery.</li>
 * </ul>
 * 
 */
class ConvergeRequestBuilder extends TransactionRequestFactory<HostTransactionRequest> 
    {
    
    /**
     * Weak reference to the owning account, so the builder does not keep it reachable. Every read
     * goes through get(), and a cleared reference means no account credentials, no historian, and
     * a TerminalConfigurationException from getTerminalConfiguration.
     */
    private WeakReference<ConvergeAccount>    accountRef;
    
    /*
     * *******************************************************************************************************
     * Public API
     * 
     * @param   account     The MerchantAccount that has credentials and configuration data used 
     *                      to build an apiRequest
     * *******************************************************************************************************
     */
    public ConvergeRequestBuilder (ConvergeAccount account) 
        {
        // Only the weak reference is stored. The caller has to keep the account strongly reachable
        // for as long as this builder is used; once the account is collected, the validating
        // factories throw for missing credentials or terminal configuration.
        this.accountRef  = new WeakReference<ConvergeAccount>(account);
        }
    
    /*
     * *******************************************************************************************************
     * Implementation of Card Eligibility Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildCardEligibilityRequest(Transaction transaction, Tender tender, EnumSet<ECLCardEligibilityLookupType> lookupTypes, ECLCardEligibilityLookupData cardEligibilityLookupData) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {   
        // Left null when the eligibility request resolves to UNKNOWN, which is then what the
        // caller receives.
        HostTransactionRequest apiRequest = null;
        
        //  Resolve and validate the transaction credentials before processing...
        MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
        
        // Throws MissingCredentialsException or InvalidCredentialsException before anything is
        // built. Because it runs before the configuration lookup, input with both bad credentials
        // and no configuration reports the credential problem. No null check on the transaction
        // comes first; resolveTransactionCredentials treats a null transaction as having no host
        // credentials.
        validateCredentials(requestCredentials);
        
        //  Get the essential configuration...
        ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
        
        // The CardEligibilityRequest works out its own API type from the lookup types and lookup
        // data. The transaction is cast to CurrencyTransaction with no instanceof test, so other
        // transaction kinds raise ClassCastException here. The last argument is true only for a
        // card tender whose voice referral answer was provided and is an approval.
        CardEligibilityRequest transactionRequest = new CardEligibilityRequest(terminalConfiguration,
                                                                               requestCredentials,
                                                                               lookupTypes,
                                                                               cardEligibilityLookupData,
                                                                               (CurrencyTransaction)transaction,
                                                                               isVoiceReferralApproved(tender));
        
        // An UNKNOWN type makes the method discard the object it just built and return null; any
        // other type returns it.
        if ( transactionRequest.transactionType != ConvergeApiTransactionType.UNKNOWN )
            apiRequest = transactionRequest;
            
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Card Lookup Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildCardLookupRequest(CurrencyTransaction transaction, ECLCardLookupData cardLookupData) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {   
        //  Resolve and validate the transaction credentials before processing...
        MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
        
        // Same credential-then-configuration order as the other transaction factories; this method
        // performs no null check on the transaction or lookup data before building.
        validateCredentials(requestCredentials);
        
        //  Get the essential configuration...
        ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
        
        // The API type is fixed to BIN_LOOKUP and the lookup data and transaction are handed over
        // as given, so a request is returned whenever credentials and configuration pass.
        HostTransactionRequest transactionRequest = new LookupRequest(terminalConfiguration,
                                                                      requestCredentials,
                                                                      ConvergeApiTransactionType.BIN_LOOKUP,
                                                                      cardLookupData,
                                                                      transaction);
        
        return transactionRequest;
        }    
    
    
    /*
     * *******************************************************************************************************
     * Implementation of PreAutorization Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildPreAuthRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        // Stays null for null inputs, a non-PRE_AUTH type, or a tender that matches no branch.
        HostTransactionRequest apiRequest = null;

        // Null inputs return null quietly; no credential or configuration exception is thrown for
        // them.
        if ( transaction != null && tender != null )
            {
            //  Resolve and validate the transaction credentials before processing...
            MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
            
            // Credentials and configuration are checked before the type test, so a transaction
            // that is not PRE_AUTH still throws when they are missing.
            validateCredentials(requestCredentials);
            
            //  Exception will be thrown if the following data is not present.
            ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
            
            //  Make sure we have a pre-authorization transaction...
            if ( transaction.getType() == ECLTransactionType.PRE_AUTH )
                {   
                // Optional historian handed to the card-present requests; stays null when the
                // account has been collected.
                ECLHistorianInterface   historian = null;
                
                // The weak reference is read once into a local, which holds the account strongly
                // for the rest of the method, so it cannot be cleared between the null check and
                // getHistorian().
                ConvergeAccount actualAccount = accountRef.get();
                
                if ( actualAccount != null )
                    historian = actualAccount.getHistorian();
                
                // Branch order sets precedence: mag stripe data, then EMV data, then a token, then
                // the fallback used when no card reader is required. A tender reporting both mag
                // stripe and EMV data is therefore sent as PREAUTH_EMV_SWIPE.
                if ( tender.hasMagStripeData() )
                    {
                    // The two positions that the sale builder fills with discount and gratuity are
                    // null for pre-authorizations; subtotal, taxes, extra charge info, the
                    // tax-inclusive flag and partial approval come from the transaction. The
                    // tender is cast to CardTender without a check.
                    apiRequest = new MagStripeCardRequest(terminalConfiguration,
                                                          historian,
                                                          requestCredentials,
                                                          ConvergeApiTransactionType.PREAUTH_EMV_SWIPE,
                                                          transaction.getSubtotal(),
                                                          null,
                                                          transaction.getTaxes(),
                                                          null,
                                                          transaction.getExtraChargeInfo(),
                                                          transaction.getIsTaxInclusive(),
                                                          transaction.isPartialApprovalAllowed(),
                                                          (CardTender)tender,
                                                          transaction.getLanguageInformation(),
                                                          cardReaderAttributes);
                    }
                else if ( tender.hasEmvData() )
                    {
                    // Same argument layout as the swipe request, with PREAUTH_EMVCARD for
                    // chip-read data.
                    apiRequest = new EmvCardTransactionRequest(terminalConfiguration,
                                                               historian,
                                                               requestCredentials,
                                                               ConvergeApiTransactionType.PREAUTH_EMVCARD,
                                                               transaction.getSubtotal(),
                                                               null,
                                                               transaction.getTaxes(),
                                                               null,
                                                               transaction.getExtraChargeInfo(),
                                                               transaction.getIsTaxInclusive(),
                                                               transaction.isPartialApprovalAllowed(),
                                                               (CardTender)tender,
                                                               transaction.getLanguageInformation(),
                                                               cardReaderAttributes);                
                    }
                else if ( tender.isTokenizedCard() )
                    {
                    // Tokenized cards go through buildCreditCardRequest, which fetches the
                    // configuration again and returns a DCC completion instead of a token request
                    // when the tender carries a DCC token; it returns null if the configuration
                    // has gone in the meantime.
                    apiRequest = buildCreditCardRequest(requestCredentials,
                                                        ConvergeApiTransactionType.PREAUTH_CREDITCARD,
                                                        transaction,
                                                        (CardTender)tender);
                    }
                else if (!transaction.requireCardReaderByDefault())
                    {
                    // Reached only when the tender has no mag stripe or EMV data, is not
                    // tokenized, and the transaction does not require a card reader by default.
                    // The cast is unchecked, so this path expects a card tender.
                    CardTender cardTender = (CardTender)tender;
                    // A DCC token counts as present when ECLStringUtil.isNullOrEmpty, called with
                    // true, reports it as neither null nor empty. getDccEligibilityInfo() is
                    // null-checked first, and the && short-circuits, so the token call never runs
                    // on null.
                    if (cardTender.getDccEligibilityInfo() != null && !ECLStringUtil.isNullOrEmpty(cardTender.getDccEligibilityInfo().getDccToken(), true)) {
                        // The DCC completion is built from the transaction and tender alone; the
                        // resolved credentials, configuration and historian are not passed to it.
                        apiRequest = new DccCompletionRequest(transaction, (CardTender)tender);
                    } else {
                        // Without a DCC token the pre-auth goes out as PREAUTH_CREDITCARD with the
                        // same amount layout as the card-present branches.
                        apiRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                historian,
                                requestCredentials,
                                ConvergeApiTransactionType.PREAUTH_CREDITCARD,
                                transaction.getSubtotal(),
                                null,
                                transaction.getTaxes(),
                                null,
                                transaction.getExtraChargeInfo(),
                                transaction.getIsTaxInclusive(),
                                transaction.isPartialApprovalAllowed(),
                                cardTender,
                                transaction.getLanguageInformation(),
                                cardReaderAttributes);
                    }
                    }
                }
            }
        
        // Null when no branch applied, for example a PRE_AUTH whose tender carries no card data
        // while the transaction requires a card reader by default.
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Balance Inquiry Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildBalanceInquiryRequest(BalanceInquiryTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        // Stays null only when the transaction or tender is null; otherwise a request is built or
        // an exception is thrown.
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            //  Resolve and validate the transaction credentials before processing...
            MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
            
            // No transaction type check follows, so any non-null BalanceInquiryTransaction reaches
            // the request constructor once credentials and configuration pass.
            validateCredentials(requestCredentials);
            
            //  Exception will be thrown if the following data is not present.
            ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
            
            // Default balance inquiry for debit cards
            ConvergeApiTransactionType txnType = ConvergeApiTransactionType.BALANCEINQUIRY_DEBITCARD;
            
            // Food stamp is tested first, so a tender flagged as both food stamp and cash benefit
            // asks for the food stamp balance; a tender flagged as neither keeps
            // BALANCEINQUIRY_DEBITCARD.
            if ( tender.isEbtFoodStamp() )
                {
                txnType = ConvergeApiTransactionType.FOOD_STAMP_BALANCE_INQUIRY;
                }
            else if ( tender.isEbtCashBenefit() )
                {
                txnType = ConvergeApiTransactionType.CASH_BENEFIT_BALANCE_INQUIRY;
                }
            
            // No historian and no amounts are passed: this constructor takes only configuration,
            // credentials, type, card tender and language. The tender cast is unchecked, so a
            // non-card tender raises ClassCastException.
            apiRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                                                     null,
                                                                     requestCredentials,
                                                                     txnType,
                                                                     (CardTender)tender,
                                                                     transaction.getLanguageInformation());
            }
        
        return apiRequest;
        }
    

    /*
     * *******************************************************************************************************
     * Implementation of Cash Advance Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildCashAdvanceRequest(CashAdvanceTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        // Stays null unless the transaction is a CASH_ADVANCE on a card tender with mag stripe or
        // EMV data.
        HostTransactionRequest apiRequest = null;
        
        // The type and card checks come before credential resolution, so input that does not
        // qualify returns null without throwing.
        if ( transaction != null && tender != null )
            {
            //  These requests are only built for cash advance transactions on cards read
            //  via EMV (either ICC or swipe).
            if ( transaction.getType() == ECLTransactionType.CASH_ADVANCE  &&
                 tender.isCard() )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                // Only reached for qualifying cash advances, so credential errors are raised for
                // them alone.
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();

                // Historian is fetched the same way as in the pre-auth and sale builders, and is
                // null when the account is gone.
                ECLHistorianInterface historian = null;

    			ConvergeAccount actualAccount = accountRef.get();

    			if ( actualAccount != null )
    				historian = actualAccount.getHistorian();

		        // Mag stripe data is tested before EMV data, as in the pre-auth builder. A card
		        // with neither kind of data leaves the result null.
		        if ( tender.hasMagStripeData() )
		            {
                    // Cash advances send no taxes: both tax-related slots are null and the
                    // tax-inclusive flag is false, and the discount and gratuity slots are null
                    // too.
                    apiRequest = new MagStripeCardRequest(terminalConfiguration,
                                                          historian,
                                                          requestCredentials,
		                                                  ConvergeApiTransactionType.CASH_ADVANCE_EMV_SWIPE,
                                                          transaction.getSubtotal(),
                                                          null,
                                                          null,
                                                          null,
                                                          transaction.getExtraChargeInfo(),
                                                          false,
                                                          transaction.isPartialApprovalAllowed(),
                                                          (CardTender)tender,
                                                          transaction.getLanguageInformation(),
                                                          cardReaderAttributes);
		            }
                else if ( tender.hasEmvData() )
                    {
                    // Chip-read cash advance with the same null and false amount arguments as the
                    // swipe branch.
                    apiRequest = new EmvCardTransactionRequest(terminalConfiguration,
                                                               historian,
                                                               requestCredentials,
                                                               ConvergeApiTransactionType.CASH_ADVANCE_EMVCARD,
                                                               transaction.getSubtotal(),
                                                               null,
                                                               null,
                                                               null,
                                                               transaction.getExtraChargeInfo(),
                                                               false,
                                                               transaction.isPartialApprovalAllowed(),
                                                               (CardTender)tender,
                                                               transaction.getLanguageInformation(),
                                                               cardReaderAttributes);                
                    }
                }
            }
        
        // Null for null inputs, a non-cash-advance type, a non-card tender or a card without
        // captured data.
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Batch Request Factory Method
     * *******************************************************************************************************
     */
    public ConvergeRequestBase buildBatchRequest()
        {
        // Holds the key update request, or null when there are no account credentials.
        ConvergeRequestBase apiRequest = null;
        
        //  Resolve the account credentials before processing...
        MerchantCredentials requestCredentials = getAccountCredentials();
        
        // Only account credentials are used; there is no transaction, so host credentials cannot
        // apply. A collected account makes this return null.
        if ( requestCredentials != null )
            {
            //  Null is returned if the terminal configuration is not present.
            final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
            
            // A missing or incomplete configuration returns null rather than throwing; this method
            // declares no checked exceptions and uses the null-returning lookup.
            if ( terminalConfiguration == null )
                return null;
            
            // The batch request built here is an EmvUpdateKeysRequest from the configuration and
            // the account credentials.
            apiRequest = new EmvUpdateKeysRequest(terminalConfiguration, requestCredentials);
            }
        
        return apiRequest;
        }
    

    /*
     * *******************************************************************************************************
     * Implementation of EMV Outcome Factory Method
     * *******************************************************************************************************
     */
    HostTransactionRequest buildEmvOutcomeRequest(MerchantCredentials requestCredentialsParam, ECLEmvCardTransactionOutcome originalOutcome)
        {
        // Null when neither credentials nor configuration can be resolved.
        HostTransactionRequest apiRequest = null;
        
        //  Resolve the transaction host credentials, this could be from the MC or the transaction...
        MerchantCredentials requestCredentials = resolveCredentials(requestCredentialsParam);
        
        // Explicit credentials take precedence; a null parameter falls back to the account, and a
        // collected account ends in null.
        if ( requestCredentials != null )
            {
            //  Null is returned if the terminal configuration is not present.
            final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
            
            // Configuration failures return null instead of throwing.
            if ( terminalConfiguration == null )
                return null;
            
            // The original outcome is passed on without a null check, unlike in
            // buildNonNullEmvOutcomeRequest.
            apiRequest = new EmvReversalRequest(terminalConfiguration, requestCredentials, originalOutcome);
            }
        
        return apiRequest;
        }
    
    /*
     * *******************************************************************************************************
     * Implementation of EMV Outcome Updated Factory Method
     * *******************************************************************************************************
     */
    HostTransactionRequest buildNonNullEmvOutcomeRequest(MerchantCredentials requestCredentialsParam, ECLEmvCardTransactionOutcome outcome)
        {
        HostTransactionRequest  apiRequest          = null;
        ECLEmvCardTransactionOutcome    emvOutcome      = outcome;
        
        // A null outcome returns before credentials or configuration are looked up.
        if ( emvOutcome == null )
            {
            return apiRequest;
            }
        
        //  Resolve the transaction host credentials, this could be from the MC or the transaction...
        MerchantCredentials requestCredentials = resolveCredentials(requestCredentialsParam);
        
        // No credentials from the parameter or the account ends the method with null.
        if ( requestCredentials == null )
            return null;
        
        //  Null is returned if the terminal configuration is not present.
        final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
        
        // Same null-for-missing-configuration rule as the other EMV builders.
        if ( terminalConfiguration == null )
            return null;
        
        // Builds an EMV update from the outcome alone, without signature data.
        apiRequest = new EmvUpdateRequest(terminalConfiguration, requestCredentials, emvOutcome);
        
        // Null only when the outcome, credentials or configuration was missing.
        return apiRequest;
        }
    

    /*
     * *******************************************************************************************************
     * Implementation of EMV Outcome Factory Method
     * *******************************************************************************************************
     */
    HostTransactionRequest buildEmvOutcomeWithSignatureRequest(MerchantCredentials requestCredentialsParam, ECLSignatureData signatureData, ECLEmvCardTransactionOutcome outcome)
        {
        HostTransactionRequest apiRequest = null;
        
        // Both the signature and the outcome must be non-null; they are checked before credentials
        // are resolved.
        if (signatureData != null && outcome != null)
            {
            // Resolved like the other EMV builders: the parameter if given, otherwise the account.
            MerchantCredentials requestCredentials = resolveCredentials(requestCredentialsParam);
            
            if ( requestCredentials != null )
                {
                //  Null is returned if the terminal configuration is not present.
                final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
                
                // Missing configuration gives null, the same as missing credentials.
                if ( terminalConfiguration == null )
                    return null;
                
                // The signature data is wrapped in a new SignatureData and attached to the EMV
                // update for this outcome.
                apiRequest = new EmvUpdateRequest(terminalConfiguration, requestCredentials, outcome, new SignatureData(signatureData));
                }
            }
        
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Pre-Authorization Increment Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildPreAuthIncrementRequest(CurrencyTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        // Null inputs return null before any credential work.
        if ( transaction != null && tender != null )
            {
            //  Resolve and validate the transaction credentials before processing...
            MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
            
            // The PRE_AUTH_INCREMENT check comes after validation and the configuration lookup, so
            // other types still throw for missing credentials or configuration before returning
            // null.
            validateCredentials(requestCredentials);
            
            //  Exception will be thrown if the following data is not present.
            ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
            
            //  Make sure we have a pre-auth increment transaction...
            if ( transaction.getType()== ECLTransactionType.PRE_AUTH_INCREMENT )
                {
                // The increment references the original transaction identifier and sends subtotal,
                // taxes, tax-inclusive flag and partial approval; no extra charge info or
                // historian is passed. The tender cast to CardTender is unchecked.
                apiRequest = new CompletionTransactionRequest(terminalConfiguration,
                                                              requestCredentials,
                                                              ConvergeApiTransactionType.PREAUTH_INCREMENT,
                                                              transaction.getOriginalTransactionIdentifier(),
                                                              transaction.getSubtotal(),
                                                              transaction.getTaxes(),
                                                              transaction.getIsTaxInclusive(),
                                                              transaction.isPartialApprovalAllowed(),
                                                              (CardTender)tender,
                                                              transaction.getLanguageInformation());
                }
            }
        
        // Null for null inputs or a type other than PRE_AUTH_INCREMENT.
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Refund Request Factory Method.
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildLinkedRefundRequest(LinkedRefundTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // The type check precedes credential resolution, so a transaction that is not
            // LINKED_REFUND returns null without throwing.
            if ( transaction.getType() == ECLTransactionType.LINKED_REFUND )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                
                // Branch order: EBT food stamp first, whatever card data it carries; then
                // chip-read cards; then debit cards without mag stripe data, which get no request;
                // then the remaining tenders by resolved type.
                if (tender.isEbtFoodStamp()) {
                    // Food stamp refunds go by original transaction identifier, with the amount
                    // and the card tender.
                    apiRequest = new MagStripeTransactionByIdRequest(terminalConfiguration,
                                                                     requestCredentials,
                                                                     ConvergeApiTransactionType.LINKED_REFUND_FOOD_STAMP,
                                                                     transaction.getAmount(),
                                                                     (CardTender)tender,
                                                                     transaction.getOriginalTransactionIdentifier(),
                                                                     transaction.getLanguageInformation());
                } else if (tender.isCard() && tender.hasEmvData()) {
                    // Chip-read card refunds use a reference request typed REFUND_EMV_CHIP with
                    // the amount, card tender and original identifier.
                    apiRequest = new TransactionReferenceRequest(terminalConfiguration,
                                                                 requestCredentials,
                                                                 ConvergeApiTransactionType.REFUND_EMV_CHIP,
                                                                 transaction.getAmount(),
                                                                 (CardTender)tender,
                                                                 transaction.getOriginalTransactionIdentifier(),
                                                                 transaction.getLanguageInformation());
                } else if (tender.isDebitCard() && !tender.hasMagStripeData()){
                    // A debit card with neither EMV nor mag stripe data returns null here,
                    // skipping the final return.
                    return null;
                } else {
                    // Food stamp was handled above, so this yields LINKED_REFUND_CREDITCARD for
                    // credit, LINKED_REFUND_DEBITCARD for debit, or null for anything else, such
                    // as a cash tender.
                    ConvergeApiTransactionType transactionType = resolveLinkedRefundType(tender);
                    
                    if (transactionType == null)
                        return null;
                    
                    // Debit refunds include the card tender and its swiped data; credit refunds
                    // are built from the amount and original identifier only, without card data.
                    if (tender.isDebitCard()) {
                        apiRequest = new MagStripeTransactionByIdRequest(terminalConfiguration,
                                requestCredentials,
                                transactionType,
                                transaction.getAmount(),
                                (CardTender)tender,
                                transaction.getOriginalTransactionIdentifier(),
                                transaction.getLanguageInformation());
                    } else {
                        apiRequest = new MagStripeTransactionByIdRequest(terminalConfiguration,
                                requestCredentials,
                                transactionType,
                                transaction.getAmount(),
                                transaction.getOriginalTransactionIdentifier(),
                                transaction.getLanguageInformation());
                    }
                }
                }
            }
        
        // Null for null inputs, a different type, or a tender with no refund type.
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of OCT Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildOctFundingRequest(OctFundingTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // The type check precedes credential work, so non-funding transactions return null
            // without throwing.
            if ( transaction.getType()== ECLTransactionType.OCT_FUNDING )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                
                // The funding request gets only configuration, credentials, the OCT_FUNDING type
                // and the language; no amount or card data is taken from the transaction, and the
                // tender is used only in the null check.
                apiRequest = new FundingTransactionRequest(terminalConfiguration,
                                                           requestCredentials,
                                                           ConvergeApiTransactionType.OCT_FUNDING,
                                                           transaction.getLanguageInformation());
                }
            }
        
        return apiRequest;
        }    
    
    
    /*
     * *******************************************************************************************************
     * Implementation of OCT Money Transfer Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildOctMoneyTransferRequest(OctMoneyTransferTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // Needs both a MONEY_TRANSFER_OCT type and a card tender before credentials are
            // resolved; anything else returns null without throwing.
            if ( transaction.getType() == ECLTransactionType.MONEY_TRANSFER_OCT &&
                 tender.isCard() )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                
                // EMV data is tested before mag stripe data here, the reverse of the sale,
                // pre-auth and cash advance builders, so a tender with both is sent as the EMV
                // request.
                if ( tender.hasEmvData() )
                    {
                    // Carries the amount, card tender, language, OCT reference number and reader
                    // attributes; no API type is passed to this constructor.
                    apiRequest = new MoneyTransferOctRequest(terminalConfiguration,
                                                             requestCredentials, 
                                                             transaction.getAmount(), 
                                                             (CardTender)tender, 
                                                             transaction.getLanguageInformation(), 
                                                             transaction.getOctRefNumber(), 
                                                             cardReaderAttributes);
                    }
                else if ( tender.hasMagStripeData() )
                    {
                    // Swiped-card version with the same arguments. A card tender with neither kind
                    // of data leaves the result null.
                    apiRequest = new MagStripeMoneyTransferRequest(terminalConfiguration,
                                                                   requestCredentials, 
                                                                   transaction.getAmount(), 
                                                                   (CardTender)tender, 
                                                                   transaction.getLanguageInformation(), 
                                                                   transaction.getOctRefNumber(), 
                                                                   cardReaderAttributes);
                    }
                }
            }
        
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Pre-Authorization Completion Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildPreAuthCompletionRequest(PreAuthCompletionTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            //  Resolve and validate the transaction credentials before processing...
            MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
            
            // Validation and the configuration lookup run before the type is known, so a
            // transaction that is neither complete nor delete still throws when credentials or
            // configuration are missing.
            validateCredentials(requestCredentials);
            
            //  Exception will be thrown if the following data is not present.
            ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
            
            // Only PRE_AUTH_COMPLETE and PRE_AUTH_DELETE build a request; any other type returns
            // null.
            if ( transaction.getType()== ECLTransactionType.PRE_AUTH_COMPLETE )
                {
                // Completion sends the amount and the transaction identifier with a fixed
                // ECLTriState.NO; the tender is not passed to it.
                apiRequest = new CompletionTransactionRequest(terminalConfiguration,
                        requestCredentials,
                        ConvergeApiTransactionType.PREAUTH_COMPLETE,
                        transaction.getAmount(),
                        transaction.getTransactionIdentifier(),
                        transaction.getLanguageInformation(),
                        ECLTriState.NO);
                }
            else if ( transaction.getType() == ECLTransactionType.PRE_AUTH_DELETE )
                {
                // Deletion sends the transaction identifier and only the currency code of the
                // amount, so getAmount() must be non-null or this line throws
                // NullPointerException.
                apiRequest = new CompletionTransactionRequest(terminalConfiguration,
                                                              requestCredentials,
                                                              ConvergeApiTransactionType.PREAUTH_DELETE,
                                                              transaction.getTransactionIdentifier(),
                                                              transaction.getAmount().getCurrencyCode(),
                                                              transaction.getLanguageInformation());                
                }
            }
        
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Sales Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildSaleRequest(CurrencyTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // Only SALE transactions are handled; the type check precedes credential resolution,
            // so other types return null without throwing.
            if ( transaction.getType() == ECLTransactionType.SALE )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                
                // Historian for the card requests below, null when the account has been collected.
                ECLHistorianInterface historian = null;
                
                ConvergeAccount actualAccount = accountRef.get();
                
                if ( actualAccount != null )
                    historian = actualAccount.getHistorian();
                
                // EBT tenders with swiped data return at once. An EBT tender without mag stripe
                // data skips the inner return and continues into the general branches below.
                if ( tender.isEbtFoodStamp() || tender.isEbtCashBenefit() )
                    {
                    // Always set by one of the checks below, since this block is entered only for
                    // food stamp or cash benefit tenders.
                    ConvergeApiTransactionType txnType = null;
                    
                    // Food stamp is checked first, so a tender flagged as both is sold as
                    // FOOD_STAMP_PURCHASE.
                    if ( tender.isEbtFoodStamp() )
                        {
                        txnType = ConvergeApiTransactionType.FOOD_STAMP_PURCHASE;
                        }
                    else if ( tender.isEbtCashBenefit() )
                        {
                        txnType = ConvergeApiTransactionType.CASH_BENEFIT_PURCHASE;
                        }
                    
                    if ( tender.hasMagStripeData() )
                        {
                        // EBT purchases send subtotal and discount but no taxes or gratuity, and
                        // the tax-inclusive flag is forced to false.
                        return new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                                                           historian,
                                                                           requestCredentials,
                                                                           txnType,
                                                                           transaction.getSubtotal(),
                                                                           transaction.getDiscount(),
                                                                           null,
                                                                           null,
                                                                           transaction.getExtraChargeInfo(),
                                                                           false,
                                                                           transaction.isPartialApprovalAllowed(),
                                                                           (CardTender)tender,
                                                                           transaction.getLanguageInformation(),
                                                                           cardReaderAttributes);
                        }
                    }
                
                // For swiped data the API type comes from resolveSaleType. Example: a credit card
                // on an EMV-capable reader with no approved voice referral gives SALE_EMV_SWIPE,
                // the same card on a non-EMV reader gives SALE_CREDITCARD, and a debit card on a
                // non-EMV reader gives SALE_DEBITCARD.
                if ( tender.hasMagStripeData() )
                    {
                    ConvergeApiTransactionType transactionType = resolveSaleType(tender);

                    // Null means the tender is not a credit or debit card tender, and no request
                    // is built.
                    if (transactionType == null) {
                        return null;
                    } else if ( transactionType == ConvergeApiTransactionType.SALE_CREDITCARD_FORCE ) {
                        // An approved voice referral on a credit card gives SALE_CREDITCARD_FORCE.
                        // This constructor takes no type argument, and the card tender carries any
                        // forced values.
                        apiRequest = new ForceCreditCardSaleRequest(terminalConfiguration,
                                historian,
                                requestCredentials,
                                transaction.getSubtotal(),
                                transaction.getDiscount(),
                                transaction.getTaxes(),
                                transaction.getTotalGratuity(),
                                transaction.getExtraChargeInfo(),
                                transaction.getIsTaxInclusive(),
                                transaction.isPartialApprovalAllowed(),
                                (CardTender)tender, // forced vals if any
                                transaction.getLanguageInformation(),
                                cardReaderAttributes);
                    } else if ( transactionType == ConvergeApiTransactionType.SALE_EMV_SWIPE ) {
                        // Swipe on an EMV-capable reader, for credit or debit cards alike.
                        apiRequest = new MagStripeCardRequest(terminalConfiguration,
                                                              historian,
                                                              requestCredentials,
                                                              ConvergeApiTransactionType.SALE_EMV_SWIPE,
                                                              transaction.getSubtotal(),
                                                              transaction.getDiscount(),
                                                              transaction.getTaxes(),
                                                              transaction.getTotalGratuity(),
                                                              transaction.getExtraChargeInfo(),
                                                              transaction.getIsTaxInclusive(),
                                                              transaction.isPartialApprovalAllowed(),
                                                              (CardTender)tender,
                                                              transaction.getLanguageInformation(),
                                                              cardReaderAttributes);
                    } else {
                        // The remaining resolved types, SALE_CREDITCARD and SALE_DEBITCARD, share
                        // the generic mag stripe request with the type passed through.
                        apiRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                                                                 historian,
                                                                                 requestCredentials,
                                                                                 transactionType,
                                                                                 transaction.getSubtotal(),
                                                                                 transaction.getDiscount(),
                                                                                 transaction.getTaxes(),
                                                                                 transaction.getTotalGratuity(),
                                                                                 transaction.getExtraChargeInfo(),
                                                                                 transaction.getIsTaxInclusive(),
                                                                                 transaction.isPartialApprovalAllowed(),
                                                                                 (CardTender)tender,
                                                                                 transaction.getLanguageInformation(),
                                                                                 cardReaderAttributes);
                    }
                }
                else if ( tender.hasEmvData() )
                    {
                    // Chip-read sales send the full amount set: subtotal, discount, taxes, total
                    // gratuity and extra charge info.
                    apiRequest = new EmvCardTransactionRequest(terminalConfiguration,
                                                               historian,
                                                               requestCredentials,
                                                               ConvergeApiTransactionType.SALE_EMVCARD,
                                                               transaction.getSubtotal(),
                                                               transaction.getDiscount(),
                                                               transaction.getTaxes(),
                                                               transaction.getTotalGratuity(),
                                                               transaction.getExtraChargeInfo(),
                                                               transaction.getIsTaxInclusive(),
                                                               transaction.isPartialApprovalAllowed(),
                                                               (CardTender)tender,
                                                               transaction.getLanguageInformation(),
                                                               cardReaderAttributes);
                    }
                else if ( tender.isTokenizedCard() )
                    {
                    // resolveSaleType acts only as a gate here: any non-null result,
                    // SALE_EMV_SWIPE or SALE_DEBITCARD included, still builds the token request
                    // with SALE_CREDITCARD.
                    ConvergeApiTransactionType transactionType = resolveSaleType(tender);
                    
                    if (transactionType==null) {
                    	return null;
                    } else { 
                    	apiRequest = buildCreditCardRequest(requestCredentials, 
                    			                            ConvergeApiTransactionType.SALE_CREDITCARD, 
                    			                            transaction, 
                    			                            (CardTender)tender);
                    	}
                    }
                else if ( tender.getType()==ECLTenderType.CASH )
                    {
                    // Cash sales send subtotal, discount, taxes, gratuity and the tax-inclusive
                    // flag, but no extra charge info, partial approval or historian; the tender is
                    // cast to CashTender.
                    apiRequest = new CashRequest(terminalConfiguration,
                                                 requestCredentials,
                                                 ConvergeApiTransactionType.SALE_CASH,
                                                 transaction.getSubtotal(),
                                                 transaction.getDiscount(),
                                                 transaction.getTaxes(),
                                                 transaction.getTotalGratuity(),
                                                 transaction.getIsTaxInclusive(),
                                                 (CashTender)tender,
                                                 transaction.getLanguageInformation());
                    }
                // If the tender carries manually keyed card data,
                // then create a manual-keyed credit card sale transaction request
                else if ( tender instanceof CardTender && ((CardTender)tender).hasManualKeyedCardData() )
                    {
                    // The manual-keyed request is created by reflection in
                    // createManualKeyedRequest, and any failure there leaves the result null.
                    // Extra charge info, partial approval and the historian are not passed.
                    apiRequest = createManualKeyedRequest(terminalConfiguration,
                                                          requestCredentials,
                                                          ConvergeApiTransactionType.SALE_CREDITCARD,
                                                          transaction.getSubtotal(),
                                                          transaction.getDiscount(),
                                                          transaction.getTaxes(),
                                                          transaction.getTotalGratuity(),
                                                          transaction.getIsTaxInclusive(),
                                                          (CardTender)tender,
                                                          transaction.getLanguageInformation());
                    }
                else if (!transaction.requireCardReaderByDefault())
                    {
                    // Reached for a tender that matched none of the branches above, when the
                    // transaction does not require a card reader by default; the cast is
                    // unchecked.
                    CardTender cardTender = (CardTender)tender;
                    if (cardTender.getDccEligibilityInfo() != null && !ECLStringUtil.isNullOrEmpty(cardTender.getDccEligibilityInfo().getDccToken(), true)) {
                        apiRequest = new DccCompletionRequest(transaction, cardTender);
                    } else {
                        // Unlike the swiped path, a null type does not end the method here.
                        ConvergeApiTransactionType transactionType = resolveSaleType(tender);
                    
                        if (transactionType==null) { 
                            // Fallback for tenders that are neither credit nor debit cards: a
                            // force sale when a voice referral was approved, a plain credit card
                            // sale otherwise.
                            transactionType = isVoiceReferralApproved(tender) ? ConvergeApiTransactionType.SALE_CREDITCARD_FORCE : ConvergeApiTransactionType.SALE_CREDITCARD;
                        }

                   
                        // Force sales use their dedicated request class; every other type goes to
                        // the generic mag stripe request.
                        if ( transactionType == ConvergeApiTransactionType.SALE_CREDITCARD_FORCE) {
                            apiRequest = new ForceCreditCardSaleRequest(terminalConfiguration,
                            	    historian,
                            	    requestCredentials,
                            	    transaction.getSubtotal(),
                            	    transaction.getDiscount(),
                            	    transaction.getTaxes(),
                            	    transaction.getTotalGratuity(),
                            	    transaction.getExtraChargeInfo(),
                            	    transaction.getIsTaxInclusive(),
                            	    transaction.isPartialApprovalAllowed(),
                            	    (CardTender)tender, // forced vals if any
                            	    transaction.getLanguageInformation(),
                            	    cardReaderAttributes);
                        } else {
                    
                            // Same amount layout as the swiped generic request, with the type
                            // resolved above.
                            apiRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                historian,
                                requestCredentials,
                                transactionType,
                                transaction.getSubtotal(),
                                transaction.getDiscount(),
                                transaction.getTaxes(),
                                transaction.getTotalGratuity(),
                                transaction.getExtraChargeInfo(),
                                transaction.getIsTaxInclusive(),
                                transaction.isPartialApprovalAllowed(),
                                (CardTender)tender,
                                transaction.getLanguageInformation(),
                                cardReaderAttributes);
                        }
                    }
                    }
                }
            }
        
        // Null when the inputs were null, the type was not SALE, or no branch produced a request.
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Signature Request Factory Method.
     * *******************************************************************************************************
     */
    HostTransactionRequest buildSignatureRequest(MerchantCredentials requestCredentialsParam, ECLSignatureData signatureData, ECLTransactionOutcome outcome)
        {
        // Holds the signature request, or null when no signature data is given.
        HostTransactionRequest  apiRequest          = null;
        
        //  Resolve the transaction host credentials, this could be from the MC or the transaction...
        MerchantCredentials requestCredentials = resolveCredentials(requestCredentialsParam);
        
        //  Null is returned if the terminal configuration is not present.
        final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
        
        // Only the signature data is checked. Credentials and configuration are passed on as
        // resolved, so either can be null when no account is reachable and no credentials were
        // given.
        if ( signatureData != null )
            apiRequest = new SignatureRequest(terminalConfiguration, requestCredentials, new SignatureData(signatureData), outcome);
        
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of Standalone Refund Request Factory Method. 
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildStandaloneRefundRequest(StandaloneRefundTransaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // The type check comes before credential work, so a transaction that is not
            // STANDALONE_REFUND returns null without throwing.
            if ( transaction.getType() == ECLTransactionType.STANDALONE_REFUND )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                
                // Collects the mag stripe, cash or fallback card request so the note can be copied
                // before it is returned.
                ConvergeTransactionRequest request = null;
                
                // Chip-read card refunds return directly, which skips the note assignment below.
                // No historian, discount, taxes, gratuity or extra charge info is sent,
                // tax-inclusive is false and partial approval is NO.
                if ( tender.isCard() && tender.hasEmvData() )
                    {
					return new EmvCardTransactionRequest(terminalConfiguration, 
														 null, 
														 requestCredentials, 
														 ConvergeApiTransactionType.REFUND_EMV_CHIP, 
														 transaction.getAmount(),
														 null, 
														 null, 
														 null, 
														 null,
														 false, 
														 ECLTriState.NO, 
														 (CardTender)tender,
														 transaction.getLanguageInformation(),
														 cardReaderAttributes);                            
                    }
                else if ( tender.hasMagStripeData() )
                    {
                    // Only credit cards resolve to a type; a swiped debit card or other non-credit
                    // tender returns null.
                    ConvergeApiTransactionType transactionType = resolveStandaloneRefundType(tender);
                    
                    if (transactionType == null)
                        return null;
                    
                    // Swiped credit refund with the amount and extra charge info, no taxes, and
                    // partial approval fixed to NO.
                    request = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                            null, // don't use historian
                                                                          requestCredentials,
                                                                          transactionType,
                                                                          transaction.getAmount(),
                                                                          null,
                                                                          null,
                                                                          null,
                                                                          transaction.getExtraChargeInfo(),
                                                                          false,
                                                                          ECLTriState.NO,
                                                                          (CardTender)tender,
                                                                          transaction.getLanguageInformation(),
                                                                          cardReaderAttributes);
                    }
                else if ( tender.getType()==ECLTenderType.CASH )
                    {
                    // Cash refund with the amount only; discount, taxes and gratuity are null and
                    // tax-inclusive is false.
                    request = new CashRequest(terminalConfiguration,
                                              requestCredentials,
                                              ConvergeApiTransactionType.STANDALONE_REFUND_CASH,
                                              transaction.getAmount(),
                                              null,
                                              null,
                                              null,
                                              false,
                                              (CashTender)tender,
                                              transaction.getLanguageInformation());
                    }
                else if (!transaction.requireCardReaderByDefault())
                    {
                    // Fallback for a tender with no EMV or mag stripe data that is not cash, when
                    // no card reader is required by default. The type is fixed to
                    // STANDALONE_REFUND_CREDITCARD without consulting resolveStandaloneRefundType,
                    // and the cast to CardTender is unchecked.
                    request = new ConvergeMagStripeCardTransactionRequest(terminalConfiguration,
                                                                          null, // don't use historian
                                                                          requestCredentials,
                                                                          ConvergeApiTransactionType.STANDALONE_REFUND_CREDITCARD,
                                                                          transaction.getAmount(),
                                                                          null,
                                                                          null,
                                                                          null,
                                                                          transaction.getExtraChargeInfo(),
                                                                          false,
                                                                          ECLTriState.NO,
                                                                          (CardTender)tender,
                                                                          transaction.getLanguageInformation(),
                                                                          cardReaderAttributes);
                    }
                
                // The note is copied as returned, untrimmed and possibly null, unlike
                // applyNoteAndExtras, which trims it and skips empty notes. A tender that matched
                // no branch leaves request null, and the method returns null.
                if ( request != null )
                    request.ssl_description = transaction.getNote();
                
                apiRequest = request;
                }
            }
        
        return apiRequest;
        }

    
    /*
     * *******************************************************************************************************
     * Implementation of Tip Adjustment Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildTipAdjustRequest(TipAdjustTransaction transaction) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        // Only the transaction is checked for null; there is no tender parameter and no type
        // check.
        if ( transaction == null )
            return apiRequest;
        
        //  Resolve and validate the transaction credentials before processing...
        MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
        
        // Credential and configuration failures throw before the tip amount is read.
        validateCredentials(requestCredentials);
        
        //  Exception will be thrown if the following data is not present.
        ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
        
        // The tip amount must be non-null, because its currency code is read for the request.
        ECLMoney tipAmount = transaction.getTipAmount();
        // The tip adjustment references the original transaction and carries the tip and the
        // issuer-verify flag from the transaction.
        apiRequest = new TipAdjustRequest(terminalConfiguration,
                                          requestCredentials,
                                          tipAmount.getCurrencyCode(),
                                          transaction.getLanguageInformation(),
                                          transaction.getOriginalTransactionIdentifier(),
                                          tipAmount,
                                          transaction.isIssuerVerify());
        
        return apiRequest;
        }
    
    
    /*
     * *******************************************************************************************************
     * Implementation of the Void Request Factory Method
     * *******************************************************************************************************
     */
    @Override
    HostTransactionRequest buildVoidRequest(VoidTransaction transaction, Tender tender) throws MissingCredentialsException, InvalidCredentialsException, TerminalConfigurationException
        {
        HostTransactionRequest apiRequest = null;
        
        if ( transaction != null && tender != null )
            {
            // The type check comes before credentials, so non-VOID transactions return null
            // without throwing.
            if ( transaction.getType()== ECLTransactionType.VOID )
                {
                //  Resolve and validate the transaction credentials before processing...
                MerchantCredentials requestCredentials = resolveTransactionCredentials(transaction);
                
                validateCredentials(requestCredentials);
                
                //  Exception will be thrown if the following data is not present.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();

                // Voids use VOID_CREDITCARD regardless of tender and send only the transaction
                // identifier and the currency code of the amount, which therefore must be
                // non-null. The tender is used only in the null check.
                apiRequest = new VoidTransactionRequest(terminalConfiguration,
                                                        requestCredentials,
                                                        ConvergeApiTransactionType.VOID_CREDITCARD,
                                                        transaction.getTransactionIdentifier(),
                                                        transaction.getAmount().getCurrencyCode(),
                                                        transaction.getLanguageInformation());
                }
            }
        
        return apiRequest;
        }
    
    
    /**
     * ****************************************************************************************************
     * PRIVATE METHODS
     * ****************************************************************************************************
     */

    /**
     * Sets properties in the transaction request from fields in the Transaction: note, surcharge bypass and
     * healthcare amounts, invoice number, merchant and client references, and for card tenders the DCC token,
     * original authorization response data, PS2000 data and the lane number.
     */
    void applyTransactionFields(HostTransactionRequest requestInterface,
                                        Transaction transaction,
                                        Tender tender)
        {
        // DCC completion requests are returned from at once, so none of the fields below are set
        // on them.
        if ( requestInterface instanceof DccCompletionRequest ) {
            // dcc completion request has no dynamic fields to apply
            
            return;
        }
    	// Any other request must be a ConvergeTransactionRequest, otherwise the cast throws
    	// ClassCastException.
    	ConvergeTransactionRequest request = (ConvergeTransactionRequest) requestInterface;
        
        // Note, surcharge bypass and healthcare amounts apply only to currency transactions; the
        // reference fields below apply to any transaction type.
        if ( transaction instanceof CurrencyTransaction )
            applyNoteAndExtras(request, (CurrencyTransaction) transaction);

        // Invoice number, merchant reference and client reference share one rule: each is copied
        // trimmed when isNullOrEmpty, called with true, says it has content, and otherwise the
        // request field is left unchanged.
        String invoiceNumber = transaction.getInvoiceNumber();
        if (!ECLStringUtil.isNullOrEmpty(invoiceNumber, true))
            {
            request.ssl_invoice_number = invoiceNumber.trim();
            }
        
        String mtr = transaction.getMerchantTransactionReference();
        if (!ECLStringUtil.isNullOrEmpty(mtr, true))
            {
            request.ssl_merchant_txn_id = mtr.trim();
            }
        
        String clientId = transaction.getClientTransactionIdentifier();
        if (!ECLStringUtil.isNullOrEmpty(clientId, true))
            {
            request.ssl_client_txn_id = clientId.trim();
            }
      
        // Card-only data. The tender is cast to CardTender without a check whenever isCard() is
        // true.
        if ( tender.isCard() ) 
            {
            CardTender cardTender= (CardTender)tender;
            // The DCC token is copied only for an ACCEPT decision, and the eligibility info is
            // dereferenced without a null check, so it has to be present in that case.
            if (cardTender.getDccDecision() == ECLDccDecision.ACCEPT) {
                request.ssl_dcc_token=cardTender.getDccEligibilityInfo().getDccToken();
            }
            // Authorization response data and PS2000 data are assigned unconditionally for cards,
            // so a null value from the tender overwrites whatever the request held.
            request.ssl_oar_data=cardTender.getOriginalAuthorizationResponseData();
            request.ssl_ps2000_data=cardTender.getPs2000Data();
            }
        
        // The lane number is set from the transaction for card tenders and set to null for all
        // others.
        request.ssl_lane_number= tender.isCard()?transaction.getTransactionLaneNumber():null;
        }


    /**
     * Maps a tender to a sale API type, checking credit before debit. Credit gives
     * SALE_CREDITCARD_FORCE when a voice referral was approved, otherwise SALE_EMV_SWIPE on an
     * EMV-capable reader or SALE_CREDITCARD on any other reader. Debit gives SALE_EMV_SWIPE or
     * SALE_DEBITCARD by reader type. Everything else gives null.
     */
    private ConvergeApiTransactionType resolveSaleType(Tender tender) {
        if (tender.isCard()) {
            CardTender cardTender = (CardTender) tender;
            if (cardTender.isCreditCard()) {
                // Voice referral approval outranks the reader type: an approved referral on an EMV
                // reader still gives SALE_CREDITCARD_FORCE.
                return isVoiceReferralApproved(tender) ? ConvergeApiTransactionType.SALE_CREDITCARD_FORCE : (!cardTender.isEmvCardReader() ? ConvergeApiTransactionType.SALE_CREDITCARD : ConvergeApiTransactionType.SALE_EMV_SWIPE); 
            } else {
                if (cardTender.isDebitCard()) {
                    // Debit has no force variant; only the reader type decides.
                    return (!cardTender.isEmvCardReader() ? ConvergeApiTransactionType.SALE_DEBITCARD : ConvergeApiTransactionType.SALE_EMV_SWIPE);
                }
            }
        }        
        // Non-card tenders and card tenders that are neither credit nor debit give null, which the
        // sale builder treats as no request on the swiped and token paths and as a fallback in the
        // reader-not-required path.
        return null;
    }
    
    /**
     * Only credit tenders have a standalone refund type; every other tender gives null, and the
     * caller builds no request.
     */
    private ConvergeApiTransactionType resolveStandaloneRefundType(Tender tender) {
        if (tender.isCreditCard()) {
            return ConvergeApiTransactionType.STANDALONE_REFUND_CREDITCARD;
        }        
        return null;
    }
    
    /**
     * Checks credit, then debit, then EBT food stamp; the first match wins, and any other tender
     * gives null.
     */
    private ConvergeApiTransactionType resolveLinkedRefundType(Tender tender) {
        if (tender.isCreditCard()) {
            return ConvergeApiTransactionType.LINKED_REFUND_CREDITCARD;
        } else if (tender.isDebitCard()) {
            return ConvergeApiTransactionType.LINKED_REFUND_DEBITCARD;
        } else if (tender.isEbtFoodStamp()) {
            return ConvergeApiTransactionType.LINKED_REFUND_FOOD_STAMP;
        }        
        return null;
    }
    
    /**
     * True only when the tender is a CardTender, a voice referral answer was provided, and that
     * answer is an approval; the && order keeps both casts behind the instanceof test.
     */
    private boolean isVoiceReferralApproved(Tender tender) {
        return tender instanceof CardTender && ((CardTender)tender).isVoiceReferralAnswerProvided() 
                && ((CardTender)tender).isVoiceReferralApproval();
    }

    
    /**
     * Two tiers of checks: the merchant identity (merchant ID, user ID, PIN) and the vendor
     * identity (vendor ID, app name, app version). Each field must be non-null with getLength()
     * above zero, and the null test comes first in each pair, so getLength() is never called on
     * null.
     */
    private void validateCredentials(MerchantCredentials requestCredentials) throws MissingCredentialsException,
                                                                                    InvalidCredentialsException
        {
        // No credentials at all is reported as missing.
        if ( requestCredentials == null )
            throw new MissingCredentialsException();
        
        // Example: credentials with a merchant ID and user ID but an empty PIN throw
        // MissingCredentialsException, and the vendor fields are not examined.
        if ( requestCredentials.getMerchantId() == null || requestCredentials.getMerchantId().getLength()==0 ||
             requestCredentials.getUserId() == null || requestCredentials.getUserId().getLength()==0 ||
             requestCredentials.getPin() == null || requestCredentials.getPin().getLength()==0 )
            throw new MissingCredentialsException();
        
        // The merchant identity is complete at this point; a missing vendor field is reported as
        // invalid rather than missing.
        if ( requestCredentials.getVendorId() == null || requestCredentials.getVendorId().getLength()==0 ||
             requestCredentials.getVendorAppName() == null || requestCredentials.getVendorAppName().getLength()==0 ||
             requestCredentials.getVendorAppVersion() == null || requestCredentials.getVendorAppVersion().getLength()==0)
            throw new InvalidCredentialsException();
        }
    
    /**
     * Credentials configured on the account, or null when the weak reference has been cleared.
     */
    private MerchantCredentials getAccountCredentials()
    	{
		ConvergeAccount actualAccount = accountRef.get();
		
		if (actualAccount==null)
			return null;
		
		// The validating builders turn a null here into MissingCredentialsException; the batch and
		// EMV builders return null, and the signature builder passes it on.
		return actualAccount.getRequestCredentials();
    	}
    
    /**
     * Explicit credentials win, and a null argument falls back to the account. A non-null argument
     * is cast to MerchantCredentials, so it has to be one; the callers in this class pass
     * MerchantCredentials values.
     */
    private MerchantCredentials resolveCredentials(BaseCredentials hostCredentials)
    	{
    	//  Resolve the transaction host credentials, this could be from the MC or the transaction...
    	MerchantCredentials requestCredentials = null;
    	
    	if ( hostCredentials != null )
    		{
    		requestCredentials = (MerchantCredentials)hostCredentials;
    		}
    	else
    		{
    		requestCredentials = getAccountCredentials();
    		}
    	
    	return requestCredentials;
    	}
    
    
    /**
     * Same precedence as resolveCredentials, using the transaction's host credentials; a null
     * transaction counts as having none and falls back to the account.
     */
    private MerchantCredentials resolveTransactionCredentials(Transaction transaction)
    	{
    	MerchantCredentials requestCredentials = null;
    	
    	BaseCredentials hostCredentials = ((transaction != null)?transaction.getHostCredentials():null);
    	
    	if ( hostCredentials != null )
    		{
    		// Host credentials that are a BaseCredentials but not a MerchantCredentials raise
    		// ClassCastException here.
    		requestCredentials = (MerchantCredentials )hostCredentials;
    		}
    	else
    		{
    		requestCredentials = getAccountCredentials();
    		}
    	
    	return requestCredentials;
    	}
    
    
    /**
     * Wraps getTerminalConfiguration for callers that do not declare
     * TerminalConfigurationException; each failure it reports becomes null.
     */
    private ECLTerminalConfiguration getTerminalConfigurationOrNull()
    	{
		try 
			{
			return getTerminalConfiguration();
			} 
		catch (TerminalConfigurationException exception) 
			{
			return null;
			}
    	}
    
    
    /**
     * Reads the configuration from the account on every call, with nothing cached, so a
     * configuration change on the account shows up in the next request built.
     */
    private ECLTerminalConfiguration getTerminalConfiguration() throws TerminalConfigurationException
    	{
		ECLTerminalConfiguration    terminalConfiguration = null;
		
		//  Exception will be thrown if the configuration, its country code or its currency code is not present.
		ConvergeAccount actualAccount = accountRef.get();
		
		// A collected account leaves the configuration null, which the check below turns into an
		// exception.
		if ( actualAccount != null )
			terminalConfiguration = actualAccount.getTerminalConfiguration();
		
		// Country code and currency code are both required; a configuration missing either one is
		// rejected the same way as no configuration.
		if ( terminalConfiguration == null || terminalConfiguration.getCountryCode()==null || terminalConfiguration.getCurrencyCode()==null )
			throw new TerminalConfigurationException();
		
		return terminalConfiguration;
    	}
    
    
    /**
     * Builds a token request, or a DCC completion when the tender carries a DCC token. It returns
     * null rather than throwing when the configuration, credentials, transaction or tender is
     * missing.
     */
    private ConvergeTransactionRequest buildCreditCardRequest(MerchantCredentials credentials,
                                                              ConvergeApiTransactionType transactionType,
                                                              CurrencyTransaction transaction,
                                                              CardTender tender)
        {
        // Looks the configuration up again; a missing one gives null instead of the exception the
        // public builders throw.
        final ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationOrNull();
        
        if ( terminalConfiguration ==null || credentials==null || transaction == null || tender == null )
            return null;
        
        // A DCC token takes precedence, and the DCC completion ignores the credentials,
        // configuration and requested type.
        if ( tender.getDccEligibilityInfo() != null && !ECLStringUtil.isNullOrEmpty(tender.getDccEligibilityInfo().getDccToken(), true) ) 
        	{
        	return new DccCompletionRequest(transaction, tender);
        	}
        else
        	{
        	// Otherwise a token request is built with the requested type: PREAUTH_CREDITCARD from
        	// the pre-auth builder or SALE_CREDITCARD from the sale builder.
        	return new TokenRequest(terminalConfiguration, credentials, transactionType,transaction, tender);
        	}
        
        }
        
    
    /**
     * Loads ConvergeManualKeyedCardTransactionRequest by name through this class's loader, with
     * initialization deferred until the constructor runs, and calls its ten-argument constructor.
     * If the class is not on the classpath, the constructor signature differs, or construction
     * throws, the exception is swallowed and null is returned, so the sale gets no request.
     */
    private ConvergeTransactionRequest createManualKeyedRequest(ECLTerminalConfiguration terminalConfiguration,
                                                MerchantCredentials credentials,
                                                ConvergeApiTransactionType transactionType,
                                                ECLMoney subTotal, 
                                                ECLMoney discount,
                                                Collection<ECLTax> taxes, 
                                                ECLMoney gratuity,
                                                boolean isTaxInclusive,
                                                CardTender tender,
                                                ECLLanguageInformation transactionLanguage)
	    {
		try 
			{
			//  Create an instance of the manual entry transaction request using reflection.
			Class<?>  convergeManualKeyedCardTransactionRequestClass =  Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest",
																						 false, this.getClass().getClassLoader());
			
			if (convergeManualKeyedCardTransactionRequestClass==null)
				return null;
			
			// The parameter types must match the declared constructor exactly, including the
			// primitive boolean.class and the Collection interface; a mismatch throws
			// NoSuchMethodException, which the catch turns into null.
			Constructor convergeManualKeyedCardTransactionRequestConstructor = convergeManualKeyedCardTransactionRequestClass.getDeclaredConstructor(ECLTerminalConfiguration.class,
																																	MerchantCredentials.class,
																																	ConvergeApiTransactionType.class, 
																																	ECLMoney.class, 
																																	ECLMoney.class, 
																																	Collection.class, 
																																	ECLMoney.class, boolean.class, 
																																	CardTender.class,
																																	ECLLanguageInformation.class);
			
			// Arguments are passed in declaration order; isTaxInclusive is boxed for newInstance
			// and unboxed by reflection. An exception thrown by the constructor itself arrives
			// wrapped in InvocationTargetException and is caught below too.
			return (ConvergeTransactionRequest)convergeManualKeyedCardTransactionRequestConstructor.newInstance(terminalConfiguration,
																											credentials,
																											transactionType, 
																											subTotal, 
																											discount, 
																											taxes, 
																											gratuity, 
																											isTaxInclusive,
																											tender,
																											transactionLanguage);
			}
		catch (Exception exception) 
			{
			// Every reflective or construction failure maps to null, so callers cannot tell a
			// missing class from a failed constructor.
			return null;
			} 
	    }
    
    /**
     * Copies each non-null healthcare amount onto its own request field through getAmount(). A
     * null amount leaves its field unchanged, and a null healthcare block changes nothing.
     * Example: a transaction with only prescription and vision amounts sets
     * ssl_prescription_amount and ssl_vision_amount and nothing else.
     */
    protected void applyHealthcareAmounts(ConvergeTransactionRequest request, CurrencyTransaction transaction)
        {
        ECLHealthcareAmount healthcareAmount = transaction.getHealthcareAmount();
        
        if ( healthcareAmount != null )
            {
            ECLMoney otcAmount = healthcareAmount.getOverTheCounterAmount();
            
            if ( otcAmount != null )
                request.ssl_otc_amount=otcAmount.getAmount();
            
            ECLMoney prescriptionAmount = healthcareAmount.getPrescriptionAmount();
            
            if ( prescriptionAmount != null )
                request.ssl_prescription_amount = prescriptionAmount.getAmount();

            // Clinic amounts go to ssl_clinic_other_amount; the other kinds map to fields of
            // matching name.
            ECLMoney clinicAmount = healthcareAmount.getClinicAmount();
            
            if ( clinicAmount != null )
                request.ssl_clinic_other_amount = clinicAmount.getAmount();

            ECLMoney dentalAmount = healthcareAmount.getDentalAmount();
            
            if ( dentalAmount != null )
                request.ssl_dental_amount = dentalAmount.getAmount();

            ECLMoney visionAmount = healthcareAmount.getVisionAmount();
            
            if ( visionAmount != null )
                request.ssl_vision_amount = visionAmount.getAmount();

            ECLMoney transitAmount = healthcareAmount.getTransitAmount();
            
            if ( transitAmount != null )
                request.ssl_transit_amount = transitAmount.getAmount();
            }
        }
    
    /**
     * Runs the note, then the surcharge bypass, then the healthcare amounts. The three write
     * separate fields, and the bypass check reads a field none of them writes, so their order does
     * not change the result.
     */
    private void applyNoteAndExtras(ConvergeTransactionRequest request, CurrencyTransaction transaction)
	    {
		String  note = transaction.getNote();
			
		// The note is copied trimmed only when isNullOrEmpty, called with true, reports content;
		// otherwise ssl_description keeps its previous value.
		if ( !ECLStringUtil.isNullOrEmpty(note, true) )
			{
			request.ssl_description = note.trim();
			}

		applyBypassCreditSurcharge(request, transaction);
		applyHealthcareAmounts(request, transaction);
	    }

	/**
	 * Sets ssl_bypass_credit_surcharge to "Y" when the transaction asks to bypass the surcharge,
	 * or when the request has no surcharge amount and is not a PREAUTH_INCREMENT. The flag is
	 * never cleared here.
	 */
	private void applyBypassCreditSurcharge(ConvergeTransactionRequest request, CurrencyTransaction transaction) {
	    // Example: a sale request with a null surcharge amount and no bypass request still gets
	    // "Y"; a pre-auth increment with a null surcharge amount gets "Y" only when the
	    // transaction asks for bypass; a request with a surcharge amount set gets "Y" only on
	    // request.
	    if (transaction.getBypassCreditSurcharge() ||
	            (request.ssl_credit_surcharge_amount == null && (request.transactionType != ConvergeApiTransactionType.PREAUTH_INCREMENT))) {
	            request.ssl_bypass_credit_surcharge = "Y";
	        }
	}
    
    }
