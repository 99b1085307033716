package com.fenterio.commerce;

/**
 * Whether the issuer asked for a voice referral before the card can be charged.
 */
public enum ECLVoiceReferralRequirement {
    NOT_REQUIRED,
    REQUIRED
}
