/*
 * Outcome of a catalog call: the data on success, or a message on error.
 */
package com.elvania.iptv.data.remote

sealed class CatalogResult<out T> {
    data class Success<T>(val data: T) : CatalogResult<T>()
    data class Error(val message: String) : CatalogResult<Nothing>()
}
