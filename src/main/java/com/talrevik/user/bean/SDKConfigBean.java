/*
 * Reads the SDK's settings from the metadata XML resource with a pull parser. parseBean must run
 * before the getters, which return null until then.
 */
package com.talrevik.user.bean;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.talrevik.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK settings of res/xml/metadata.xml: each <item name="..." value="..."/>.
 */
public class SDKConfigBean {

    private String serviceURL;
    private String currencyCode;
    private String serviceEmail;

    /**
     * Throws when the file can't be read or names no serviceURL.
     */
    public void parseBean(Activity activity) throws Exception {
        XmlResourceParser parser = activity.getResources().getXml(R.xml.metadata);
        try {
            // Walks every event up to END_DOCUMENT. Only start tags named item count, and unknown
            // names are ignored. A repeated name keeps its last value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // A missing attribute gives null; e.g. <item name="currencyCode" value="USD"/>
                    // sets currencyCode to USD.
                    String value = parser.getAttributeValue(null, "value");
                    if ("serviceURL".equals(name)) {
                        serviceURL = value;
                    } else if ("currencyCode".equals(name)) {
                        currencyCode = value;
                    } else if ("serviceEmail".equals(name)) {
                        serviceEmail = value;
                    }
                }
            }
        } finally {
            // Closed in finally, so a parse exception still releases the parser.
            parser.close();
        }
        // An empty value also throws, so callers get either a non-empty serviceURL or an
        // exception.
        if (serviceURL == null || serviceURL.isEmpty()) {
            throw new IllegalStateException("metadata.xml names no serviceURL");
        }
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getServiceEmail() {
        return serviceEmail;
    }
}
