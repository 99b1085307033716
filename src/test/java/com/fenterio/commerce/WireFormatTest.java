/*
 * Builds one cash sale request and checks both directions of its wire format. The first test
 * serializes the request and reads the XML back out of its form-encoded body, checking amounts,
 * escaping and credentials. The second test feeds gateway XML answers into parseResponse. An
 * approved answer must become a cash outcome through the default factory. An error code must
 * become a commerce error that wraps the gateway's own error.
 */
package com.fenterio.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class WireFormatTest {

    private static final ECLCurrencyCode USD = ECLCurrencyCode.USD;

    /**
     * Each call returns a fresh request, so a response parsed into one request cannot affect
     * another test or case.
     */
    private static CashRequest cashSale() {
        // The fifth credential holds &, < and >, so the body shows whether values are XML-escaped;
        // the first keeps its leading zeros.
        MerchantCredentials credentials = new MerchantCredentials(new ECCSensitiveData("0012345"), new ECCSensitiveData("apiuser"),
                new ECCSensitiveData("PIN1"), new ECCSensitiveData("V1"), new ECCSensitiveData("Till & <Co>"), new ECCSensitiveData("1.0"));
        credentials.setPlatform(PlatformInformation.Platform.WINDOWS);
        // Only the currency is given; the amounts below all use the same USD code.
        ECLTerminalConfiguration configuration = new ECLTerminalConfiguration(null, null, USD, null);
        // Of the amounts passed here, 1234 − 100 + 91 gives the 1225 cents that the first test
        // expects as ssl_amount.
        return new CashRequest(configuration, credentials, ConvergeApiTransactionType.SALE_CASH, new ECLMoney(USD, 1234),
                new ECLMoney(USD, 100), Collections.singletonList(new ECLTax(ECLTaxType.SALE_GENERAL, new ECLMoney(USD, 91))),
                new ECLMoney(USD, 250), false, new CashTender(), null);
    }

    @Test
    void requestBodyCarriesAmountsByCurrencyFactorAndEscapedValues() {
        // The body is the form field xmldata, whose value is URL-encoded XML.
        String body = new String(cashSale().getContent(), StandardCharsets.UTF_8);
        assertTrue(body.startsWith("xmldata="));
        // URL-decoding the value lets the assertions compare plain XML; each assertion passes the
        // XML as its failure message.
        String xml = URLDecoder.decode(body.substring("xmldata=".length()), StandardCharsets.UTF_8);

        assertTrue(xml.contains("<ssl_transaction_type>cashsale</ssl_transaction_type>"), xml);
        // At USD's two decimals, 1225 cents is written 12.25; 91 becomes 0.91 and 250 keeps its
        // trailing zero as 2.50.
        assertTrue(xml.contains("<ssl_amount>12.25</ssl_amount>"), xml);
        assertTrue(xml.contains("<ssl_salestax>0.91</ssl_salestax>"), xml);
        assertTrue(xml.contains("<ssl_tip_amount>2.50</ssl_tip_amount>"), xml);
        assertTrue(xml.contains("<ssl_vendor_app_name>Till &amp; &lt;Co&gt;</ssl_vendor_app_name>"), xml);
        assertTrue(xml.contains("<ssl_merchant_id>0012345</ssl_merchant_id>"), xml);
    }

    @Test
    void gatewayAnswerBecomesOutcomeAndErrorCodeBecomesMappedError() throws Exception {
        CashRequest approved = cashSale();
        approved.parseResponse(new ByteArrayInputStream(("<txn><ssl_result>0</ssl_result><ssl_result_message>APPROVAL</ssl_result_message>"
                + "<ssl_txn_id>0412ABC-77</ssl_txn_id><ssl_amount>12.25</ssl_amount><ssl_base_amount>9.75</ssl_base_amount>"
                + "<ssl_transaction_type>SALE</ssl_transaction_type></txn>").getBytes(StandardCharsets.UTF_8)));
        // A result of 0 with APPROVAL leaves no error on the request.
        assertNull(approved.getError());
        ECLTransactionOutcome outcome = new ECLDefaultConvergeFactory().createECLTransactionOutcomeWithCash(approved, USD);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        assertEquals("0412ABC-77", outcome.getIdentifier());
        // The authorized amount follows ssl_amount (12.25 gives 1225 cents), not ssl_base_amount
        // (9.75).
        assertEquals(new ECLMoney(USD, 1225), outcome.getAmountAuthorized());
        assertEquals(ECLTenderType.CASH, outcome.getTenderType());

        CashRequest refused = cashSale();
        // The answer carries whatever number the enum gives PinInvalid, so the test does not
        // depend on that number.
        int pinInvalid = ECLConvergeError.Codes.PinInvalid.getCode();
        refused.parseResponse(new ByteArrayInputStream(("<txn><errorCode>" + pinInvalid + "</errorCode><errorName>PinInvalid</errorName>"
                + "<errorMessage>The PIN is invalid</errorMessage></txn>").getBytes(StandardCharsets.UTF_8)));
        // The gateway's PinInvalid surfaces as ECLTransactionInvalidCredentials, and the gateway
        // error is kept as the first wrapped error along with its errorMessage.
        ECLCommerceError error = (ECLCommerceError) refused.getError();
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials, error.getCode());
        ECLConvergeError cause = (ECLConvergeError) error.getErrors().get(0);
        assertEquals(ECLConvergeError.Codes.PinInvalid, cause.getCode());
        assertEquals("The PIN is invalid", cause.getMessage());
    }
}
