/*
 * Stand-in for the light compressor library's Configuration (not served here): the settings the
 * camera passes; the stand-in compressor uses videoNames for the output files.
 */
package com.prilario.telecom.lightcompressorlibrary.config

import com.prilario.telecom.lightcompressorlibrary.VideoQuality

data class Configuration(
    val quality: VideoQuality = VideoQuality.MEDIUM,
    val isMinBitrateCheckEnabled: Boolean = true,
    val videoBitrateInMbps: Int? = null,
    val keepOriginalResolution: Boolean = false,
    val videoNames: List<String>
)
