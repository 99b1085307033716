/*
 * Shared base for Converge gateway requests: it fills public ssl_ fields from the credentials,
 * serializes them through a lazily created payload, and parses the XML reply. getContent and
 * getSensitiveFields read the same cached payload. parseResponse builds a fresh ConvergeResponse,
 * walks the elements under the txn root through readInTag and readTagBody, and stores each
 * text-only element by its tag name. It then fails the request if the response reports an error
 * code. Subclasses can hook the walk through readyToProcessTag and finishedProcessingTag.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class ConvergeRequestBase extends HostTransactionRequest {

    /**
     * Timeout in seconds given to the parent by the no-argument constructor, which the other
     * field-filling constructors chain to.
     */
    private static final int TIMEOUT_SECONDS = 50;
    private static final String APP_ID = "VMM";
    private static final String CLIENT_API_SOURCE_NAME = "COMMERCE_SDK";

    protected ConvergeApiTransactionType transactionType;
    public String ssl_transaction_type;

    public Boolean ssl_show_form = null;

    protected ConvergeResponse response;
    protected ECLCurrencyCode currencyCode;
    protected ECLTerminalConfiguration terminalConfiguration;
    protected RequestPayload formatter;

    public ECCSensitiveDataInterface ssl_pin;
    public ECCSensitiveDataInterface ssl_user_id;
    public ECCSensitiveDataInterface ssl_merchant_id;
    public String ssl_vm_mobile_source;
    public String ssl_mobile_id;
    public String ssl_app_id;
    public String ssl_merchant_txn_id;
    public String ssl_client_txn_id;

    public ECCSensitiveDataInterface ssl_vendor_id;
    public ECCSensitiveDataInterface ssl_vendor_app_name;
    public ECCSensitiveDataInterface ssl_vendor_app_version;
    public ECCSensitiveDataInterface ssl_partner_app_id;
    public String ssl_client_api_source;
    public String ssl_client_api_source_version;
    public String ssl_client_api_platform;
    public String ssl_client_api_platform_version;

    public ConvergeRequestBase() {
        super(TIMEOUT_SECONDS, "application/x-www-form-urlencoded");
    }

    /**
     * credentials, transactionType and the credentials' platform are dereferenced here, so none
     * may be null. currencyCode stays null on this path; the four-argument constructor sets it
     * after calling this one.
     */
    public ConvergeRequestBase(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType) {
        this();
        this.terminalConfiguration = terminalConfiguration;

        this.transactionType = transactionType;
        this.ssl_transaction_type = transactionType.toString();

        this.ssl_merchant_id = credentials.getMerchantId();
        this.ssl_user_id = credentials.getUserId();
        this.ssl_pin = credentials.getPin();
        this.ssl_partner_app_id = credentials.getPartnerAppId();

        this.ssl_vendor_app_name = credentials.getVendorAppName();
        this.ssl_vendor_app_version = credentials.getVendorAppVersion();
        this.ssl_vendor_id = credentials.getVendorId();
        this.ssl_client_api_platform = credentials.getPlatform().name();
        this.ssl_client_api_platform_version = credentials.getPlatformVersion();
        this.ssl_client_api_source = CLIENT_API_SOURCE_NAME;
        this.ssl_client_api_source_version = ECLCoreInformation.getVersion();

        this.ssl_app_id = APP_ID;
        this.ssl_mobile_id = credentials.getMobileId();
        this.ssl_vm_mobile_source = credentials.getPlatformId();
    }

    public ConvergeRequestBase(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ConvergeApiTransactionType transactionType, ECLCurrencyCode currencyCode) {
        this(terminalConfiguration, credentials, transactionType);
        this.currencyCode = currencyCode;
    }

    /**
     * Copies each field by reference, so the copy shares the source's response, payload formatter
     * and sensitive-data objects; inherited state is copied by the parent.
     */
    public ConvergeRequestBase(ConvergeRequestBase copy) {
        super(copy);

        this.transactionType = copy.transactionType;
        this.ssl_transaction_type = copy.ssl_transaction_type;
        this.ssl_show_form = copy.ssl_show_form;
        this.response = copy.response;
        this.currencyCode = copy.currencyCode;
        this.terminalConfiguration = copy.terminalConfiguration;
        this.formatter = copy.formatter;
        this.ssl_pin = copy.ssl_pin;
        this.ssl_user_id = copy.ssl_user_id;
        this.ssl_merchant_id = copy.ssl_merchant_id;
        this.ssl_vm_mobile_source = copy.ssl_vm_mobile_source;
        this.ssl_mobile_id = copy.ssl_mobile_id;
        this.ssl_app_id = copy.ssl_app_id;
        this.ssl_merchant_txn_id = copy.ssl_merchant_txn_id;
        this.ssl_client_txn_id = copy.ssl_client_txn_id;
        this.ssl_partner_app_id = copy.ssl_partner_app_id;
        this.ssl_vendor_id = copy.ssl_vendor_id;
        this.ssl_vendor_app_name = copy.ssl_vendor_app_name;
        this.ssl_vendor_app_version = copy.ssl_vendor_app_version;
        this.ssl_client_api_source = copy.ssl_client_api_source;
        this.ssl_client_api_source_version = copy.ssl_client_api_source_version;
        this.ssl_client_api_platform = copy.ssl_client_api_platform;
        this.ssl_client_api_platform_version = copy.ssl_client_api_platform_version;
    }

    @Override
    public byte[] getContent() {
        return getRequestFormatter().toBytes();
    }

    /**
     * False when no terminal configuration was given.
     */
    public boolean isIVUEnabled() {
        return terminalConfiguration != null && terminalConfiguration.isIvuEnabled();
    }

    /**
     * Built once from this request and the currency factor, then reused by getContent and
     * getSensitiveFields until setRequestFormatter replaces it; setting null makes the next call
     * rebuild it.
     */
    protected RequestPayload getRequestFormatter() {
        if (formatter == null) {
            formatter = new XmlRequestPayload(this, getCurrencyFactor());
        }
        return formatter;
    }

    public void setRequestFormatter(RequestPayload formatter) {
        this.formatter = formatter;
    }

    protected long getCurrencyFactor() {
        return ECLMoneyUtil.getCurrencyFactor(currencyCode);
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    ECLTerminalConfiguration getTerminalConfig() {
        return terminalConfiguration;
    }

    protected ConvergeResponse createResponse() {
        return ECLConvergeExtension.Instance.getConvergeFactory().createConvergeResponse();
    }

    public ConvergeResponse getResponse() {
        return response;
    }

    @Override
    public void parseResponse(InputStream responseStream) throws IOException {
        // Every call replaces the response object, so values from an earlier parse are not carried
        // over.
        this.response = createResponse();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(responseStream, null);
            // Moves to the first start tag and throws unless it is named txn; that parser error
            // leaves as an IOException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "txn");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                readInTag(parser, responseStream);
            }
        } catch (XmlPullParserException xe) {
            // Parser errors leave as IOException, and the error-code check below then does not
            // run.
            throw new IOException("xml parser exception", xe);
        }
        ECCError error = response.checkForErrorCode();
        if (error != null) {
            failed(error);
        }
    }

    /**
     * Called on a start tag. If the next event is text, it returns that text and moves to the next
     * tag: the end tag for a leaf, or the first child when a container holds whitespace. Otherwise
     * it returns an empty string and stays on that event.
     */
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * The hooks run around the body, and the require calls throw unless the body ended on this
     * element's own end tag.
     */
    protected void readInTag(XmlPullParser parser, InputStream responseStream) throws XmlPullParserException, IOException {
        String name = parser.getName();
        readyToProcessTag(name);
        parser.require(XmlPullParser.START_TAG, null, name);
        readTagBody(parser, responseStream, name);
        parser.require(XmlPullParser.END_TAG, null, name);
        finishedProcessingTag(name);
    }

    /**
     * A start tag after readText means a container: each child is read, with nextTag stepping to
     * the next sibling or this element's end tag, and the container's own name is never stored.
     * Otherwise the text is stored under the tag name, so nested leaves land flat in one response.
     * For example, <ssl_result>0</ssl_result> sets ssl_result to 0, and <ssl_note/> sets ssl_note
     * to an empty string.
     */
    protected void readTagBody(XmlPullParser parser, InputStream responseStream, String name) throws XmlPullParserException, IOException {
        String value = readText(parser);
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                readInTag(parser, responseStream);
                parser.nextTag();
            }
        } else {
            if (name != null) {
                setFieldInResponseIfExists(response, name, value);
            }
        }
    }

    /**
     * Called before each element's body at every nesting depth, for subclasses to override.
     */
    protected void readyToProcessTag(String name) {
        // do nothing
    }

    protected void finishedProcessingTag(String name) {
        // do nothing
    }

    protected void setFieldInResponseIfExists(ConvergeResponse response, String name, String value) {
        response.setValueForProperty(name, value);
    }

    /**
     * Null and strings within max come back unchanged; ensureMaxLength("ABCDEF", 4) gives "ABCD".
     */
    protected String ensureMaxLength(String string, int max) {
        if (string == null || string.length() <= max) {
            return string;
        }
        return string.substring(0, max);
    }

    public List<String> getSensitiveFields() {
        return getRequestFormatter().sensitiveNames;
    }
}
