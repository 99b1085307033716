/*
 * Stores the cardholder's address verification values keyed by field and gives every requirement
 * question a default answer of false or NOT_REQUIRED. A subclass overrides only the answers that
 * differ for it. isCard is worked out from getType, so it needs no override.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base of every tender. It holds the cardholder's address verification values and answers what
 * the request builders and the processor ask of any tender; card tenders override the card
 * related answers.
 */
public abstract class Tender implements ECLTenderInterface {
    /**
     * EnumMap keeps one value per field, so setting a field again replaces the old value. A field
     * that was never set reads as null. Putting a null field throws NullPointerException, but a
     * null value is stored.
     */
    private final Map<ECLAVSField, String> avsFieldValues = new EnumMap<>(ECLAVSField.class);

    /**
     * Because the constructor is package-private, only classes in this package can extend Tender.
     */
    Tender() {
    }

    public String getAVSFieldValue(ECLAVSField field) {
        return avsFieldValues.get(field);
    }

    public void setAVSFieldValue(ECLAVSField field, String value) {
        avsFieldValues.put(field, value);
    }

    @Override
    public boolean isCard() {
        // Any subclass whose getType returns CARD answers true here, even without overriding this
        // method.
        return getType() == ECLTenderType.CARD;
    }

    @Override
    public boolean isCreditCard() {
        return false;
    }

    @Override
    public boolean isDebitCard() {
        return false;
    }

    @Override
    public boolean isTokenizedCard() {
        return false;
    }

    @Override
    public boolean hasMagStripeData() {
        return false;
    }

    public boolean hasEmvData() {
        return false;
    }

    public boolean isEbtFoodStamp() {
        return false;
    }

    public boolean isEbtCashBenefit() {
        return false;
    }

    public boolean isEmvApplicationSelectionRequired() {
        return false;
    }

    public boolean isTransactionPaymentTypeSelectionRequired() {
        return false;
    }

    public boolean isTransactionAccountTypeSelectionRequired() {
        return false;
    }

    public boolean requiresSpecifyingCardPresence() {
        return false;
    }

    public boolean requiresCardReaderConfigurationSessionKeys() {
        return false;
    }

    public boolean requiresAvs() {
        return false;
    }

    public boolean requiresCardReaderKeystoreInfoUpdate() {
        return false;
    }

    /**
     * Every tender that does not override this reports that no voice referral is needed.
     */
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return ECLVoiceReferralRequirement.NOT_REQUIRED;
    }
}
