/*
 * Pairs an attribute with a text value, which is stored as a String in resolvedData.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.velvotia.serveturelibrary.model.Attribute;

public class TextResolvedAttribute extends ResolvedAttribute {
    public TextResolvedAttribute(Attribute attribute, String text) {
        super(attribute, text);
    }
}
