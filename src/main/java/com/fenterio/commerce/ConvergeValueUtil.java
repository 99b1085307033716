/*
 * Static helpers that reformat card expiry values, compute a transaction total and turn a
 * signature option into a lowercase name.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

class ConvergeValueUtil {

   /*
    * Swaps the two-character halves of a four-character date string; other input gives null.
    */
    public static String swapMonthYear(String mmYYYY) {
        String rv = null;
        if (null != mmYYYY) {
            if (4 == mmYYYY.length()) {
                // For example, "0826" becomes "2608".
                rv = mmYYYY.substring(2,4) + mmYYYY.substring(0,2);
            }
        }
        return rv;
    }

    public static String formatMonthYear(Date expDate) {
        if (expDate == null) {
            return null;
        }

        // A new formatter is created on each call, so no SimpleDateFormat instance is shared. The
        // output is the two-digit month followed by the two-digit year, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
        String result = sdf.format(expDate);
        return result;
    }

    public static ECLMoney calculateTotalAmount(ConvergeApiTransactionType type,
                                                ECLMoney subTotal,
                                                ECLMoney discount,
                                                Collection<ECLTax> taxes,
                                                ECLMoney gratuity,
                                                boolean usesTaxIncludedTransactions)
    {
        // For example, a subtotal of 1000 minus a discount of 100 gives 900. Taxes of 50 and 20
        // raise it to 970 unless tax is already included. A gratuity of 150 is added only for the
        // two EMV sale types or a lookup request type, giving 1120.
        ECLMoney finalAmount = ECLMoneyUtil.subtract(subTotal, discount);

        if(! usesTaxIncludedTransactions && taxes != null) {
            for(ECLTax tax : taxes) {
                finalAmount = ECLMoneyUtil.add(finalAmount, tax.getMoney());
            }
        }

        if (type == ConvergeApiTransactionType.SALE_EMVCARD || type == ConvergeApiTransactionType.SALE_EMV_SWIPE || ConvergeResponseMapper.isLookupRequestType(type)) {
            finalAmount = ECLMoneyUtil.add(finalAmount, gratuity);
        }

        return finalAmount;
    }

    public static String signatureOptionName(ECLSignatureOption value)
    {
		return ECLSignatureOption.isUnset(value) ? null : value.name().toLowerCase();
    }
}
