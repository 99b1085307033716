package com.fenterio.commerce;

import java.lang.ref.WeakReference;

/**
 * Base of the processors that send account-level requests. The account is held weakly.
 */
abstract class AccountRequestProcessor implements ECLHistorianInterface {
    protected final WeakReference<Account> account;

    AccountRequestProcessor(Account account) {
        this.account = new WeakReference<>(account);
    }
}
