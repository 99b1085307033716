/*
 * Tip adjustment of an earlier transaction, named by its identifier, with a tip amount fixed at
 * construction and an issuer-verify flag that can be changed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Sets the tip of an earlier approved sale or pre-authorization.
 */
public class TipAdjustTransaction extends Transaction {
    /**
     * Kept exactly as given. Nothing here checks that it names an existing sale or
     * pre-authorization.
     */
    private final String originalTransactionIdentifier;
    private final ECLMoney tipAmount;
    /**
     * Starts as false, so the issuer does not verify unless setIssuerVerify(true) is called.
     */
    private boolean issuerVerify;

    public TipAdjustTransaction(String originalTransactionIdentifier, ECLMoney tipAmount) {
        super(ECLTransactionType.TIP_ADJUST);
        this.originalTransactionIdentifier = originalTransactionIdentifier;
        this.tipAmount = tipAmount;
    }

    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    public ECLMoney getTipAmount() {
        return tipAmount;
    }

    /**
     * True has the issuer verify the adjusted amount.
     */
    public boolean isIssuerVerify() {
        return issuerVerify;
    }

    public void setIssuerVerify(boolean issuerVerify) {
        this.issuerVerify = issuerVerify;
    }
}
