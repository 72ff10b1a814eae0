package com.velvotia.serveturelibrary.common.registration.linkedIn

/**
 * One display image of a LinkedIn profile picture.
 */
class Element(val identifiers: List<Identifier>)
