/*
 * Backs a grid of drawable resource ids, where each position maps to one id from the list. That id
 * serves as the item, its row id and the image the cell shows. getView inflates the imageadapter
 * layout only when no recycled view is passed in, then sets the image on whichever view it
 * returns.
 */
package com.jy.iconchanger.iconpkg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Kept by reference, not copied, so the caller and the adapter share one list.
	 */
	private final ArrayList<Integer> mIcons;

	public ImageAdapter(Context context, ArrayList<Integer> icons) {
		mContext = context;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return mIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The resource id itself is the row id, so row ids are unique only while the list holds no
		// duplicates.
		return mIcons.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.imageadapter,
					parent, false);
		}
		ImageView img = view.findViewById(R.id.adapter_img);
		img.setImageResource(mIcons.get(position));
		return view;
	}
}
