/*
 * Pairs an attribute with the value it was given, held as a plain Object; subclasses fix the
 * value's type only at construction, since setResolvedData accepts any Object.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.velvotia.serveturelibrary.model.Attribute;

/**
 * An attribute together with the value the requester gave it.
 */
public abstract class ResolvedAttribute {
    protected Attribute attribute;
    protected Object resolvedData;

    public ResolvedAttribute(Attribute attribute, Object resolvedData) {
        this.attribute = attribute;
        this.resolvedData = resolvedData;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public Object getResolvedData() {
        return resolvedData;
    }

    public void setResolvedData(Object resolvedData) {
        this.resolvedData = resolvedData;
    }
}
