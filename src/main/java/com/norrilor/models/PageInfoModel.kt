/*
 * Wraps one page of results of type T with page counters and neighbour-page flags.
 */
package com.norrilor.models

data class PageInfoModel<T> (
    var pageNum: Int? = null,
    var totalPages: Int? = null,
    var itemsPerPage: Int? = null,
    var hasNextPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var result: List<T>? = null,
)
