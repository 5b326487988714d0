package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.Context
import android.content.ServiceConnection

/**
 * Вспомогательная лямбда: если корутина отменяется,
 * гарантируем отвязку от сервиса, чтобы не оставлять соединение “висеть”.
 */
internal class UnbindServiceOnCancel(
    private val context: Context,
    private val connection: ServiceConnection
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so unbinding happens on any completion, including a null cause.
     */
    override fun invoke(cause: Throwable?) {
        context.unbindService(connection)
    }
}
