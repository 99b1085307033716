package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Payment by card. The card is given as mag stripe or EMV data read by a card reader, as a token
 * from an earlier transaction, as manually keyed data, or not at all (a transaction that does not
 * require a card reader). The card type is the one the app states, else the one the card data
 * reports.
 */
public class CardTender extends Tender {
    private ECLCardType cardType;
    private ECLMagStripeCardData magStripeCardData;
    private ECLEmvCardData emvCardData;
    private boolean emvCardReader;
    private String tokenizedCardNumber;
    private String tokenExpirationDate;
    private boolean generateToken;
    private boolean addToken;
    private ECCSensitiveDataInterface manualKeyedCardNumber;
    private ECLTriState cardPresent = ECLTriState.UNKNOWN;
    private ECLVoiceReferralRequirement voiceReferralRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
    private boolean voiceReferralAnswerProvided;
    private boolean voiceReferralApproval;
    private String voiceReferralAuthorizationCode;
    private ECLSignatureOption signatureOption;
    private ECLDccEligibilityInfo dccEligibilityInfo;
    private ECLDccDecision dccDecision;
    private String originalAuthorizationResponseData;
    private String ps2000Data;
    private boolean emvApplicationSelectionRequired;
    private boolean cardReaderSessionKeysRequired;
    private boolean cardReaderKeystoreUpdateRequired;

