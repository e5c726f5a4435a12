/*
 * Applies a JSON result for one annotation. It unescapes quotes, parses the object and looks the
 * annotation up by its "id" in the helper's map. If found, it updates the annotation's position
 * from the JSON and passes it to the viewer with the integer "res" field.
 */
package com.lanbevia.runaengine.epubviewer;

import org.json.JSONException;
import org.json.JSONObject;

final class AnnotationResultRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;
	private final String json;

	AnnotationResultRunnable(final BDBePubScriptHelper helper, final String json) {
		super();

		this.scriptHelper = helper;
		this.json = json;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.webViewHelper != null) {
			try {
				// json안에서 "가 \""형태로 표시 되기 때문에 "으로 바꾸어 주어야 함
				final String s = this.json.replace("\\\"", "\"");
				// A missing "id" key throws a JSONException, which is only printed, and nothing is
				// updated.
				final JSONObject jObject = new JSONObject(s);
				final String annotId = jObject.getString("id");
				final BDBePubAnnotationItem ann = this.scriptHelper.webViewHelper.spineHrefs.get(annotId);
				if (ann != null) {
					BDBePubScriptHelper.applyPositionParam(this.scriptHelper, ann, jObject);
					if (this.scriptHelper.epubView != null) {
						this.scriptHelper.epubView.addOrUpdateAnnotation(this.scriptHelper.webView, ann, true,
								jObject.getInt("res"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
