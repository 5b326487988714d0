/*
 * Bridges an Android ServiceConnection to a suspended coroutine. The continuation given at
 * construction is resumed with the bound DownloadForegroundService, failed with an exception if
 * none can be taken from the binder, or cancelled on disconnect.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.prilario.telecom.appextensionslibrary.map.service.DownloadForegroundService

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * Callback, который передаёт полученный из биндера экземпляр сервиса в корутину
 */
internal class DownloadServiceConnection(
    private val cont: CancellableContinuation<DownloadForegroundService>
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A null binder, or one that is not a LocalBinder, leaves the service null here.
        val service = (binder as? DownloadForegroundService.LocalBinder)?.getService()
        if (service != null) {
            cont.resume(service)
        } else {
            cont.resumeWithException(IllegalStateException("Service is null"))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        cont.cancel()
    }
}
