package com.quanora.monster.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.util.Log;

import com.android.camera.CropImageIntentBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class PhotoActivity extends Activity {
	private final String TAG = "Unity";
	
	private String _imageFullPath;
	
	private Uri _imageUri;
	
	private String _callBackGO;
	private String _callBackMethod;
	
	// temp file dir
	private String _tempPath;
	// temp cutted file name (like temp.png)
	private String _fileName;
	// cutted picture width
	private int _width;
	// cutted picture height
	private int _height;
	
	public static final int NONE = 0;

	public static final int TAKE_PHOTO = 1;

	public static final int PICK_PHOTO = 2;

	public static final int ZOOM_RESULT = 3;
	
	public final static String IMAGE_UNSPECIFIED = "image/*";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get param
		String type = getIntent().getStringExtra("type");
		// Crop output size defaults to 128x128 when the caller gives none.
		this._width = getIntent().getIntExtra("width", 128);
		this._height = getIntent().getIntExtra("height", 128);
		this._tempPath = getIntent().getStringExtra("tempPath");
		this._fileName = getIntent().getStringExtra("fileName");
		this._callBackGO = getIntent().getStringExtra("callBackGO");
		this._callBackMethod = getIntent().getStringExtra("callBackMethod");
		
		// image file path
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// for SDK 23, FileProvider is used
			Context context = getBaseContext();
			final File imagePath = new File(context.getFilesDir(), "images");
			if (!imagePath.exists()) {
				imagePath.mkdirs();
			}
			// A fixed name, so each capture or crop overwrites the previous temp.png.
			File newFile = new File(imagePath, "temp.png");
			_imageFullPath = newFile.getAbsolutePath();
			_imageUri = FileProvider.getUriForFile(this, getPackageName()
					+ ".fileprovider", newFile);
		} else {
			// below SDK 23
			_imageUri = Uri.fromFile(new File(_tempPath, "temp.png"));
			// save path for return
			_imageFullPath = _imageUri.getPath();
		}
		
		// get picture from camera
		if (type.equals("TakePhoto")) {
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// grant read and write access to the output uri
			camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
			try {
				startActivityForResult(camera_intent, TAKE_PHOTO);
			} catch (Exception e) {
				HideActivityWithError(e.toString());
				e.printStackTrace();
			}
		}
		// get picture from picture library
		else {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// grant read access to the picked uri
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PICK_PHOTO);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NONE equals RESULT_CANCELED (0), so a cancel reports an empty path to Unity.
		if (resultCode == NONE) {
			HideActivity("");
			return;
		}
		// call cutting function to process picture from camera
		if (requestCode == TAKE_PHOTO) {
			// Camera and gallery both feed the crop step, which writes to _imageUri.
			startPhotoZoom(_imageUri);
		}
		// call cutting function to process picture from picuture library
		else if (requestCode == PICK_PHOTO) {
			// get uri for picture library
			if (data == null) {
				HideActivity("");
				return;
			}
			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		// after cutting return the cutted picture path to unity
		else if (requestCode == ZOOM_RESULT) {
			// get the cutted picture and store into bitmap
			Bitmap bitmap = decodeUriAsBitmap(this, _imageUri);
			if (bitmap == null) {
				HideActivityWithError("cropped image could not be decoded");
				return;
			}
			
			// copy the decoded pixels into a buffer
			ByteBuffer dst = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(dst);
			// return the cutted picture path
			HideActivity(_imageFullPath);
		}
	}
	
	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		try {
				// Output size and aspect are both width x height, saved to _imageUri.
				CropImageIntentBuilder cropImage = new CropImageIntentBuilder(
						_width, _height, _width, _height, _imageUri);
				cropImage.setOutlineColor(0xFF03A9F4);
				cropImage.setOutputFormat(Bitmap.CompressFormat.PNG.toString());
				cropImage.setSourceImage(uri);
				startActivityForResult(cropImage.getIntent(this), ZOOM_RESULT);
		} catch (Exception e) {
			Log.d(TAG,"startPhotoZoom "+e.getStackTrace());
			HideActivityWithError(e.toString());
		}
	}
	
	/**
	 * Returns null on null inputs or a missing file.
	 */
	private Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (context == null) {
			return null;
		}
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			Log.d(TAG,"decodeUriAsBitmap FileNotFoundException:"+e.getStackTrace());
			bitmap = null;
		} catch (IOException e) {
			Log.d(TAG,"decodeUriAsBitmap IOException:"+e);
		}

		return bitmap;
	}

	private void HideActivityWithError(String error) {
		// Results reach Unity by object and method name; finish() ends the activity after each
		// reply.
		UnityPlayer.UnitySendMessage(_callBackGO, _callBackMethod, "Error:"+error);
		finish();
	}
	
	private void HideActivity(String value) {
		UnityPlayer.UnitySendMessage(_callBackGO, _callBackMethod, value);
		finish();
	}
}
