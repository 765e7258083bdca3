/*
 * Unchecked exception signalling a failed jurisdiction lookup, built from a message, a cause, or
 * both.
 */
package com.fentevik.caller.exceptions

class JurisdictionLookupException : RuntimeException {

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)
}
