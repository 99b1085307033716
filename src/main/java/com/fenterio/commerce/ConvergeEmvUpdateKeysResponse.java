/*
 * Collects public key data and a key date string. addPublicKey appends in call order, and
 * getPublicKeys returns that same list, not a copy.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class ConvergeEmvUpdateKeysResponse extends ConvergeResponse {

   public String ssl_emv_key_date;

    public List<ECLPublicKeyData> publicKeys;


    public ConvergeEmvUpdateKeysResponse() {

        // Starting with an empty list lets addPublicKey run without a null check, though the
        // public field can still be replaced.
        this.publicKeys = new ArrayList<ECLPublicKeyData>();
    }

    public List<ECLPublicKeyData> getPublicKeys() {

        return this.publicKeys;
    }

    public String getKeyDate() {

        return ssl_emv_key_date;
    }

    public void setKeyDate(String date) {

        this.ssl_emv_key_date = date;
    }

    public void addPublicKey(ECLPublicKeyData data) {

        publicKeys.add(data);
    }
}
