package c.d.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the image picker library (not served), under the name the app calls it by:
 * {@code a(activity, title)} starts a chooser of the camera capture and gallery pick intents, and
 * {@code a(activity, requestCode, resultCode, data)} returns the picked or captured image's Uri.
 */
public class a_2 {
    static final int requestCode = 234;

    private static File cameraFile(Activity activity) {
        return new File(activity.getExternalCacheDir(), "picker_camera.jpg");
    }

    public static void a(Activity activity, String title) {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(activity)));
        Intent chooser = Intent.createChooser(gallery, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, requestCode);
    }

    /** The gallery's Uri, or the camera's file when the result carries none; null for other requests. */
    public static Uri a(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != a_2.requestCode || resultCode != Activity.RESULT_OK) return null;
        if (data != null && data.getData() != null) return data.getData();
        return Uri.fromFile(cameraFile(activity));
    }
}
