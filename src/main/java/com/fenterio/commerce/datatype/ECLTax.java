/*
 * Pairs a tax kind with its money amount; both fields are final and set only by the constructor.
 */
package com.fenterio.commerce.datatype;

public class ECLTax {

    private final ECLTaxType type;
    private final ECLMoney money;

    public ECLTax(ECLTaxType type, ECLMoney money) {
        this.type = type;
        this.money = money;
    }

    public ECLTaxType getType() {
        return type;
    }

    public ECLMoney getMoney() {
        return money;
    }
}
