package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import net.fast.web.browser.R;

import java.io.InputStream;
import java.io.OutputStream;

import app.resids.LayoutIds;
import app.util.ToastUtil;

/**
 * Crops a picked picture. The intent's data is the picture; the "output" extra is the file Uri the
 * crop is written to as PNG. The layout's crop window (R.id.cropImage) fixes the size and shape of
 * the result: the picture fills it and the user drags it to choose the part that is kept. Done
 * writes the file and returns RESULT_OK; cancel and back return RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    /** Pictures are decoded at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private ImageView cropView;
    private Bitmap source;
    private final Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;

    protected int getLayoutId() {
        return LayoutIds.activityCropImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        cropView = findViewById(R.id.cropImage);
        findViewById(R.id.cropDone).setOnClickListener(this);
        findViewById(R.id.cropCancel).setOnClickListener(this);
        source = decode(getIntent().getData());
        if (source == null) {
            ToastUtil.show(this, R.string.theme_crop_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(source);
        // The window's size is known only after layout.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                fitToWindow();
            }
        });
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Scales the picture so it just covers the window, centred, like centerCrop. */
    private void fitToWindow() {
        float scale = Math.max((float) cropView.getWidth() / source.getWidth(), (float) cropView.getHeight() / source.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((cropView.getWidth() - source.getWidth() * scale) / 2f, (cropView.getHeight() - source.getHeight() * scale) / 2f);
        cropView.setImageMatrix(matrix);
    }

    /** Moves the picture, keeping the window covered. */
    private void pan(float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float left = values[Matrix.MTRANS_X];
        float top = values[Matrix.MTRANS_Y];
        float minLeft = cropView.getWidth() - source.getWidth() * scale;
        float minTop = cropView.getHeight() - source.getHeight() * scale;
        float newLeft = Math.min(0f, Math.max(minLeft, left + dx));
        float newTop = Math.min(0f, Math.max(minTop, top + dy));
        matrix.postTranslate(newLeft - left, newTop - top);
        cropView.setImageMatrix(matrix);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cropDone) {
            setResult(save() ? RESULT_OK : RESULT_CANCELED);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Draws what the window shows into a bitmap of the window's size and writes it out. */
    private boolean save() {
        Uri output = getIntent().getParcelableExtra("output");
        if (output == null || cropView.getWidth() == 0 || cropView.getHeight() == 0) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(source, matrix, null);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            ToastUtil.show(this, R.string.theme_crop_failed);
            return false;
        } finally {
            cropped.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (source != null) {
            source.recycle();
        }
    }
}
