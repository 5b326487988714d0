/*
 * Shows a fixed list of tasks as RecyclerView cards, one card per list entry. onCreateViewHolder
 * inflates the card layout and wraps it in a TaskViewHolder, and onBindViewHolder hands the task
 * at that position to bind. bind fills the text fields, styles the status from its code, loads the
 * customer logo and wires the click callback. The adapter reads the list only by index and size
 * and never changes it.
 */
package com.prilario.telecom.appextensionslibrary.map.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.map.model.Task
import com.prilario.telecom.appextensionslibrary.map.util.createStatusBackground
import com.prilario.telecom.appextensionslibrary.map.util.getStatusName
import com.prilario.telecom.appextensionslibrary.map.util.getStatusTextColor
import com.bumptech.glide.Glide

import java.io.File

class TaskAdapter(
    private val taskList: List<Task>,
    private val onCardClick: (Task) -> Unit
) : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

    /**
     * Looks up each child view once, when the holder is created, so rebinding a recycled card only
     * sets values.
     */
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val taskId: TextView = itemView.findViewById(R.id.task_id)
        private val workType: TextView = itemView.findViewById(R.id.task_work_type)
        private val status: TextView = itemView.findViewById(R.id.task_status)
        private val siteId: TextView = itemView.findViewById(R.id.task_site_id)
        private val customerLogo: ImageView = itemView.findViewById(R.id.customer_logo)

        /**
         * Every field is set on every call because a recycled card keeps the previous task's
         * values until they are overwritten.
         */
        fun bind(task: Task) {
            taskId.text = "№ ${task.id}"
            workType.text = task.workTypeName
            // Text, background and text colour all come from the same status code, so each status
            // label gets its matching style.
            status.text = getStatusName(itemView.context, task.statusCode)
            status.background = createStatusBackground(itemView.context, task.statusCode)
            status.setTextColor(getStatusTextColor(itemView.context, task.statusCode))
            siteId.text = task.siteIdName

            loadCustomerLogo(itemView.context, task.customerLogo)

            // The listener is replaced on each bind so the lambda holds the task now shown, not
            // the one this recycled view showed before.
            itemView.setOnClickListener { onCardClick(task) }
        }

        /**
         * Visibility is reset on every bind, so a card that had no logo file before can show one
         * later. Glide loads only when a file exists at logoPath, shows the launcher foreground
         * while loading or on error, and crops the image to a circle.
         */
        private fun loadCustomerLogo(context: Context, logoPath: String) {
            val file = File(logoPath)
            customerLogo.visibility = if (file.exists()) View.VISIBLE else View.GONE

            if (customerLogo.visibility == View.VISIBLE) {
                Glide.with(context)
                    .load(logoPath)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .circleCrop()
                    .into(customerLogo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the root layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.appextensionslibrary_item_task, parent, false)
        return TaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(taskList[position])
    }

    override fun getItemCount(): Int = taskList.size
}
