/*
 * Shows a birth announcement built from the saved baby entry values, and lets the user attach a
 * photo and send the announcement through a share chooser. onCreate reads each value through
 * PreferenceUtil and writes it into a view. In the same pass it appends that view's text to
 * emailBody, so the mail text mirrors what the screen showed at creation time. Tapping the photo
 * starts an image pick, and onActivityResult loads, squares, rotates and shows the chosen image.
 * It keeps the image's Uri in imageUri, which the send button attaches to the outgoing intent.
 */
package org.renbenex.iamexpecting.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTImageUtil;

public class BabyAnnouncementActivity extends MTBaseActivity implements C.baby_info_for_share_preference {

	/**
	 * Request codes checked in onActivityResult; only REQUEST_IMAGE_SELECT is passed to
	 * startActivityForResult here, and a result with any other code leaves imageUri as it was.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 101;
	static final int REQUEST_IMAGE_SELECT = 102;

	private ImageView babyPhoto;
	private TextView babyPhotoText;
	private TextView parentNames;
	private TextView welcomeBaby;
	private TextView babyName;
	private TextView bornDate;
	private TextView bornPlace;
	private TextView aboutBabyDetail;
	private TextView babyGender;
	private TextView babyWeight;
	private TextView babyLength;
	private Button sendBabyAnnouncementBtn;
	/**
	 * Uri of the photo to attach: set to a newly inserted MediaStore row when the photo is tapped,
	 * then replaced by the picker's Uri on a successful pick; while it is null the mail goes out
	 * without an attachment.
	 */
	private Uri imageUri;
	/**
	 * Plain-text mail body, built once in onCreate and never rebuilt, so later changes to the
	 * views or preferences do not reach it.
	 */
	private String emailBody = "\n";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_announcement);
		setTitle(getString(R.string.baby_announcement_title));

		// set up image view
		babyPhoto = (ImageView) findViewById(R.id.baby_photo);
		babyPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");

				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "New Picture");
				values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
				values.put(MediaStore.Images.Media.ORIENTATION, "Orientation");

				// Each tap inserts a new image row in external MediaStore storage and keeps its
				// Uri before the picker opens; the same Uri is also passed as EXTRA_OUTPUT.
				imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_IMAGE_SELECT);
			}
		});
		babyPhotoText = (TextView) findViewById(R.id.baby_photo_text);

		// setup parents name
		parentNames = (TextView) findViewById(R.id.announcment_parent_name);
		String parentOneName = PreferenceUtil.getBabyEntryInfo("baby_parent_one_name");
		String parentTwoName = PreferenceUtil.getBabyEntryInfo("baby_parent_two_name");
		// Only null counts as a missing name: both present gives "A & B", one gives that name
		// alone, and none hides the view and leaves the body at a single newline; a non-null empty
		// name still counts as present.
		if (parentOneName != null && parentTwoName != null) {
			parentNames.setText(parentOneName + " & " + parentTwoName);
			emailBody = parentOneName + " & " + parentTwoName;
		} else if (parentOneName == null && parentTwoName != null) {
			parentNames.setText(parentTwoName);
			emailBody = parentTwoName;
		} else if (parentOneName != null && parentTwoName == null) {
			parentNames.setText(parentOneName);
			emailBody = parentOneName;
		} else {
			parentNames.setVisibility(View.INVISIBLE);
			emailBody = "\n";
		}

		// setup welcome baby
		welcomeBaby = (TextView) findViewById(R.id.announcement_welcome_baby);
		// The welcome line is hidden along with the names, but its text is still appended to the
		// body below.
		if (parentNames.getVisibility() == View.INVISIBLE) {
			welcomeBaby.setVisibility(View.INVISIBLE);
		}
		emailBody += " " + welcomeBaby.getText() + "\n";

		// setup baby name
		babyName = (TextView) findViewById(R.id.announcment_baby_name);
		babyName.setText(PreferenceUtil.getBabyEntryInfo("baby_name"));
		emailBody += babyName.getText() + "\n\n";

		// setup born date
		bornDate = (TextView) findViewById(R.id.announcement_born_date);
		bornDate.setText("" + getString(R.string.baby_announcement_born_on_text) + " "
				+ PreferenceUtil.getArrivalDateString("yyyy MMM dd"));
		// This step, and the weight and length steps below, wrap everything built so far, so the
		// body ends up starting with five newlines (3 + 1 + 1) before the parent names.
		emailBody = "\n\n\n" + emailBody + bornDate.getText() + "\n";

		// set up born place
		bornPlace = (TextView) findViewById(R.id.announcement_born_place);
		// Hospital, city and country are joined with ", " as returned; if PreferenceUtil returns
		// null for one, Java string concatenation inserts the text null in its place.
		bornPlace.setText("" + getString(R.string.baby_announcement_at_text) + " "
				+ PreferenceUtil.getBabyEntryInfo("baby_hospital") + ", "
				+ PreferenceUtil.getBabyEntryInfo("baby_city_of_birth") + ", "
				+ PreferenceUtil.getBabyEntryInfo("baby_country"));
		emailBody += bornPlace.getText() + "\n\n";

		// set up detail about baby
		aboutBabyDetail = (TextView) findViewById(R.id.announcement_about_baby_detail);
		String detail = PreferenceUtil.getBabyEntryInfo("baby_about");
		aboutBabyDetail.setText(detail);
		emailBody += getString(R.string.baby_announcement_about_baby_title) + "\n" + aboutBabyDetail.getText() + "\n";

		// setup gender
		babyGender = (TextView) findViewById(R.id.announcement_gender);
		babyGender.setText(getString(R.string.baby_announcement_gender) + " "
				+ PreferenceUtil.getBabyEntryInfo("baby_gender"));
		emailBody += getString(R.string.baby_announcement_baby_stat_title) + "\n";
		emailBody += babyGender.getText() + "\n";

		// setup weight
		babyWeight = (TextView) findViewById(R.id.announcement_weight);
		babyWeight.setText(getString(R.string.baby_announcement_weight) + " "
				+ PreferenceUtil.getBabyEntryInfo("baby_weight"));
		emailBody = "\n" + emailBody + babyWeight.getText() + "\n";

		// setup length
		babyLength = (TextView) findViewById(R.id.announcement_length);
		babyLength.setText(getString(R.string.baby_announcement_length) + " "
				+ PreferenceUtil.getBabyEntryInfo("baby_length"));
		emailBody = "\n" + emailBody + babyLength.getText() + "\n";

		// setup email button
		sendBabyAnnouncementBtn = (Button) findViewById(R.id.baby_announcement_send_mail_btn);
		sendBabyAnnouncementBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The has-baby-info flag is set before the chooser opens, so it is stored even
				// when no app can handle the intent.
				PreferenceUtil.setHasBabyInfo();

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.baby_announcement_email_subject));
				i.putExtra(Intent.EXTRA_TEXT, emailBody);
				if (imageUri != null) {
					i.putExtra(Intent.EXTRA_STREAM, imageUri);
				}

				try {
					// finish runs only if the chooser starts; when ActivityNotFoundException is
					// thrown, finish is skipped, and the screen stays open with a toast.
					startActivity(Intent.createChooser(i, "Send mail..."));
					finish();
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(BabyAnnouncementActivity.this, "There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Keeps the display on while this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves this screen open, with RESULT_CANCELED as its result.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED, new Intent());
			return;
		}

		Bitmap result = null;
		if (requestCode == REQUEST_IMAGE_SELECT) {
			// For a pick, the returned Uri replaces the row inserted on tap; other request codes
			// load from whatever imageUri already holds.
			imageUri = data.getData();
		}

		try {
			// Any failure while decoding or squaring to 640 is caught and leaves result null, so
			// the method ends with finish below.
			result = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			result = MTImageUtil.resizeToSquare(result, 640);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		if (result != null) {
			try {
				// The orientation tag is read from the file path that getRealPathFromURI resolves
				// from the Uri, not from the Uri itself.
				ExifInterface exif = new ExifInterface(getRealPathFromURI(imageUri));

				MTDebug.log("EXIF value: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION));

				// images without an orientation tag are shown as they are
				if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					result = MTImageUtil.rotate(result, 90);
				} else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					result = MTImageUtil.rotate(result, 270);
				} else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					result = MTImageUtil.rotate(result, 180);
				}

				babyPhoto.setImageBitmap(result);
				babyPhotoText.setVisibility(View.INVISIBLE);
				// Stores the Uri's path component, which for a content Uri is not a file system
				// path.
				PreferenceUtil.setBabyPhotoPath(imageUri.getPath());
				// Returning here skips the finish below; an exception in the EXIF or display steps
				// falls through to finish, closing the screen even though the bitmap loaded.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// the photo could not be loaded
		finish();
	}
}
