/*
 * Shows one image file with pinch zoom and pan from PhotoViewAttacher, and a close button that
 * acts like Back. The file comes from the EXTRA_IMAGE_PATH extra.
 */
package com.garvirio.crema.lunar.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavolio.ebook.fourth.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends Activity {

	public static final String EXTRA_IMAGE_PATH = "extra_image_path";
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_activity);

		Button closeButton = (Button)findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mImageView = (ImageView)findViewById(R.id.imageView);

		String path = getImagePath();

		Bitmap bitmap = getBitmap(path);

		mImageView.setImageBitmap(bitmap);

		mAttacher = new PhotoViewAttacher(mImageView);
	}

	private String getImagePath(){
		Bundle extras = getIntent().getExtras();

		String path = extras.getString(EXTRA_IMAGE_PATH);
		Uri imageUri = Uri.parse(path);

		path = imageUri.getPath();

		return path;
	}
	private Bitmap getBitmap(String path){
		// decodeFile returns null if the file can't be decoded, which leaves the view empty.
		return BitmapFactory.decodeFile(path);
	}
}
