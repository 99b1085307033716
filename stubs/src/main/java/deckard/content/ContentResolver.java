// Stands in for the host platform's content resolver (the store behind its system settings).
package deckard.content;

import java.util.HashMap;
import java.util.Map;

public class ContentResolver {

    private final Map<String, String> settings;

    ContentResolver(Map<String, String> settings) {
        this.settings = settings == null ? new HashMap<>() : new HashMap<>(settings);
    }

    /**
     * The stored value, or null when the setting is absent.
     */
    public String getString(String name) {
        return settings.get(name);
    }
}
