/*
 * Shows a RecyclerView strip of media thumbnails whose state comes from the view model at bind
 * time. A row shows a progress bar while its file id has an active job in the view model's
 * processing jobs. Otherwise it shows a Glide-loaded preview with a video badge when videoDuration
 * is set, or a small placeholder icon. Taps report the row's current adapter position to the
 * listener. updateMediaFilesList diffs the new list against the old by id and by content, swaps
 * the contents in place, then sends range notifications.
 */
package com.prilario.telecom.cameraxlibrary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.Job

/**
 * mediaFiles is never reassigned, only cleared and refilled by updateMediaFilesList, so the list
 * passed in here changes along with the adapter.
 */
class MediaViewerThumbnailAdapter(
    private var mediaFiles: MutableList<MediaFile>,
    private val listener: OnThumbnailUpdateListener,
    private val viewModel: MediaFilesViewModel
) : RecyclerView.Adapter<MediaViewerThumbnailAdapter.ThumbnailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.media_viewer_thumbnail_item, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val mediaFile = mediaFiles[position]
        // The position is read at tap time: rows shifted by an earlier change are not bound again.
        holder.itemView.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) listener.onThumbnailClicked(current)
        }

        // Проверяем, выполняется ли обработка для этого файла
        val job = viewModel.processingJobs.value[mediaFile.id]
        if (job?.isActive == true) {
            // Показать ProgressBar и скрыть ImageView и videoIconImageView
            holder.thumbnailProgressBar.visibility = View.VISIBLE
            holder.thumbnailImageView.visibility = View.GONE
            holder.videoIconImageView.visibility = View.GONE
        } else {
            // Скрыть ProgressBar и показать ImageView
            holder.thumbnailImageView.visibility = View.VISIBLE
            holder.thumbnailProgressBar.visibility = View.GONE

            // Layout params are set in both branches because holders are recycled: a view last
            // sized to the 16dp placeholder would keep that size when reused for a file with a
            // preview.
            if (mediaFile.thumbnailPath != null) {
                // Установить ImageView в MATCH_PARENT
                holder.thumbnailImageView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                holder.thumbnailImageView.requestLayout()

                // Загружаем изображение-превью
                Glide.with(holder.itemView.context)
                    .load(mediaFile.thumbnailPath)
                    .into(holder.thumbnailImageView)

                // Проверяем, является ли файл видео
                if (mediaFile.videoDuration != null) { // Видео
                    holder.videoIconImageView.visibility = View.VISIBLE
                } else { // Изображение
                    holder.videoIconImageView.visibility = View.GONE
                }

            } else {
                // Устанавливаем ImageView в фиксированный размер 16dp x 16dp
                holder.thumbnailImageView.layoutParams = RelativeLayout.LayoutParams(
                    dpToPx(holder.thumbnailImageView.context, 16),
                    dpToPx(holder.thumbnailImageView.context, 16)
                )
                holder.thumbnailImageView.requestLayout()

                // Если превью нет, показываем плейсхолдер
                Glide.with(holder.itemView.context).clear(holder.thumbnailImageView)
                holder.thumbnailImageView.setImageResource(R.drawable.ic_image)
                holder.videoIconImageView.visibility = View.GONE
            }
        }

    }


    private fun dpToPx(context: Context, dp: Int): Int {
        // The result is truncated toward zero, e.g. 16 dp at density 2.625 gives 42.0 and 42 px,
        // and at density 1.5 gives 24 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun getItemCount(): Int = mediaFiles.size

    /**
     * newMediaFiles must be a different list object from mediaFiles; if it were the same list,
     * clear() would empty it before addAll.
     */
    fun updateMediaFilesList(newMediaFiles: MutableList<MediaFile>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize() = mediaFiles.size
            override fun getNewListSize() = newMediaFiles.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return mediaFiles[oldItemPosition].id == newMediaFiles[newItemPosition].id
            }

            // Only MediaFile equality is compared, so a job starting or finishing for an unchanged
            // file causes no onChanged here.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return mediaFiles[oldItemPosition] == newMediaFiles[newItemPosition]
            }
        }

        // The callback reads mediaFiles, so the diff must be fully calculated before the list is
        // cleared below.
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

            // The callback does not override getChangePayload, so payload is null here and changed
            // rows get a full rebind.
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }
        })
    }

    /**
     * The three views are looked up once per inflated row and reused on every bind.
     */
    class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailImageView: ImageView = view.findViewById(R.id.mediaViewerThumbnailImageView)
        val thumbnailProgressBar: ProgressBar = view.findViewById(R.id.mediaViewerThumbnailProgressBar)
        val videoIconImageView: ImageView = view.findViewById(R.id.videoIconImageView)
    }

    interface OnThumbnailUpdateListener {
        fun onThumbnailClicked(position: Int)
    }
}
