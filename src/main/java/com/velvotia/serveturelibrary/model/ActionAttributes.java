package com.velvotia.serveturelibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes attached to a request, grouped by the action they belong to: the service
 * request form, the requester's review and the worker's decline reasons.
 */
public class ActionAttributes {

    private List<Attribute> serviceRequestAttributes;
    private List<Attribute> requesterReviewAttributes;
    private List<Attribute> declineReasonAttribute;

    public List<Attribute> getServiceRequestAttributes() {
        if (serviceRequestAttributes == null) serviceRequestAttributes = new ArrayList<>();
        return serviceRequestAttributes;
    }

    public List<Attribute> getRequesterReviewAttributes() {
        if (requesterReviewAttributes == null) requesterReviewAttributes = new ArrayList<>();
        return requesterReviewAttributes;
    }

    public List<Attribute> getDeclineReasonAttribute() {
        return declineReasonAttribute;
    }

    /**
     * Every attribute of the three groups, service request first.
     */
    public List<Attribute> getAllAttributes() {
        List<Attribute> all = new ArrayList<>(getServiceRequestAttributes());
        all.addAll(getRequesterReviewAttributes());
        if (declineReasonAttribute != null) all.addAll(declineReasonAttribute);
        return all;
    }

    /**
     * The first attribute with this id, or null.
     */
    public Attribute getAttributeById(int attributeId) {
        for (Attribute attribute : getAllAttributes()) {
            if (attribute.getAttributeId() == attributeId) return attribute;
        }
        return null;
    }

    /**
     * The attribute named "skill", or an empty attribute when the request has none.
     */
    public Attribute getSkillAttribute() {
        for (Attribute attribute : getAllAttributes()) {
            if ("skill".equals(attribute.getName())) return attribute;
        }
        return new Attribute();
    }
}
