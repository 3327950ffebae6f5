// Stand-in for me.iwf.photopicker.PhotoPicker: asks an image picker, for a result, for existing pictures; the answer must carry their file paths as an ArrayList<String> under "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * The request is a plain ACTION_GET_CONTENT for images (several when more than one may be
 * picked, the limit in the extra "MAX_COUNT"). The callers read only file paths under
 * KEY_SELECTED_PHOTOS from the result, so whatever answers must put them there: under Robolectric
 * the test answers the started intent with ShadowActivity.receiveResult(intent, RESULT_OK,
 * new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths)). A system picker answers with
 * content URIs instead, which the callers do not read.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private boolean showGif;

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

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            this.showGif = showGif;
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
            if (!showGif) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, photoCount > 1);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
