// Stands in for the host platform's application context.
package deckard.content;

import java.util.Map;

/**
 * The application's view of the host: here only its settings, given as name/value pairs keyed by
 * the Settings.Secure.SecureSetting names (e.g. "DEVICEID").
 */
public class Context {

    private final ContentResolver contentResolver;

    public Context(Map<String, String> settings) {
        this.contentResolver = new ContentResolver(settings);
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }
}
