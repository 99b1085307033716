/*
 * Holds the terminal settings returned by the gateway for building requests. The language,
 * country, currency and debit network preferences are fixed when the object is built. Preferences,
 * feature flags and credential hashes are filled in afterwards through package-private setters, so
 * outside callers can only read them. The two credential hashes are readable only within the
 * package, which keeps them out of the public view.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

/**
 * The terminal settings the gateway returned, which every request is built with. It also keeps
 * the hashes of the credentials it was retrieved with.
 */
public class ECLTerminalConfiguration {
    private final ECLLanguageInformation languageInformation;
    private final ECLCountryCode countryCode;
    private final ECLCurrencyCode currencyCode;
    private final ECLDebitNetworkPreferences debitNetworkPreferences;
    /**
     * Created eagerly and final, so it is never null; its own settings are changed in place, never
     * replaced.
     */
    private final ECLTerminalDeviceConfiguration terminalDeviceConfiguration = new ECLTerminalDeviceConfiguration();
    private ECLSurchargePreference surchargePreference;
    private ECLServiceFeePreference serviceFeePreference;
    private ECLPinlessDebitPreference pinlessDebitPreference;
    private ECLSignatureOption terminalSignatureOption;
    /**
     * Both OCT flags start as UNKNOWN rather than false, which lets a caller tell a value the
     * gateway never reported apart from one it explicitly disabled.
     */
    private ECLTriState isOctDisbursementEnabled = ECLTriState.UNKNOWN;
    private ECLTriState isOctFundingEnabled = ECLTriState.UNKNOWN;
    /**
     * These booleans default to false until the gateway response sets them.
     */
    private boolean ivuEnabled;
    private boolean dccEnabled;
    private boolean level3Supported;
    /**
     * Hashes of the credentials this configuration was retrieved with; they stay null until set
     * and have package-private getters only.
     */
    private String allCredentialsHash;
    private String accountCredentialsHash;

    /**
     * The constructor does not check its arguments, so a null passed here is returned unchanged by
     * the matching getter.
     */
    ECLTerminalConfiguration(ECLLanguageInformation languageInformation, ECLCountryCode countryCode, ECLCurrencyCode currencyCode, ECLDebitNetworkPreferences debitNetworkPreferences) {
        this.languageInformation = languageInformation;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        this.debitNetworkPreferences = debitNetworkPreferences;
    }

    public ECLLanguageInformation getLanguageInformation() { return languageInformation; }

    public ECLCountryCode getCountryCode() { return countryCode; }

    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }

    public ECLDebitNetworkPreferences getDebitNetworkPreferences() { return debitNetworkPreferences; }

    /**
     * @return the device configuration, never null
     */
    public ECLTerminalDeviceConfiguration getTerminalDeviceConfiguration() { return terminalDeviceConfiguration; }

    public ECLServiceFeePreference getServiceFeePreference() { return serviceFeePreference; }
    void setServiceFeePreference(ECLServiceFeePreference serviceFeePreference) { this.serviceFeePreference = serviceFeePreference; }

    public boolean isIvuEnabled() { return ivuEnabled; }
    void setIvuEnabled(boolean ivuEnabled) { this.ivuEnabled = ivuEnabled; }

    public ECLSurchargePreference getSurchargePreference() { return surchargePreference; }
    void setSurchargePreference(ECLSurchargePreference surchargePreference) { this.surchargePreference = surchargePreference; }

    public ECLPinlessDebitPreference getPinlessDebitPreference() { return pinlessDebitPreference; }
    void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) { this.pinlessDebitPreference = pinlessDebitPreference; }

    public ECLSignatureOption getTerminalSignatureOption() { return terminalSignatureOption; }
    void setTerminalSignatureOption(ECLSignatureOption terminalSignatureOption) { this.terminalSignatureOption = terminalSignatureOption; }

    public ECLTriState getIsOctDisbursementEnabled() { return isOctDisbursementEnabled; }
    void setIsOctDisbursementEnabled(ECLTriState value) { this.isOctDisbursementEnabled = value; }

    public ECLTriState getIsOctFundingEnabled() { return isOctFundingEnabled; }
    void setIsOctFundingEnabled(ECLTriState value) { this.isOctFundingEnabled = value; }

    public boolean isDccEnabled() { return dccEnabled; }
    void setDccEnabled(boolean dccEnabled) { this.dccEnabled = dccEnabled; }

    public boolean isLevel3Supported() { return level3Supported; }
    /**
     * Can only turn Level 3 support on, never off, so once enabled it stays true for this
     * instance.
     */
    void enableLevel3Support() { this.level3Supported = true; }

    /**
     * Package-private, so only code in this package can read the stored credential hash, unlike
     * the public settings above.
     */
    String getAllCredentialsHash() { return allCredentialsHash; }
    void setAllCredentialsHash(String allCredentialsHash) { this.allCredentialsHash = allCredentialsHash; }

    String getAccountCredentialsHash() { return accountCredentialsHash; }
    void setAccountCredentialsHash(String accountCredentialsHash) { this.accountCredentialsHash = accountCredentialsHash; }
}
