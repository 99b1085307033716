package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * A transaction that charges an amount, possibly with a gratuity on top.
 */
public interface ECLCurrencyTransactionInterface extends ECLTransactionInterface {

    ECLMoney getTotalGratuity();
}
