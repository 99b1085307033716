/*
 * Carries one certificate authority public key record as plain text fields for loading into a card
 * reader. Each field is an independent mutable string filled through its setter, and nothing here
 * parses, validates or checks fields against each other, so values reach readers exactly as set.
 */
package com.fenterio.commerce;

/**
 * One EMV certificate authority public key, as the gateway sends it for loading into a card
 * reader.
 */
public class ECLPublicKeyData {
    /**
     * All fields start null until their setters run; a record read before being filled returns
     * null from each getter.
     */
    private String rId;
    private String cAPublicKeyIndex;
    private String hashId;
    private String digitalSignatureId;
    private String cAPublicKey;
    /**
     * The key length is kept as text, not a number, so callers must convert it themselves before
     * comparing it with the key's actual size.
     */
    private String cAPublicKeyLength;
    private String exponent;
    /**
     * The checksum is stored as given; this class never computes it or compares it with the key.
     */
    private String checkSum;

    public String getrId() { return rId; }
    public void setrId(String rId) { this.rId = rId; }
    public String getcAPublicKeyIndex() { return cAPublicKeyIndex; }
    public void setcAPublicKeyIndex(String cAPublicKeyIndex) { this.cAPublicKeyIndex = cAPublicKeyIndex; }
    public String getHashId() { return hashId; }
    public void setHashId(String hashId) { this.hashId = hashId; }
    public String getDigitalSignatureId() { return digitalSignatureId; }
    public void setDigitalSignatureId(String digitalSignatureId) { this.digitalSignatureId = digitalSignatureId; }
    public String getcAPublicKey() { return cAPublicKey; }
    public void setcAPublicKey(String cAPublicKey) { this.cAPublicKey = cAPublicKey; }
    public String getcAPublicKeyLength() { return cAPublicKeyLength; }
    public void setcAPublicKeyLength(String cAPublicKeyLength) { this.cAPublicKeyLength = cAPublicKeyLength; }
    public String getExponent() { return exponent; }
    public void setExponent(String exponent) { this.exponent = exponent; }
    public String getCheckSum() { return checkSum; }
    public void setCheckSum(String checkSum) { this.checkSum = checkSum; }
}
