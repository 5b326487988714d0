/*
 * Stand-in for the light compressor library's AppSpecificStorageConfiguration (not served here):
 * output goes to the app's files folder, under subFolderName.
 */
package com.prilario.telecom.lightcompressorlibrary.config

data class AppSpecificStorageConfiguration(
    val subFolderName: String? = null
)
