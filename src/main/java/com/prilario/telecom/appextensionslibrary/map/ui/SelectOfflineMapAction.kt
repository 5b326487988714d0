package com.prilario.telecom.appextensionslibrary.map.ui

import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonMapLibreRenderer

/**
 * Действие после выбора офлайн-карты.
 *
 * Логика:
 * - очищаем текущие фигуры
 * - заново рисуем GeoJSON и маркеры
 * - переключаемся на слой mapId
 */
internal class SelectOfflineMapAction(
    private val activity: MapActivity,
    private val mapId: String
) : () -> Unit {
    override operator fun invoke() {
        // mapLibreMap — lateinit: пока карта не инициализирована, ничего не делаем
        val mapLibreMap = try {
            activity.mapLibreMap
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        mapLibreMap?.let { ml ->
            ml.clear()
            activity.geoJsonDataset?.let { dataset ->
                GeoJsonMapLibreRenderer.render(ml, dataset)
            }
            activity.setupMarkersOfflineMapLibre()
            // The layer switch comes last and, like the rest, is skipped while the map is
            // uninitialised.
            activity.switchToLayer(mapId)
        }
    }
}
