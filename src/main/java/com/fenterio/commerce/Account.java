package com.fenterio.commerce;

/**
 * A gateway account as the processors and receipt processors hold it (weakly).
 */
abstract class Account implements ECLAccountInterface {
}
