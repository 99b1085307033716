/*
 * Wraps one tender and passes its requirement questions through. Two package-set skip flags can
 * hide the card-presence and voice-referral requirements. The other questions always return the
 * tender's own answer.
 */
package com.fenterio.commerce;

/**
 * The choices the app must still make for a tender. A skipped item is never required.
 */
public class TenderRequirements {
    private final Tender tender;
    /**
     * Both flags start false, so the tender's answers pass through unchanged until a flag is set.
     */
    private boolean skipVoiceReferral;
    private boolean skipCardPresence;

    TenderRequirements(Tender tender) {
        this.tender = tender;
    }

    void setSkipVoiceReferral(boolean skip) {
        skipVoiceReferral = skip;
    }

    void setSkipCardPresence(boolean skip) {
        skipCardPresence = skip;
    }

    public boolean isEmvApplicationSelectionRequired() {
        return tender.isEmvApplicationSelectionRequired();
    }

    public boolean isTransactionPaymentTypeSelectionRequired() {
        return tender.isTransactionPaymentTypeSelectionRequired();
    }

    public boolean isTransactionAccountTypeSelectionRequired() {
        return tender.isTransactionAccountTypeSelectionRequired();
    }

    public boolean requiresSpecifyingCardPresence() {
        // With skipCardPresence set to true, this returns false even for a tender that needs card
        // presence. The && short-circuits, so the tender is not asked at all.
        return !skipCardPresence && tender.requiresSpecifyingCardPresence();
    }

    public boolean requiresCardReaderConfigurationSessionKeys() {
        return tender.requiresCardReaderConfigurationSessionKeys();
    }

    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        // When skipVoiceReferral is true, the answer is NOT_REQUIRED whatever the tender would
        // report.
        return skipVoiceReferral ? ECLVoiceReferralRequirement.NOT_REQUIRED : tender.getRequiresVoiceReferral();
    }
}
