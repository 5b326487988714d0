/*
 * Shows one task in a bottom sheet with header fields, a customer logo, three action buttons and
 * chip rows for the task's markers and areas, and reports each user action to a TaskEventListener
 * taken from the host context. newInstance packs the task and a starting latitude/longitude into
 * the arguments, and onViewCreated reads them, fills the header and then builds marker chips
 * before area chips. Building the markers preselects the marker nearest the starting point and
 * moves selectedLatitude/selectedLongitude onto it, so area preselection measures from that
 * marker. The action buttons report those two fields. Choosing an area reports the area's centroid
 * and leaves the fields unchanged. Each dismissal sends a final sheet_closed event to any attached
 * listener.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.map.listener.TaskEventListener
import com.prilario.telecom.appextensionslibrary.map.model.Task
import com.prilario.telecom.appextensionslibrary.map.model.TaskArea
import com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint
import com.prilario.telecom.appextensionslibrary.map.model.VisitStatus
import com.prilario.telecom.appextensionslibrary.map.util.createStatusBackground
import com.prilario.telecom.appextensionslibrary.map.util.getStatusName
import com.prilario.telecom.appextensionslibrary.map.util.getStatusTextColor
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class TaskBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach only when the host context implements TaskEventListener, and cleared in
     * onDetach. While it is null, every event is dropped without error.
     */
    private var taskEventListener: TaskEventListener? = null
    /**
     * Index into task.markers of the checked chip. It stays -1 until buildMarkerChips picks one.
     */
    private var selectedMarkerIndex: Int = -1
    private var selectedAreaIndex: Int = -1

    /**
     * Coordinates that the action buttons report. They start as the argument strings and then
     * follow the selected marker. Because they are lateinit, reading them before onViewCreated
     * assigns them throws.
     */
    private lateinit var selectedLatitude: String
    private lateinit var selectedLongitude: String

    /**
     * Point count of the area last passed to updateAreaUI. The toggle's click listener reads it so
     * its label matches the list being shown.
     */
    private var currentAreaPointsCount: Int = 0

    /**
     * Nullable because it is filled only in onViewCreated. Click handlers and onDismiss read it
     * later through this field.
     */
    private var task: Task? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.appextensionslibrary_bottom_sheet_task, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getSerializable(String) is deprecated on newer API levels, hence the suppression. A
        // value of another type becomes null through the safe cast and then fails the check below.
        @Suppress("DEPRECATION")
        task = requireArguments().getSerializable(ARG_TASK) as? Task
        val lat = requireArguments().getString(ARG_LATITUDE)
        val lng = requireArguments().getString(ARG_LONGITUDE)
        // Repeats the non-blank rule from newInstance. A missing or blank key fails here with
        // IllegalArgumentException before any view is touched.
        require(!lat.isNullOrBlank() && !lng.isNullOrBlank()) {
            "TaskBottomSheetFragment requires non-empty latitude/longitude args"
        }
        // The require above guarantees non-null, so these !! cannot throw.
        selectedLatitude = lat!!
        selectedLongitude = lng!!

        // Shadows the field with a non-null local so the rest of the method needs no null checks.
        val task = task
            ?: throw IllegalArgumentException("TaskBottomSheetFragment requires Task argument")

        val taskIdTv = view.findViewById<TextView>(R.id.task_id)
        taskIdTv.text = getString(R.string.task_number, task.id)
        val taskAddressTv = view.findViewById<TextView>(R.id.task_address)
        taskAddressTv.text = task.address

        val coordsTv = view.findViewById<TextView>(R.id.task_coordinates)
        // Initial text from the arguments, for example "55.75" shown as "55.750000".
        // buildMarkerChips overwrites it with the chosen marker's coordinates, and the view is
        // hidden when there are no markers.
        coordsTv.text = "${formatCoord(selectedLatitude)}, ${formatCoord(selectedLongitude)}"

        val statusTv = view.findViewById<TextView>(R.id.task_status)
        statusTv.text = getStatusName(view.context, task.statusCode)
        statusTv.background = createStatusBackground(view.context, task.statusCode)
        statusTv.setTextColor(getStatusTextColor(view.context, task.statusCode))
        val siteIdTv = view.findViewById<TextView>(R.id.task_site_id)
        siteIdTv.text = task.siteIdName

        loadCustomerLogo(view, task.customerLogo)

        view.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        // Each action button reports the current selectedLatitude/selectedLongitude with its own
        // event type and then closes the sheet.
        view.findViewById<CustomButtonView>(R.id.go_to_application_button).setCustomClickListener {
            sendEventAndDismiss(EVENT_GO_TO_TASK)
        }

        view.findViewById<CustomButtonView>(R.id.button_yandex_map).setCustomClickListener {
            sendEventAndDismiss(EVENT_OPEN_YANDEX)
        }

        view.findViewById<CustomButtonView>(R.id.button_2gis_map).setCustomClickListener {
            sendEventAndDismiss(EVENT_OPEN_2GIS)
        }

        // MARKERS
        val markersGroup = view.findViewById<ChipGroup>(R.id.markers_group)
        val markersLabel = view.findViewById<TextView>(R.id.markers_label)
        val markers = task.markers
        // With no markers there is no coordinate to show, so the chips, their label, the
        // coordinate caption and coordsTv are hidden together.
        if (markers.isEmpty()) {
            markersGroup.isVisible = false
            markersLabel.isVisible = false
            view.findViewById<View>(R.id.selected_marker_coords_label).isVisible = false
            coordsTv.isVisible = false
        } else {
            // Must run before the area section. It may move selectedLatitude/selectedLongitude
            // onto a marker, and buildAreaChips preselects from those values.
            buildMarkerChips(markersGroup, markers, coordsTv)
        }

        // AREAS
        val areasGroup = view.findViewById<ChipGroup>(R.id.areas_group)
        val areasLabel = view.findViewById<TextView>(R.id.areas_label)
        val areas = task.areas
        val areaCenterLabel = view.findViewById<TextView>(R.id.area_center_label)
        val areaCenterCoords = view.findViewById<TextView>(R.id.area_center_coords)
        val areaVisitStatus = view.findViewById<TextView>(R.id.area_visit_status)
        val areaPointsToggle = view.findViewById<TextView>(R.id.area_points_toggle)
        val areaCoords = view.findViewById<TextView>(R.id.area_coords)

        // Every area widget is hidden together so no empty caption or toggle is left on screen.
        if (areas.isEmpty()) {
            areasGroup.isVisible = false
            areasLabel.isVisible = false
            areaCenterLabel.isVisible = false
            areaCenterCoords.isVisible = false
            areaVisitStatus.isVisible = false
            areaPointsToggle.isVisible = false
            areaCoords.isVisible = false
        } else {
            buildAreaChips(
                areasGroup,
                areas,
                areaCenterLabel,
                areaCenterCoords,
                areaVisitStatus,
                areaPointsToggle,
                areaCoords
            )
        }
    }

    /**
     * Clears the group and adds one checkable chip per marker. It then checks the marker closest
     * to the starting coordinates and shows that marker's coordinates with a visited/not-visited
     * suffix. This preselection sends no EVENT_SELECT_MARKER, unlike a tap.
     */
    private fun buildMarkerChips(
        group: ChipGroup,
        markers: List<TaskGeoPoint>,
        coordsTv: TextView
    ) {
        group.isVisible = true
        // Clearing first keeps a repeated call from doubling the chips.
        group.removeAllViews()
        selectedMarkerIndex = -1

        // Chip reads Material theme attributes, so it is built from a context wrapped in the
        // sheet's theme rather than the plain fragment context.
        val materialCtx = ContextThemeWrapper(requireContext(), R.style.Theme_Telecom_BottomSheet)

        val chips = ArrayList<Chip>(markers.size)
        markers.forEachIndexed { i, p ->
            val chip = Chip(materialCtx, null, com.google.android.material.R.attr.chipStyle).apply {
                // A null or blank title falls back to a 1-based label, so the third untitled
                // marker gets number 3.
                text = p.title.takeIf { !it.isNullOrBlank() } ?: getString(R.string.marker_n, i + 1)
                isCheckable = true
                isClickable = true
                val visited = (p.status == VisitStatus.VISITED)
                applyVisitedIcon(this, visited)
            }
            // The lambda captures this iteration's i and p, so each chip reports its own marker.
            chip.setOnClickListener { onMarkerSelected(i, p, coordsTv) }
            group.addView(chip)
            chips.add(chip)
        }
        // Guards chips[idx] below against an empty list.
        if (chips.isEmpty()) return

        val preselectIdx = findClosestMarkerIndex(markers, selectedLatitude, selectedLongitude)
        // -1 means no marker had parseable coordinates, so the first chip is checked instead.
        val idx = if (preselectIdx != -1) preselectIdx else 0

        chips[idx].isChecked = true
        selectedMarkerIndex = idx

        // From here on, the buttons report the preselected marker's coordinates instead of the
        // argument values.
        selectedLatitude = markers[idx].latitude
        selectedLongitude = markers[idx].longitude

        val visited = (markers[idx].status == VisitStatus.VISITED)
        coordsTv.text = "${formatCoord(selectedLatitude)}, ${formatCoord(selectedLongitude)} · " + getString(
            if (visited) R.string.visited else R.string.not_visited
        )
    }

    /**
     * Chip tap handler. It updates the selection fields and the coordinate line, then reports
     * EVENT_SELECT_MARKER with the marker's raw coordinate strings, not the six-decimal display
     * form.
     */
    private fun onMarkerSelected(
        index: Int,
        point: TaskGeoPoint,
        coordsTv: TextView
    ) {
        selectedMarkerIndex = index
        selectedLatitude = point.latitude
        selectedLongitude = point.longitude

        val visited = (point.status == VisitStatus.VISITED)
        coordsTv.text = "${formatCoord(selectedLatitude)}, ${formatCoord(selectedLongitude)} · " + getString(
            if (visited) R.string.visited else R.string.not_visited
        )

        task?.let { task ->
            taskEventListener?.onTaskEvent(
                taskId = task.id,
                latitude = selectedLatitude,
                longitude = selectedLongitude,
                eventType = EVENT_SELECT_MARKER
            )
        }
    }

    /**
     * Returns the index of the marker nearest the given point by great-circle distance. If the
     * reference point does not parse, it returns 0, or -1 for an empty list. Markers that do not
     * parse are skipped, and -1 comes back when none parse. On a tie the earlier marker wins,
     * because only a strictly smaller distance replaces the best one.
     */
    private fun findClosestMarkerIndex(
        markers: List<TaskGeoPoint>,
        selLat: String,
        selLng: String
    ): Int {
        val sLat = selLat.toDoubleOrNull()
        val sLng = selLng.toDoubleOrNull()
        if (sLat == null || sLng == null) return if (markers.isEmpty()) -1 else 0

        var bestIdx = -1
        var bestDist = Double.MAX_VALUE

        markers.forEachIndexed { i, p ->
            val pLat = p.latitude.toDoubleOrNull()
            val pLng = p.longitude.toDoubleOrNull()
            if (pLat == null || pLng == null) return@forEachIndexed

            val d = haversineMeters(sLat, sLng, pLat, pLng)
            if (d < bestDist) {
                bestDist = d
                bestIdx = i
            }
        }

        return bestIdx
    }

    /**
     * Follows the same pattern as buildMarkerChips, but measures nearness to each area's centroid.
     * Preselection fills the area details through updateAreaUI without changing
     * selectedLatitude/selectedLongitude and without sending an event.
     */
    private fun buildAreaChips(
        areasGroup: ChipGroup,
        areas: List<TaskArea>,
        areaCenterLabel: TextView,
        areaCenterCoords: TextView,
        areaVisitStatus: TextView,
        areaPointsToggle: TextView,
        areaCoords: TextView
    ) {
        areasGroup.isVisible = true
        areasGroup.removeAllViews()
        selectedAreaIndex = -1

        val ctx = ContextThemeWrapper(requireContext(), R.style.Theme_Telecom_BottomSheet)

        val chips = ArrayList<Chip>(areas.size)
        areas.forEachIndexed { i, area ->
            val title = area.title.takeIf { !it.isNullOrBlank() } ?: getString(R.string.area_n, i + 1)

            val chip = Chip(ctx, null, com.google.android.material.R.attr.chipStyle).apply {
                text = title
                isCheckable = true
                isClickable = true
                val visited = area.status == VisitStatus.VISITED
                applyVisitedIcon(this, visited)
            }

            chip.setOnClickListener {
                onAreaSelected(
                    i,
                    area,
                    areaCenterLabel,
                    areaCenterCoords,
                    areaVisitStatus,
                    areaPointsToggle,
                    areaCoords
                )
            }

            areasGroup.addView(chip)
            chips.add(chip)
        }

        if (chips.isEmpty()) return

        val preselectIdx = findClosestAreaIndex(areas, selectedLatitude, selectedLongitude)
        // Falls back to the first area when no centroid could be compared.
        val idx = if (preselectIdx != -1) preselectIdx else 0

        chips[idx].isChecked = true
        selectedAreaIndex = idx

        // Shows the details of the preselected area straight away, so the section is never blank
        // while a chip is checked.
        updateAreaUI(areas[idx], areaCenterLabel, areaCenterCoords, areaVisitStatus, areaPointsToggle, areaCoords)
    }

    /**
     * Tap handler. It redraws the area details and reports EVENT_SELECT_AREA with the centroid as
     * formatted strings. The coordinates used by the buttons stay on the selected marker.
     */
    private fun onAreaSelected(
        index: Int,
        area: TaskArea,
        areaCenterLabel: TextView,
        areaCenterCoords: TextView,
        areaVisitStatus: TextView,
        areaPointsToggle: TextView,
        areaCoords: TextView
    ) {
        selectedAreaIndex = index
        updateAreaUI(area, areaCenterLabel, areaCenterCoords, areaVisitStatus, areaPointsToggle, areaCoords)

        val (centerLat, centerLng) = polygonCentroid(area.points)

        task?.let { task ->
            taskEventListener?.onTaskEvent(
                taskId = task.id,
                latitude = centerLat,
                longitude = centerLng,
                eventType = EVENT_SELECT_AREA
            )
        }
    }

    /**
     * Shows the centroid with a visited/not-visited suffix, plus a point list that starts
     * collapsed behind a show/hide toggle. Each call replaces the toggle's click listener, so
     * switching areas never stacks listeners. areaVisitStatus is always hidden here.
     */
    @SuppressLint("SetTextI18n")
    private fun updateAreaUI(
        area: TaskArea,
        areaCenterLabel: TextView,
        areaCenterCoords: TextView,
        areaVisitStatus: TextView,
        areaPointsToggle: TextView,
        areaCoords: TextView
    ) {
        val (centerLat, centerLng) = polygonCentroid(area.points)
        val visited = (area.status == VisitStatus.VISITED)

        areaCenterLabel.isVisible = true
        areaCenterCoords.isVisible = true
        areaCenterCoords.text = "${formatCoord(centerLat)}, ${formatCoord(centerLng)} · " + getString(if (visited) R.string.visited else R.string.not_visited)

        areaVisitStatus.isVisible = false

        // The toggle listener reads this field at click time, so it uses the count of the area
        // shown most recently.
        currentAreaPointsCount = area.points.size

        // Filled now, while still hidden, so a toggle tap only has to change visibility.
        areaCoords.text = areaCoordsText(area.points)

        areaCoords.isVisible = false
        areaPointsToggle.isVisible = true
        areaPointsToggle.text = getString(R.string.toggle_show_points, currentAreaPointsCount)

        areaPointsToggle.setOnClickListener {
            // Flips the current visibility, so taps alternate. For an area with 4 points, the
            // first tap shows the list and switches to the hide label with 4, and the next tap
            // reverses both.
            val nowVisible = !areaCoords.isVisible
            areaCoords.isVisible = nowVisible
            areaPointsToggle.text = if (nowVisible) {
                getString(R.string.toggle_hide_points, currentAreaPointsCount)
            } else {
                getString(R.string.toggle_show_points, currentAreaPointsCount)
            }
        }
    }

    // One numbered "lat, lng" line per point, each ending with a newline
    private fun areaCoordsText(points: List<TaskGeoPoint>): String = buildString {
        points.forEachIndexed { i, p ->
            append("${i + 1}) ${formatCoord(p.latitude)}, ${formatCoord(p.longitude)}\n")
        }
    }

    /**
     * Mirrors findClosestMarkerIndex, measured to each area's centroid. The centroid comes back as
     * text and is parsed again. An area whose points give no average yields "NaN", which parses to
     * NaN. A NaN distance never compares below bestDist, so such an area is never chosen.
     */
    private fun findClosestAreaIndex(
        areas: List<TaskArea>,
        selLat: String,
        selLng: String
    ): Int {
        val sLat = selLat.toDoubleOrNull()
        val sLng = selLng.toDoubleOrNull()
        if (sLat == null || sLng == null) return if (areas.isEmpty()) -1 else 0

        var bestIdx = -1
        var bestDist = Double.MAX_VALUE

        areas.forEachIndexed { i, a ->
            val (centerLat, centerLng) = polygonCentroid(a.points)
            val cLat = centerLat.toDoubleOrNull()
            val cLng = centerLng.toDoubleOrNull()
            if (cLat == null || cLng == null) return@forEachIndexed

            val d = haversineMeters(sLat, sLng, cLat, cLng)
            if (d < bestDist) {
                bestDist = d
                bestIdx = i
            }
        }

        return bestIdx
    }

    /**
     * Takes the plain mean of the parseable vertex latitudes and, separately, longitudes.
     * Unparseable values are dropped per axis, and a vertex listed twice counts twice. For
     * example, points (10, 20) and (12, 24) give "11.000000" and "22.000000".
     */
    private fun polygonCentroid(points: List<TaskGeoPoint>): Pair<String, String> {
        val lat = points.mapNotNull { it.latitude.toDoubleOrNull() }.average()
        val lng = points.mapNotNull { it.longitude.toDoubleOrNull() }.average()
        return formatCoord(lat) to formatCoord(lng)
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6,371,000 m. For example,
     * one degree of latitude apart gives 6,371,000 × π/180 ≈ 111,195 m. Callers only compare
     * results, so the exact radius does not change which item is nearest.
     */
    private fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2.0) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLon / 2).pow(2.0)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return R * c
    }

    /**
     * An unparseable string becomes an empty string instead of throwing.
     */
    private fun formatCoord(v: String): String = formatCoord(v.toDoubleOrNull())

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale, and the format
     * always gives six decimals, so 37.6 becomes "37.600000".
     */
    private fun formatCoord(v: Double?): String = v?.let { String.format(Locale.US, "%.6f", it) } ?: ""

    /**
     * Visited chips get the check icon with a fixed tint, and other chips have any icon removed.
     * mutate() keeps the tint from spreading to other users of the same drawable resource.
     */
    private fun applyVisitedIcon(chip: Chip, visited: Boolean) {
        if (visited) {
            val drawable = resources
                .getDrawable(R.drawable.appextensionslibrary_ic_check, null)
                .mutate()

            drawable.setTint(Color.parseColor("#29B24A"))

            chip.chipIcon = drawable
            chip.isChipIconVisible = true

        } else {
            chip.isChipIconVisible = false
            chip.chipIcon = null
        }
    }

    private fun applyVisitedStatusText(tv: TextView, visited: Boolean) {
        tv.text = getString(if (visited) R.string.visited else R.string.not_visited)

        if (visited) {
            val icon = resources
                .getDrawable(R.drawable.appextensionslibrary_ic_check, null)
                .mutate()

            val green = Color.parseColor("#29B24A")
            icon.setTint(green)

            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            tv.compoundDrawablePadding = (6 * tv.resources.displayMetrics.density).toInt()
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Shows the logo only when the path names an existing file. Glide then loads it
     * circle-cropped, using the launcher foreground as both placeholder and error image.
     */
    private fun loadCustomerLogo(view: View, logoPath: String) {
        val customerLogo = view.findViewById<ImageView>(R.id.customer_logo)
        val file = File(logoPath)

        customerLogo.isVisible = file.exists()

        if (customerLogo.isVisible) {
            Glide.with(view.context)
                .load(logoPath)
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_foreground)
                .circleCrop()
                .into(customerLogo)
        }
    }

    /**
     * The action event is sent before dismiss(), so the listener receives it ahead of the
     * sheet_closed event from onDismiss. requireNotNull throws only if the task was never read.
     */
    private fun sendEventAndDismiss(eventType: String) {
        val task = requireNotNull(task)
        taskEventListener?.onTaskEvent(
            taskId = task.id,
            latitude = selectedLatitude,
            longitude = selectedLongitude,
            eventType = eventType
        )
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface simply gets no events.
        if (context is TaskEventListener) {
            taskEventListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        taskEventListener = null
    }

    /**
     * Uses the same theme that the chips are wrapped in.
     */
    override fun getTheme(): Int {
        return R.style.Theme_Telecom_BottomSheet
    }

    /**
     * Runs on every dismissal, including the buttons, the close icon and any other path that
     * dismisses the dialog. The coordinates are empty, and the task id falls back to 0 when no
     * task was read.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        taskEventListener?.let { listener ->
            listener.onTaskEvent(
                taskId = task?.id ?: 0,
                latitude = "",
                longitude = "",
                eventType = EVENT_SHEET_CLOSED
            )
        }
    }

    /**
     * Argument keys are private, so callers build the bundle through newInstance. Event type
     * strings are public so listeners can compare against them.
     */
    companion object {
        private const val ARG_TASK = "task"
        private const val ARG_LATITUDE = "lat"
        private const val ARG_LONGITUDE = "lng"

        const val EVENT_SELECT_MARKER = "select_marker"
        const val EVENT_SELECT_AREA = "select_area"

        const val EVENT_GO_TO_TASK = "go_to_task"
        const val EVENT_OPEN_YANDEX = "open_yandex_map"
        const val EVENT_OPEN_2GIS = "open_2gis_map"
        const val EVENT_SHEET_CLOSED = "sheet_closed"

        /**
         * Rejects blank coordinates up front, and onViewCreated repeats the same check. The task
         * is stored with putSerializable, so Task must be Serializable.
         */
        fun newInstance(task: Task, latitude: String, longitude: String): TaskBottomSheetFragment {
            require(latitude.isNotBlank() && longitude.isNotBlank()) {
                "TaskBottomSheetFragment.newInstance requires non-empty lat/lng"
            }
            return TaskBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TASK, task)
                    putString(ARG_LATITUDE, latitude)
                    putString(ARG_LONGITUDE, longitude)
                }
            }
        }
    }
}
