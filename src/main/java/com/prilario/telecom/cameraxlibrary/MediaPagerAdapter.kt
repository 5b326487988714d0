package com.prilario.telecom.cameraxlibrary

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.viewpager2.adapter.FragmentStateAdapter

class MediaPagerAdapter(
    activity: AppCompatActivity,
    private var mediaFiles: MutableList<MediaFile>
) : FragmentStateAdapter(activity)  {

    /**
     * Fragments are kept by item id, so the id comes from the file's hashCode rather than its
     * position.
     */
    override fun getItemId(position: Int): Long {
        return mediaFiles[position].hashCode().toLong()
    }

    // With its own item ids the adapter must say which ids are still listed, or the fragments of
    // listed pages are dropped after a change
    override fun containsItem(itemId: Long): Boolean {
        return mediaFiles.any { it.hashCode().toLong() == itemId }
    }

    override fun getItemCount(): Int {
        return mediaFiles.size
    }

    override fun createFragment(position: Int): Fragment {
        val mediaFile = mediaFiles[position]
        return MediaFragment.newInstance(mediaFile.filePath, mediaFile.fileTypeId)
    }

    fun updateMediaFilesList(newMediaFiles: List<MediaFile>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize() = mediaFiles.size
            override fun getNewListSize() = newMediaFiles.size
            // Identity is the id; content equality is the whole object's equals.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                mediaFiles[oldItemPosition].id == newMediaFiles[newItemPosition].id
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                mediaFiles[oldItemPosition] == newMediaFiles[newItemPosition]
        }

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

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }
        })
    }
}
