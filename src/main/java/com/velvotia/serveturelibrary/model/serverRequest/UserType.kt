package com.velvotia.serveturelibrary.model.serverRequest

/**
 * The user type a registration is made for: 4, a provider (worker), as UserAuth.USER_TYPE_PROVIDER.
 */
class UserType {
    var userType: Int = 4
}
