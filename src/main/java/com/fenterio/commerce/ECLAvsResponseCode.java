package com.fenterio.commerce;

/**
 * Address verification result. UNSET means no AVS result was sent, UNKNOWN that it was not
 * understood.
 */
public enum ECLAvsResponseCode {
    UNSET,
    UNKNOWN,
    ADDRESS_AND_ZIP_CODE_MATCH,
    ADDRESS_MATCH_BUT_ZIP_CODE_NO_MATCH,
    ADDRESS_MATCH_BUT_ZIP_CODE_IN_WRONG_FORMAT,
    ZIP_CODE_MATCH_BUT_ADDRESS_NOT_MATCH,
    ADDRESS_AND_ZIP_NOT_MATCH,
    ADDRESS_AND_ZIP_CODE_IN_WRONG_FORMAT,
    AVS_ERROR,
    AVS_NOT_SUPPORTED,
    AVS_NOT_AVAILABLE
}
