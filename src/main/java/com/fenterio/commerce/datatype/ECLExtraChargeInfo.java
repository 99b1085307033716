package com.fenterio.commerce.datatype;

/**
 * A surcharge or service fee added to a transaction.
 */
public class ECLExtraChargeInfo {

    private final ECLExtraChargeType type;
    private final ECLMoney amount;

    public ECLExtraChargeInfo(ECLExtraChargeType type, ECLMoney amount) {
        this.type = type;
        this.amount = amount;
    }

    public ECLExtraChargeType getType() {
        return type;
    }

    public ECLMoney getAmount() {
        return amount;
    }
}
