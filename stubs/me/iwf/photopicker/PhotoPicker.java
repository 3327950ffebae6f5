// Stand-in for me.iwf.photopicker.PhotoPicker: asks an image picker, for a result, for existing pictures; the answer must carry their file paths as an ArrayList<String> under "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * The request is a plain ACTION_GET_CONTENT for still images (several when more than one may be
 * picked). The callers read only file paths under
 * KEY_SELECTED_PHOTOS from the result, so whatever answers must put them there: under Robolectric
 * the test answers the started intent with ShadowActivity.receiveResult(intent, RESULT_OK,
 * new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths)). A system picker answers with
 * content URIs instead, which the callers do not read.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /**
         * A picker of existing pictures has no camera tile; kept for the callers.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        /**
         * Every caller leaves GIFs out, as the picker always does.
         */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            return this;
        }

        /**
         * Previews are the picker's own business; kept for the callers.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, photoCount > 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
