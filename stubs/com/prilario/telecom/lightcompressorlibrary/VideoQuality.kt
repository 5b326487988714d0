/*
 * Stand-in for the light compressor library's VideoQuality (not served here).
 */
package com.prilario.telecom.lightcompressorlibrary

enum class VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
