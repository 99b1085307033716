/*
 * Builds the gateway request for a card eligibility lookup. The API transaction type is chosen
 * from the requested lookup types and from how the card is presented, before the superclass
 * constructor runs. The lookup types and data are then kept for the handler, and the credit
 * surcharge bypass flag is set. createResponse ties the request to
 * ConvergeCardEligibilityResponse.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

class CardEligibilityRequest extends LookupRequest {

    final EnumSet<ECLCardEligibilityLookupType> lookupTypes;
    final ECLCardEligibilityLookupData cardEligibilityLookupData;

    CardEligibilityRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
            EnumSet<ECLCardEligibilityLookupType> lookupTypes,
            ECLCardEligibilityLookupData cardEligibilityLookupData,
            CurrencyTransaction transaction, boolean isForceTransaction) {
        // resolveApiType and its helpers are static because they run as a super argument, before
        // any field of this object is assigned.
        super(terminalConfiguration, 
                credentials, 
                resolveApiType( lookupTypes, cardEligibilityLookupData, isForceTransaction), 
                cardEligibilityLookupData,        
                transaction);

        this.lookupTypes = lookupTypes;
        this.cardEligibilityLookupData = cardEligibilityLookupData;
        // Must come after lookupTypes is assigned, because it reads that field.
        applyBypassCreditSurcharge(transaction);
    }

    private void applyBypassCreditSurcharge(CurrencyTransaction transaction){

        // Since && binds tighter than ||, bypass is set when the transaction asks for it, or when
        // lookup types are given and exclude CREDIT_SURCHARGE. With null lookupTypes, only the
        // transaction flag counts.
        if(transaction.getBypassCreditSurcharge()
                || lookupTypes != null && !lookupTypes.contains(ECLCardEligibilityLookupType.CREDIT_SURCHARGE)){
            ssl_bypass_credit_surcharge="Y";
        }
    }

    private static ConvergeApiTransactionType resolveApiType(EnumSet<ECLCardEligibilityLookupType> lookupTypes,
            ECLCardEligibilityLookupData cardEligibilityLookupData, boolean isForceTransaction) {
        
        // A token source, present card data or a forced transaction uses a lookup specific to the
        // extra charge. Everything else uses the combined card eligibility lookup.
        if (cardEligibilityLookupData.getSource() == ECLCardEntryType.TOKEN
                || cardEligibilityLookupData.getCardData() != null || isForceTransaction) {
            return resolveLookupApiType(lookupTypes);
        } else {
            return resolveCardEligibilityApiType(lookupTypes);
        }
    }
    
    private static ConvergeApiTransactionType resolveLookupApiType( EnumSet<ECLCardEligibilityLookupType> lookupTypes){
        if(lookupTypes!=null){
            // CREDIT_SURCHARGE takes precedence over SERVICE_FEE. Null types, or neither type,
            // give UNKNOWN.
            if (lookupTypes.contains(ECLCardEligibilityLookupType.CREDIT_SURCHARGE)) {
                return ConvergeApiTransactionType.BIN_LOOKUP;
            } else if (lookupTypes.contains(ECLCardEligibilityLookupType.SERVICE_FEE)) {
                return ConvergeApiTransactionType.SERVICEFEE_LOOKUP;
            } 
        }
        return ConvergeApiTransactionType.UNKNOWN;
    }
    
    private static ConvergeApiTransactionType resolveCardEligibilityApiType(EnumSet<ECLCardEligibilityLookupType> lookupTypes){
        // Only a set holding exactly SERVICE_FEE gets a service fee lookup. For example,
        // {SERVICE_FEE, DCC} falls through to CARD_ELIGIBILITY_LOOKUP.
        if(lookupTypes != null && lookupTypes.size() == 1 
                && lookupTypes.contains(ECLCardEligibilityLookupType.SERVICE_FEE)){
            return ConvergeApiTransactionType.SERVICEFEE_LOOKUP;
        }
        return ConvergeApiTransactionType.CARD_ELIGIBILITY_LOOKUP;        
    }
    
    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeCardEligibilityResponse();
    }
    
}
