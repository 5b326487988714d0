/*
 * Opens a camera screen from a JavaScript call and returns the media it captured as JSON.
 * openCamera reads three options from the call, falling back to defaults for any that are absent,
 * and passes them to the camera activity as intent extras. Capacitor holds on to the call until
 * the activity finishes. It then hands the call and the result to cameraResult, which either
 * resolves the call with a "mediaFiles" array or rejects it.
 */
package com.braritix.capacitor.plugin.cameraview;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.prilario.telecom.cameraxlibrary.MainActivityCamera;
import com.prilario.telecom.cameraxlibrary.MediaFile;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;

import org.json.JSONArray;

@CapacitorPlugin(name = "CameraViewPlugin")
public class CameraViewPlugin extends Plugin {

    @PluginMethod
    public void openCamera(PluginCall call) {
        Intent intent = new Intent(getActivity(), MainActivityCamera.class);

        //INPUTS
        String savePath = call.getString("savePath", "CameraView");
        intent.putExtra("savePath", savePath);

        boolean singleMode = call.getBoolean("singleMode", false);
        intent.putExtra("singleMode", singleMode);

        boolean enableGalleryPick = call.getBoolean("enableGalleryPick", true);
        intent.putExtra("enableGalleryPick", enableGalleryPick);

        Logger.debug("savePath: " + savePath);
        // The name "cameraResult" must match the @ActivityCallback method below, because Capacitor
        // uses it to route the finished activity's result back together with this call.
        startActivityForResult(call, intent, "cameraResult");
    }

    @ActivityCallback
    private void cameraResult(PluginCall call, ActivityResult result) {
        // Without a call there is nothing to resolve or reject, so the result is dropped.
        if (call == null) {
            return;
        }

        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent resultData = result.getData();
            // The result data is only read on the RESULT_OK path, because the activity returns its
            // list of parcelable MediaFile objects under "mediaFiles".
            ArrayList<MediaFile> mediaFiles = resultData.getParcelableArrayListExtra("mediaFiles");

            // Create JSON array for all MediaFile objects
            JSONArray mediaFilesArray = new JSONArray();

            // Iterate through the mediaFiles list
            for (MediaFile mediaFile : mediaFiles) {
                // Create JSON object for each MediaFile
                JSObject mediaFileObject = new JSObject();
                // Each file becomes an object with seven keys that mirror its getters, so
                // JavaScript sees one entry per captured or picked file.
                mediaFileObject.put("filePath", mediaFile.getFilePath());
                mediaFileObject.put("fileName", mediaFile.getFileName());
                mediaFileObject.put("fileTypeId", mediaFile.getFileTypeId());
                mediaFileObject.put("thumbnailPath", mediaFile.getThumbnailPath());
                mediaFileObject.put("latitude", mediaFile.getLatitude());
                mediaFileObject.put("longitude", mediaFile.getLongitude());
                mediaFileObject.put("date", mediaFile.getDate());

                // Add MediaFile object to the JSON array
                mediaFilesArray.put(mediaFileObject);
            }

            // Create the final response object
            JSObject ret = new JSObject();
            ret.put("mediaFiles", mediaFilesArray);

            // Resolve the call with the prepared JSON object
            call.resolve(ret);

        } else {
            // Every result code other than RESULT_OK ends up here, not only a cancellation, and
            // each one gets this same message.
            call.reject("Camera activity was cancelled");
        }
    }
}
