/*
 * Turns a card eligibility lookup response into one combined result for the listener. The shared
 * lookup handling runs first and may report a BIN lookup result. An extra-charge outcome and a DCC
 * eligibility info are then built separately from the same request and response, wrapped in
 * ECLCardEligibilityInfo and sent through onCardEligibilityInfo. The request's lookupTypes decide
 * which response fields are read, and either part is null when its lookup type was not requested.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTriState;

import java.math.BigDecimal;
import java.util.EnumSet;

class CardEligibilityHandler extends LookupHandler<CardEligibilityRequest> {

    CardEligibilityHandler(HostTransactionRequest transactionRequest, HostResponseListener ecHost) {
        super(transactionRequest, ecHost);
    }

    @Override
    void processResponse(CardEligibilityRequest vmRequest) {
        // Runs first so that BIN_LOOKUP and CARD_ELIGIBILITY_LOOKUP requests report
        // onBinLookupResult before the combined eligibility info is sent.
        super.handleLookupResponse(vmRequest);

        // The cast relies on CardEligibilityRequest.createResponse building a
        // ConvergeCardEligibilityResponse.
        ConvergeCardEligibilityResponse vmResponse = (ConvergeCardEligibilityResponse) vmRequest.getResponse();
        ECLExtraChargeLookupOutcome extraChargeLookupOutcome = buildExtraChargeOutcome(vmRequest, vmResponse);
        ECLDccEligibilityInfo dccEligibilityInfo = buildDccEligibilityInfo(vmRequest, vmResponse);

        ECLCardEligibilityInfo cardEligibilityInfo = new ECLCardEligibilityInfo(extraChargeLookupOutcome, dccEligibilityInfo);

        listener.onCardEligibilityInfo(cardEligibilityInfo);
    }

    /**
     * Returns null when neither CREDIT_SURCHARGE nor SERVICE_FEE was requested. If both are
     * requested, CREDIT_SURCHARGE wins and the service fee fields are ignored.
     */
    private ECLExtraChargeLookupOutcome buildExtraChargeOutcome(CardEligibilityRequest vmRequest, ConvergeCardEligibilityResponse vmResponse) {

        EnumSet<ECLCardEligibilityLookupType> lookupTypes = vmRequest.lookupTypes;

        String extraChargePercent;
        String extraChargeAmount;
        ECLTriState allowedValue;

        if (lookupTypes.contains(ECLCardEligibilityLookupType.CREDIT_SURCHARGE)) {

            // The ssl_-prefixed flag is read first, and the second field is used only when that
            // flag maps to UNKNOWN.
            allowedValue = ConvergeResponseMapper.yesNoToTriState(vmResponse.ssl_surcharge_allowed);

            if (allowedValue == ECLTriState.UNKNOWN) {
                allowedValue = ConvergeResponseMapper.yesNoToTriState(vmResponse.surchargeAllowed);
            }

            extraChargePercent = vmResponse.ssl_credit_surcharge_percent;
            extraChargeAmount = vmResponse.ssl_credit_surcharge_amount;

        } else if (lookupTypes.contains(ECLCardEligibilityLookupType.SERVICE_FEE)) {

            allowedValue = ConvergeResponseMapper.yesNoToTriState(vmResponse.ssl_service_fee_allowed);

            if (allowedValue == ECLTriState.UNKNOWN) {
                allowedValue = ConvergeResponseMapper.yesNoToTriState(vmResponse.serviceFeeAllowed);
            }

            extraChargePercent = vmResponse.ssl_service_fee_percent;
            extraChargeAmount = vmResponse.ssl_service_fee_amount;

        } else {
            return null;
        }

        // allowExtraCharge is true only for YES, so NO and UNKNOWN both deny the charge. The
        // charge, total and base amounts are all read in the request's currency code.
        return new ECLExtraChargeLookupOutcome.Builder()
                .extraChargeType(vmRequest.cardEligibilityLookupData.getExtraChargeLookupType())
                .allowExtraCharge(allowedValue == ECLTriState.YES)
                .extraChargePercent(extraChargePercent)
                .extraChargeAmount(vmRequest.currencyCode, extraChargeAmount)
                .extraChargeAmountRequired(vmRequest.cardEligibilityLookupData.isExtraChargeAmountRequired())
                .totalAmount(vmRequest.currencyCode, vmResponse.ssl_total_amount)
                .baseAmount(vmRequest.currencyCode, vmResponse.ssl_amount)
                .extraChargeConfirmationOption(vmRequest.cardEligibilityLookupData.getExtraChargeConfirmationOption())
                .build();
    }

    /**
     * Returns null when DCC was not requested. It returns an empty ECLDccEligibilityInfo when
     * there is no token or when any step below throws.
     */
    private ECLDccEligibilityInfo buildDccEligibilityInfo(CardEligibilityRequest vmRequest, ConvergeCardEligibilityResponse vmResponse) {
        
        ECLDccEligibilityInfo dccEligibilityInfo;
        EnumSet<ECLCardEligibilityLookupType> lookupTypes = vmRequest.lookupTypes;
        
        if(lookupTypes.contains(ECLCardEligibilityLookupType.DCC)){
            // Without a DCC token, or with unparsable DCC data, an empty eligibility info is returned.
            
            if(!ECLStringUtil.isNullOrEmpty(vmResponse.ssl_dcc_token,true)){
        
                try {
                    
                    // The raw rate is scaled down by ten to the exponent. For example, rate
                    // "13456" with exponent "4" gives 13456 / 10^4 = 1.3456. A null or non-numeric
                    // string throws here and is caught below.
                    double conversionRate = Double.parseDouble(vmResponse.ssl_conversion_rate);
                    double dccExponent = Double.parseDouble(vmResponse.ssl_dcc_exponent);
                    double dccConversionRate = conversionRate  / Math.pow(10,dccExponent);
                    
                    // The total amount is used as the base when present, and ssl_amount is used
                    // otherwise. The same string feeds both the money value and the info.
                    String baseAmount = !ECLStringUtil.isNullOrEmpty(vmResponse.ssl_total_amount,true)?vmResponse.ssl_total_amount:vmResponse.ssl_amount;
                    String cardholderAmount = ConvergeResponseMapper.padTrailingZero(vmResponse.ssl_cardholder_amount);
                    
                    ECLDccAmount dccAmount = new ECLDccAmount(
                            ECLMoneyUtil.convertStringToMoney(vmRequest.currencyCode, baseAmount),
                            cardholderAmount,
                            vmResponse.ssl_cardholder_currency);
        
                    // The rate goes through Double.toString so BigDecimal gets the short decimal
                    // form, 1.3456, rather than the exact binary expansion of the double. A null
                    // or malformed ssl_markup throws inside new BigDecimal and ends in the catch.
                    dccEligibilityInfo = new ECLDccEligibilityInfo(
                            vmResponse.ssl_dcc_token,
                            cardholderAmount,
                            vmResponse.ssl_cardholder_currency,
                            baseAmount,
                            vmResponse.ssl_merchant_currency,
                            new BigDecimal(Double.toString(dccConversionRate)),
                            new BigDecimal(vmResponse.ssl_markup),
                            vmResponse.ssl_dcc_rate_provider,
                            dccAmount);
                } catch (Exception dccEx) {
                    // Any failure while parsing or building falls back to an empty info, so the
                    // extra-charge part is still delivered.
                    dccEligibilityInfo = new ECLDccEligibilityInfo();
                }
            } else {
                dccEligibilityInfo = new ECLDccEligibilityInfo();
            }
        }else{
            dccEligibilityInfo = null;
        }
        
        return dccEligibilityInfo;
    }
}
