/*
 * Shows a three-page, full-screen intro pager whose last page has a button that ends the wizard.
 * onCreateView only inflates the layout, so initView must be called afterwards to attach the
 * adapter, because it reads the inflated view. Finishing calls the optional WizardCallBack and
 * hides the host activity's wizardFragment view. It then empties and detaches the pager and stores
 * isFirst=false in the "wsetting" preferences.
 */
package com.dralerex.app.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerex.app.R;

public class WizardFragment extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wizard_layout, container, false);

		return view;
	}

	private ViewPager viewPager;
	private int pageCount;

	public void initView() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The page count is kept in the fragment so that the finish handler can set it to zero
		// before it notifies the adapter.
		pageCount = 3;
		viewPager.setAdapter(new MyAdapter());
	}

	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.wizard_item, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.image);
			View button = v.findViewById(R.id.button);
			// Only the third page gets a click handler; the first two clear theirs, so their
			// buttons do nothing when tapped.
			if (position == 0) {
				imageView.setImageResource(R.drawable.wizard1);
				button.setOnClickListener(null);
			} else if (position == 1) {
				imageView.setImageResource(R.drawable.wizard2);
				button.setOnClickListener(null);
			}else if(position == 2){
				imageView.setImageResource(R.drawable.wizard4);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(wizardCallBack !=null){
							wizardCallBack.wizardFinish();
						}
						getActivity().findViewById(R.id.wizardFragment).setVisibility(View.INVISIBLE);
						// Setting the count to zero and notifying before the adapter is removed
						// lets the pager drop its pages; viewPager is null afterwards, so initView
						// must run again before the pager is used.
						pageCount = 0;
						notifyDataSetChanged();
						viewPager.setAdapter(null);
						viewPager = null;
						// 设置为已经向导过
						SharedPreferences sharedPreferences = getActivity()
								.getSharedPreferences("wsetting", Context.MODE_PRIVATE);
						sharedPreferences.edit().putBoolean("isFirst", false)
								.apply();
					}
				});
			}

			// 设置图片以全屏
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Each image is forced to the full screen size in pixels, as both its minimum size and
			// its layout size.
			imageView.setMinimumWidth(displayMetrics.widthPixels);
			imageView.setMinimumHeight(displayMetrics.heightPixels);
			imageView.getLayoutParams().width = displayMetrics.widthPixels;
			imageView.getLayoutParams().height = displayMetrics.heightPixels;
			container.addView(v);
			return v;
		}
	}

	private WizardCallBack wizardCallBack;

	public void setWizardCallBack(WizardCallBack wizardCallBack) {
		this.wizardCallBack = wizardCallBack;
	}

	public interface WizardCallBack {
		public void wizardFinish();
	}

}
