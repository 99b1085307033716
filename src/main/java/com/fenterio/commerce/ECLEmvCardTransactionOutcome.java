package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The outcome of an EMV chip transaction: the card outcome plus the ICC values the host returned
 * for the chip, the chip's final results, and the state of the follow-up reversal or update.
 */
public class ECLEmvCardTransactionOutcome extends ECLCardTransactionOutcome {
    private String iccCardType;
    private String iccCvmr;
    private String iccAid;
    private String iccTvr;
    private String iccTsi;
    private String iccAppName;
    private String iccAtc;
    private String iccCsn;
    private String iccAc;
    private String iccArc;
    private String iccIssuerAuthorization;
    private ECLIssuerScript iccIssuerScript;
    private String issuerApplicationData;
    private ECCSensitiveData macValue;
    private String macAmount;
    private String systemTraceAuditNumber;
    private String retrievalReferenceNumber;
    private String debitProcessingCode;
    private String debitResponseCode;
    private String iccIssuerScriptResults;
    private String iccFinalTsi;
    private final Set<ECLTransactionProcessingResponseFlag> processingResponseFlags = new LinkedHashSet<>();
    private boolean reverseFinished;
    private ECCError reversalError;
    private boolean updateFinished;
    private ECCError updateTransactionError;

    ECLEmvCardTransactionOutcome() {
    }

    public String getIccCardType() { return iccCardType; }
    /** The cardholder verification method the chip reports (see EmvUtil.convertCvmr). */
    public String getIccCvmr() { return iccCvmr; }
    public String getIccAid() { return iccAid; }
    public String getIccTvr() { return iccTvr; }
    public String getIccTsi() { return iccTsi; }
    public String getIccAppName() { return iccAppName; }
    public String getIccAtc() { return iccAtc; }
    public String getIccCsn() { return iccCsn; }
    public String getIccAc() { return iccAc; }
    /** Authorization response code for the chip (tag 8A). */
    public String getIccArc() { return iccArc; }
    /** Issuer authentication data (ARPC) for the chip. */
    public String getIccIssuerAuthorization() { return iccIssuerAuthorization; }
    public ECLIssuerScript getIccIssuerScript() { return iccIssuerScript; }
    public String getIssuerApplicationData() { return issuerApplicationData; }
    public ECCSensitiveData getMacValue() { return macValue; }
    public String getMacAmount() { return macAmount; }
    public String getSystemTraceAuditNumber() { return systemTraceAuditNumber; }
    public String getRetrievalReferenceNumber() { return retrievalReferenceNumber; }
    public String getDebitProcessingCode() { return debitProcessingCode; }
    public String getDebitResponseCode() { return debitResponseCode; }
    /** Issuer script results from the chip after it processed the host's answer. */
    public String getIccIssuerScriptResults() { return iccIssuerScriptResults; }
    /** Transaction status information from the chip after it processed the host's answer. */
    public String getIccFinalTsi() { return iccFinalTsi; }
    public Set<ECLTransactionProcessingResponseFlag> getProcessingResponseFlags() { return Collections.unmodifiableSet(processingResponseFlags); }
    /** True once a reversal of this transaction has ended, whatever its result. */
    public boolean isReverseFinished() { return reverseFinished; }
    public ECCError getReversalError() { return reversalError; }
    /** True once the final chip results have been sent to the gateway, whatever the result. */
    public boolean isUpdateFinished() { return updateFinished; }
    public ECCError getUpdateTransactionError() { return updateTransactionError; }

    /** Records the chip's issuer script results, sent to the gateway by the EMV update. */
    public void setIccIssuerScriptResults(String iccIssuerScriptResults) {
        this.iccIssuerScriptResults = iccIssuerScriptResults;
    }

    /** Records the chip's final TSI, sent to the gateway by the EMV update. */
    public void setIccFinalTsi(String iccFinalTsi) {
        this.iccFinalTsi = iccFinalTsi;
    }

    /** Replaces the authorization result, e.g. with DECLINED after the transaction was reversed. */
    public void updateResult(ECLTransactionAuthorizationResult result) {
        this.authorizationResult = result;
    }

    public void addProcessingResponseFlag(ECLTransactionProcessingResponseFlag flag) {
        if (flag != null) {
            processingResponseFlags.add(flag);
        }
    }

    public void setReversalError(ECCError reversalError) {
        this.reversalError = reversalError;
    }

    public void reverseFinished() {
        this.reverseFinished = true;
    }

    public void setUpdateTransactionError(ECCError updateTransactionError) {
        this.updateTransactionError = updateTransactionError;
    }

    public void updateFinished() {
        this.updateFinished = true;
    }

    public static class Builder {
        private final ECLEmvCardTransactionOutcome o = new ECLEmvCardTransactionOutcome();

        public Builder iccCardType(String v) { o.iccCardType = v; return this; }
        public Builder iccCvmr(String v) { o.iccCvmr = v; return this; }
        public Builder iccAid(String v) { o.iccAid = v; return this; }
        public Builder iccTvr(String v) { o.iccTvr = v; return this; }
        public Builder iccTsi(String v) { o.iccTsi = v; return this; }
        public Builder iccAppName(String v) { o.iccAppName = v; return this; }
        public Builder iccAtc(String v) { o.iccAtc = v; return this; }
        public Builder iccCsn(String v) { o.iccCsn = v; return this; }
        public Builder iccAc(String v) { o.iccAc = v; return this; }
        public Builder iccArc(String v) { o.iccArc = v; return this; }
        public Builder iccIssuerAuthorization(String v) { o.iccIssuerAuthorization = v; return this; }
        public Builder iccIssuerScript(ECLIssuerScript v) { o.iccIssuerScript = v; return this; }
        public Builder issuerApplicationData(String v) { o.issuerApplicationData = v; return this; }
        public Builder macValue(ECCSensitiveData v) { o.macValue = v; return this; }
        public Builder macAmount(String v) { o.macAmount = v; return this; }
        public Builder systemTraceAuditNumber(String v) { o.systemTraceAuditNumber = v; return this; }
        public Builder retrievalReferenceNumber(String v) { o.retrievalReferenceNumber = v; return this; }
        public Builder debitProcessingCode(String v) { o.debitProcessingCode = v; return this; }
        public Builder debitResponseCode(String v) { o.debitResponseCode = v; return this; }

        /** The EMV outcome with every value of parent plus the values given to this builder. */
        public ECLEmvCardTransactionOutcome buildBasedOn(ECLCardTransactionOutcome parent) {
            o.copyTransactionValues(parent);
            o.copyCardValues(parent);
            return o;
        }
    }
}
