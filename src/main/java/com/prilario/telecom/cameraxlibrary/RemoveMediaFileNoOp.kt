/*
 * A completion callback with an empty body, so calling it does nothing.
 */
package com.prilario.telecom.cameraxlibrary

val RemoveMediaFileNoOp: () -> Unit = {}
