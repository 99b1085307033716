// Stands in for the host platform's system settings provider.
package deckard.provider;

import com.fenterio.commerce.PlatformInformation.Platform;
import deckard.content.ContentResolver;

public class Settings {

    private Settings() {
    }

    public static class Secure {

        public enum SecureSetting {
            DEVICEID,
            PLATFORM,
            PLATFORM_VERSION
        }

        private Secure() {
        }

        /**
         * The value stored under the setting's name, or null.
         */
        public static String getString(ContentResolver resolver, SecureSetting setting) {
            return resolver.getString(setting.name());
        }

        /**
         * The PLATFORM setting (ANDROID or WINDOWS, case-insensitive); without a valid one, WINDOWS
         * when os.name names Windows and ANDROID otherwise.
         */
        public static Platform getPlatform(ContentResolver resolver) {
            String setting = getString(resolver, SecureSetting.PLATFORM);
            for (Platform platform : Platform.values()) {
                if (platform.name().equalsIgnoreCase(setting == null ? null : setting.trim())) {
                    return platform;
                }
            }
            return System.getProperty("os.name", "").toLowerCase().contains("windows") ? Platform.WINDOWS : Platform.ANDROID;
        }

        /**
         * The PLATFORM_VERSION setting; without one, os.version.
         */
        public static String getPlatformVersion(ContentResolver resolver) {
            String version = getString(resolver, SecureSetting.PLATFORM_VERSION);
            return version != null ? version : System.getProperty("os.version");
        }
    }
}
