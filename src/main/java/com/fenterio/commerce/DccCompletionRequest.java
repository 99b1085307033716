/*
 * Request that completes a DCC transaction. It sends the DCC token from the tender's eligibility
 * info and whether the cardholder accepted the conversion.
 */
package com.fenterio.commerce;

class DccCompletionRequest extends ConvergeTransactionRequest {
    
    @NameAlias("ID")
    public String ssl_dcc_id;

    @NameAlias("dccoption")
    public String ssl_dcc_option;
    
    DccCompletionRequest(CurrencyTransaction transaction, CardTender tender){
        
        this.transactionType = ConvergeApiTransactionType.COMPLETE_DCC;
        this.currencyCode = transaction.getCurrencyCode();
        
        // Manual entry is checked before token. If the card is neither, the entry type keeps its
        // default.
        if(tender.isManualCardEntry()){
            this.setCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
        }else if(tender.isTokenizedCard()){
            this.setCardEntryType(ECLCardEntryType.TOKEN);
        }
        
        // The tender must carry DCC eligibility info, since a null info would throw here.
        this.ssl_dcc_id = tender.getDccEligibilityInfo().getDccToken();
        // Any decision other than ACCEPT, including null, sends "N".
        this.ssl_dcc_option = tender.getDccDecision() == ECLDccDecision.ACCEPT?"Y":"N";
        
        
    }
    
}
