/*
 * Parses the XML answer to a session keys request with a pull parser. It collects MAC and PIN keys
 * as ECLSessionKey entries and captures the status element. parseResponse walks the children of a
 * response or txn root. readInTag and readTagBody call each other to descend into nested elements,
 * and they use keyType and keyValue as per-element scratch state that is cleared after each
 * element. When parsing finishes, resolveError checks the response's error code and then the
 * status. On success the collected keys are put into the response.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Converts the retrieval of the session keys to/from the Converge request format
 *
 */
class SessionKeysRequest extends ConvergeRequestBase {

    /**
     * All element names are matched ignoring case, and the status counts as success only when it
     * equals SUCCESS ignoring case.
     */
    private static final String STATUS_ELEMENT = "status";
    private static final String SSL_MAC_KEY_ELEMENT = "ssl_mac_key";
    private static final String SSL_PIN_KEY_ELEMENT = "ssl_pin_key";
    private static final String SUCCESS_VALUE = "SUCCESS";

    /**
     * keyType is set on entering a key element and keyValue when that element's text is read; both
     * are reset at the end of each readInTag. The status field keeps its value across elements.
     */
    private ECLSessionKeyType keyType = null;
    private ECCSensitiveData keyValue = null;
    private String status = null;

    private static final Logger logger = LoggerFactory.getLogger(SessionKeysRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SessionKeysRequest.class.getName());
    /**
     * Collects every key found during one parse.
     */
    private List<ECLSessionKey> sessionKeys = new ArrayList<ECLSessionKey>();

    /**
     * Constructs a session keys request.
     *
     * @param terminalConfiguration The terminal configuration
     * @param credentials The merchant credentials for the request
     */
    SessionKeysRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials){
        super(terminalConfiguration, credentials, ConvergeApiTransactionType.SESSION_KEYS_RETRIEVAL);
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeAccountRetrieveSessionKeysResponse();
    }

    @Override
    public void parseResponse(InputStream responseStream) throws IOException {
        // The response is created on first use, so fields can be written into it while tags are
        // read.
        if (this.response == null) {
            this.response = this.createResponse();
        }

        try {
            // Namespace processing is off, so element names are compared exactly as written,
            // including any prefix.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);

            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(responseStream, null);

            // nextTag skips the prolog and whitespace to land on the root start tag.
            parser.nextTag(); //skip the beginning

            // check root tag is 'response' or 'txn'
            if (parser.getEventType() != XmlPullParser.START_TAG ||
                    (!"response".equalsIgnoreCase(parser.getName()) && !"txn".equalsIgnoreCase(parser.getName()))) {
                String error = String.format("Expected event START_TAG with name 'response' OR 'txn',but got name '%s'", parser.getName());
                commerceLogger.error("Error occurred while parsing session keys response :: {}", error);
                throw new XmlPullParserException(error);
            }

            // Each child is consumed up to its own end tag by readInTag, so the first END_TAG seen
            // here is the root's. Text and other events between children are skipped.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                this.readInTag(parser, responseStream);
            }

        } catch (XmlPullParserException xe) {
            // error with the parser or with the incoming data
            throw new IOException("xml parser exception", xe);
        }

        // This runs only after parsing completed; parser errors have already left as an
        // IOException.
        ECCError error = this.resolveError();
        if (error != null) {
            commerceLogger.error("Error occurred while retrieving session keys :: {}", error);
            this.failed(error);
        } else {
            ((ConvergeAccountRetrieveSessionKeysResponse)this.response).setSessionKeys(this.sessionKeys);
        }
        // Reset the session keys list
        this.sessionKeys.clear();

    }

    @Override
    protected void readInTag(XmlPullParser parser, InputStream responseStream) throws XmlPullParserException, IOException {
        final String elementName = parser.getName();
       // Only the two key elements set a key type; every other element leaves it null.
       if (SSL_MAC_KEY_ELEMENT.equalsIgnoreCase(elementName)) {
            keyType = ECLSessionKeyType.CANADA_MAC;
        } else if(SSL_PIN_KEY_ELEMENT.equalsIgnoreCase(elementName)) {
            keyType = ECLSessionKeyType.CANADA_PIN;
        }

        // Asserts that the parser is still on this element's start tag.
        parser.require(XmlPullParser.START_TAG,null,elementName);
        this.readTagBody(parser, responseStream, elementName);

        // After the body is read, the parser must stand on this element's end tag, or an
        // XmlPullParserException is thrown.
        parser.require(XmlPullParser.END_TAG, null,elementName);

        // A key is added only when both type and value were set. For example, an ssl_mac_key
        // element with text ABC yields a CANADA_MAC key wrapping ABC.
        if (keyType != null && keyValue != null) {
            if (SSL_MAC_KEY_ELEMENT.equalsIgnoreCase(elementName)) {
                sessionKeys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, keyValue));
            } else if (SSL_PIN_KEY_ELEMENT.equalsIgnoreCase(elementName)) {
                sessionKeys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_PIN, keyValue));
            }
        }

        // Cleared so that the next element starts without a leftover type or value.
        keyType = null;
        keyValue = null;
    }

    @Override
    protected void readTagBody(XmlPullParser parser, InputStream responseStream, String name) throws XmlPullParserException, IOException {

        // read the contents of the tag
        String value = this.readText(parser);

        // check if the current element is the start tag
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            // element is a start tag so read next child tag
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                // When the text read stops at a child start tag, each child is read in full by
                // readInTag, and nextTag moves on to the next sibling or to the enclosing end tag,
                // which ends the loop.
                this.readInTag(parser, responseStream);
                parser.nextTag();
            }
        } else if (name != null) {
            if (SSL_MAC_KEY_ELEMENT.equalsIgnoreCase(name) || SSL_PIN_KEY_ELEMENT.equalsIgnoreCase(name)) {
                // Key text is wrapped in ECCSensitiveData rather than kept as a plain string.
                keyValue = new ECCSensitiveData(value);
            } else if (STATUS_ELEMENT.equalsIgnoreCase(name)) {
                status = value;
            } else {
                // Any other leaf element is handed to setFieldInResponseIfExists by name, with its
                // text.
                this.setFieldInResponseIfExists(this.response, name, value);
            }
        }
    }

    /**
     * Checks the response for an error code and the status for success
     * @return the error, or null if the retrieval succeeded
     */
    private ECCError resolveError() {
        // An error code in the response takes precedence. Without one, any status other than
        // SUCCESS, including a missing status (null), becomes
        // ECLTransactionSessionKeyRetrievalFailed.
        ECCError error = this.response.checkForErrorCode();

        if (error == null && !SUCCESS_VALUE.equalsIgnoreCase(status)) {
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSessionKeyRetrievalFailed);
        }
        return error;
    }
}
