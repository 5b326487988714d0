/*
 * Keeps the list of captured or picked media shown by the UI, and writes each item's files into an
 * app-private directory. Every change to the list goes as an UpdateAction through updateChannel to
 * one coroutine on the main thread, which publishes a fresh copied list to mediaFiles. Adding an
 * item has two steps: an empty placeholder with a random or caller-given id is added at once, and
 * a background job later replaces it with an Update holding the file paths, thumbnail, duration,
 * location and timestamp. Running jobs are tracked by item id in processingJobs, so they can be
 * cancelled and their item removed. setSavePathFile must be called before any processing, because
 * it sets the lateinit output directory.
 */
package com.prilario.telecom.cameraxlibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.location.Location
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import androidx.camera.core.ImageCapture
import androidx.core.app.ActivityCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.io.File
import java.io.FileOutputStream
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import com.prilario.telecom.cameraxlibrary.handleMultipleMediaSelection as handleMultipleMediaSelectionJobs

/**
 * Every coroutine launched here runs in scope, so onCleared stops the list consumer and all
 * processing jobs together.
 */
class MediaFilesViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * This is the application context, so holding it here does not keep an Activity alive.
     */
    internal val context: Context = getApplication<Application>().applicationContext
    /**
     * Because this is a supervisor job, one failed child job does not cancel the other jobs or the
     * list consumer.
     */
    private var supervisor: CompletableJob = SupervisorJob()
    internal var scope = CoroutineScope(Dispatchers.Default + supervisor)
    /**
     * The consumer in init always replaces this with a new list and never mutates the published
     * one.
     */
    private val _mediaFiles = MutableLiveData<MutableList<MediaFile>>()
    val mediaFiles: LiveData<MutableList<MediaFile>> = _mediaFiles

    internal val _savePath = MutableLiveData<String>()
    val savePath: LiveData<String> = _savePath

    /**
     * Maps item id to its running job. An entry is added after launch and removed in a completion
     * handler, so an id that is present means work is still running.
     */
    internal val _processingJobs = MutableStateFlow<Map<String, Job>>(emptyMap())
    val processingJobs: StateFlow<Map<String, Job>> = _processingJobs

    /**
     * Set only by initializeDirectory. Reading it before setSavePathFile throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var cameraxAppDirectory: File

    /**
     * These are the only ways the list changes. Each one is applied in arrival order by the single
     * consumer in init.
     */
    sealed class UpdateAction {
        data class Add(val mediaFile: MediaFile) : UpdateAction()
        data class Remove(val id: String) : UpdateAction()
        data class Update(val mediaFile: MediaFile) : UpdateAction()
        data class Clear(val clearFiles: Boolean) : UpdateAction()
    }

    /**
     * Because the channel is unlimited, send never suspends, so callers never wait for the
     * consumer.
     */
    internal val updateChannel = Channel<UpdateAction>(Channel.UNLIMITED)
    internal val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application.applicationContext)

    /**
     * The list starts empty rather than null, so observers see a value before any action arrives.
     */
    init {
        _mediaFiles.value = mutableListOf()
        // A single consumer on Main handles every action, which serialises all list changes and
        // lets it set LiveData.value directly.
        scope.launch(Dispatchers.Main) {
            for (action in updateChannel) {
                when (action) {
                    is UpdateAction.Add -> {
                        // Each action copies every element into a new ArrayList, so an observer
                        // holding the previous list never sees it change.
                        val currentList =
                            ArrayList(_mediaFiles.value?.map { it.copy() } ?: mutableListOf())
                        currentList.add(action.mediaFile)
                        _mediaFiles.value = currentList
                    }

                    is UpdateAction.Update -> {
                        val currentList =
                            ArrayList(_mediaFiles.value?.map { it.copy() } ?: mutableListOf())
                        // An Update for an id that is no longer present, for example after a
                        // Remove, is dropped and nothing is published.
                        val index = currentList.indexOfFirst { it.id == action.mediaFile.id }
                        if (index != -1) {
                            currentList[index] = action.mediaFile
                            _mediaFiles.value = currentList
                        }
                    }

                    is UpdateAction.Remove -> {
                        val currentList =
                            ArrayList(_mediaFiles.value?.map { it.copy() } ?: mutableListOf())
                        // The item is looked up before it is removed, so its files can still be
                        // deleted after the new list is published.
                        val mediaFileForRemove = currentList.find { it.id == action.id }
                        currentList.removeAll { it.id == action.id }
                        _mediaFiles.value = currentList

                        // Удаление файлов в отдельной корутине
                        mediaFileForRemove?.let { fileForRemove ->
                            scope.launch(Dispatchers.IO) {
                                // File deletion runs on IO after the list update, so the UI drops
                                // the item without waiting for disk work.
                                MediaFileCleanup(this@MediaFilesViewModel, fileForRemove)()
                            }
                        }
                    }

                    is UpdateAction.Clear -> {
                        // Cleanup is started for each current item before the list is reset. It
                        // reads the old value, so it sees every item that is being cleared.
                        if (action.clearFiles) {
                            _mediaFiles.value?.forEach { mediaFile ->
                                scope.launch(Dispatchers.IO) {
                                    ItemFilesCleanup(this@MediaFilesViewModel, mediaFile)()
                                }
                            }
                        }
                        _mediaFiles.value = mutableListOf()
                    }
                }
            }
        }
    }

    /**
     * Call this before any save or selection, because the processing code writes into the
     * directory it initializes.
     */
    fun setSavePathFile(path: String) {
        _savePath.value = path
        initializeDirectory()
    }

    /**
     * Each call returns a new list of copied elements, so a caller that changes it does not affect
     * the LiveData value.
     */
    fun getMediaFiles(): ArrayList<MediaFile> {
        return ArrayList(mediaFiles.value?.map { it.copy() } ?: mutableListOf())
    }

    /** The same snapshot, as the single-mode viewer reads it. */
    val mediaFilesSnapshot: ArrayList<MediaFile>
        get() = getMediaFiles()

    /**
     * onComplete runs on Main once the Clear is queued. The code does not wait for the consumer to
     * apply it.
     */
    fun clearMediaFiles(
        clearFiles: Boolean = true,
        onComplete: () -> Unit = {}
    ) {
        scope.launch {
            updateChannel.send(UpdateAction.Clear(clearFiles))
            withContext(Dispatchers.Main) {
                onComplete()
            }
        }
    }

    /**
     * As with clearMediaFiles, onComplete means only that the Remove was queued. The file cleanup
     * itself runs later on IO.
     */
    fun removeMediaFile(mediaFileId: String, onComplete: () -> Unit = {}) {
        scope.launch {
            updateChannel.send(UpdateAction.Remove(mediaFileId))
            withContext(Dispatchers.Main) {
                onComplete()
            }
        }
    }

    /**
     * A null path or a missing file does nothing. The result of delete is ignored.
     */
    internal fun removeFileFromStorage(filePath: String?) {
        filePath?.let {
            val file = File(it)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Unlike handleMultipleMediaSelection, this suspends until its one job finishes, so the caller
     * resumes only after the item is updated or the job fails or is cancelled.
     */
    suspend fun handleSingleMediaSelection(uri: Uri?) {
        uri?.let {
            val mediaType = determineMediaType(it)
            // 1 - изображение, 2 - видео
            if (mediaType == 1 || mediaType == 2) {
                // The random id joins the placeholder, the job map entry and the final Update, and
                // processVideoUri also uses it for file names.
                val uniqueId = UUID.randomUUID().toString()

                // Create and add the placeholder immediately
                val placeholder = MediaFile(
                    id = uniqueId,
                    filePath = null,
                    fileName = null,
                    fileTypeId = mediaType,
                    thumbnailPath = null,
                    videoPreviewFilePath = null,
                    videoDuration = null
                )
                // The placeholder is queued before the job starts, so the job's later Update finds
                // an item with this id.
                updateChannel.send(UpdateAction.Add(placeholder))
                // Create a job for processing
                val job = scope.launch {
                    // Fetch and update media file details
                    runSingleMediaJob(it, uniqueId)
                }

                // Update the processing jobs map
                _processingJobs.update { currentMap ->
                    currentMap + (uniqueId to job)
                }

                // Ensure the job is removed from the map on completion
                job.invokeOnCompletion {
                    // The handler is registered after the map entry is added. A job that has
                    // already finished calls it at once, so the entry is still removed after it
                    // was added.
                    _processingJobs.update { currentMap ->
                        currentMap - uniqueId
                    }
                }

                // Wait for the processing to complete
                job.join()
            }
        }
    }

    /**
     * It returns at once. The work runs in scope and is not tied to the caller's coroutine.
     */
    fun handleMultipleMediaSelection(uris: List<Uri>) {
        // Placeholders for all URIs first, then one job per URI; a failed one is logged
        scope.launch {
            handleMultipleMediaSelectionJobs(uris)
        }
    }

    // Метод для отмены процесса добавления по идентификатору
    fun cancelProcessing(id: String) {
        // This is logged at error level, although it records a normal request.
        Log.e("MediaProcess","cancelProcessing: ID "+id)
        // An id with no running job does nothing, including an id whose processing has already
        // finished.
        val job = _processingJobs.value[id]
        job?.cancel()
        // Removal waits for the cancelled job to complete, so the item's files are not deleted
        // while the job may still be writing them.
        job?.invokeOnCompletion {
            _processingJobs.update { currentMap ->
                currentMap - id
            }
            // Removing the item through removeMediaFile sends Remove, which also deletes the
            // item's files.
            scope.launch {
                // Удаление файлов и обновление списка медиафайлов
                _mediaFiles.value?.find { it.id == id }?.let { removeMediaFile(it.id) }
            }
        }

    }

    // 0 - неизвестный тип, 1 - изображение, 2 - видео
    internal fun determineMediaType(uri: Uri): Int {
        // The type comes from the content resolver, not from the file extension. For example,
        // "image/jpeg" gives 1 and "video/mp4" gives 2.
        val contentResolver = context.contentResolver
        // If the resolver reports no type, the result is 0. processUri and
        // handleSingleMediaSelection then skip the uri.
        val mimeType = contentResolver.getType(uri) ?: return 0
        return when {
            mimeType.startsWith("image/") -> 1
            mimeType.startsWith("video/") -> 2
            else -> 0
        }
    }

    /**
     * A type of 0 matches no branch, so nothing is processed and no Update is sent.
     */
    internal suspend fun processUri(uri: Uri, id: String) {
        val mediaType = determineMediaType(uri)
        when (mediaType) {
            1 -> processImageUri(uri, id)
            2 -> {
                processVideoUri(id, uri)
            }
        }
    }

    /**
     * This sends an Update with type 1 for the placeholder with this id, adding location and the
     * current time to the written file paths.
     */
    internal suspend fun processImageUri(uri: Uri, id: String) {
        // Location is read before the IO work; without a fix it is null.
        val location = getCurrentLocation()
        // Coordinates are stored as strings, and are null when no location is available.
        val latitude = location?.latitude?.toString()
        val longitude = location?.longitude?.toString()

        // The single-argument overload returns the saved photo and thumbnail files as a pair.
        val (photoFile, thumbnailFile) = withContext(Dispatchers.IO) {
            // Process and save images only in the IO context; a failure removes what was written
            processImageUri(uri)
        }

        // The date is the current time at processing, in ISO-8601 with a zone offset, not the time
        // the photo was taken.
        val updatedMediaFile = MediaFile(
            id = id,  // Используем существующий id
            filePath = photoFile.absolutePath, // Путь к изображению
            fileName = photoFile.name,
            fileTypeId = 1, // Тип файла: изображение
            thumbnailPath = thumbnailFile.absolutePath,  // Путь к миниатюре
            latitude = latitude,  // Широта
            longitude = longitude,  // Долгота
            date = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )

        // Инициируем обновление списка медиафайлов
        updateChannel.send(UpdateAction.Update(updatedMediaFile))
    }

    /**
     * The file names come from the item id: "<id>.mp4", "<id>_preview.jpg" and
     * "<id>_thumbnail.jpg", all in cameraxAppDirectory.
     */
    internal suspend fun processVideoUri(uri: Uri, id: String) {
        withContext(Dispatchers.IO) {
            // Process and save videos only in the IO context
            val videoFile = File(cameraxAppDirectory, "$id.mp4")
            saveUriToFile(uri, videoFile)
            val videoPreviewFile = File(cameraxAppDirectory, "${id}_preview.jpg")
            // If no frame can be read, no preview file is written, but its path is still stored in
            // the MediaFile.
            saveVideoPreview(videoFile, videoPreviewFile)
            val thumbnailFile = File(cameraxAppDirectory, "${id}_thumbnail.jpg")
            saveBitmapToFile(getVideoThumbnail(videoFile), thumbnailFile)
            // Unlike the image path, location is looked up here after the file work, still inside
            // the IO context.
            val location = getCurrentLocation()

            val mediaFile = MediaFile(
                id = id,
                filePath = videoFile.absolutePath,
                fileName = videoFile.name,
                fileTypeId = 2,
                thumbnailPath = thumbnailFile.absolutePath,
                videoPreviewFilePath = videoPreviewFile.absolutePath,
                videoDuration = getVideoDuration(videoFile),
                latitude = location?.latitude?.toString(),
                longitude = location?.longitude?.toString(),
                date = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            )
            updateChannel.send(UpdateAction.Update(mediaFile))
        }
    }

    /**
     * Streams the content in buffer-sized chunks, so a large video is never held in memory whole.
     */
    internal suspend fun saveUriToFile(uri: Uri, file: File) {
        withContext(Dispatchers.IO) {
            // If the resolver returns a null stream, the loop below reads -1 at once and leaves an
            // empty file.
            context.contentResolver.openInputStream(uri).use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var bytesRead: Int
                    // The read count is kept with also(), because the loop needs both the count
                    // and the end-of-stream test.
                    while ((input?.read(buffer) ?: -1)
                            .also { bytesRead = it } != -1
                    ) {
                        // The check runs once per chunk, so a cancelled job stops copying between
                        // chunks and does not finish the whole file.
                        ensureActive()
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
        }
    }

    /**
     * The file is created or truncated even when bitmap is null, and it is then left empty. The
     * quality is 90 on a 0 to 100 scale.
     */
    internal fun saveBitmapToFile(bitmap: Bitmap?, file: File) {
        FileOutputStream(file).use { out ->
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
    }

    /**
     * Any failure is only printed, and the retriever is released in all cases.
     */
    internal fun saveVideoPreview(videoFile: File, outputFile: File) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoFile.absolutePath)
            // Takes the sync frame nearest to time zero, which is usually the first keyframe, and
            // saves it at quality 100.
            val bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            bitmap?.let { frame ->
                FileOutputStream(outputFile).use { out ->
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
    }

    /**
     * A missing or unreadable uri throws, because the return type is not nullable.
     */
    internal fun getBitmapFromUri(uri: Uri): Bitmap {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Unlike ImageDecoder, this decoder ignores the EXIF orientation; it is applied here
            val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            val matrix = Matrix().apply { postRotate(getRotationAngle(context, uri).toFloat()) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        }
    }

    /**
     * Any exception becomes null, and saveBitmapToFile then writes an empty thumbnail file.
     */
    internal fun getVideoThumbnail(videoFile: File): Bitmap? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above, the thumbnail is requested at 96x96. Older versions use the
                // MICRO_KIND size instead.
                ThumbnailUtils.createVideoThumbnail(videoFile, Size(96, 96), null)
            } else {
                @Suppress("DEPRECATION")
                ThumbnailUtils.createVideoThumbnail(
                    videoFile.absolutePath,
                    MediaStore.Images.Thumbnails.MICRO_KIND
                )
            }
        } catch (e: Exception) {
            Log.e("MediaProcessing", "Failed to create thumbnail: " + e.message)
            null
        }
    }

    /**
     * The retriever is released even when setDataSource throws, but that exception still reaches
     * the caller.
     */
    internal fun getVideoDuration(file: File): String {
        val retriever = MediaMetadataRetriever()
        val time = try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            retriever.release()
        }
        return time?.let {
            // The metadata is in milliseconds and the remainder is dropped. For example, 125400 ms
            // gives 125 s, which formats as "02:05".
            val durationInSeconds = it.toLong() / 1000
            val minutes = durationInSeconds / 60
            val seconds = durationInSeconds % 60
            // Minutes are not wrapped into hours, so 3725 s gives "62:05". Locale.US keeps the
            // digits ASCII.
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        } ?: "00:00"
    }

    /**
     * Scales down only the side that decides the shape. An image that already fits keeps its size
     * but is still passed through createScaledBitmap.
     */
    internal fun resizeImageIfNeeded(
        bitmap: Bitmap, maxWidth: Int, maxHeight: Int
    ): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val bitmapRatio = width.toFloat() / height.toFloat()
        var newWidth = width
        var newHeight = height

        // Only a landscape image is bounded by maxWidth. For example, 4000x3000 with maxWidth 1920
        // gives ratio 1.333, so the new size is 1920x1440, whatever maxHeight is.
        if (bitmapRatio > 1) { // Image is wider
            if (width > maxWidth) {
                newWidth = maxWidth
                newHeight = (newWidth / bitmapRatio).toInt()
            }
        } else { // Image is taller or square
            if (height > maxHeight) {
                newHeight = maxHeight
                // For portrait or square images only the height is bounded. For example, 3000x4000
                // with maxHeight 1920 becomes 1440x1920.
                newWidth = (newHeight * bitmapRatio).toInt()
            }
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * The directory sits under internal filesDir, so it needs no storage permission. This throws
     * if _savePath has not been set.
     */
    internal fun initializeDirectory() {
        // Создание директории для сохранения, если она не существует
        cameraxAppDirectory =
            File(context.applicationContext.filesDir, _savePath.value!!) // Путь для сохранения файлов
        Log.d("MainActivityCamera.TAG", "cameraxAppDirectory: ${cameraxAppDirectory.absolutePath}")
        // A failure to create the directory is only logged. Later writes into it then fail when
        // they open their files.
        if (!cameraxAppDirectory.exists()) {
            if (!cameraxAppDirectory.mkdirs()) {
                Log.e(
                    "MainActivityCamera.TAG",
                    "Не удалось создать директорию для сохранения: ${_savePath.value}"
                )
            }
        }
    }

    /**
     * The placeholder has type 2. The job and its map entry are created inside an outer coroutine,
     * so this function returns at once.
     */
    fun cameraVideoSave(
        uniqueId: String, videoFile: File, onComplete: () -> Unit = {}
    ) {
        // Добавляем placeholder
        createPlaceholder(uniqueId, 2)
        scope.launch {
            // Создаем job для обработки: сжатие, миниатюра и превью; при ошибке файлы удаляются
            val job = launch {
                // The job is a child of the outer launch, and both run in scope, so onCleared
                // cancels it too.
                cameraVideoSaveJob(
                    this@MediaFilesViewModel, uniqueId, videoFile,
                    Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef()
                )
            }
            // Добавляем job в карту обработки
            _processingJobs.update { currentMap ->
                currentMap + (uniqueId to job)
            }
            // The completion handler is registered after the map entry is added, the same order as
            // in handleSingleMediaSelection.
            job.invokeOnCompletion(VideoSaveCompletion(this@MediaFilesViewModel, onComplete, uniqueId))
        }
    }

    fun cameraImageSave(
        output: ImageCapture.OutputFileResults,
        uniqueId: String,
        photoFileName: String,
        photoFile: File,
        onComplete: () -> Unit = {}
    ) {
        // Добавляем placeholder
        createPlaceholder(uniqueId, 1)
        // When CameraX reports no saved uri, for example when saving to a file, a file uri for
        // photoFile is used instead.
        val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
        // Создаем job для обработки изображения
        scope.launch {
            // Создаем job
            val job = launch {
                // Проверка отмены корутины
                ensureActive()
                // Миниатюра, координаты и обновление списка; при ошибке файлы удаляются
                ImageSaveJob(this@MediaFilesViewModel, uniqueId, photoFile, savedUri, photoFileName)()
            }
            // Добавляем job в карту обработки
            _processingJobs.update { currentMap ->
                currentMap + (uniqueId to job)
            }

            // onComplete is given to the completion handler instead of being called here, so it
            // follows the job's end and not the launch.
            job.invokeOnCompletion(ImageSaveCompletion(this@MediaFilesViewModel, onComplete, uniqueId))

        }
    }

    /**
     * Every field that the processing fills in later starts as null. Only the id and type are
     * known up front.
     */
    internal fun createPlaceholder(uniqueId: String, fileTypeId: Int) {
        // Добавляем placeholder
        val placeholder = MediaFile(
            id = uniqueId,
            filePath = null,
            fileName = null,
            fileTypeId = fileTypeId,
            thumbnailPath = null,
            videoPreviewFilePath = null,
            videoDuration = null
        )

        // The send runs in its own coroutine, so the function does not suspend and can be called
        // from non-suspending code.
        scope.launch {
            updateChannel.send(UpdateAction.Add(placeholder))
        }

    }

    /**
     * The suppression rests on the check below: either fine or coarse permission is enough.
     * When no fix is cached a fresh one is requested; a failed lookup resumes with null.
     */
    @SuppressLint("MissingPermission")
    internal suspend fun getCurrentLocation(): Location? = suspendCoroutine { continuation ->
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Нет разрешений на геолокацию
            continuation.resume(null)
        } else {
            // Получение последнего известного местоположения с использованием FusedLocationProviderClient
            fusedLocationClient.lastLocation
                .addOnSuccessListener(OnSuccessListenerWrapper(CurrentLocationCallback(continuation, this)))
                .addOnFailureListener(LastLocationFailureListener(continuation))
        }
    }

    /**
     * The stream is closed by use. A null stream fails at the non-null assertion, not by returning
     * 0.
     */
    internal fun getRotationAngle(context: Context, imageUri: Uri): Int {
        // Открываем поток входных данных для получения EXIF данных
        return context.contentResolver.openInputStream(imageUri).use { inputStream ->
            val exif = ExifInterface(inputStream!!)
            // A file with no orientation tag counts as normal, which gives 0.
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )

            // Определение угла вращения на основе EXIF данных
            when (orientation) {
                // Only the three pure rotations are mapped. Mirrored and transposed orientations
                // give 0, so no rotation is applied.
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
    }

    // Function to create a rotated thumbnail with given width and height
    internal fun createRotatedImageThumbnail(
        context: Context,
        imageUri: Uri,
        rotationAngle: Int,
        thumbnailWidth: Int,
        thumbnailHeight: Int
    ): Bitmap? {
        // Загружаем Bitmap из URI
        val bitmap = context.contentResolver.openInputStream(imageUri).use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        } ?: return null

        // Применяем поворот, если угол не равен 0
        val rotatedBitmap = if (rotationAngle != 0) {
            // A positive angle rotates clockwise, matching how the EXIF orientation values above
            // are defined.
            val matrix = Matrix().apply { postRotate(rotationAngle.toFloat()) }
            Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            ).also {
                // createBitmap may return the same object when nothing changes, and recycling it
                // then would break the result.
                if (it != bitmap) {
                    bitmap.recycle() // освобождаем исходный bitmap, если это новый объект
                }
            }
        } else {
            bitmap
        }

        // Создаем миниатюру с заданными размерами
        return rotatedBitmap?.let {
            // Scales and crops to the centre at exactly the given size, after which the full-size
            // bitmap is recycled to free its memory.
            val thumbnail = ThumbnailUtils.extractThumbnail(it, thumbnailWidth, thumbnailHeight)

            // Освобождаем bitmap
            it.recycle()

            thumbnail
        }
    }

    /**
     * Cancelling the scope also ends the for loop over updateChannel, so actions sent after this
     * are never applied.
     */
    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
