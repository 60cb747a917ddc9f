/*
 * Shows a grid of sticker thumbnails and hands the choice back through static fields. A tap sets
 * stickerPicked, and sets pickedSticker to the full-size drawable at the same position, then
 * leaves the screen; code outside this class reads those statics. On the first layout pass the
 * grid's height is multiplied by a fixed factor. The up arrow and the back key both close the
 * screen with the same slide transition.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.wild.animal.photoframes.R;

public class Stikers_Dispaly_Activity extends AppCompatActivity
{

	/**
	 * Static results set only by the grid's item-click handler and never reset in this class, so a
	 * later visit without a tap leaves the earlier values in place.
	 */
	public static boolean stickerPicked=false;
	public static Integer pickedSticker;
	/**
	 * Full-size drawables, indexed by grid position.
	 */
	private Integer[] stickerIds;
	
	private GridView gridView;
	int selectedIndex;
	/**
	 * Guards the one-time resize in the global-layout listener, which otherwise fires on every
	 * layout pass.
	 */
	private boolean gridSized;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickers_gridview_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("STICKERS");
		// stickerIds and thumbnailIds hold 39 entries each and are position-aligned: a tap on
		// thumbnail i returns stickerIds[i]. Add or remove entries in both at the same index.
		stickerIds = new Integer[] { R.drawable.sticker_1,
				R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_6,
				R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
				R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
				R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20, R.drawable.sticker_21,
				R.drawable.sticker_22, R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_28,
				R.drawable.sticker_29, R.drawable.sticker_30, R.drawable.sticker_31, R.drawable.sticker_32, R.drawable.sticker_33,
				R.drawable.sticker34, R.drawable.sticker35, R.drawable.sticker36, R.drawable.sticker37, R.drawable.sticker38,
				R.drawable.sticker39, R.drawable.sticker40, R.drawable.sticker41, R.drawable.sticker42, R.drawable.sticker43,
				R.drawable.sticker44, R.drawable.sticker45
				
				 };
		Integer[] thumbnailIds = {R.drawable.stiker_1_icon,
				R.drawable.stiker_2_icon, R.drawable.stiker_3_icon, R.drawable.stiker_4_icon,
				R.drawable.stiker_6_icon, R.drawable.stiker_7_icon, R.drawable.stiker_8_icon, R.drawable.stiker_9_icon, R.drawable.stiker_10_icon, R.drawable.stiker_11_icon,
				R.drawable.stiker_13_icon, R.drawable.stiker_14_icon, R.drawable.stiker_15_icon,
				R.drawable.stiker_17_icon, R.drawable.stiker_18_icon, R.drawable.stiker_19_icon, R.drawable.stiker_20_icon, R.drawable.stiker_21_icon,
				R.drawable.stiker_22_icon, R.drawable.stiker_24_icon, R.drawable.stiker_25_icon, R.drawable.stiker_28_icon,
				R.drawable.stiker_29_icon, R.drawable.stiker_30_icon, R.drawable.stiker_31_icon, R.drawable.stiker_32_icon, R.drawable.stiker_33_icon, 
				R.drawable.sticker34_icon, R.drawable.sticker35_icon, R.drawable.sticker36_icon, R.drawable.sticker37_icon, R.drawable.sticker38_icon,
				R.drawable.sticker39_icon, R.drawable.sticker40_icon, R.drawable.sticker41_icon, R.drawable.sticker42_icon, R.drawable.sticker43_icon,
				R.drawable.sticker44_icon, R.drawable.sticker45_icon
				
		};
		
		// Enter transition; onBackPressed uses the same pair when leaving.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		
		gridView = (GridView) findViewById(R.id.stickers_gridview);
		StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), thumbnailIds);
		gridView.setAdapter(stickerAdapter);
		// The resize waits for the first global layout, since getHeight is only meaningful once
		// the grid is laid out. The flag stops the resize from running again when the new height
		// triggers another layout.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                                if (!gridSized) {
                                        gridSized = true;
                                        resizeGrid(gridView, 40, 4);
                                }
                        }
                });
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				stickerPicked = true;
				selectedIndex=position;
				// onBackPressed ends the screen, but the rest of this handler still runs before
				// control returns, so pickedSticker is assigned before any caller can resume.
				onBackPressed();
				gridSized = false;
				pickedSticker =stickerIds[position];
				
			}
		});

	}
	// Multiplies the grid's current height by mult/div (integer division)
	private void resizeGrid(GridView grid, int mult, int div) {

		ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
		// With mult 40 and div 4 the factor is 40/4 = 10, so a 300 px grid becomes 3000 px; a mult
		// smaller than div gives a factor of 0.
		layoutParams.height =  grid.getHeight()*(mult/div);
		grid.setLayoutParams(layoutParams);

	}
	/**
	 * Feeds thumbnail drawables to the grid; getItem and getItemId both return the position
	 * itself.
	 */
	public class StickerAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		 Context context;
		Integer[] stickers;

		public StickerAdapter(Context context, Integer[] stickers) {
			this.context = context;
			this.stickers = stickers;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return stickers.length;
		}

		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		public class ViewHolder {
			ImageView image;
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView, so no row view is reused;
		 * the holder is never attached to the row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View rowView = inflater.inflate(R.layout.stiker_gridview_row, null);
			holder.image = (ImageView) rowView.findViewById(R.id.holder_imageView11);
			holder.image.setImageResource(stickers[position]);
			return rowView;
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action-bar up arrow takes the same exit path as the back key.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		// The transition set after super.onBackPressed makes the exit slide match the one used on
		// entry.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		this.finish();
		
	}
	
	
}
