/*
 * Singleton that builds Lunar, Carta or Shine contrast helpers, either around an IContrastView
 * from the caller or around a plain ImageView. Each call returns a new helper, and the helper's
 * constructor applies its filter at once. An ImageView argument is wrapped in ContrastImageView,
 * which holds the view only through a weak reference.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorFilter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ContrastHeperFactory {
	
	private static ContrastHeperFactory INSTANCE;
	
	public static ContrastHeperFactory getInstance() {
		// Created on the first call; every later call returns the same object.
		if(INSTANCE == null) {
			INSTANCE = new ContrastHeperFactory();
		}
		return INSTANCE;
	}
	
	private ContrastHeperFactory() {
		
	}
	
	public IContrastHelper getLunarContrastHelper(ImageView imageView) {
		IContrastView contrastView = new ContrastImageView(imageView);
		return new LunarImageContrastHelper(contrastView);
	}
	
	public IContrastHelper getCartaContrastHelper(ImageView imageView) {
		IContrastView contrastView = new ContrastImageView(imageView);
		return new CartaImageContrastHelper(contrastView);
	}
	
	public IContrastHelper getShineContrastHelper(ImageView imageView) {
		IContrastView contrastView = new ContrastImageView(imageView);
		return new ShineImageContrastHelper(contrastView);
	}

	public IContrastHelper getLunarContrastHelper(IContrastView contrastView) {
		return new LunarImageContrastHelper(contrastView);
	}
	
	public IContrastHelper getCartaContrastHelper(IContrastView contrastView) {
		return new CartaImageContrastHelper(contrastView);
	}

	public IContrastHelper getShineContrastHelper(IContrastView contrastView) {
		return new ShineImageContrastHelper(contrastView);
	}


	private static class ContrastImageView implements IContrastView {

		/**
		 * Weak so the helper does not keep the view alive; once the view has been collected,
		 * setColorFilter does nothing.
		 */
		private WeakReference<ImageView> mImageView;
		
		public ContrastImageView(ImageView imageView) {
			mImageView = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			if(mImageView != null && mImageView.get() != null) {
				mImageView.get().setColorFilter(cf);
			}
		}
		
	}
}
