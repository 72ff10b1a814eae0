/*
 * Pairs an attribute with an integer count, which is boxed to Integer in resolvedData.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.velvotia.serveturelibrary.model.Attribute;

public class CountResolvedAttribute extends ResolvedAttribute {
    public CountResolvedAttribute(Attribute attribute, int count) {
        super(attribute, count);
    }
}
