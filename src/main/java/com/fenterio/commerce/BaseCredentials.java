package com.fenterio.commerce;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

/**
 * Credentials a request is sent with.
 */
abstract class BaseCredentials {

    /**
     * Joins the values (sensitive data by its data, null as empty) and returns the SHA-256 hash of
     * the result in hex, so that the identifier can be kept without the secrets it is built from.
     */
    protected String joinIdentifiers(List<Object> identifiers) {
        StringBuilder joined = new StringBuilder();
        for (Object identifier : identifiers) {
            String value = identifier instanceof ECCSensitiveDataInterface ? ((ECCSensitiveDataInterface) identifier).getData() : (identifier != null ? identifier.toString() : null);
            joined.append(value != null ? value : "").append('|');
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(joined.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
