/*
 * Hosts an image crop screen: onCreateContent binds the crop view and its overlay, then reads the
 * input and output URIs and the crop options from the launching intent and starts loading the
 * image. The view's transform listener ends the loading state once the image is in, and the save
 * button crops, compresses and writes the result through the view's callback. Each outcome sets an
 * activity result, either OK with the output URI, aspect ratio, offsets and size, or an error
 * intent carrying the throwable, and then finishes. initViews must run before configureFromIntent,
 * which writes into the views it binds.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.crop.view.GestureCropImageView;
import com.prisario.crop.view.OverlayView;
import com.prisario.crop.view.TransformImageView;
import com.prisario.crop.view.UCropView;

import callback.BitmapCropCallback;

import net.fast.web.browser.R;

import app.util.StatusBarUtils;
import util.ViewUtils;

public class UCropActivity extends WebBaseActivity {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private View blockingView;
    private ImageView closeView;
    private ImageView saveView;
    private ImageView loadingView;
    /**
     * Starts true because the image is still loading; onLoadComplete clears it and cropAndSave
     * sets it again.
     */
    private boolean loading = true;

    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = 90;

    @SuppressWarnings("deprecation")
    private void configureFromIntent(Intent intent) {
        String compressionFormatName = intent.getStringExtra("com.prisario.crop.CompressionFormatName");
        // A missing or empty name gives null and so the PNG default; valueOf throws
        // IllegalArgumentException for a name that matches no CompressFormat constant.
        Bitmap.CompressFormat format = !TextUtils.isEmpty(compressionFormatName) ? Bitmap.CompressFormat.valueOf(compressionFormatName) : null;
        compressFormat = (format == null) ? DEFAULT_COMPRESS_FORMAT : format;
        compressQuality = intent.getIntExtra("com.prisario.crop.CompressionQuality", 90);
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prisario.crop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prisario.crop.MaxScaleMultiplier", 10.0F));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prisario.crop.ImageToCropBoundsAnimDuration", 500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.prisario.crop.FreeStyleCrop", false));
        overlayView.setDimmedColor(Integer.MIN_VALUE);
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.prisario.crop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.prisario.crop.ShowCropFrame", true));
        overlayView.setCropFrameColor(Color.WHITE);
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prisario.crop.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.prisario.crop.ShowCropGrid", false));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.prisario.crop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.prisario.crop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(0x80FFFFFF);
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prisario.crop.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
        // Both ratios default to -1, so a target ratio is set only when both extras are present
        // and non-negative. For example, 16 and 9 give about 1.78, 0 and 0 give NaN, which becomes
        // 0, and every other case passes 0 too.
        float aspectRatioX = intent.getFloatExtra("com.prisario.crop.AspectRatioX", -1);
        float aspectRatioY = intent.getFloatExtra("com.prisario.crop.AspectRatioY", -1);
        if (aspectRatioX >= 0 && aspectRatioY >= 0) {
            float targetAspectRatio = aspectRatioX / aspectRatioY;
            cropImageView.setTargetAspectRatio(Float.isNaN(targetAspectRatio) ? 0.0F : targetAspectRatio);
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }
        int maxSizeX = intent.getIntExtra("com.prisario.crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.prisario.crop.MaxSizeY", 0);
        // Size limits apply only when both are positive; otherwise the view keeps the limits it
        // already had.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    /**
     * Shows the spinner and hides save while loading, and the reverse afterwards. The spinner
     * drawable must be Animatable or the cast fails; start and stop are called only when its
     * running state has to change.
     */
    private void updateLoadingState() {
        ViewUtils.setHidden(loadingView, !loading);
        ViewUtils.setHidden(saveView, loading);
        Animatable drawable = (Animatable) loadingView.getDrawable();
        if (loading && !drawable.isRunning()) {
            drawable.start();
        } else if (!loading && drawable.isRunning()) {
            drawable.stop();
        }
    }

    private void handleInputUris(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.prisario.crop.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.prisario.crop.OutputUri");
        // Configuration runs before the URI check, so the views are set up even on the error path.
        configureFromIntent(intent);
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            // Missing URIs end the screen at once with an error result instead of a crash later.
            setErrorResult(new NullPointerException("inputUri or outputUri is null."));
            finish();
        }
    }

    private void initViews(Intent intent) {
        blockingView = findViewById(R.id.crop_blocking);
        closeView = findViewById(R.id.crop_close);
        saveView = findViewById(R.id.crop_save);
        loadingView = findViewById(R.id.crop_loading);

        // Close goes through onBackPressed so it behaves like the system back action.
        closeView.setOnClickListener(v -> onBackPressed());
        saveView.setOnClickListener(v -> cropAndSave());

        cropView = findViewById(R.id.crop_view);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        cropImageView.setScaleEnabled(true);
        // Only scaling is allowed, so onRotate never has a rotation to report.
        cropImageView.setRotateEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photobox;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        StatusBarUtils.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Intent intent = getIntent();
        initViews(intent);
        handleInputUris(intent);
    }

    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view in over 300 ms; its starting alpha comes from the layout.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            // A non-clickable blocking view no longer consumes taps, which lets the user reach the
            // crop controls.
            blockingView.setClickable(false);
            loading = false;
            updateLoadingState();
        }

        @Override
        public void onLoadFailure(Exception e) {
            setErrorResult(e);
            finish();
        }
    };

    protected void cropAndSave() {
        // Making the blocking view clickable again absorbs taps while the crop is being written.
        blockingView.setClickable(true);
        loading = true;
        updateLoadingState();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // The reported aspect ratio is the view's current target ratio, not one measured
                // from the output size.
                setResultData(resultUri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                finish();
            }

            @Override
            public void onCropFailure(Throwable t) {
                setErrorResult(t);
                finish();
            }
        });
    }

    protected void setErrorResult(Throwable throwable) {
        // The throwable goes into the intent as a Serializable extra under the error key, with a
        // custom result code.
        setResult(96, new Intent().putExtra("com.prisario.crop.Error", throwable));
    }

    protected void setResultData(Uri uri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.prisario.crop.OutputUri", uri).putExtra("com.prisario.crop.CropAspectRatio", resultAspectRatio).putExtra("com.prisario.crop.ImageWidth", imageWidth).putExtra("com.prisario.crop.ImageHeight", imageHeight).putExtra("com.prisario.crop.OffsetX", offsetX).putExtra("com.prisario.crop.OffsetY", offsetY));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers an onStop that comes before initViews has bound the view.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

}
