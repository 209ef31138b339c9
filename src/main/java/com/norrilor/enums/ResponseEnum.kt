/*
 * Response outcomes mapped to integer codes: errors use 0 to 7 and success uses 200.
 */
package com.norrilor.enums

enum class ResponseEnum(val status: Int) {
    DB_REQUEST_ERROR(0), PARSE_FORM_ERROR(1), FORM_FIELDS_NEEDED_ERROR(2), ITEM_NOT_FOUND_ERROR(3),
    UNAUTHENTICATED(4), USER_EXISTS(5), WRONG_CREDENTIALS(6), INVALID_VERIFICATION_CODE(7), SUCCESS(200)
}
