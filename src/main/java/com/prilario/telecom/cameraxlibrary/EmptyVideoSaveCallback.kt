/*
 * A no-argument callback object whose invocation does nothing at all.
 */
package com.prilario.telecom.cameraxlibrary

private object EmptyVideoSaveCallback : () -> Unit {
    override fun invoke() {}
}
