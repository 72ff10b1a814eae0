package com.velvotia.serveturelibrary.common.registration.linkedIn

import com.google.gson.annotations.SerializedName

/**
 * LinkedIn `/v2/me` answer: id, localized names and the profile picture's display images.
 */
class LinkedInProfileModel(
    val id: String,
    val firstName: LocalizedName,
    val lastName: LocalizedName,
    val profilePicture: ProfilePicture
) {
    class LocalizedName(val localized: Localized)

    class Localized(@SerializedName("en_US") val enUS: String)

    class ProfilePicture(@SerializedName("displayImage~") val displayImage: DisplayImage)

    class DisplayImage(val elements: List<Element>)
}
