/*
 * Holds a user's uuid, name, phone number and privilege, plus password and oldPassword fields, all
 * nullable.
 */
package com.norrilor.models

data class UserModel (
    var uuid : String? = null,
    var fullName : String? = null,
    var phoneNumber : String? = null,
    var password: String? = null,
    var oldPassword: String? = null,
    var privilege : String? = null
)
