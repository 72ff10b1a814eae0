/*
 * Holds one filter entry: an output name and type, plus an optional attribute id and output type.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

data class DynamicJSFilter(var output_name: String = "",
                           var type: String = "",
                           var attribute_id: Double? = null,
                           var output_type: String? = null)
