/*
 * Scans frames from the back camera until one holds a PDF417 barcode. The camera is opened on each
 * resume and released on each pause. Preview starts only once both the camera and the drawing
 * surface exist, whichever of the two arrives second. Every preview frame goes to the reader until
 * one decodes, and then the decoded flag makes any later frames return at once while the activity
 * finishes.
 */
package com.drarador.selfinspect.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.drarador.selfinspect.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.io.IOException;

/**
 * Scans the licence disc: decodes the PDF417 barcode from the back camera's preview frames and
 * returns its text as "result_string". Back returns RESULT_CANCELED.
 */
public class ActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * One reader serves every frame, so nothing is built per frame beyond the luminance source and
	 * bitmap.
	 */
	private final PDF417Reader reader = new PDF417Reader();
	private Camera               camera;
	private SurfaceHolder        surfaceHolder;
	/**
	 * Set on the first successful decode and never cleared, so the screen returns exactly one
	 * result even if more frames arrive before finish takes effect.
	 */
	private boolean              decoded;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.help_label)).setText(getIntent().getStringExtra("helpLabel"));
		((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Opened on every resume and released on every pause, so the camera is held only while
		// this screen is in front.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// Covers a return from pause, when the surface already exists; on first start the surface
		// usually comes later and surfaceCreated starts the preview instead.
		startPreview();
	}
	@Override
	protected void onPause()
	{
		if (camera != null)
		{
			// The callback is cleared before release so no frame is delivered for a camera that
			// has been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}
	private void startPreview()
	{
		if (camera != null && surfaceHolder != null)
		{
			try
			{
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e)
			{
				// A failure is only logged, so the screen stays open with no preview and nothing
				// to decode.
				Log.e("ActivityCapture", "startPreview", e);
			}
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceHolder = holder;
		startPreview();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceHolder = null;
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if (decoded)
		{
			return;
		}
		// The preview is NV21, whose first width * height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, and the final false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try
		{
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			setResult(RESULT_OK, new Intent().putExtra("result_string", result.getText()));
			finish();
		} catch (ReaderException e)
		{
			// No barcode in this frame; the next one is tried.
		}
	}
}
