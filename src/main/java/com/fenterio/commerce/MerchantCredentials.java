/*
 * Holds a merchant's login and vendor identity as sensitive-data values fixed at construction,
 * plus device details (platform, platform version, mobile id) that are set afterwards through
 * setters. buildIdentifier and buildFullIdentifier pass selected getters, in a fixed order, to
 * joinIdentifiers from BaseCredentials. The full identifier also includes the PIN and the mobile
 * id, so its result depends on whether setMobileId was called first. getPlatformId turns the
 * stored platform into the code string the gateway expects.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.PlatformInformation.Platform;

import java.util.Arrays;

class MerchantCredentials extends BaseCredentials
{
    /**
     * The seven sensitive fields are final and assigned once in the constructor; some, such as
     * partnerAppId, may be null.
     */
    private final ECCSensitiveDataInterface pin;
    private final ECCSensitiveDataInterface userId;
    private final ECCSensitiveDataInterface merchantId;
    private final ECCSensitiveDataInterface partnerAppId;
    private final ECCSensitiveDataInterface vendorId;
    private final ECCSensitiveDataInterface vendorAppName;
    private final ECCSensitiveDataInterface vendorAppVersion;
    /**
     * Neither constructor sets these three fields, so they stay null until their setters are
     * called.
     */
    private String platformVersion;
    private String mobileId;
    private Platform platform;


    public MerchantCredentials(ECCSensitiveDataInterface merchantId,
                               ECCSensitiveDataInterface userId,
                               ECCSensitiveDataInterface pin,
                               ECCSensitiveDataInterface partnerAppId,
                               ECCSensitiveDataInterface vendorId,
                               ECCSensitiveDataInterface appName,
                               ECCSensitiveDataInterface appVersion)
    {
        this.merchantId = merchantId;
        this.userId = userId;
        this.pin = pin;
        this.partnerAppId = partnerAppId;
        this.vendorId = vendorId;
        this.vendorAppName = appName;
        this.vendorAppVersion = appVersion;
    }

    /**
     * The six-value form leaves partnerAppId null and passes everything else through unchanged.
     */
    public MerchantCredentials(ECCSensitiveData merchantId,
                               ECCSensitiveData userId,
                               ECCSensitiveData pin,
                               ECCSensitiveData vendorId,
                               ECCSensitiveData vendorAppName,
                               ECCSensitiveData vendorAppVersion)
    {
        this(merchantId, userId, pin, null, vendorId, vendorAppName, vendorAppVersion);
    }

    /**
     * Joins merchant id, user id and vendor id in that order; the PIN and the mobile id are left
     * out.
     */
    String buildIdentifier()
    {
        return joinIdentifiers(Arrays.asList(new Object[]{getMerchantId(), getUserId(), getVendorId()}));
    }

    /**
     * Joins merchant id, user id, PIN, vendor id and mobile id in that order; the mobile id is
     * null unless setMobileId was called.
     */
    String buildFullIdentifier()
    {
        return joinIdentifiers(Arrays.asList(new Object[]{getMerchantId(), getUserId(), getPin(), getVendorId(), getMobileId()}));
    }

    public ECCSensitiveDataInterface getVendorId()
    {
        return vendorId;
    }

    public ECCSensitiveDataInterface getPartnerAppId() { return partnerAppId; }

    public ECCSensitiveDataInterface getVendorAppName()
    {
        return vendorAppName;
    }

    public ECCSensitiveDataInterface getVendorAppVersion()
    {
        return vendorAppVersion;
    }

    public ECCSensitiveDataInterface getMerchantId()
    {
        return merchantId;
    }

    public ECCSensitiveDataInterface getUserId()
    {
        return userId;
    }

    public ECCSensitiveDataInterface getPin()
    {
        return pin;
    }

    public String getPlatformId()
    {
        // The null check is needed because switching on a null enum throws NullPointerException.
        if (this.platform == null)
        {
            return "NOMOB";
        }
        switch(this.platform)
        {
            case ANDROID:
                return "ANDROID2";
            case WINDOWS:
                return "WIN8";
            // Any platform other than ANDROID or WINDOWS falls back to the same "NOMOB" code as an
            // unset platform.
            default:
                return "NOMOB";
        }
    }

    public String getPlatformVersion()
    {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion)
    {
        this.platformVersion = platformVersion;
    }

    public Platform getPlatform()
    {
        return platform;
    }

    public void setPlatform(Platform platform)
    {
        this.platform = platform;
    }

    public String getMobileId()
    {
        return mobileId;
    }

    public void setMobileId(String mobileId)
    {
        this.mobileId = mobileId;
    }
}
