/*
 * An abstract Android layout that stands for one media item placed on a PDF page. It holds the
 * placement data given by setInfoForPDF and leaves playback control to subclasses. It also keeps a
 * list of MediaPlayerListener objects. Each fire method calls the matching callback on those
 * listeners in the order they were added, and a listener that throws is logged and skipped, so the
 * listeners after it are still notified.
 */
package udk.android.reader.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;

abstract public class PDFMediaPlayerView extends RelativeLayout {

	private PDFView pdfView;

	private int page;

	private boolean video;

	private String title;

	private Annotation annotation;

	private RectF rectF;

	private boolean playExclusively;

	private int concurrentAnimationRef;

	private boolean inParentView;

	/**
	 * Listeners are notified in the order they were registered, and addMediaPlayerListener keeps
	 * out duplicates.
	 */
	private List<MediaPlayerListener> listeners = new ArrayList<PDFMediaPlayerView.MediaPlayerListener>();

	public PDFMediaPlayerView(Context context) {
		super(context);
	}

	/*
	 * Listener
	 */
	public void addMediaPlayerListener(MediaPlayerListener listener) {
		synchronized (listener) {
			// The contains check uses equals, so adding the same listener twice still gives it
			// only one notification per event.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(MediaPlayerListener listener) {
		synchronized (listener) {
			// Removing a listener that was never added leaves the list unchanged.
			listeners.remove(listener);
		}
	}

	public void fireActivated() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				// Each call has its own try block, so an exception from one listener is only
				// logged and the loop continues with the next index.
				try {
					listeners.get(i).onActivated(this);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	public void fireDeactivated() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					listeners.get(i).onDeactivated(this);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	public void firePlaySettingChanged() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					listeners.get(i).onPlaySettingChanged(this);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	public void firePlayStatusChanged() {
		synchronized (listeners) {
			for (int i = 0; i < this.listeners.size(); i++) {
				try {
					listeners.get(i).onPlayStatusChanged(this);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	abstract public int getControllerType();

	public Annotation getAnnotation() {
		return annotation;
	}

	public int getConcurrentAnimationRef() {
		return concurrentAnimationRef;
	}

	abstract public Uri getCurrentMedia();

	abstract public int getCurrentPosition();

	abstract public int getDuration();

	public int getPage() {
		return page;
	}

	public PDFView getPDFView() {
		return pdfView;
	}

	public boolean getPlayExclusively() {
		return playExclusively;
	}

	public RectF getRectF() {
		return rectF;
	}

	public String getTitle() {
		return title;
	}

	abstract public void initResource(Uri mediaUri, boolean useFadeIn, int startPosition, int stopPosition);

	public boolean isInParentView() {
		return inParentView;
	}

	abstract public boolean isMediaActivated();

	abstract public boolean isMediaInFadeOut();

	abstract public boolean isMediaUseFadeOut();

	abstract public boolean isPlayCompletion();

	abstract public boolean isPlaying();

	abstract public boolean isRepeat();

	public boolean isVideo() {
		return video;
	}

	abstract public void pause();

	abstract public void play();

	abstract public void resume();

	abstract public void seekBy(int to);

	abstract public boolean seekTo(int to);

	abstract public void setControllerSetting(boolean toolbarEnabled, int underType, int position, RectF rectF);

	abstract public void setEffectFadeDuration(int duration);

	abstract public void setEffectUseFadeIn(boolean use);

	abstract public void setEffectUseFadeOut(boolean use);

	/**
	 * This short form updates only the title, page and annotation. The PDF view, rect, video flag,
	 * exclusivity, animation ref and parent flag keep their earlier values.
	 */
	public void setInfoForPDF(int page, String title, Annotation annotation) {

		this.title = title;
		this.page = page;
		this.annotation = annotation;

	}

	/**
	 * The full form replaces every placement field. The PDF view it sets is what getPDFView
	 * returns, and a subclass may dereference that value, for example when it binds drag
	 * listeners.
	 */
	public void setInfoForPDF(PDFView pdfView, int page, boolean video, String title, Annotation annotation, RectF rectF,
			boolean playExclusively, int concurrentAnimationRef, boolean inParentView) {
		this.pdfView = pdfView;
		this.page = page;
		this.video = video;
		this.title = title;
		this.annotation = annotation;
		this.rectF = rectF;
		this.playExclusively = playExclusively;
		this.concurrentAnimationRef = concurrentAnimationRef;
		this.inParentView = inParentView;
	}

	public void setPlayExclusively(boolean playExclusively) {
		this.playExclusively = playExclusively;
	}

	abstract public void setPreventTouch(boolean touch);

	abstract public void setRepeat(boolean repeat);

	public RectF calcurateCurrent(RectF currentRect) {
		if (this.isVideo()) {

		}
		return currentRect;
	}

	abstract public void stop();

	/**
	 * Per the subclass in this document, a true result means the media was released and the view
	 * no longer forwards playback calls.
	 */
	abstract public boolean dispose();

	abstract public boolean dispose(boolean force);

	public interface MediaPlayerListener {

		void onActivated(PDFMediaPlayerView mediaPlayerView);

		void onDeactivated(PDFMediaPlayerView mediaPlayerView);

		void onPlaySettingChanged(PDFMediaPlayerView mediaPlayerView);

		void onPlayStatusChanged(PDFMediaPlayerView mediaPlayerView);

	}

}
