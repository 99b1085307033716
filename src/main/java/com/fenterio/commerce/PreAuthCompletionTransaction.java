package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Completes (captures) or deletes (releases) an earlier pre-authorization. A completion carries
 * only a total amount: taxes or a gratuity make the processor reject it. A delete sends no
 * amount; the amount only gives the currency.
 */
public class PreAuthCompletionTransaction extends Transaction implements ECLPreAuthTransactionInterface {
    private final String transactionIdentifier;
    private final ECLMoney amount;
    private List<ECLTax> taxes = Collections.emptyList();
    private ECLMoney gratuityAmount;

    /**
     * @param type PRE_AUTH_COMPLETE or PRE_AUTH_DELETE
     */
    public PreAuthCompletionTransaction(ECLTransactionType type, String transactionIdentifier, ECLMoney amount) {
        super(type);
        this.transactionIdentifier = transactionIdentifier;
        this.amount = amount;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public Collection<ECLTax> getTaxes() {
        return taxes;
    }

    public void setTaxes(Collection<ECLTax> taxes) {
        this.taxes = (taxes == null) ? Collections.<ECLTax>emptyList() : Collections.unmodifiableList(new ArrayList<>(taxes));
    }

    @Override
    public ECLMoney getGratuityAmount() {
        return gratuityAmount;
    }

    public void setGratuityAmount(ECLMoney gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }
}