    public CardTender() {
    }

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CARD;
    }

    /**
     * The stated type; without one, the mag stripe data's type; for EMV data without one, DEBIT
     * when a checking or savings account was chosen and CREDIT otherwise; else UNKNOWN.
     */
    public ECLCardType getCardType() {
        if (cardType != null && cardType != ECLCardType.UNKNOWN) {
            return cardType;
        }
        if (magStripeCardData != null && magStripeCardData.getCardType() != null) {
            return magStripeCardData.getCardType();
        }
        if (emvCardData != null) {
            ECLAccountType accountType = emvCardData.getAccountType();
            return (accountType == ECLAccountType.CHECKING || accountType == ECLAccountType.SAVINGS) ? ECLCardType.DEBIT : ECLCardType.CREDIT;
        }
        return ECLCardType.UNKNOWN;
    }

    /**
     * Also sets the type of the mag stripe data, which the swipe requests read.
     */
    public void setCardType(ECLCardType cardType) {
        this.cardType = cardType;
        applyCardTypeToMagStripeData();
    }

    @Override
    public boolean isCreditCard() {
        return getCardType() == ECLCardType.CREDIT;
    }

    @Override
    public boolean isDebitCard() {
        return getCardType() == ECLCardType.DEBIT;
    }

    @Override
    public boolean isEbtFoodStamp() {
        return getCardType() == ECLCardType.EBT_FOOD_STAMP;
    }

    @Override
    public boolean isEbtCashBenefit() {
        return getCardType() == ECLCardType.EBT_CASH_BENEFIT;
    }

    public ECLMagStripeCardData getMagStripeCardData() {
        return magStripeCardData;
    }

    public void setMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
        this.magStripeCardData = magStripeCardData;
        applyCardTypeToMagStripeData();
    }

    @Override
    public boolean hasMagStripeData() {
        return magStripeCardData != null;
    }

    public ECLEmvCardData getEmvCardData() {
        return emvCardData;
    }

    public void setEmvCardData(ECLEmvCardData emvCardData) {
        this.emvCardData = emvCardData;
    }

    @Override
    public boolean hasEmvData() {
        return emvCardData != null;
    }

    /**
     * True when the card was read on an EMV capable reader; a swipe there goes out as an EMV
     * swipe.
     */
    public boolean isEmvCardReader() {
        return emvCardReader;
    }

    public void setEmvCardReader(boolean emvCardReader) {
        this.emvCardReader = emvCardReader;
    }

    /**
     * True when the card number was keyed in on the card reader.
     */
    public boolean isManualCardEntry() {
        return magStripeCardData != null && magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED;
    }

    public String getTokenizedCardNumber() {
        return tokenizedCardNumber;
    }

    public void setTokenizedCardNumber(String tokenizedCardNumber) {
        this.tokenizedCardNumber = tokenizedCardNumber;
    }

    public String getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    /**
     * @param tokenExpirationDate MMYY
     */
    public void setTokenExpirationDate(String tokenExpirationDate) {
        this.tokenExpirationDate = tokenExpirationDate;
    }

    @Override
    public boolean isTokenizedCard() {
        return tokenizedCardNumber != null && !tokenizedCardNumber.trim().isEmpty();
    }

    /**
     * True asks the gateway to return a token for the card.
     */
    public boolean isGenerateToken() {
        return generateToken;
    }

    public void setGenerateToken(boolean generateToken) {
        this.generateToken = generateToken;
    }

    /**
     * True asks the gateway to store the card in its card vault.
     */
    public boolean isAddToken() {
        return addToken;
    }

    public void setAddToken(boolean addToken) {
        this.addToken = addToken;
    }

    /**
     * Card number keyed in by the app rather than read by a reader; a sale then needs the optional
     * manual-keyed request class.
     */
    public void setManualKeyedCardData(ECCSensitiveDataInterface cardNumber) {
        this.manualKeyedCardNumber = cardNumber;
    }

    public boolean hasManualKeyedCardData() {
        return manualKeyedCardNumber != null && manualKeyedCardNumber.getLength() > 0;
    }

    /**
     * Whether the card was present when it was keyed in; UNKNOWN until the app says.
     */
    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = (cardPresent == null) ? ECLTriState.UNKNOWN : cardPresent;
    }

    /**
     * Marks that the issuer asked for a voice referral, e.g. after a "call" decline. The app then
     * answers with setVoiceReferralAnswer.
     */
    public void setRequiresVoiceReferral(ECLVoiceReferralRequirement voiceReferralRequirement) {
        this.voiceReferralRequirement = (voiceReferralRequirement == null) ? ECLVoiceReferralRequirement.NOT_REQUIRED : voiceReferralRequirement;
    }

    /**
     * The answer the issuer gave on the phone: approved with an authorization code, or declined.
     * An approved answer sends a credit sale as a forced sale with that code.
     */
    public void setVoiceReferralAnswer(boolean approved, String authorizationCode) {
        this.voiceReferralAnswerProvided = true;
        this.voiceReferralApproval = approved;
        this.voiceReferralAuthorizationCode = authorizationCode;
    }

    public boolean isVoiceReferralAnswerProvided() {
        return voiceReferralAnswerProvided;
    }

    public boolean isVoiceReferralApproval() {
        return voiceReferralApproval;
    }

    public String getVoiceReferralAuthorizationCode() {
        return voiceReferralAuthorizationCode;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }

    public ECLDccEligibilityInfo getDccEligibilityInfo() {
        return dccEligibilityInfo;
    }

    public void setDccEligibilityInfo(ECLDccEligibilityInfo dccEligibilityInfo) {
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

    public ECLDccDecision getDccDecision() {
        return dccDecision;
    }

    public void setDccDecision(ECLDccDecision dccDecision) {
        this.dccDecision = dccDecision;
    }

    public String getOriginalAuthorizationResponseData() {
        return originalAuthorizationResponseData;
    }

    /**
     * The original authorization response data (OAR) of an earlier outcome for the same card.
     */
    public void setOriginalAuthorizationResponseData(String originalAuthorizationResponseData) {
        this.originalAuthorizationResponseData = originalAuthorizationResponseData;
    }

    public String getPs2000Data() {
        return ps2000Data;
    }

    /**
     * The PS2000 data of an earlier outcome for the same card.
     */
    public void setPs2000Data(String ps2000Data) {
        this.ps2000Data = ps2000Data;
    }

    /**
     * Set by the card reader while the card holds several applications and none is chosen.
     */
    public void setEmvApplicationSelectionRequired(boolean required) {
        this.emvApplicationSelectionRequired = required;
    }

    /**
     * Set by the card reader while it lacks the session keys it needs for this card.
     */
    public void setRequiresCardReaderConfigurationSessionKeys(boolean required) {
        this.cardReaderSessionKeysRequired = required;
    }

    /**
     * Set by the card reader while its EMV keys must be updated before this card can be read.
     */
    public void setRequiresCardReaderKeystoreInfoUpdate(boolean required) {
        this.cardReaderKeystoreUpdateRequired = required;
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        return emvApplicationSelectionRequired && emvCardData == null;
    }

    /**
     * A swiped card must be known as credit, debit or EBT.
     */
    @Override
    public boolean isTransactionPaymentTypeSelectionRequired() {
        return magStripeCardData != null && getCardType() == ECLCardType.UNKNOWN;
    }

    /**
     * A debit card whose data reports the account as UNKNOWN needs checking or savings chosen.
     */
    @Override
    public boolean isTransactionAccountTypeSelectionRequired() {
        if (!isDebitCard()) {
            return false;
        }
        ECLCardData cardData = (magStripeCardData != null) ? magStripeCardData : emvCardData;
        return cardData != null && cardData.getAccountType() == ECLAccountType.UNKNOWN;
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        return isKeyed() && cardPresent == ECLTriState.UNKNOWN;
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return cardReaderSessionKeysRequired;
    }

    /**
     * A card keyed in while not present needs at least the cardholder's ZIP code.
     */
    @Override
    public boolean requiresAvs() {
        String zip = getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP);
        return isKeyed() && cardPresent == ECLTriState.NO && (zip == null || zip.trim().isEmpty());
    }

    @Override
    public boolean requiresCardReaderKeystoreInfoUpdate() {
        return cardReaderKeystoreUpdateRequired;
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return voiceReferralAnswerProvided ? ECLVoiceReferralRequirement.NOT_REQUIRED : voiceReferralRequirement;
    }

    private boolean isKeyed() {
        return isManualCardEntry() || hasManualKeyedCardData();
    }

    private void applyCardTypeToMagStripeData() {
        if (magStripeCardData != null && cardType != null && cardType != ECLCardType.UNKNOWN) {
            magStripeCardData.setCardType(cardType);
        }
    }
}
