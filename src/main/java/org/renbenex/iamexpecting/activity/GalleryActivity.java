/*
 * Shows a week-numbered gallery screen whose add-photo button first checks that external storage
 * is mounted, then opens either a camera/gallery choice dialog or an error dialog. Choosing the
 * camera makes sure two photo folders exist under external storage, registers a MediaStore row
 * that names the target file, and launches the capture intent pointed at that row. The dialog
 * shown last is kept in mDialog so that onStop can dismiss it.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class GalleryActivity extends MTBaseActivity implements View.OnClickListener {

	/**
	 * Holds whichever dialog was shown most recently; each show method overwrites it, so onStop
	 * dismisses only the latest one.
	 */
	AlertDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babybump_gallery);
		
		Bundle extras = getIntent().getExtras();
		// Stays -1 when the intent has no extras, so the title then reads the week string followed
		// by -1.
		long week = -1;
		if (extras != null) {
			week = extras.getLong("id");
		}
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.week) + " " + week);
		
		findViewById(R.id.btn_add_photo).setOnClickListener(this);
	}
	
	@Override
	public void onStop() {
		// Dismissing here keeps a showing dialog from outliving the activity window once it stops.
		if ( mDialog != null )
			mDialog.dismiss();
		super.onStop();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_add_photo:
			//CHECK SDCARD
			if(isSDCardAvailable() ) {
				showAddPhotoOptionsDialog();
			} else {
				showSDCardUnavailableDialog();
			}
			break;
		}
	}
	
	private void showAddPhotoOptionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.btn_add_photo)
		.setItems(R.array.add_photo_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the position in the add_photo_options array: 0 launches the camera, 1
				// goes to the gallery picker, and any other index does nothing.
				switch(which) {
				case 0:
					startCamera();
					break;
				case 1:
					pickFromGallery();
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		mDialog = builder.create();
		mDialog.show();
	}
	
	private void startCamera() {
		// createDirectories returns 1 or 2 when the folder exists and -2 when it cannot be made,
		// so > 0 means usable; both folders must exist before capture, and the && skips the thumbs
		// call if the all folder fails.
		if(createDirectories("/Android/data/org.renbenex.iamexpecting/files/photos/all") > 0
				&& createDirectories("/Android/data/org.renbenex.iamexpecting/files/photos/thumbs") > 0) {
			File imageDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/org.renbenex.iamexpecting/files/photos/all");
			// This registers a MediaStore row whose DATA path is where the camera writes through
			// EXTRA_OUTPUT. Title and file name carry the capture time, so each capture gets its own file.
			ContentValues values = new ContentValues();
			long captureTime = System.currentTimeMillis();
			values.put(MediaStore.Images.Media.TITLE, "image " + captureTime);
			values.put(MediaStore.Images.Media.DATA, imageDirectory.getAbsolutePath() + "/new" + captureTime + ".jpg");
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,values);
			
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 0 is what the result of this capture will carry back to the activity.
			startActivityForResult(intent,  0);
		}
	}
	
	private void pickFromGallery() {
		
	}
	
	private boolean isSDCardAvailable() {
		// Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
		// unavailable.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	private void showSDCardUnavailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.sdcard_unavailable_title)
		.setMessage(R.string.sdcard_unavailable_message);
		builder.setPositiveButton(R.string.ok, null);
		mDialog = builder.create();
		mDialog.show();
	}
	
	/**
	 * This method will create directories on the path specified
	 * @param path
	 * @return 	-2 directory not created
	 * 			 1 directory created
	 * 			 2 directory already exists
	 */
	private int createDirectories(String path) {
		// path is appended directly to the external storage root, so it must start with a slash,
		// as both callers' paths do.
		File createDirs = null;
		createDirs = new File(Environment.getExternalStorageDirectory() + path);
		if(!createDirs.exists()) {
			//DIRECTORY DOES NOT EXIST, TRY CREATING
			if(!createDirs.mkdirs()) {
				//RETURN THAT DIR CANNOT BE CREATED
				return -2;
			}
			else {
				return 1;
			}
		}
		else
			return 2;
	}
}
