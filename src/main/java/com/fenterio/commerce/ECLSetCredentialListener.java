package com.fenterio.commerce;

/**
 * Receives the failure of setting a credential on an account.
 */
public interface ECLSetCredentialListener {
    void credentialDidFailToSet(ECLAccountInterface account, ECCError error);
}
