package com.prilario.telecom.appextensionslibrary.map.ui

import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent

/**
 * Слушатель событий osmdroid.
 * Прокрутку не обрабатывает, события зума помечает как обработанные.
 */
internal class MapScrollZoomListener: MapListener {
    /**
     * False leaves scroll events unhandled, while true marks every zoom event as consumed.
     */
    override fun onScroll(event: ScrollEvent): Boolean = false
    override fun onZoom(event: ZoomEvent): Boolean = true
}
