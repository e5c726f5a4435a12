/*
 * Fills a grid with one cell per page of a list of zip entries. Each cell shows the one-based page
 * number as its title and a thumbnail from the image controller, sized to the image view's layout
 * width. A bookmark icon is shown when the annotation map holds an entry keyed by that page
 * number. Cell views are recycled: the child views are looked up once, kept in a holder stored as
 * the cell's tag, and reset on every bind.
 */
package com.quavolio.bdb.cpub.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.bdb.common.BDBZipInnerFile;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.ebook.fourth.R;

import java.util.HashMap;
import java.util.List;

public class BookGridAdapter extends ArrayAdapter<BDBZipInnerFile>{

	/**
	 * Holds the child views of one inflated cell, so recycled cells skip the findViewById lookups.
	 */
	class GridHolder{
		ImageView			thumbnailImage;
		String 				internalId;
		TextView			titleText;
		TextView			type;
		FrameLayout			typeContainer;
		TextView			titleText2;
		TextView			author;
		ImageView			bookmark;
	}
	private BDBImageController			mController = null;
	/**
	 * Keys are one-based page numbers as decimal strings, and a non-null value marks the page as
	 * bookmarked; getView reads this map unconditionally, so it must not be null.
	 */
	private HashMap<String, BookAnnotation>	mHashBookmark = null;
	
	public BookGridAdapter(Context context, List<BDBZipInnerFile> objects, BDBImageController controller, HashMap<String, BookAnnotation> hashMap) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default view creation.
		super(context, 0, objects);
		mController = controller;
		mHashBookmark = hashMap;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent){
		GridHolder holder;
		// Adapter positions are zero-based while labels and bookmark keys are one-based, so
		// position 0 becomes page 1.
		int pageidx = position + 1;
		
		if(convertView == null){
			holder = new GridHolder();
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.cpub_thumb_item, null);
			convertView.setTag(holder);
					
			holder.thumbnailImage	= (ImageView) convertView.findViewById(R.id.book_cover);
			holder.titleText		= (TextView) convertView.findViewById(R.id.book_title);
			holder.titleText2		= (TextView) convertView.findViewById(R.id.book_title2);
			holder.author			= (TextView) convertView.findViewById(R.id.book_author);
			holder.type				= (TextView) convertView.findViewById(R.id.book_type);
			holder.bookmark			= (ImageView) convertView.findViewById(R.id.book_bookmark_on);
			holder.typeContainer	= (FrameLayout) convertView.findViewById(R.id.type_container);
			
		}else{
			holder = (GridHolder) convertView.getTag();
		}
		
		
		// Reset on every bind, including recycled cells, so these fields of the shared cell layout
		// stay hidden in this grid.
		holder.titleText2.setVisibility(View.INVISIBLE);
		holder.author.setVisibility(View.INVISIBLE);
		holder.type.setVisibility(View.INVISIBLE);
		holder.typeContainer.setVisibility(View.INVISIBLE);
		
		// For example, position 4 looks up key "5".
		if(mHashBookmark.get(String.valueOf(pageidx)) == null){
			holder.bookmark.setVisibility(View.INVISIBLE);
		}else{
			holder.bookmark.setVisibility(View.VISIBLE);
		}
		
		ViewGroup.LayoutParams param = holder.thumbnailImage.getLayoutParams();
		// The thumbnail index stays zero-based, unlike the page label.
		final Bitmap bitmap = mController.LoadThumbBitmap(position, param.width);
		holder.thumbnailImage.setImageBitmap(bitmap);
		
		holder.titleText.setText(Integer.toString(pageidx));
		
		return convertView;
	}
}
