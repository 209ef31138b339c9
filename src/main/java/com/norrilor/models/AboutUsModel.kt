/*
 * Mutable data holder; neither nullable field has a default, so both must be passed.
 */
package com.norrilor.models

data class AboutUsModel(
    var id: Int?,
    var aboutUs: String?
)
