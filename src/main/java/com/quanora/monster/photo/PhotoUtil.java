package com.quanora.monster.photo;

import android.app.Activity;
import android.content.Intent;

public class PhotoUtil {

	/**
	 * Must be set via Initialize before PickPhoto or TakePhoto, otherwise StartActivity throws.
	 */
	private static Activity _activity;
	
	public static void Initialize(Activity activity) {
		_activity = activity;
	}
	
	/**
     * Open gallery to pick a photo
     * @param width cutted picture width
     * @param height cutted picture height
     * @param tempPath temp file path
     * @param fileName cutted picture file name
     * @param callBackGO name of object which will receive callback message
     * @param callBackMethod name of method which will receive callback message
     */
	public static void PickPhoto(int width, int height, String tempPath, String fileName, String callBackGO, String callBackMethod) {
		StartActivity("PickPhoto", width, height, tempPath, fileName, callBackGO, callBackMethod);
	}
	
	/**
     * Take a photo using camera
     * @param width cutted picture width
     * @param height cutted picture height
     * @param tempPath temp file path
     * @param fileName cutted picture file name
     * @param callBackGO name of object which will receive callback message
     * @param callBackMethod name of method which will receive callback message
     */
	public static void TakePhoto(int width, int height, String tempPath, String fileName, String callBackGO, String callBackMethod) {
		StartActivity("TakePhoto", width, height, tempPath, fileName, callBackGO, callBackMethod);
	}
	
	/**
	 * The extra keys here must match those read in PhotoActivity.onCreate; type must be
	 * "TakePhoto" or "PickPhoto".
	 */
	private static void StartActivity(String type, int width, int height, String tempPath, String fileName, String callBackGO, String callBackMethod) {
		Intent intent = new Intent(_activity.getBaseContext(), PhotoActivity.class);
		// pass parameters to activity
		intent.putExtra("type", type);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("tempPath", tempPath);
		intent.putExtra("fileName", fileName);
		intent.putExtra("callBackGO", callBackGO);
		intent.putExtra("callBackMethod", callBackMethod);
		_activity.startActivity(intent);
	}
	
}
