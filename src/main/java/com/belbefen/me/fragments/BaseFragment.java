package com.belbefen.me.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belbefen.me.utils.FileUtils;
import com.belbefen.me.ws.MyConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the fragments that take photos from the camera or the gallery (MediaFragment,
 * VisionBoardLatestFragment, CreateALookFragmentNew).
 */
public class BaseFragment extends Fragment {

    /** The photo being handled by a subclass. */
    protected Bitmap bitmap;
    /** Set once a photo has been taken or loaded. */
    protected boolean _taken;
    /** Path of the file that getOutputMediaFile() prepared for the camera. */
    protected String selectedOutputPath;

    public BaseFragment() {
    }

    /**
     * The file path of a picked image: the path of a file Uri, the MediaStore "_data" column of a
     * content Uri, or else what FileUtils resolves (null when nothing does).
     */
    public String getPath(Uri uri) {
        // A null Uri gives null without touching the resolver.
        if (uri == null) {
            return null;
        }
        // File Uris already carry the path, so no query is made for them.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Needs the fragment to be attached, because getActivity() is dereferenced here.
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the cursor has no _data column.
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // An empty path counts as no path and falls through to FileUtils.
                    if (path != null && !path.isEmpty()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // no _data column for this Uri: FileUtils below tries the other ways
        } finally {
            // The finally block also closes the cursor on the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return FileUtils.getPath(getContext(), uri);
    }

    /**
     * A new, not yet written JPEG file in the app's pictures folder (or its cache folder), for the
     * camera's EXTRA_OUTPUT; its path is kept in selectedOutputPath.
     */
    public Uri getOutputMediaFile() {
        // getExternalFilesDir returns null when shared storage is not available, so the cache
        // folder is used instead.
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getActivity().getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is only unique to the second. Two calls within the same second give the same
        // file. Locale.US keeps the digits ASCII whatever the device locale.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // Each call replaces the previous path.
        selectedOutputPath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /**
     * True when the app may read external storage. Otherwise it asks for the read, write and
     * camera permissions (in this order, which CreateALookFragmentNew.onRequestPermissionsResult
     * relies on) and returns false.
     */
    public boolean isReadStorageAllowed() {
        // Only the read permission is checked. True does not mean that camera or write access was
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                MyConstants.PERMISSIONS_REQUEST_READ_STORAGE);
        return false;
    }
}
