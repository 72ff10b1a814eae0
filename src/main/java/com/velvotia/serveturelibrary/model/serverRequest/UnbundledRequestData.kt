/*
 * Carries an answer flag plus a list of attributes, empty unless given.
 */
package com.velvotia.serveturelibrary.model.serverRequest

import com.velvotia.serveturelibrary.model.Attribute

data class UnbundledRequestData(
    val answer_flag: Boolean,
    val attrib_list: ArrayList<Attribute> = arrayListOf()
)
