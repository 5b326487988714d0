/*
 * Shows a full-screen media viewer: a ViewPager2 of pages above a strip of thumbnails, with both
 * kept on the same item. The activity holds its own item-by-item copy of the view model's media
 * list. Whenever the shared LiveData changes, it copies the list again into each adapter, clamps
 * the focused position, and finishes if the list is empty. While the thumbnail strip is being
 * scrolled, the pager is hidden and a still image stands in for the centred item; once scrolling
 * stops, the pager is shown again and jumped to that item. Back, close and an emptied list all end
 * the screen with RESULT_OK and an empty "mediaFiles" list.
 */
package com.prilario.telecom.cameraxlibrary

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.prilario.telecom.cameraxlibrary.databinding.ActivityMediaViewerBinding
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaViewerActivity : AppCompatActivity(), MediaViewerThumbnailAdapter.OnThumbnailUpdateListener {
    /**
     * Index of the item in focus within mediaFiles. It starts from the "position" extra and is
     * then set by pager selection, by strip scrolling and by clamping after removals; delete acts
     * on this index.
     */
    private var lastPosition = 0
    lateinit var viewBinding: ActivityMediaViewerBinding
    private lateinit var viewModel: MediaFilesViewModel

    // Initialize the Supervisor Job within a CoroutineScope
    private val supervisor = SupervisorJob()
    /**
     * Runs preview loads off the main thread; the whole scope is cancelled in onDestroy.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + supervisor)
    /**
     * The most recently launched preview load, kept so the next load can cancel it.
     */
    private var previewLoad: Job? = null
    /**
     * Snaps the strip so one thumbnail sits centred; findSnapView on it is how both scroll
     * callbacks read the centred position.
     */
    private val snapHelper = LinearSnapHelper()
    /**
     * Indexed with positions coming from both the pager and the strip, so it must stay the same
     * length as the adapters' lists.
     */
    private var mediaFiles = ArrayList<MediaFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout using view binding
        WindowCompat.setDecorFitsSystemWindows(window, false)
        viewBinding = ActivityMediaViewerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Because setDecorFitsSystemWindows(false) lets content draw behind the system bars, the
        // top and bottom containers are handed to applySystemBarInsets.
        applySystemBarInsets(viewBinding.topContainer, viewBinding.linearLayout)
        // The view model is the one held by MainApplication rather than one scoped to this
        // activity.
        viewModel = MainApplication.viewModel


        // LiveData delivers to this observer only once the activity is started, after the adapters
        // below exist, so its first call replaces their lists with fresh copies.
        handleMediaFilesUpdate()

        // Retrieve media files from the view model
        mediaFiles = viewModel.getMediaFiles()

        // Retrieve the current position from the intent
        lastPosition = intent.getIntExtra("position", 0)

        // Initialize ViewPager2 and RecyclerView
        val viewPager = viewBinding.mediaViewPager
        viewPager.apply {
            // Keeps one page on each side of the current page created.
            offscreenPageLimit = 1
            val marginSize = resources.getDimensionPixelSize(R.dimen.margin_size)
            setPageTransformer(MarginPageTransformer(marginSize))
        }
        // The pager and the strip each get their own copies of the items, so edits made through
        // one adapter do not reach the other or mediaFiles.
        val mediaFilesCopyForPager = ArrayList(mediaFiles.map { it.copy() }).toMutableList()

        viewPager.adapter = MediaPagerAdapter(this, mediaFilesCopyForPager)
        // Set the initial page based on the passed position
        changePageProgrammatically(lastPosition)


        // Close button and delete button logic
        snapHelper.attachToRecyclerView(viewBinding.mediaViewerThumbnailsRecyclerView)
        viewBinding.closeButton.setOnClickListener {
            handleBackPress()
        }

        viewBinding.deleteButton.setOnClickListener {
            handleDelete()
        }

        viewBinding.mediaViewerThumbnailsRecyclerView.apply {
            addItemDecoration(HorizontalSpaceItemDecoration())

            // Calculate the total item width (item width + space)
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val itemWidth = resources.getDimension(R.dimen.item_width_with_space).toInt()
            // Half of the leftover width goes on each side so the first and last thumbnails can
            // reach the centre, e.g. screen 1080 px and item 200 px gives 440 px per side. The
            // width comes from the system display metrics, not from this view.
            val padding = (screenWidth - itemWidth) / 2

            // Apply padding to both left and right edges of RecyclerView to center the items
            setPadding(padding, 0, padding, 0)
            clipToPadding = false // This ensures that the padding is respected while scrolling

            // Set the layout manager
            layoutManager = CenterLayoutManager(this@MediaViewerActivity)


            val mediaFilesCopyForRecycler = ArrayList(mediaFiles.map { it.copy() })
            // Set the adapter
            this.adapter = MediaViewerThumbnailAdapter(mediaFilesCopyForRecycler, this@MediaViewerActivity, viewModel)
        }


        // Puts the strip on the starting item without animation; this scroll happens while idle,
        // so onScrolled ignores it.
        viewBinding.mediaViewerThumbnailsRecyclerView.scrollToPosition(lastPosition)
        viewBinding.mediaViewerThumbnailsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.e("PAGER", "onScrollStateChanged: $newState")
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    viewBinding.mediaViewPager.isVisible = true
                    viewBinding.fakeVideoPlayer.isInvisible = true
                    viewBinding.mediaImageView.isInvisible = true

                    val mediaFragment = getCurrentFragment(viewPager) as? MediaFragment
                    mediaFragment?.let {
                        it.exoPlayer?.prepare()
                        it.exoPlayer?.play()
                    }

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val centerView = snapHelper.findSnapView(layoutManager)
                    if (centerView != null) {
                        val newPosition = layoutManager.getPosition(centerView)

                        lastPosition = newPosition
                        changePageProgrammatically(lastPosition)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.e("PAGER", "onScrolled scrollState: ${recyclerView.scrollState}")
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val centerView = snapHelper.findSnapView(layoutManager)
                if (centerView != null) {
                    val newPosition = layoutManager.getPosition(centerView)
                    Log.e("PAGER", "onScrolled: $newPosition")

                    // Work runs only when the centred item changes, e.g. dragging from item 3 to 4
                    // pauses and rewinds the page's player once and loads item 4's image once, not
                    // on every pixel scrolled.
                    if (lastPosition != newPosition) {
                        Log.e("PAGER", "onScrolled2: $newPosition")

                        val mediaFragment = getCurrentFragment(viewPager) as? MediaFragment
                        mediaFragment?.let {
                            it.exoPlayer?.pause()
                            it.exoPlayer?.seekToDefaultPosition()
                        }
                        lastPosition = newPosition

                        // Type 1 loads filePath into the image view; type 2 loads
                        // videoPreviewFilePath, shows the duration and overlays the fake player.
                        // Any other type leaves the views as they were.
                        when (mediaFiles[newPosition].fileTypeId) {
                            1 -> {
                                mediaFiles[newPosition].filePath?.let {
                                    updateImageViewFromFile(it)
                                }

                                viewBinding.mediaViewPager.isInvisible = true
                                viewBinding.mediaImageView.isVisible = true
                                viewBinding.fakeVideoPlayer.isInvisible = true
                            }

                            2 -> {
                                mediaFiles[newPosition].videoPreviewFilePath?.let {
                                    updateImageViewFromFile(it)
                                }
                                viewBinding.durationTextView.text = mediaFiles[newPosition].videoDuration
                                viewBinding.mediaViewPager.isInvisible = true
                                viewBinding.mediaImageView.isVisible = true
                                viewBinding.fakeVideoPlayer.isVisible = true
                            }
                        }
                    }
                }


            }
        })

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewBinding.mediaViewPager.isVisible = true
                viewBinding.fakeVideoPlayer.isInvisible = true
                viewBinding.mediaImageView.isInvisible = true
                lastPosition = position
                Log.e("PAGER", "onPageSelected: $position")
                viewBinding.mediaViewerThumbnailsRecyclerView.scrollToPosition(position)  // Sync the RecyclerView with ViewPager
            }
        })


        // System back ends the screen the same way as the close button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
    }

    private fun handleMediaFilesUpdate() {
        viewModel.mediaFiles.observe(this) { files ->
            val newSize = files?.size ?: 0
            // Read before mediaFiles is replaced, so the comparison below can see that items were
            // removed.
            val oldSize = mediaFiles.size

            // Update the local copy
            mediaFiles = ArrayList(files?.map { it.copy() } ?: arrayListOf())

            // An empty list leaves nothing to show, so the screen ends.
            if(mediaFiles.isEmpty()){
                handleBackPress()
            }else {
                // Deep copy for RecyclerView
                val mediaFilesCopyForRecycler = ArrayList(files?.map { it.copy() } ?: arrayListOf())

                // Deep copy for ViewPager
                val mediaFilesCopyForPager = ArrayList(files?.map { it.copy() } ?: arrayListOf())



                // Update RecyclerView adapter
                val recyclerViewAdapter = viewBinding.mediaViewerThumbnailsRecyclerView.adapter as? MediaViewerThumbnailAdapter
                // Each adapter gets its own fresh copy, as in onCreate.
                recyclerViewAdapter?.updateMediaFilesList(mediaFilesCopyForRecycler)

                // Update ViewPager adapter
                val pagerAdapter = viewBinding.mediaViewPager.adapter as? MediaPagerAdapter
                pagerAdapter?.updateMediaFilesList(mediaFilesCopyForPager)

                // Scroll if items were removed
                if (newSize < oldSize) {

                    // Ensure lastPosition is within bounds
                    if (lastPosition >= mediaFiles.size) {
                        lastPosition = mediaFiles.size - 1
                    }

                    // Scroll to the new lastPosition if valid
                    if (lastPosition >= 0) {
                        viewBinding.mediaViewerThumbnailsRecyclerView.scrollToPosition(lastPosition)
                        changePageProgrammatically(lastPosition)
                    }
                }
            }
        }
    }

    // Helper function to get the current fragment from ViewPager2
    fun getCurrentFragment(viewPager: ViewPager2): Fragment? {
        // Relies on FragmentStateAdapter tagging each page fragment "f" plus its item id; with no
        // adapter or no such fragment the result is null.
        return supportFragmentManager.findFragmentByTag("f" + viewPager.adapter?.getItemId(viewPager.currentItem))
    }

    /**
     * The result list is always empty, whatever is in mediaFiles.
     */
    private fun handleBackPress() {
        val returnIntent = Intent().apply {
            putParcelableArrayListExtra("mediaFiles", arrayListOf())
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * An item whose processing job is still active has that job cancelled instead of being
     * removed. Neither branch touches the adapters here; list changes reach this screen through
     * the mediaFiles observer.
     */
    private fun handleDelete() {
        // Retrieve the media file ID based on the last position
        val mediaFileId = mediaFiles[lastPosition].id

        // Check if the file is currently being processed
        val processingJob = viewModel.processingJobs.value[mediaFileId]

        if (processingJob != null && processingJob.isActive) {
            // Cancel processing if it has not finished
            viewModel.cancelProcessing(mediaFileId)
        } else {
            // Proceed with removing the media file as usual
            viewModel.removeMediaFile(mediaFileId)
        }
    }

    fun changePageProgrammatically(position: Int) {
        // False jumps straight to the page without animating through the pages in between;
        // onPageSelected still fires.
        viewBinding.mediaViewPager.setCurrentItem(position, false)
    }

    fun updateImageViewFromFile(filePath: String) {
        // The SupervisorJob keeps one failed load from cancelling other loads in this scope. A new
        // load cancels the one before, so a late bitmap cannot replace the centred item's.
        previewLoad?.cancel()
        // If loading fails, the bitmap is null and the previous image stays on screen.
        previewLoad = coroutineScope.launch {
            val bitmap = loadBitmapSynchronously(filePath)

            if (bitmap != null) {
                // Switch to the main thread to update the ImageView
                withContext(Dispatchers.Main) {
                    viewBinding.mediaImageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    private suspend fun loadBitmapSynchronously(filePath: String): Bitmap? {
        // submit().get() blocks its thread, so it runs on the IO dispatcher. Any load error is
        // logged and turned into null rather than being thrown to the caller.
        return withContext(Dispatchers.IO) {
            try {
                // Use Glide to load the image into a bitmap synchronously
                Glide.with(this@MediaViewerActivity)
                    .asBitmap()
                    .load(filePath)
                    .submit()
                    .get() // Blocking call
            } catch (e: Exception) {
                Log.e("GlideSyncLoad", "Error loading image synchronously", e)
                null // Returns null in case of failure
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending preview loads would touch the views of this finished screen.
        coroutineScope.cancel()
    }

    override fun onThumbnailClicked(position: Int) {
        // Jumps the pager directly; onPageSelected then scrolls the strip to the clicked
        // thumbnail.
        viewBinding.mediaViewPager.setCurrentItem(position, false)
    }
}
