/*
 * Converts a captured signature into the compressed string and format name sent with a signature
 * request. Both values are computed once in the constructor and never change.
 */
package com.fenterio.commerce;

class SignatureData
{
    private final String compressedSignature;
    private final String signatureFormat;

    private static final int MAX_SIGNATURE_SIZE = 100;

    public SignatureData(ECLSignatureData signature)
    {
        // MAX_SIGNATURE_SIZE is handed to getCompressedSignatureData as its argument; the
        // compression work happens there.
        this.compressedSignature = signature.getCompressedSignatureData(MAX_SIGNATURE_SIZE);
        this.signatureFormat = formatName(signature.getFormat());
    }

    public String getCompressedSignature()
    {
        return compressedSignature;
    }

    public String getSignatureFormat()
    {
        return signatureFormat;
    }

    private String formatName(ECLSignatureData.Format format)
    {
        // A null format throws NullPointerException here, and any format other than the two named
        // below yields "?".
        switch (format)
        {
            case JPG:
                return "JPG";
            case SIG_BIN_2:
                return "SIG_BIN_2";
            default:
                return "?";
        }
    }
}
