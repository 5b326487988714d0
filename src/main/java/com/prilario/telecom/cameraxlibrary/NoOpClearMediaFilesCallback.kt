/*
 * A function object that does nothing when invoked and returns Unit.
 */
package com.prilario.telecom.cameraxlibrary

private object NoOpClearMediaFilesCallback : () -> Unit {
    override fun invoke() = Unit
}
