/*
 * Shows a bottom sheet for a group of tasks that share one location. It reads a serialized
 * TaskList from the arguments, fills in the header, lists the tasks and offers two map buttons.
 * Each choice sends an event string to a listener taken from the host context, along with a task
 * id and the group's coordinates, and then dismisses the sheet. Every dismissal also reports a
 * sheet-closed event, so a selection produces two events in order.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.map.adapter.TaskAdapter
import com.prilario.telecom.appextensionslibrary.map.listener.TaskEventListener
import com.prilario.telecom.appextensionslibrary.map.model.TaskList
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class GroupedTaskBottomSheetFragment : BottomSheetDialogFragment() {

    private var taskGroup: TaskList? = null
    private var taskEventListener: TaskEventListener? = null

    companion object {
        private const val ARG_TASK_GROUP = "taskGroup"
        private const val EVENT_GO_TO_TASK = "go_to_task"
        private const val EVENT_OPEN_2GIS_MAP = "open_2gis_map"
        private const val EVENT_OPEN_YANDEX_MAP = "open_yandex_map"
        private const val EVENT_SHEET_CLOSED = "sheet_closed"

        /**
         * The group travels in the arguments Bundle rather than a field, so onViewCreated can read
         * it back after the fragment is recreated.
         */
        fun newInstance(taskGroup: TaskList): GroupedTaskBottomSheetFragment {
            return GroupedTaskBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TASK_GROUP, taskGroup)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appextensionslibrary_bottom_sheet_grouped_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing or is not a TaskList, taskGroup stays null. The text views
        // then show "-", no adapter is set, and the map buttons do nothing.
        taskGroup = arguments?.getSerializable(ARG_TASK_GROUP) as? TaskList

        setupUI(view)
    }

    private fun setupUI(view: View) {
        view.findViewById<TextView>(R.id.group_quantity).text = taskGroup?.let { group ->
            val quantity = group.quantity
            // Quantity is passed twice: once to pick the plural form and once as the format
            // argument.
            resources.getQuantityString(R.plurals.group_tasks, quantity, quantity)
        } ?: "-"
        view.findViewById<TextView>(R.id.group_address).text = taskGroup?.address ?: "-"
        // Each coordinate falls back on its own, so a null group shows "-, -".
        view.findViewById<TextView>(R.id.group_coordinates).text =
            "${taskGroup?.latitude ?: "-"}, ${taskGroup?.longitude ?: "-"}"

        view.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        setupRecyclerView(view)

        setupButtons(view)
    }

    private fun setupRecyclerView(view: View) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view_tasks)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val decoration = VerticalSpaceItemDecoration(
            resources.getDimensionPixelSize(R.dimen.appextensionslibrary_recycler_item_space)
        )
        recyclerView.addItemDecoration(decoration)

        // A tapped task sends its own id but the group's latitude and longitude.
        taskGroup?.let { group ->
            val adapter = TaskAdapter(group.tasks) { task ->
                sendEventAndDismiss(task.id, group.latitude, group.longitude, EVENT_GO_TO_TASK)
            }
            recyclerView.adapter = adapter
        }
    }

    private fun setupButtons(view: View) {
        val yandexButton: CustomButtonView = view.findViewById(R.id.button_yandex_map)
        yandexButton.setCustomClickListener {
            // An id of -1 marks an event that concerns no single task.
            taskGroup?.let { sendEventAndDismiss(-1, it.latitude, it.longitude, EVENT_OPEN_YANDEX_MAP) }
        }

        val dgisButton: CustomButtonView = view.findViewById(R.id.button_2gis_map)
        dgisButton.setCustomClickListener {
            taskGroup?.let { sendEventAndDismiss(-1, it.latitude, it.longitude, EVENT_OPEN_2GIS_MAP) }
        }
    }

    private fun sendEventAndDismiss(taskId: Int, latitude: String, longitude: String, eventType: String) {
        // The listener is null when the host context does not implement TaskEventListener or after
        // onDetach; then the sheet only dismisses.
        taskEventListener?.onTaskEvent(taskId, latitude, longitude, eventType)
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, so a parent fragment implementing the interface
        // is not picked up.
        if (context is TaskEventListener) {
            taskEventListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        taskEventListener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Zero and empty strings stand for no task. This also runs after every selection, because
        // dismiss() ends here.
        taskEventListener?.onTaskEvent(0, "", "", EVENT_SHEET_CLOSED)
    }

}
