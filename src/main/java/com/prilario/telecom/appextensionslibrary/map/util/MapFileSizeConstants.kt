package com.prilario.telecom.appextensionslibrary.map.util

object MapFileSizeConstants {

    /**
     * Размеры карт по странам в гигабайтах.
     */
    fun getSizeGb(countryId: String): Double {
        // Unknown ids give 0.0. For KZ, 886_689_792 / 1024³ ≈ 0.8258 GB.
        return when (countryId) {
            // Казахстан
            "kz" -> 0.8257942199707031
            else -> 0.0
        }
    }

    /**
     * Размер KZ в байтах.
     */
    const val SIZE_KZ_BYTES: Long = 886_689_792L
}
