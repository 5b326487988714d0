package com.prilario.telecom.appextensionslibrary.map.listener

/**
 * Coordinates arrive as strings, so implementers must parse them themselves.
 */
interface TaskEventListener {
    /**
     * Вызывается при событиях задачи с координатами точки
     */
    fun onTaskEvent(
        taskId: Int,
        latitude: String,
        longitude: String,
        eventType: String
    )
}
