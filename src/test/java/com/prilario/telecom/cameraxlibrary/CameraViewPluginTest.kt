/*
 * Exercises the camera plugin from a page call through the camera screen, gallery import and media
 * viewers to the answer sent back to the page. A BridgeHarness posts openCamera and captures the
 * intent it starts. The test builds MainActivityCamera from that intent, feeds gallery picks to it
 * as activity results, and then waits on the shared MainApplication.viewModel until processing
 * ends before it checks files and lists. GalleryProvider serves JPEGs drawn by image, and a raw
 * .mp4, from the cache folder under the camera.test authority. setUp also grants location
 * permissions and simulates a GPS fix at 43.25, 76.95, and that latitude shows up in the returned
 * media entries.
 */
package com.prilario.telecom.cameraxlibrary

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.security.mobile.waitUntil
import org.robolectric.RuntimeEnvironment
import com.security.mobile.BridgeHarness
import com.security.mobile.ShadowServiceWorkerController
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileNotFoundException
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class CameraViewPluginTest {
    /** The gallery: serves JPEG (and .mp4) files from the cache folder as content://camera.test/NAME. */
    class GalleryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = if (uri.path!!.endsWith(".mp4")) "video/mp4" else "image/jpeg"
        // Like a provider whose images open only as streams: ImageDecoder then reads the stream
        override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor =
            if (mimeTypeFilter == "image/*") throw FileNotFoundException(uri.toString()) else super.openTypedAssetFile(uri, mimeTypeFilter, opts)
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Query, insert, delete and update do nothing; the provider only answers types and file
         * streams.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var h: BridgeHarness

    /**
     * The provider, the permissions and the GPS fix are all in place before any camera screen
     * opens. The harness is new for each test.
     */
    @Before fun setUp() {
        Robolectric.setupContentProvider(GalleryProvider::class.java, "camera.test")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 43.25; longitude = 76.95; time = System.currentTimeMillis()
        })
        h = BridgeHarness()
    }

    /**
     * Draws a 64x48 RGB picture with a 40x30 orange block, writes it as JPEG under the given name
     * in cacheDir and returns its content URI. Using the same name again overwrites the file.
     */
    private fun image(name: String): Uri {
        val picture = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        picture.graphics.apply { color = java.awt.Color.ORANGE; fillRect(0, 0, 40, 30) }
        ImageIO.write(picture, "jpg", File(app.cacheDir, name))
        return Uri.parse("content://camera.test/$name")
    }

    /**
     * The limit passed here is 20_000, the same one deliver passes to the harness.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = waitUntil(what, 20_000, condition)

    /** openCamera from the page; returns the call's id, the intent it started and the camera screen built from it. */
    private fun openCamera(options: JSONObject): Triple<String, Intent, MainActivityCamera> {
        val id = h.post("CameraViewPlugin", "openCamera", options)
        val intent = h.startedForResult()
        assertEquals(MainActivityCamera::class.java.name, intent.component!!.className)
        return Triple(id, intent, Robolectric.buildActivity(MainActivityCamera::class.java, intent).setup().get())
    }

    /** Answers the screen the activity started last (the gallery or a viewer). */
    private fun answerStarted(activity: Activity, className: String?, data: Intent?): Intent {
        val shadow = shadowOf(activity)
        var started = shadow.nextStartedActivityForResult
        while (className != null && started.intent.component?.className != className) started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
        return started.intent
    }

    private fun pickTwo(camera: MainActivityCamera): List<MediaFile> {
        camera.findViewById<View>(R.id.openGalleryButton).performClick()
        val picked = Intent().apply {
            // The clip label is empty, and a second item is added so the result carries two URIs,
            // a.jpg and b.jpg.
            clipData = ClipData.newRawUri("", image("a.jpg")).apply { addItem(ClipData.Item(image("b.jpg"))) }
        }
        answerStarted(camera, null, picked)
        val model = MainApplication.viewModel
        waitFor("two processed files") {
            // Requires both thumbnails and an empty processingJobs, so that no job is still listed
            // when the files are read.
            model.getMediaFiles().count { it.thumbnailPath != null } == 2 && model.processingJobs.value.isEmpty()
        }
        return model.getMediaFiles()
    }

    /** Hands the camera's result to MainActivity as Android would and returns the page's answer. */
    private fun deliver(id: String, openIntent: Intent, camera: MainActivityCamera) = h.answerScreen(id, openIntent, camera, 20_000)

    /**
     * The extras written by the plugin reach the intent, enableGalleryPick false hides the gallery
     * button, and savePath creates a Shots folder under filesDir. Closing the screen rejects the
     * page call with the cancel message.
     */
    @Test fun openCameraStartsTheScreenWithItsExtrasAndCloseRejects() {
        val (id, intent, camera) = openCamera(JSONObject().put("savePath", "Shots").put("singleMode", false).put("enableGalleryPick", false))
        assertEquals("Shots", intent.getStringExtra("savePath"))
        assertFalse(intent.getBooleanExtra("singleMode", true))
        assertFalse(camera.findViewById<View>(R.id.openGalleryButton).isShown)
        assertTrue(File(app.filesDir, "Shots").isDirectory)
        camera.findViewById<View>(R.id.closeButton).performClick()
        val answer = deliver(id, intent, camera)
        assertEquals("Camera activity was cancelled", answer.getJSONObject("error").getString("message"))
    }

    @Test fun galleryPickMakesFilesWithThumbnailsThatReadyReturns() {
        val (id, intent, camera) = openCamera(JSONObject().put("savePath", "Shots"))
        val files = pickTwo(camera)
        assertEquals(2, files.size)
        files.forEach {
            assertTrue(File(it.filePath!!).length() > 0 && File(it.thumbnailPath!!).length() > 0)
            // Picked images get fileTypeId 1, while the video test below expects 2.
            assertEquals(1, it.fileTypeId)
        }
        assertEquals("2", camera.findViewById<android.widget.TextView>(R.id.mediaCountText).text.toString())
        camera.findViewById<View>(R.id.readyTextButton).performClick()
        val answer = deliver(id, intent, camera)
        val returned = answer.getJSONObject("data").getJSONArray("mediaFiles")
        assertEquals(2, returned.length())
        val first = returned.getJSONObject(0)
        // Each returned entry has exactly these seven keys, and its latitude comes from the fix
        // simulated in setUp.
        assertEquals(setOf("filePath", "fileName", "fileTypeId", "thumbnailPath", "latitude", "longitude", "date"), first.keys().asSequence().toSet())
        assertEquals("43.25", first.getString("latitude"))
        assertEquals(files[0].filePath, first.getString("filePath"))
    }

    @Test fun deletingInTheViewerRemovesTheFile() {
        val (_, _, camera) = openCamera(JSONObject())
        val files = pickTwo(camera)
        val strip = camera.findViewById<RecyclerView>(R.id.thumbnailsRecyclerView)
        // findViewHolderForAdapterPosition stays null until layout has bound that row.
        waitFor("the thumbnails") { strip.findViewHolderForAdapterPosition(1) != null }
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping the second thumbnail starts the multi-file viewer with position 1.
        val viewerIntent = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(1, viewerIntent.getIntExtra("position", -1))
        val viewer = Robolectric.buildActivity(MediaViewerActivity::class.java, viewerIntent).setup().get()
        viewer.findViewById<View>(R.id.deleteButton).performClick()
        // Deleting in the viewer removes the second entry together with its file and thumbnail,
        // while the first file stays.
        waitFor("the removal") { MainApplication.viewModel.getMediaFiles().size == 1 && !File(files[1].filePath!!).exists() }
        assertEquals(files[0].id, MainApplication.viewModel.getMediaFiles()[0].id)
        assertFalse(File(files[1].thumbnailPath!!).exists())
        assertTrue(File(files[0].filePath!!).exists())
    }

    @Test fun aPickedVideoGoesThroughTheCompressorAndGetsItsPreviews() {
        val (_, _, camera) = openCamera(JSONObject().put("savePath", "Clips"))
        // 20_000 bytes whose values run 0 to 255 and wrap around. The saved file must match it
        // byte for byte, and besides it the test expects a thumbnail, a preview in Clips, a
        // duration of 00:00 and no temp_ files left in Clips.
        val source = File(app.cacheDir, "v.mp4").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        camera.findViewById<View>(R.id.openGalleryButton).performClick()
        answerStarted(camera, null, Intent().setData(Uri.parse("content://camera.test/v.mp4")))
        val model = MainApplication.viewModel
        waitFor("the video") { model.getMediaFiles().singleOrNull()?.filePath != null && model.processingJobs.value.isEmpty() }
        val video = model.getMediaFiles().single()
        assertEquals(2, video.fileTypeId)
        assertTrue(File(video.filePath!!).readBytes().contentEquals(source.readBytes()))
        assertTrue(File(video.thumbnailPath!!).exists() && File(video.videoPreviewFilePath!!).parentFile == File(app.filesDir, "Clips"))
        assertEquals("00:00", video.videoDuration)
        assertEquals(emptyList<String>(), File(app.filesDir, "Clips").list()!!.filter { it.startsWith("temp_") })
    }

    @Test fun singleModeViewerRetakesOrKeeps() {
        val (id, intent, camera) = openCamera(JSONObject().put("singleMode", true))
        val viewerName = SingleMediaViewerActivity::class.java.name
        // Waits until the camera has started the single viewer, then builds it from a peeked
        // intent. Peeking leaves the entry in place, so answerStarted can later find it by class
        // name.
        fun pickOneAndView(): SingleMediaViewerActivity {
            camera.findViewById<View>(R.id.openGalleryButton).performClick()
            answerStarted(camera, null, Intent().setData(image("c.jpg")))
            waitFor("the single viewer") {
                val next: Intent? = shadowOf(camera).peekNextStartedActivity()
                next?.component?.className == viewerName
            }
            return Robolectric.buildActivity(SingleMediaViewerActivity::class.java, shadowOf(camera).peekNextStartedActivity()).setup().get()
        }
        // retake: the viewer's close clears the file and the camera stays open
        var viewer = pickOneAndView()
        val first = MainApplication.viewModel.getMediaFiles().single()
        viewer.findViewById<View>(R.id.closeButton).performClick()
        waitFor("the viewer to close") { viewer.isFinishing }
        // Passes the closed viewer's result back to the camera, skipping the gallery entry that
        // was started earlier.
        answerStarted(camera, viewerName, shadowOf(viewer).resultIntent)
        waitFor("the file to go") { !File(first.filePath!!).exists() }
        assertTrue(MainApplication.viewModel.getMediaFiles().isEmpty())
        assertFalse(camera.isFinishing)
        // keep: Ready in the viewer returns the file to the page
        viewer = pickOneAndView()
        viewer.findViewById<View>(R.id.readyTextButton).performClick()
        answerStarted(camera, viewerName, shadowOf(viewer).resultIntent)
        val returned = deliver(id, intent, camera).getJSONObject("data").getJSONArray("mediaFiles")
        assertEquals(1, returned.length())
        assertTrue(File(returned.getJSONObject(0).getString("filePath")).exists())
    }

    @Test fun singleViewerOfAFileGoneMeanwhileDoesNotCrash() {
        val (_, _, camera) = openCamera(JSONObject().put("singleMode", true))
        camera.findViewById<View>(R.id.openGalleryButton).performClick()
        answerStarted(camera, null, Intent().setData(image("gone.jpg")))
        val model = MainApplication.viewModel
        waitFor("the single viewer") { shadowOf(camera).peekNextStartedActivity() != null && model.getMediaFiles().singleOrNull()?.filePath != null }
        assertTrue(File(model.getMediaFiles().single().filePath!!).delete())
        // a throw in the viewer's load is a crash on a device: the process's uncaught handler gets it
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val viewer = Robolectric.buildActivity(SingleMediaViewerActivity::class.java, shadowOf(camera).peekNextStartedActivity()).setup().get()
            // The private supervisor Job is read by reflection. Its children are the viewer's
            // running loads, so once none are left the load has ended.
            val loads = SingleMediaViewerActivity::class.java.getDeclaredField("supervisor").apply { isAccessible = true }.get(viewer) as kotlinx.coroutines.Job
            waitFor("the image load") { loads.children.none() }
            assertEquals(emptyList<Throwable>(), crashes.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test fun aTapAfterAnEarlierFileWentOpensTheFileTapped() {
        val (_, _, camera) = openCamera(JSONObject())
        pickTwo(camera)
        val model = MainApplication.viewModel
        // The third file goes straight through the model, bypassing the gallery screen.
        model.handleMultipleMediaSelection(listOf(image("c.jpg")))
        waitFor("a third file") { model.getMediaFiles().count { it.thumbnailPath != null } == 3 && model.processingJobs.value.isEmpty() }
        val strip = camera.findViewById<RecyclerView>(R.id.thumbnailsRecyclerView)
        waitFor("the thumbnails") { strip.findViewHolderForAdapterPosition(2) != null }
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val viewer = Robolectric.buildActivity(MediaViewerActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent).setup().get()
        viewer.findViewById<View>(R.id.deleteButton).performClick()
        val thumbs = viewer.findViewById<RecyclerView>(R.id.mediaViewerThumbnailsRecyclerView)
        // Both adapters must report two rows, and hasPendingAdapterUpdates must be false, so the
        // removal has been laid out in both lists.
        waitFor("the removal") { listOf(strip, thumbs).all { it.adapter!!.itemCount == 2 && !it.hasPendingAdapterUpdates() } }
        // the rows after the removed one moved up without being bound again
        thumbs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Row 0 of the viewer's strip must select page 0, and row 1 of the camera's strip must
        // open position 1. Positions are taken after the removal.
        assertEquals(0, viewer.findViewById<ViewPager2>(R.id.mediaViewPager).currentItem)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, shadowOf(camera).nextStartedActivityForResult.intent.getIntExtra("position", -1))
    }

    @Test fun stoppedScreensShowAFileGoneAndOneAddedWhenTheyStartAgain() {
        h.post("CameraViewPlugin", "openCamera", JSONObject())
        // The controller is kept so the screen's lifecycle can be driven by hand below.
        val camera = Robolectric.buildActivity(MainActivityCamera::class.java, h.startedForResult()).setup()
        val files = pickTwo(camera.get())
        val strip = camera.get().findViewById<RecyclerView>(R.id.thumbnailsRecyclerView)
        waitFor("the thumbnails") { strip.findViewHolderForAdapterPosition(0) != null }
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val viewer = Robolectric.buildActivity(MediaViewerActivity::class.java, shadowOf(camera.get()).nextStartedActivityForResult.intent).setup()
        // Both screens are stopped before the model changes, so they learn of the changes only
        // when they start again.
        viewer.pause().stop(); camera.pause().stop()
        val model = MainApplication.viewModel
        model.removeMediaFile(files[0].id)
        model.handleMultipleMediaSelection(listOf(image("c.jpg")))
        // Waits until b is first, both entries have thumbnails and the list holds exactly two
        // files.
        waitFor("b and c") { model.getMediaFiles().let { l -> l.size == 2 && l[0].id == files[1].id && l.all { it.thumbnailPath != null } } }
        viewer.start().resume(); camera.start().resume()
        val pager = viewer.get().findViewById<ViewPager2>(R.id.mediaViewPager).adapter!!
        // The pager's item ids must equal each current file's hashCode as a Long, in the model's
        // order.
        assertEquals(model.getMediaFiles().map { it.hashCode().toLong() }, listOf(pager.getItemId(0), pager.getItemId(1)))
        assertEquals(2, strip.adapter!!.itemCount)
        assertEquals(2, viewer.get().findViewById<RecyclerView>(R.id.mediaViewerThumbnailsRecyclerView).adapter!!.itemCount)
    }
}
