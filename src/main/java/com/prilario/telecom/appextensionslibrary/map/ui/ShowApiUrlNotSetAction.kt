/*
 * Shows a short toast saying that the API URL is not set.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.widget.Toast

import com.prilario.telecom.appextensionslibrary.R

internal class ShowApiUrlNotSetAction(private val activity: MapActivity) {
    suspend fun run(){
        Toast.makeText(
            activity,
            activity.getString(R.string.error_api_url_not_set),
            Toast.LENGTH_SHORT
        ).show()
    }
}
