/*
 * Indexes session keys by their type. setSessionKeys fills the map, and both getters read it, so
 * there is at most one key per type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConvergeAccountRetrieveSessionKeysResponse extends ConvergeResponse {

    private Map<ECLSessionKeyType, ECLSessionKey> sessionKeysByType = new HashMap<ECLSessionKeyType, ECLSessionKey>();

    public ConvergeAccountRetrieveSessionKeysResponse() {

    }

    public List<ECLSessionKey> getSessionKeys() {

        // Builds a new list on each call, so changing it does not touch the map. The order follows
        // HashMap iteration and is not fixed.
        return new ArrayList<ECLSessionKey>(sessionKeysByType.values());
    }

    public ECLSessionKey getSessionKeyByType(ECLSessionKeyType sessionKeyType) {

        return sessionKeysByType.get(sessionKeyType);
    }

    protected void setSessionKeys(List<ECLSessionKey> sessionKeys) {

        if (sessionKeys != null) {
            for (ECLSessionKey sessionKey : sessionKeys) {
                // A later key of a type already present replaces the earlier one. A null list is
                // ignored and keeps any earlier keys.
                sessionKeysByType.put(sessionKey.getSessionKeyType(), sessionKey);
            }
        }
    }
}
