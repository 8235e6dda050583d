/*
 * Shows the pictures of the "imgs" extra in a ViewPager of zoomable PhotoViews, with an n/total
 * indicator that showIndicator refreshes after every page change and deletion. The list imgs is
 * shared by the adapter, the delete button and finish. In delete mode, removing an entry and
 * calling notifyDataSetChanged rebuilds the pages, and finish returns whatever is left.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pictures one per page, starting at extra "img_position" of the list "imgs" (web addresses or files on the
 * device). Extra "type" 1 lets the user delete pictures: the screen then ends with resultCode 2 and the
 * pictures left under "path". A tap on a picture closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Never null after onCreate; a missing extra gives an empty list, so the pager shows no pages.
	 */
	private ArrayList<String> imgs;
	private int type;
	private ViewPager pager;
	private TextView indicator;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_image_pager);
		Bundle b = getIntent().getExtras();
		imgs = b == null ? null : b.getStringArrayList("imgs");
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		type = b == null ? 0 : b.getInt("type", 0);
		int position = b == null ? 0 : b.getInt("img_position", 0);

		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_indicator);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photo = new PhotoView(ImagePagerActivity.this);
				photo.setOnPhotoTapListener(new OnPhotoTapListener() {
					@Override
					public void onPhotoTap(ImageView view, float x, float y) {
						finish();
					}
				});
				String path = imgs.get(position);
				ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, photo);
				container.addView(photo);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page after
				// notifyDataSetChanged, so a deleted picture's view does not stay on screen.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		// An out-of-range start, e.g. 5 with 3 pictures, leaves the pager on the first page.
		if (position >= 0 && position < imgs.size()) {
			pager.setCurrentItem(position, false);
		}
		// Needed here because the start page may fire no page change, as with position 0.
		showIndicator();

		View delete = findViewById(R.id.image_delete);
		if (type == 1) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imgs.isEmpty()) {
						return;
					}
					// The pager then keeps its index within the shorter list: deleting the last of
					// 3 pictures (index 2) leaves it at index 1, shown as "2/2".
					imgs.remove(pager.getCurrentItem());
					adapter.notifyDataSetChanged();
					if (imgs.isEmpty()) {
						// Deleting the last picture closes the screen, which then returns an empty
						// "path" list.
						finish();
					} else {
						showIndicator();
					}
				}
			});
		}
	}

	private void showIndicator() {
		// Shows a 1-based position, e.g. index 0 of 3 pictures gives "1/3"; the text is empty when
		// there are no pictures.
		indicator.setText(imgs.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + imgs.size());
	}

	@Override
	public void finish() {
		// Every way of leaving in delete mode passes through here, including a tap and the back
		// key, so the caller always gets resultCode 2 with the current list, even when nothing was
		// deleted.
		if (type == 1) {
			Intent data = new Intent();
			data.putStringArrayListExtra("path", imgs);
			setResult(2, data);
		}
		super.finish();
	}
}
