package com.prilario.telecom.appextensionslibrary.map.model

/**
 * Состояние загрузки данных задачи на устройство.
 */
enum class DownloadStatus {
    /** ещё не скачано */
    NOT_DOWNLOADED,

    /** идёт загрузка */
    DOWNLOADING,

    /** успешно скачано, данные готовы к использованию */
    DOWNLOADED;

}
