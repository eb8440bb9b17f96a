// Stand-in for the TakePhoto library: the photo-taking calls an activity makes.
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * The library's interface also has multiple-pick, document-pick and crop-only calls, absent here.
 */
public interface TakePhoto {

    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
