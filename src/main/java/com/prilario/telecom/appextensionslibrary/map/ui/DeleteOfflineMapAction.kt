package com.prilario.telecom.appextensionslibrary.map.ui

import android.widget.Toast

import androidx.preference.PreferenceManager

import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.map.model.DownloadStatus

/**
 * Действие после удаления скачанной карты: в UI вернуть статус "не скачано".
 *
 * Если удалённая карта была выбрана как источник (pref_map_id),
 * автоматически переключаемся на OSM (openstreetmap).
 */
internal class DeleteOfflineMapAction(
    private val activity: MapActivity,
    private val countryId: String
) {
    suspend fun run() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // A missing preference or a stored null counts as openstreetmap, the online default.
        val savedMapId = prefs.getString(
            "pref_map_id",
            "openstreetmap"
        ) ?: "openstreetmap"

        // Only deleting the currently selected map forces the switch back to openstreetmap.
        if (countryId == savedMapId) {
            activity.onSelectOnlineMap("openstreetmap")
        }

        // Progress resets to 0 with the status; a null bottom sheet skips this, but the toast
        // still shows.
        activity.bottomSheet?.setCountryStatus(countryId, DownloadStatus.NOT_DOWNLOADED, 0)

        val fileName = "$countryId.mbtiles"
        Toast.makeText(activity, activity.getString(R.string.toast_file_deleted, fileName), Toast.LENGTH_SHORT).show()
    }
}
