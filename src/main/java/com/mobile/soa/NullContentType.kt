/*
 * Content-type function that ignores its item and returns null for every input.
 */
package com.mobile.soa

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
