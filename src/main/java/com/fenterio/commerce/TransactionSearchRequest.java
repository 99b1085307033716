/*
 * Builds a transaction query from search criteria and parses the XML reply into a list of
 * ConvergeEmvResponse objects. A transaction id, when present, replaces the card and date
 * criteria; the merchant reference, client id and note are added in either case. parseResponse
 * accepts either a single txn root or a txnlist root. Each txn element's child elements are copied
 * by name into a new response. If exactly one response comes back and it carries an error code,
 * the request is marked failed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class TransactionSearchRequest extends ConvergeRequestBase
{
    public String ssl_txn_id;
    public String ssl_card_number;
    public String ssl_card_suffix;
    public String ssl_search_start_date;
    public String ssl_search_end_date;
    public String ssl_search_description;
    public boolean ssl_include_signature;
    public boolean ssl_include_merchant_txn_id;
    public String ssl_track_data;
    protected List<ConvergeEmvResponse> responses = new ArrayList<>();

    TransactionSearchRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials, ECLTransactionSearchCriteriaInterface criteria, ECLCurrencyCode currencyCode)
    {
        super(terminalConfiguration, credentials, ConvergeApiTransactionType.QUERY, currencyCode);

        // A transaction id takes precedence, so card number, card suffix and dates are ignored
        // whenever it is set.
        if (criteria.getTransactionIdentifier() != null)
        {
            ssl_txn_id = criteria.getTransactionIdentifier();
        }
        else
        {
            // A full card number wins over the last four digits; at most one of the two is sent.
            if (criteria.getCardNumber() != null)
            {
                ssl_card_number = criteria.getCardNumber().getData();
            }
            else if (criteria.getLastFourDigitsOfCardNumber() != null)
            {
                ssl_card_suffix = criteria.getLastFourDigitsOfCardNumber();
            }

            if (criteria.getFrom() != null || criteria.getTo() != null)
            {
                // Dates are written as two-digit month, two-digit day and four-digit year in the
                // default time zone, and either bound may be sent without the other.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                if (criteria.getFrom() != null)
                    ssl_search_start_date = sdf.format(criteria.getFrom());
                if (criteria.getTo() != null)
                    ssl_search_end_date = sdf.format(criteria.getTo());
            }
        }

        // These primitive booleans are boxed by Field.get and so are never null; they are always
        // emitted as "true".
        this.ssl_include_signature = true;
        this.ssl_include_merchant_txn_id = true;

        if (criteria.getMerchantTransactionReference() != null) {
            // The reference is sent trimmed, and one that is empty after trimming is not sent.
            String merchantRef = criteria.getMerchantTransactionReference().trim();
            if (0 < merchantRef.length()) {
                this.ssl_merchant_txn_id = merchantRef;
            }
        }

        if (criteria.getClientTransactionIdentifier() != null) {
            String clientId = criteria.getClientTransactionIdentifier().trim();
            if (0 < clientId.length()) {
                this.ssl_client_txn_id = clientId;
            }
        }

        if (criteria.getNote() != null) {
            // Unlike the reference and client id, the note is sent even when it is empty after
            // trimming.
            this.ssl_search_description = criteria.getNote().trim();
        }
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public void parseResponse(InputStream responseStream) throws IOException
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();

            // Namespace processing is turned off, so tags are matched by their plain names.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(responseStream, null);

            // nextTag skips whitespace and the prolog to reach the root start tag; anything else
            // throws XmlPullParserException.
            parser.nextTag();
            String rootTag = parser.getName();
            // The root tag is matched case-insensitively, as are the child names below.
            if (rootTag.equalsIgnoreCase("txn"))
            {
                handleTransaction(parser);
            }
            else if (rootTag.equalsIgnoreCase("txnlist"))
            {
                String name;
                // The loop ends at the first END_TAG returned by next(), which is the closing
                // txnlist tag because each child is consumed through its own closing tag. Text
                // events between children are skipped by the START_TAG check.
                while (XmlPullParser.END_TAG != parser.next())
                {
                    if (XmlPullParser.START_TAG != parser.getEventType())
                        continue;
                    name = parser.getName();
                    parser.require(XmlPullParser.START_TAG, null, name);

                    if (name.equalsIgnoreCase("txn"))
                    {
                        handleTransaction(parser);
                    }
                    else
                    {
                        // Non-txn children of txnlist are read and discarded, and must end on
                        // their own closing tag.
                        readText(parser);
                        parser.require(XmlPullParser.END_TAG, null, name);
                    }
                }
            }
            else
            {
                // Any other root tag is rejected, which surfaces to the caller as an IOException.
                throw new XmlPullParserException("invalid start tag for txn query");
            }
        }
        catch (XmlPullParserException xe)
        {
            // Parser errors are wrapped so that IOException is the only checked exception callers
            // see.
            throw new IOException("xml parser exception", xe);
        }

        // The error check runs only when exactly one response was parsed. For example, a single
        // txn with an error code fails the request, while two txn elements or none never do.
        if (this.responses.size() == 1)
        {
            ECCError err = responses.get(0).checkForErrorCode();
            if (err != null)
            {
                this.failed(err);
            }
        }
    }

    protected void handleTransaction(XmlPullParser parser) throws IOException
    {
        try
        {
            // Each txn element gets its own new response from the factory, which is added to
            // responses only after all its children were read.
            ConvergeEmvResponse currentResponse = ECLConvergeExtension.Instance.getConvergeFactory().createConvergeEmvResponse();

            String name;
            String value;
            // Stops at the closing txn tag, leaving the parser there so the caller's loop can
            // continue.
            while (XmlPullParser.END_TAG != parser.next())
            {
                if (XmlPullParser.START_TAG != parser.getEventType())
                    continue;
                name = parser.getName();
                parser.require(XmlPullParser.START_TAG, null, name);
                value = readText(parser);

                // readText leaves the parser on the element's closing tag
                parser.require(XmlPullParser.END_TAG, null, name);

                // handleTag is an overridable hook; by default, it copies the value into the
                // response field with the matching name, if such a field exists.
                handleTag(currentResponse, name, value);
            }

            responses.add(currentResponse);
        }
        catch (XmlPullParserException xe)
        {
            throw new IOException("xml parser exception", xe);
        }
    }

    protected void handleTag(ConvergeResponse currentResponse, String name, String value)
    {
       setFieldInResponseIfExists(currentResponse, name, value);
    }

    /**
     * Returns the list itself, so callers see it as parseResponse filled it.
     */
    List<ConvergeEmvResponse> getResponses() { return this.responses; }
}
