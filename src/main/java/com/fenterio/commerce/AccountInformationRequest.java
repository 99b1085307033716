/*
 * Builds the TERMINAL_SETUP request and records two identifiers of the credentials at construction
 * (the full and the account-level one), which AccountInformationCallback copies into the terminal
 * configuration. createResponse fixes the response type that the callback casts to.
 */
package com.fenterio.commerce;

class AccountInformationRequest extends ConvergeRequestBase {
    String allCredentialsHash;
    String accountCredentialsHash;

    public AccountInformationRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials) {
        super(terminalConfiguration, credentials, ConvergeApiTransactionType.TERMINAL_SETUP);
        allCredentialsHash = credentials.buildFullIdentifier();
        accountCredentialsHash = credentials.buildIdentifier();
    }

    String getAllCredentialsHash(){
        return allCredentialsHash;
    }

    String getAccountCredentialsHash(){
        return accountCredentialsHash;
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeAccountInformationResponse();
    }
}
