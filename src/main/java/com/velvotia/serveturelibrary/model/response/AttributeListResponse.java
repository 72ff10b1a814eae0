/*
 * Holds the attribute list parsed from the "attrib_list" field and finds an entry by exact,
 * case-sensitive name, returning the first match or null when none matches.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.Attribute;

import java.util.List;

import javax.annotation.Nullable;

public class AttributeListResponse extends BaseResponse {

    @SerializedName("attrib_list")
    List<Attribute> attributeList;

    public List<Attribute> getAttributeList() {
        return attributeList;
    }

    @Nullable
    public Attribute getByName(String name){
        for (Attribute attribute : attributeList){
            if (attribute.getName().equals(name))
                return attribute;
        }
        return null;
    }
}
