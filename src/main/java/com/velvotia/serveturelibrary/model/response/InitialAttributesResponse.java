package com.velvotia.serveturelibrary.model.response;

/**
 * Answer of rxGetInitialAttributes: the marketplace's attribute list ("attrib_list").
 */
public class InitialAttributesResponse extends AttributeListResponse {
}
