package com.prilario.telecom.cameraxlibrary

/**
 * Holds the camera screen's view model, which the media viewers read. MainActivityCamera sets it
 * when it starts.
 */
object MainApplication {
    lateinit var viewModel: MediaFilesViewModel
}
