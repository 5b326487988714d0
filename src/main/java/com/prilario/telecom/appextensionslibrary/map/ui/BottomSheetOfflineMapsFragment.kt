/*
 * Shows a bottom sheet where the user picks between one online map and one offline country map,
 * and controls that country's download. Each tap goes to the host context through
 * OfflineMapActions. The host reports results back by calling setSelectedMap and setCountryStatus,
 * because a tap never changes the sheet's own selection or download fields. Those setters store
 * state in fields and redraw only while the view exists, and onViewCreated replays the stored
 * state. So the host may call them before or after the sheet is shown.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.map.model.DownloadStatus
import com.prilario.telecom.appextensionslibrary.map.util.MapFileSizeConstants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetOfflineMapsFragment : BottomSheetDialogFragment() {

    /**
     * Set only when the attached context implements OfflineMapActions; while it is null, every tap
     * handler below does nothing because each call goes through a safe call.
     */
    private var actions: OfflineMapActions? = null
    private val MAP_OPENSTREETMAP = "openstreetmap"
    private val MAP_KZ = "kz"

    interface OfflineMapActions {
        fun onSelectOnlineMap(mapType: String)
        fun onSelectOffline(countryId: String)

        fun onDownloadClicked(countryId: String)
        fun onDeleteClicked(countryId: String)
        fun onCancelDownloadClicked(countryId: String)
    }

    /**
     * Stays null until the host calls setSelectedMap, and while null no highlight is applied and
     * both rows keep their layout defaults.
     */
    private var currentMapId: String? = null

    /**
     * Cached state for the single country row; every redraw reads these fields rather than the
     * caller's arguments.
     */
    private var kzStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOADED
    private var kzProgress: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OfflineMapActions) actions = context
    }

    override fun onDetach() {
        super.onDetach()
        actions = null
    }

    companion object {
        fun newInstance(): BottomSheetOfflineMapsFragment = BottomSheetOfflineMapsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.appextensionslibrary_fragment_offline_maps_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutKz: LinearLayout = view.findViewById(R.id.layout_kazakhstan)
        val tvTitleKz: TextView = view.findViewById(R.id.tv_title_kz)
        val tvSubtitleKz: TextView = view.findViewById(R.id.tv_subtitle_kz)
        val progressKz: ProgressBar = view.findViewById(R.id.progress_kz)
        val btnActionKz: ImageButton = view.findViewById(R.id.btn_action_kz)

        val layoutOsm: LinearLayout = view.findViewById(R.id.layout_openstreetmap)

        // Replays state that the setters stored while view was still null.
        currentMapId?.let { highlightSelectedMap(it, view) }
        updateCountryUI(MAP_KZ, kzStatus, kzProgress, tvTitleKz, tvSubtitleKz, progressKz, btnActionKz)

        layoutKz.setOnClickListener {

            // Tapping the row that is already selected sends nothing to the host.
            if (currentMapId == MAP_KZ) return@setOnClickListener

            // Only a downloaded country can be selected, so a tap in any other state is ignored
            // and the action button handles those states instead.
            if (kzStatus == DownloadStatus.DOWNLOADED) {
                actions?.onSelectOffline(MAP_KZ)
            }
        }

        btnActionKz.setOnClickListener {
            // The button's action follows the cached status and matches the icon drawn by
            // updateCountryUI: download, cancel or delete. Any other status sends nothing.
            when(kzStatus) {
                DownloadStatus.NOT_DOWNLOADED -> actions?.onDownloadClicked(MAP_KZ)
                DownloadStatus.DOWNLOADING -> actions?.onCancelDownloadClicked(MAP_KZ)
                DownloadStatus.DOWNLOADED -> actions?.onDeleteClicked(MAP_KZ)
                else -> {}
            }
        }

        layoutOsm.setOnClickListener {

            if (currentMapId == MAP_OPENSTREETMAP) return@setOnClickListener
            actions?.onSelectOnlineMap(MAP_OPENSTREETMAP)

        }
    }

    /**
     * Redraws at once if the view exists; otherwise onViewCreated applies the stored id later.
     */
    fun setSelectedMap(mapId: String) {
        currentMapId = mapId
        view?.let { v -> highlightSelectedMap(mapId, v) }
    }

    /**
     * Only MAP_KZ updates the cache, and any other id still redraws that row from unchanged
     * fields. For example, setCountryStatus("kz", DOWNLOADING, 42) stores 42 and sets the bar to
     * 42, while leaving out the progress stores 0.
     */
    fun setCountryStatus(countryId: String, newStatus: DownloadStatus, newProgress: Int = 0) {
        if (countryId == MAP_KZ) {
            kzStatus = newStatus
            kzProgress = newProgress
        }
        view?.let { v ->
            val tvTitleKz: TextView = v.findViewById(R.id.tv_title_kz)
            val tvSubtitleKz: TextView = v.findViewById(R.id.tv_subtitle_kz)
            val progressKz: ProgressBar = v.findViewById(R.id.progress_kz)
            val btnActionKz: ImageButton = v.findViewById(R.id.btn_action_kz)
            updateCountryUI(MAP_KZ, kzStatus, kzProgress, tvTitleKz, tvSubtitleKz, progressKz, btnActionKz)
        }
    }

    /**
     * countryId is used only to look up the size shown in the subtitle. The bar is hidden with
     * INVISIBLE rather than GONE, so it keeps its space and the row does not shift when a download
     * starts or ends. Any status other than the three handled here leaves the views unchanged.
     */
    private fun updateCountryUI(
        countryId: String,
        status: DownloadStatus,
        progressVal: Int,
        tvTitle: TextView,
        tvSubtitle: TextView,
        progressBar: ProgressBar,
        btnAction: ImageButton
    ) {
        val sizeGb = MapFileSizeConstants.getSizeGb(countryId)
        when (status) {
            DownloadStatus.NOT_DOWNLOADED -> {
                tvTitle.setTextColor(resources.getColor(R.color.appextensionslibrary_colorGray, null))
                tvSubtitle.text = getString(
                    R.string.offline_subtitle_format,
                    sizeGb,
                    getString(R.string.download_state_not_downloaded)
                )
                progressBar.visibility = View.INVISIBLE
                btnAction.setImageResource(R.drawable.appextensionslibrary_ic_download)
            }
            DownloadStatus.DOWNLOADING -> {
                tvTitle.setTextColor(resources.getColor(R.color.appextensionslibrary_colorGray, null))
                // This format takes progress first and size second, unlike
                // offline_subtitle_format, which takes size and then a state label.
                tvSubtitle.text = getString(
                    R.string.offline_subtitle_downloading,
                    progressVal,
                    sizeGb
                )
                progressBar.visibility = View.VISIBLE
                progressBar.progress = progressVal
                btnAction.setImageResource(R.drawable.appextensionslibrary_ic_cancel)
            }
            DownloadStatus.DOWNLOADED -> {
                tvTitle.setTextColor(Color.parseColor("#000000"))
                tvSubtitle.text = getString(
                    R.string.offline_subtitle_format,
                    sizeGb,
                    getString(R.string.download_state_downloaded)
                )
                progressBar.visibility = View.INVISIBLE
                btnAction.setImageResource(R.drawable.appextensionslibrary_ic_delete)
            }
            else -> {}
        }
    }

    /**
     * Both rows are reset before one is marked, so at most one row is highlighted, and an id
     * matching neither constant leaves both cleared.
     */
    private fun highlightSelectedMap(mapId: String, root: View) {
        val layoutKz: LinearLayout = root.findViewById(R.id.layout_kazakhstan)
        val layoutOsm: LinearLayout = root.findViewById(R.id.layout_openstreetmap)

        val ivCheckKz: ImageView = root.findViewById(R.id.iv_check_kz)
        val ivCheckOsm: ImageView = root.findViewById(R.id.iv_check_openstreetmap)

        layoutKz.setBackgroundColor(Color.WHITE)
        layoutOsm.setBackgroundColor(Color.WHITE)
        ivCheckKz.visibility = View.INVISIBLE
        ivCheckOsm.visibility = View.INVISIBLE

        val bgColor = Color.parseColor("#F5F5F5")

        when(mapId) {
            MAP_KZ -> {
                layoutKz.setBackgroundColor(bgColor)
                ivCheckKz.visibility = View.VISIBLE
            }
            MAP_OPENSTREETMAP -> {
                layoutOsm.setBackgroundColor(bgColor)
                ivCheckOsm.visibility = View.VISIBLE
            }
        }
    }
}
