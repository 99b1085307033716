/*
 * Requests the EMV public key list and parses the XML reply into public key objects on the
 * response. Parsing uses two shared fields, currentKey and currentTag, across the mutually
 * recursive readInTag and readTagBody. Entering an emv_key element creates a key, and each child
 * element names the key field that the next text value fills. Closing the emv_key adds the key to
 * the response. Elements outside a key are set on the response by name. Any error code found in
 * the response after parsing marks the request failed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class EmvUpdateKeysRequest extends ConvergeRequestBase {

    private static final Logger logger = LoggerFactory.getLogger(EmvUpdateKeysRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger (logger, EmvUpdateKeysRequest.class.getName());

    /**
     * Non-null only while an emv_key element is open; it is reset once that key is added to the
     * response.
     */
    ECLPublicKeyData currentKey;
    /**
     * Name of the child element being read inside a key, cleared when that child ends.
     */
    String currentTag;

    public EmvUpdateKeysRequest(ECLTerminalConfiguration terminalConfiguration,
                                MerchantCredentials credentials)
    {
        super (terminalConfiguration, credentials, ConvergeApiTransactionType.EMV_UPDATE_KEYS);
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeEmvUpdateKeysResponse();
    }

    /**
     * Parses the key list response; the request fails if the response carries an error code.
     */
    @Override
    public void parseResponse (InputStream responseStream) throws IOException
    {
        // The response is created only if one does not already exist, so key parsing has a
        // ConvergeEmvUpdateKeysResponse to add to.
        if (this.response == null)
        {
            this.response = this.createResponse();
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(responseStream, null);
            parser.nextTag();   //  should be start of <txn ...> tag ...
            parser.require(XmlPullParser.START_TAG, null, "txn");

            // Walks the direct children of txn until its end tag, skipping text and other
            // non-start events.
            while ((parser.next()) != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                readInTag (parser, responseStream);
            }
        } catch (XmlPullParserException xe) {
            // Parser errors are rethrown as IOException to fit the declared signature.
            throw new IOException ("xml parser exception", xe);
        }

        // Checked only after the whole body is parsed, so fields are set even when the request
        // then fails.
        ECCError error = this.response.checkForErrorCode();

        if (error != null) {
            this.failed(error);
        }

    }


    /**
     * Implementing this to reconstruct object structure from xml
     */
    @Override
    protected void readInTag (XmlPullParser parser, InputStream responseStream) throws XmlPullParserException, IOException
    {
        String name = parser.getName();

        // Order matters here. Inside a key, every element name becomes currentTag; only outside a
        // key does an emv_key element start a new key.
        if(currentKey != null){
            currentTag = name;
        } else if(name.equalsIgnoreCase("emv_key")){
            currentKey = new ECLPublicKeyData();
        }

        parser.require(XmlPullParser.START_TAG, null, name);
        readTagBody(parser, responseStream, name);
        parser.require(XmlPullParser.END_TAG, null, name);


        // For example, in <emv_key><rid>X</rid></emv_key>, closing rid only clears currentTag.
        // Closing emv_key then adds the key and resets currentKey.
        if(currentKey != null){
            currentTag = null;
            if(name.equalsIgnoreCase("emv_key")) {
                ((ConvergeEmvUpdateKeysResponse)this.response).addPublicKey(currentKey);
                currentKey = null;
            }
        }
    }

    @Override
    protected void readTagBody (XmlPullParser parser, InputStream responseStream, String name)
            throws XmlPullParserException, IOException
    {
        // If the parser stands on a START_TAG after reading text, the element has children and is
        // handled by recursion; otherwise value is the element's text.
        String value = readText (parser);

        if (parser.getEventType() == XmlPullParser.START_TAG) {
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                readInTag(parser, responseStream);
                // Moves past each child's end tag to the next sibling start tag, or to the
                // parent's end tag, which ends the loop.
                parser.nextTag();
            }
        }

        else {
            // Inside a key, child names are matched case-insensitively to key fields and
            // unrecognised names are ignored. Outside a key, the value goes to a response field of
            // the same name, if one exists.
            if (name != null) {
                if(currentKey != null) {
                    if(currentTag != null) {
                        if(currentTag.equalsIgnoreCase("rid")) {
                            currentKey.setrId(value);
                        } else if(currentTag.equalsIgnoreCase("public_key_index")) {
                            currentKey.setcAPublicKeyIndex(value);
                        } else if(currentTag.equalsIgnoreCase("hash_id")) {
                            currentKey.setHashId(value);
                        } else if(currentTag.equalsIgnoreCase("signature_id")) {
                            currentKey.setDigitalSignatureId(value);
                        } else if(currentTag.equalsIgnoreCase("public_key")) {
                            currentKey.setcAPublicKey(value);
                        } else if(currentTag.equalsIgnoreCase("public_key_length")) {
                            currentKey.setcAPublicKeyLength(value);
                        } else if(currentTag.equalsIgnoreCase("exponent")) {
                            currentKey.setExponent(value);
                        } else if(currentTag.equalsIgnoreCase("checksum")) {
                            currentKey.setCheckSum(value);
                        }
                    }
                } else {
                    setFieldInResponseIfExists(this.response, name, value);
                }
            }
        }
    }
}
