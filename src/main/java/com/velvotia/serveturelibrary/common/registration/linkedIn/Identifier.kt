package com.velvotia.serveturelibrary.common.registration.linkedIn

/**
 * The URL of one LinkedIn display image.
 */
class Identifier(val identifier: String)
