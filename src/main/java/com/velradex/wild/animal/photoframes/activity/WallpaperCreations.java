/*
 * Lists the saved .gif files from a folder named by AppConstants.appTitle on external storage in a
 * grid. A tap opens the share screen for that file once an ad has finished. Loading runs only
 * after PermissionHelper reports storage access, either at once in onCreate or later from
 * onRequestPermissionsResult. The tapped position is held in pendingPosition until the share
 * screen returns. A RESULT_OK then removes that entry, and shows the empty-state image when the
 * list runs out.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.ads.AdManager;
import com.velradex.wild.animal.photoframes.adapter.GifAdapter;
import com.velradex.wild.animal.photoframes.util.PermissionHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class WallpaperCreations extends AppCompatActivity {

	private ArrayList<File> savedFiles;
	private GifAdapter galleryAdapter;
	private ImageView noImagesView;
	/**
	 * -1 means no share screen is pending; any other value is the list index to drop on RESULT_OK.
	 */
	public int pendingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunac_share_activity1);
		savedFiles = new ArrayList<>();
		noImagesView = (ImageView) findViewById(R.id.no_images);

		GridView gridView = (GridView) findViewById(R.id.gif_gridview);
		galleryAdapter = new GifAdapter(WallpaperCreations.this, savedFiles);
		gridView.setAdapter(galleryAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// The share screen opens only from the ad callback, so the position recorded there
				// is the one the later result refers to.
				AdManager.showAd(WallpaperCreations.this, new AdManager.Callback() {
					@Override
					public void onAdFinished() {
						Intent intent = new Intent(WallpaperCreations.this, Share_Image_Activity.class);
						intent.putExtra("path_2", savedFiles.get(position).getAbsolutePath());
						// path_2 carries the absolute file path and isfrom is sent as true;
						// request code 545 is matched in onActivityResult.
						intent.putExtra("isfrom", true);
						startActivityForResult(intent, 545);
						pendingPosition = position;
					}
				});
			}
		});
		PermissionHelper.checkStoragePermission(this, new PermissionHelper.NoPermissionListener() {
			@Override
			public void onNoPermissionNeeded() {
				loadSavedImages();
			}
		});
	}


	private void loadSavedImages() {
		// The folder is created when missing, so a first run lists an empty directory rather than
		// a missing one.
		String path = Environment.getExternalStorageDirectory().toString()+"/"+ AppConstants.appTitle;
		File destFile = new File(path);
		if (!destFile.exists()) {
			destFile.mkdirs();
		}
		// Only names ending in .gif are kept, case-sensitively, so names ending in .GIF are left
		// out.
		File[] listFile = destFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".gif");
			}
		});
		// listFiles gives null when the path is not a readable directory; that case and an empty
		// folder both show the empty-state image and a toast.
		if(listFile==null)
		{
			noImagesView.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
		}
		else if (listFile.length == 0) {
			noImagesView.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
		} else {
			noImagesView.setVisibility(View.GONE);
			// The banner loads only when at least one file exists.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("CC210F1481518C648A35086C22B5AFE5").build();
			AdView mAdView = (AdView) findViewById(R.id.adView);
			if (mAdView != null) {
				mAdView.loadAd(adRequest);
			}

			// Files are appended in the order listFiles returns them, which File does not
			// guarantee to be sorted.
			for (File file : listFile) {
				savedFiles.add(file);
			}
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from request 545 drops the entry from the list only; the file on disk is not
		// touched here. A screen created anew while the share screen was open has -1 here, and its
		// list, read after the delete, already lacks the file.
		if (requestCode == 545 && resultCode == RESULT_OK && pendingPosition != -1) {
			savedFiles.remove(pendingPosition);
			if (savedFiles.size() == 0) {
				noImagesView.setVisibility(View.VISIBLE);
			}
			pendingPosition = -1;
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a storage grant starts loading; the camera and combined-result callbacks do nothing
		// here.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
			@Override
			public void onStorageGranted() {
				loadSavedImages();
			}
			@Override
			public void onCameraGranted() {
			}
			@Override
			public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> permissionsGranted) {
			}
		});
	}
}
