/*
 * Shows a list of MediaFile items as thumbnail rows, each in one of three states. A row shows a
 * progress bar and cancel button while the view model holds an active job under the file's id. It
 * shows a full-size Glide image with delete button, tap-to-preview and optional duration when a
 * thumbnail path exists, and a small placeholder icon otherwise. Delete and cancel taps go to the
 * listener, and tapping an image opens MediaViewerActivity with the row position. The processing
 * state is read only at bind time, so a row changes state only when it is bound again, for example
 * through updateMediaFilesList.
 */
package com.prilario.telecom.cameraxlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * The list object passed in is kept, then cleared and refilled by updateMediaFilesList, so any
 * other holder of that same list sees those changes.
 */
class ThumbnailAdapter(
    private var mediaFiles: MutableList<MediaFile>,
    private val listener: OnThumbnailUpdateListener,
    private val context: Context,
    private val viewModel: MediaFilesViewModel
) : RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * Both callbacks receive the MediaFile captured when the row was last bound.
     */
    interface OnThumbnailUpdateListener {
        fun onThumbnailDeleted(mediaFile: MediaFile)
        fun onThumbnailCanceled(mediaFile: MediaFile)
    }

    class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailImageView: ImageView = view.findViewById(R.id.thumbnailImageView)
        val thumbnailProgressBar: ProgressBar = view.findViewById(R.id.thumbnailProgressBar)
        val deleteImageButton: ImageView = view.findViewById(R.id.deleteImageButton)
        val cancelImageButton: ImageView = view.findViewById(R.id.cancelImageButton)
        val videoDurationTextView: TextView = view.findViewById(R.id.videoDurationTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.thumbnail_item, parent, false)
        return ThumbnailViewHolder(view)
    }

    /**
     * Every branch sets visibility and size on the same views because holders are recycled, and
     * otherwise a reused row would keep the previous item's spinner, icon size or duration.
     */
    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val mediaFile = mediaFiles[position]

        // Проверяем состояние обработки
        Log.e("CameraXApp1", "${viewModel.processingJobs.value}")
        // A null map or a missing id both give a null job, so the file is treated as not
        // processing; a completed or cancelled job also counts as not processing.
        val job = viewModel.processingJobs.value?.get(mediaFile.id)
        val isProcessing = job?.isActive == true  // Проверяем, активен ли корутин

        if (isProcessing) {
            // Показываем прогресс-бар
            holder.thumbnailImageView.visibility = View.GONE
            holder.thumbnailProgressBar.visibility = View.VISIBLE
            holder.cancelImageButton.visibility = View.VISIBLE
            holder.deleteImageButton.visibility = View.INVISIBLE // Скрываем иконку удаления во время обработки
            holder.videoDurationTextView.text = "00:00" // Сбрасываем длительность видео
            holder.videoDurationTextView.visibility = View.GONE // Скрываем длительность видео
        } else {
            // После завершения обработки показываем миниатюру
            holder.thumbnailImageView.visibility = View.VISIBLE
            holder.thumbnailProgressBar.visibility = View.GONE
            holder.cancelImageButton.visibility = View.GONE
            if (mediaFile.thumbnailPath != null) {
                // The size goes back to MATCH_PARENT because the placeholder branch shrinks this
                // same view to 28dp, and a recycled holder would otherwise show the image at icon
                // size.
                holder.thumbnailImageView.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                holder.thumbnailImageView.requestLayout()
                Glide.with(
                    holder.itemView.context,
                ).load(mediaFile.thumbnailPath).into(holder.thumbnailImageView)

                holder.deleteImageButton.visibility = View.VISIBLE // Показываем иконку удаления
                // The position at tap time goes to the viewer as the "position" extra; rows shifted
                // by an earlier removal are not bound again.
                holder.itemView.setOnClickListener {
                    // NO_POSITION comes when the holder no longer maps to an item, for example
                    // while its removal is animating, and such a tap is ignored.
                    val current = holder.bindingAdapterPosition
                    if (current != RecyclerView.NO_POSITION) openPreview(current)
                }

                if (mediaFile.videoDuration != null) {
                    holder.videoDurationTextView.text = mediaFile.videoDuration
                    holder.videoDurationTextView.visibility = View.VISIBLE
                } else {
                    holder.videoDurationTextView.text = "00:00"
                    holder.videoDurationTextView.visibility = View.GONE
                }
            } else {
                // The placeholder icon is 28dp square; at density 2.75 that is 77 px.
                holder.thumbnailImageView.layoutParams = RelativeLayout.LayoutParams(
                    holder.thumbnailImageView.context.dpToPx(28),
                    holder.thumbnailImageView.context.dpToPx(28)
                )
                holder.thumbnailImageView.requestLayout()
                // Clearing cancels any load still pending from this holder's earlier binding, so a
                // late image cannot replace the icon.
                Glide.with(holder.itemView.context).clear(holder.thumbnailImageView)
                holder.thumbnailImageView.setImageResource(R.drawable.ic_image)
                holder.deleteImageButton.visibility = View.INVISIBLE
                holder.videoDurationTextView.text = "00:00"
                holder.videoDurationTextView.visibility = View.GONE
                // The click listener is removed so rows without a thumbnail don't open the viewer.
                holder.itemView.setOnClickListener(null)
            }
        }

        // These are set on every bind so the lambdas hold this binding's mediaFile rather than one
        // from an earlier use of the holder.
        holder.deleteImageButton.setOnClickListener { listener.onThumbnailDeleted(mediaFile) }
        holder.cancelImageButton.setOnClickListener { listener.onThumbnailCanceled(mediaFile) }
    }

    /**
     * The result is truncated toward zero: 28dp at density 2.625 is 73.5, which gives 73 px.
     */
    private fun Context.dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun getItemCount() = mediaFiles.size

    /**
     * Only an Activity context can receive a result, so startActivityForResult with code 100 is
     * used there and plain startActivity otherwise.
     */
    private fun openPreview(position: Int) {
        val intent = Intent(context, MediaViewerActivity::class.java).apply {
            putExtra("position", position)
        }
        if (context is Activity) {
            context.startActivityForResult(intent, 100) // Request code 100 для MediaViewer
        } else {
            context.startActivity(intent)
        }
    }

    /**
     * Rows match by id and count as unchanged only when MediaFile.equals holds. For example, old
     * [A, B, C] and new [A, C] give one onRemoved(1, 1).
     */
    fun updateMediaFilesList(newMediaFiles: List<MediaFile>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = mediaFiles.size
            override fun getNewListSize(): Int = newMediaFiles.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                mediaFiles[oldItemPosition].id == newMediaFiles[newItemPosition].id

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                mediaFiles[oldItemPosition] == newMediaFiles[newItemPosition]
        }
        // The diff must be computed before mediaFiles is cleared, because the callback reads
        // mediaFiles as the old list.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // While the diff is dispatched its positions count in a list that is part old and part
        // new, so mediaFiles takes the new list first and each callback only notifies.
        mediaFiles.clear()
        mediaFiles.addAll(newMediaFiles)
        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            // The callback does not override getChangePayload, so the payload is null and changed
            // rows are rebound in full.
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }
        })
    }
}
