/*
 * Shows a row of highlight colour buttons for a text selection whose details were stored earlier
 * in the "PrefName" shared preferences. onCreateView copies those details into fields. A click
 * picks a hex colour or the marker "UNDERLINE" and passes it to saveAnnotation, which broadcasts
 * the colour with the selection data, hides the activity's popup and goes back. The static
 * saveAnnotationItem sends the same broadcast from values the caller supplies, without touching
 * any UI. onDestroy clears the selection in the main EPUB fragment's view.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

public class CremaEPUBHilightColorFragment extends CremaFragment implements View.OnClickListener
{
	/**
	 * Preference store opened in onCreateView; saveAnnotation reads it again when sending, so it
	 * must be set before any click.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor mEditor;
	/**
	 * Selection and annotation values cached by onCreateView and read back by saveAnnotation; a
	 * key absent from preferences leaves its field null.
	 */
	String _spineId = null, _start = null, _end = null, _text = null;
	String _left = null, _top = null, _width = null, _height = null;
	/**
	 * _highlightColor starts as "#ffd700", the same value color_y selects, and each click
	 * overwrites it before sending.
	 */
	String _ebookId = null, _annotationId = null, _annotationType = null, _highlightColor = "#ffd700", _pageNo = null;
	String _statusCD = null, _changeColor = null, _date = null, _color = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflating with a null parent means the layout's root gets no layout parameters from a
		// container here.
		View rootView = inflater.inflate(R.layout.annotation_highlight_color, null);

		sp = getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		mEditor = sp.edit();

		_spineId = sp.getString("h_spineId", null);
		_start = sp.getString("h_start", null);
		_end = sp.getString("h_end", null);
		_text = sp.getString("h_text", null);
		_left = sp.getString("h_left", null);
		_top = sp.getString("h_top", null);
		_width = sp.getString("h_width", null);
		_height = sp.getString("h_height", null);
		_ebookId = sp.getString("ebookId", null);
		_annotationId = sp.getString("annotationId", null);
		_annotationType = sp.getString("annotationType", null);
		_pageNo = sp.getString("pageNo", null);
		_statusCD = sp.getString("Status", null);
		// Unlike the other keys, a missing "changeHcolor" becomes "0" rather than null.
		_changeColor = sp.getString("changeHcolor", "0");
		// This stored value only lasts until a click, because saveAnnotation overwrites _color
		// with the chosen colour.
		_color = sp.getString("_color", null);

		// All six buttons share one listener; onClick tells them apart by view id.
		rootView.findViewById(R.id.color_y).setOnClickListener(this);
		rootView.findViewById(R.id.color_g).setOnClickListener(this);
		rootView.findViewById(R.id.color_b).setOnClickListener(this);
		rootView.findViewById(R.id.color_p).setOnClickListener(this);
		rootView.findViewById(R.id.color_pp).setOnClickListener(this);
		rootView.findViewById(R.id.color_underline).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume()
	{
		Log.w("redpig", "===== onResume");
		super.onResume();
	}

	/**
	 * The color argument goes out as "color", while the last clicked value in _highlightColor goes
	 * out under the "com.quavolio.ebook.fourth.Color" key; onClick passes the same value to both.
	 */
	public void saveAnnotation(String color)
	{
		// After this assignment the "color" extra and the package-qualified colour extra carry the
		// same string when called from onClick.
		_color = color;

		Intent sendintent = new Intent("com.quavolio.ebook.fourth.HighlightColor");
		sendintent.putExtra("spineId", _spineId);
		sendintent.putExtra("start", _start);
		sendintent.putExtra("end", _end);
		sendintent.putExtra("text", _text);
		sendintent.putExtra("left", _left);
		sendintent.putExtra("top", _top);
		sendintent.putExtra("width", _width);
		sendintent.putExtra("height", _height);
		sendintent.putExtra("ebookId", _ebookId);
		sendintent.putExtra("annotationId", _annotationId);
		sendintent.putExtra("annotationType", _annotationType);
		sendintent.putExtra("com.quavolio.ebook.fourth.Color", _highlightColor);
		sendintent.putExtra("changeColor", _changeColor);
		sendintent.putExtra("color", _color);
		sendintent.putExtra("page", _pageNo);
		sendintent.putExtra("Status", _statusCD);
		// The XPath values are read at send time, not cached in onCreateView, so they reflect the
		// preferences as they are at the click.
		sendintent.putExtra("startXPath", sp.getString("startXPath", null));
		sendintent.putExtra("startXPathOffset", sp.getString("startXPathOffset", null));
		sendintent.putExtra("endXPath", sp.getString("endXPath", null));
		sendintent.putExtra("endXPathOffset", sp.getString("endXPathOffset", null));
		// Only receivers registered at runtime get this broadcast, and setPackage keeps it within
		// this app's package.
		sendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		sendintent.setPackage(getActivity().getPackageName());
		getActivity().sendBroadcast(sendintent);
		//Close layer
		((CremaEPUBActivity) getActivity())._popupLayout.setVisibility(View.GONE);
		((CremaEPUBActivity) getActivity()).onBackPressed();
	}

	/**
	 * Sends the same action and extra keys as saveAnnotation from its arguments: HighLightColor
	 * goes under the package-qualified key and color under "color". It neither hides the popup nor
	 * navigates back.
	 */
	public static void saveAnnotationItem(Activity mActivity, String Color, String spineId, String start, String end, String text, String Left, String top,
			String Width, String height, String EbookId, String AnnotationId, String AnootationTypr, String HighLightColor, String ChangeColor, String color,
			String Page, String StatusCD, String startXPath, String startXPathOffset, String endXPath, String endXPathOffset)
	{
		Intent sendintent = new Intent("com.quavolio.ebook.fourth.HighlightColor");
		sendintent.putExtra("spineId", spineId);
		sendintent.putExtra("start", start);
		sendintent.putExtra("end", end);
		sendintent.putExtra("text", text);
		sendintent.putExtra("left", Left);
		sendintent.putExtra("top", top);
		sendintent.putExtra("width", Width);
		sendintent.putExtra("height", height);
		sendintent.putExtra("ebookId", EbookId);
		sendintent.putExtra("annotationId", AnnotationId);
		sendintent.putExtra("annotationType", AnootationTypr);
		sendintent.putExtra("com.quavolio.ebook.fourth.Color", HighLightColor);
		sendintent.putExtra("changeColor", ChangeColor);
		sendintent.putExtra("color", color);
		sendintent.putExtra("page", Page);
		sendintent.putExtra("Status", StatusCD);
		sendintent.putExtra("startXPath", startXPath);
		sendintent.putExtra("startXPathOffset", startXPathOffset);
		sendintent.putExtra("endXPath", endXPath);
		sendintent.putExtra("endXPathOffset", endXPathOffset);
		sendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		sendintent.setPackage(mActivity.getPackageName());
		mActivity.sendBroadcast(sendintent);
	}
	
	@Override
	public void onClick(View v)
	{
		Log.w("redpig", "===== onClick");
		// Ids other than the six colour buttons match no branch, so nothing is sent for them.
		int id = v.getId();
		if (id == R.id.color_y)
		{
			_highlightColor = "#ffd700";
			saveAnnotation(_highlightColor);
		}
		else if (id == R.id.color_g)
		{
			// For example, tapping color_g sends "#228b22" both as "color" and under the
			// package-qualified key.
			_highlightColor = "#228b22";
			saveAnnotation(_highlightColor);
		}
		else if (id == R.id.color_b)
		{
			_highlightColor = "#4169e1";
			saveAnnotation(_highlightColor);
		}
		else if (id == R.id.color_p)
		{
			_highlightColor = "#ffc0cb";
			saveAnnotation(_highlightColor);
		}
		else if (id == R.id.color_pp)
		{
			_highlightColor = "#800080";
			saveAnnotation(_highlightColor);
		}
		else if (id == R.id.color_underline)
		{
			// "UNDERLINE" is not a colour code, so receivers have to check for this exact string
			// before parsing a colour.
			_highlightColor = "UNDERLINE";
			saveAnnotation(_highlightColor);
		}
	}

	@Override
	public void onDestroy()
	{
		// Finds the main fragment by its tag. When it or its view is absent, nothing is cleared
		// and destruction goes on normally.
		CremaEPUBMainFragment mainfgmt = (CremaEPUBMainFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("CremaEPUBMainFragment");
		if (mainfgmt != null)
		{
			if (mainfgmt.mEpubView != null)
			{
				mainfgmt.mEpubView.DeleteSelection();
			}
		}
		super.onDestroy();
	}
}
