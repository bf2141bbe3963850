package com.renvanex.gamebox.module.discuz;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.BitmapCache;
import com.renvanex.gamebox.view.NavigationView;

/**
 * A guide's images, one page each, opened at the tapped one; the dots follow the page.
 */
public class ImageDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		final String[] images = getIntent().getStringArrayExtra("image");
		final ImageLoader imageLoader = new ImageLoader(mApplication.getRequestQueue(), new BitmapCache());
		final NavigationView navigation = (NavigationView) findViewById(R.id.images_nav);
		navigation.addNavigationView(images.length);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.zoom_image_layout, container, false);
				((NetworkImageView) page.findViewById(R.id.zoom_image_view)).setImageUrl(images[position], imageLoader);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				navigation.setSelected(position);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
