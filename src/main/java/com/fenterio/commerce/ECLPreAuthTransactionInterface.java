package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;

import java.util.Collection;

/**
 * A transaction of the pre-authorization family. These allow no gratuity, and a completion allows
 * no taxes.
 */
public interface ECLPreAuthTransactionInterface extends ECLTransactionInterface {

    ECLMoney getGratuityAmount();

    Collection<ECLTax> getTaxes();
}
