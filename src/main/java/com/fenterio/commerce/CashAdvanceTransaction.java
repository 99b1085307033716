package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Cash handed out against a card read by an EMV reader (chip or swipe). No discount, tax or
 * gratuity applies.
 */
public class CashAdvanceTransaction extends Transaction {
    private final ECLMoney subtotal;
    private ECLExtraChargeInfo extraChargeInfo;
    private ECLTriState partialApprovalAllowed = ECLTriState.NO;

    public CashAdvanceTransaction(ECLMoney subtotal) {
        super(ECLTransactionType.CASH_ADVANCE);
        this.subtotal = subtotal;
    }

    public ECLMoney getSubtotal() {
        return subtotal;
    }

    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }

    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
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

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return partialApprovalAllowed == ECLTriState.UNKNOWN;
    }
}
