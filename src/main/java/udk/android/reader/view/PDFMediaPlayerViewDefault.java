/*
 * Plays one PDF media item through a wrapped MediaPlayView and forwards every playback call to it;
 * after a successful dispose it answers with null, zero or false instead. setControllerSetting may
 * create a PDFMediaControlToolbar, and the toolbar is initialised and bound when the player
 * reports activation, then unbound on deactivation. Layout passes position the toolbar relative to
 * the player according to controllerType, and type 1 makes it draggable across the PDF view by
 * long-press. initResource must come before play, and setControllerSetting before activation, for
 * the toolbar to take part.
 */
package udk.android.reader.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.MediaControlService;
import udk.android.reader.view.pdf.menu.bottomtoolbar.PDFMediaControlToolbar;
import udk.android.widget.media.MediaPlayView;

public class PDFMediaPlayerViewDefault extends PDFMediaPlayerView implements MediaPlayView.Listener,
		View.OnDragListener, View.OnLongClickListener, View.OnClickListener,
		PDFMediaControlToolbar.PDFMediaControlToolbarListener {

	/**
	 * This is null once dispose has succeeded, so every forwarding method checks it first.
	 */
	private MediaPlayView mediaPlayView;
	private Uri mediaUri;
	private boolean useFadeIn;
	private int startPosition;
	/**
	 * Stored by initResource and passed as they are to playMedia on every play.
	 */
	private int stopPosition;
	private boolean toolbarEnabled;
	private int controllerType;
	private int toolbarPosition;
	/**
	 * Used only for controllerType 1: it records that the first placement has happened, so later
	 * layouts keep the dragged position. setControllerSetting resets it.
	 */
	private boolean toolbarPositioned;
	/**
	 * Sound layout runs only when this is non-null, and the default case scales by its width.
	 */
	private RectF controllerRect;
	private PDFMediaControlToolbar toolbar;
	private MediaControlService controlService;
	/**
	 * The listener given to setOnClickListener; onClick passes clicks on to it only when the
	 * toolbar is not handling them.
	 */
	private OnClickListener clickListener;

	public PDFMediaPlayerViewDefault(Context context, MediaControlService controlService) {
		super(context);
		this.controlService = controlService;
		if (controlService != null && controlService.getInstanceFactoryForMediaView() != null) {
			// The factory's instance is cast, so it must be a MediaPlayView.
			mediaPlayView = (MediaPlayView) controlService.getInstanceFactoryForMediaView().newInstance();
		}
		// Falls back to a plain MediaPlayView when there is no service, no factory, or the factory
		// returned null.
		if (mediaPlayView == null) {
			mediaPlayView = new MediaPlayView(context);
		}
		mediaPlayView.addListener(this);
		addView(mediaPlayView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/*
	 * Toolbar
	 */
	private void layoutToolbar(RectF position) {
		// Nothing is placed until the toolbar has been measured, because zero sizes would give a
		// useless scale.
		if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR && toolbar != null) {
			float width = toolbar.getMeasuredWidth();
			float height = toolbar.getMeasuredHeight();
			if (width <= 0 || height <= 0) {
				return;
			}

			if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_VIDEO && isVideo()) {
				// 表示サイズから比率を計算
				final float scale = Math.min(position.width() / width, position.height() / height);

				// 比率を考慮した位置の計算
				final float aX = position.left - (width * (1f - scale) / 2f);
				// Example: a 200x100 player and a 400x50 toolbar give scale min(0.5, 2) = 0.5, aX
				// = left - 100 and aY = bottom - 37.5. With the default centre pivot, the scaled
				// 200x25 toolbar then sits with its left edge at position.left and its bottom edge
				// at position.bottom.
				final float aY = position.bottom - (height * (1f + scale) / 2f);

				toolbar.setScaleX(scale);
				toolbar.setScaleY(scale);
				toolbar.setX(aX);
				toolbar.setY(aY);
			} else if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_SOUND && !isVideo()
					&& controllerRect != null) {
				// Type 0 pins the toolbar to the player's top-left corner on every layout. Type 1
				// pins it only on the first layout. Type 2 stretches it to the player's bounds
				// without scaling. Any other value scales it to the player's width.
				switch (controllerType) {
				case 0:
					toolbar.setX(position.left);
					toolbar.setY(position.top);
					break;
				case 1:
					// 初回のみ配置し、以降はドラッグによる位置を維持する
					if (!toolbarPositioned) {
						toolbar.setX(position.left);
						toolbar.setY(position.top);
					}
					toolbarPositioned = true;
					break;
				case 2:
					// Sets the toolbar's bounds directly to the player rect, truncated to ints,
					// with no scale.
					toolbar.layout((int) position.left, (int) position.top, (int) position.right, (int) position.bottom);
					break;
				default:
					// 表示サイズから比率を計算
					// 幅のみ比較をすればいい
					final float sScale = position.width() / controllerRect.width();

					// 比率を考慮した位置の計算
					final float sX = position.left - (width * (1f - sScale) / 2f);
					// The scale uses the width only. Example: a player 300 wide and a
					// controllerRect 600 wide give sScale 0.5, and sY = top - height*0.75, which
					// puts the scaled toolbar's bottom edge at position.top, just above the
					// player.
					final float sY = position.top - (height * (1f + sScale) / 2f);
					toolbar.setScaleX(sScale);
					toolbar.setScaleY(sScale);
					toolbar.setX(sX);
					toolbar.setY(sY);
					break;
				}

			}
		}

	}

	/**
	 * Dereferences toolbar without a null check, so callers test it first. With clear set, the
	 * same listeners are detached again. For type 1 it also needs getPDFView to be non-null.
	 */
	private void bindToolbar(boolean clear) {
		if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR) {
			toolbar.setMediaControlToolbarListener(clear ? null : this);
			if (controllerType == 1) {
				getPDFView().setOnDragListener(clear ? null : this);
				toolbar.setOnLongClickListener(clear ? null : this);
				toolbar.setOnDragListener(clear ? null : this);
			}
		}
	}

	/*
	 * Listener
	 */

	@Override
	public void onActivated(MediaPlayView mediaPlayView) {
		if (toolbar != null) {
			// The toolbar is given this view's own MediaPlayView field, not the parameter, and is
			// bound before it receives the activation.
			toolbar.initFor(getPDFView(), this.mediaPlayView, getTitle(), getPage(), isVideo(), toolbarPosition);
			bindToolbar(false);
			toolbar.onActivated(mediaPlayView);
		}
		fireActivated();
	}

	@Override
	public void onClick(View view) {
		// When the toolbar is enabled, a click toggles it between VISIBLE and GONE, and an
		// INVISIBLE toolbar is left as it is.
		if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR && toolbarEnabled) {
			if (toolbar != null) {
				if (toolbar.getVisibility() == View.VISIBLE) {
					toolbar.setVisibility(View.GONE);
				} else if (toolbar.getVisibility() == View.GONE) {
					toolbar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// setOnClickListener(null) clears clickListener but leaves this view its own click
			// listener, so a click may find none to pass on to.
			if (clickListener != null) {
				clickListener.onClick(view);
			}
		}
	}

	@Override
	public void onDeactivated(MediaPlayView mediaPlayView) {
		// Detaches the toolbar listeners that onActivated attached, so a deactivated player no
		// longer reacts to toolbar input or drags.
		if (toolbar != null) {
			bindToolbar(true);
		}
		fireDeactivated();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			if (v != null) {
				// The view being dragged is hidden while only its shadow moves, and DRAG_ENDED
				// shows it again.
				v.setVisibility(View.INVISIBLE);
			}
			break;
		case DragEvent.ACTION_DROP:
			// The local state is the toolbar that onLongClick passed to startDrag.
			View draged = (View) event.getLocalState();
			if (draged != null) {
				// Centres the dragged view on the drop point, then clamps it inside the PDF view.
				// Example: a 100x40 toolbar dropped at (10, 20) gives (-40, 0), clamped to (0, 0).
				// Dropped at x 480 in a view 500 wide, it gives 430, clamped to 400.
				float x = (event.getX() - (draged.getWidth() / 2));
				float y = (event.getY() - (draged.getHeight() / 2));
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
				View pv = getPDFView();
				if (pv != null) {

					if ((x + draged.getWidth()) > pv.getWidth()) {
						x = pv.getWidth() - draged.getWidth();
					}
					if ((y + draged.getHeight()) > pv.getHeight()) {
						y = pv.getHeight() - draged.getHeight();
					}
				}

				draged.setX(x);
				draged.setY(y);
			}
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			break;
		default:
			break;
		}
		// Returning true for every action, including DRAG_STARTED, keeps this listener receiving
		// the later drop and end events.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-places the toolbar with this view's new bounds after every layout pass.
		layoutToolbar(new RectF(l, t, r, b));
	}

	@Override
	public boolean onLongClick(View v) {
		boolean ret = false;
		if (v != null && v.equals(toolbar)) {
			// The clip content is a fixed label; the drop handling uses only the local state.
			String[] ms = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData.Item i = new ClipData.Item("PDFMediaPlayerViewDefault");
			ClipData data = new ClipData("PDFMediaPlayerViewDefault", ms, i);
			v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onPlayStateChanged(MediaPlayView mediaPlayView, boolean play) {
		// Starting playback reports a status change, while stopping or pausing is reported as a
		// setting change.
		if (play) {
			firePlayStatusChanged();
		} else {
			PDFMediaPlayerViewDefault.this.firePlaySettingChanged();
		}
	}

	@Override
	public void onToolbarRemoved() {
		// Once the toolbar reports its own removal, layout, activation and click toggling skip it.
		this.toolbar = null;
	}

	@Override
	public void onUpdateToolbar() {
		if (mediaPlayView != null) {
			// The rect is built from this view's position in its parent, including any
			// translation, and its current size.
			layoutToolbar(new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight()));
		}

	}

	@Override
	public boolean dispose() {
		return dispose(false);
	}

	@Override
	public boolean dispose(boolean force) {

		if (mediaPlayView != null) {
			// The wrapped player decides whether release is possible. If it refuses, nothing is
			// released and this view stays usable. If it agrees, the listener and references are
			// dropped, so later calls return defaults.
			boolean result = mediaPlayView.uiDeactivateMedia(force);
			if (result) {
				mediaPlayView.removeListener(this);
				mediaPlayView = null;
				if (toolbar != null) {
					toolbar = null;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	@Override
	public int getControllerType() {
		return controllerType;
	}

	public View getControllerView() {
		return toolbar;
	}

	@Override
	public Uri getCurrentMedia() {
		return mediaPlayView == null ? null : mediaPlayView.getCurrentMedia();
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayView == null ? 0 : mediaPlayView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayView == null ? 0 : mediaPlayView.getDuration();
	}

	public View getMediaPlayerView() {
		return mediaPlayView;
	}

	@Override
	public void initResource(Uri mediaUri, boolean useFadeIn, int startPosition, int stopPosition) {
		this.mediaUri = mediaUri;
		this.useFadeIn = useFadeIn;
		this.startPosition = startPosition;
		this.stopPosition = stopPosition;
	}

	@Override
	public boolean isMediaActivated() {

		return mediaPlayView == null ? false : mediaPlayView.isMediaActivated();
	}

	@Override
	public boolean isMediaInFadeOut() {
		return mediaPlayView == null ? false : mediaPlayView.isMediaInFadeOut();
	}

	@Override
	public boolean isMediaUseFadeOut() {
		return mediaPlayView == null ? false : mediaPlayView.isMediaUseFadeOut();
	}

	@Override
	public boolean isPlayCompletion() {
		return mediaPlayView == null ? false : mediaPlayView.isPlayCompletion();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayView == null ? false : mediaPlayView.isPlaying();
	}

	@Override
	public boolean isRepeat() {
		return mediaPlayView == null ? false : mediaPlayView.isRepeat();
	}

	@Override
	public void pause() {
		if (mediaPlayView != null) {
			mediaPlayView.pauseMedia();
		}
	}

	@Override
	/**
	 * メディアを再生する
	 */
	public void play() {
		if (mediaPlayView != null) {
			// The stored values are used, so without an earlier initResource the URI is null and
			// both positions are 0.
			mediaPlayView.playMedia(mediaUri, useFadeIn, startPosition, stopPosition);
		}
	}

	@Override
	public void resume() {
		if (mediaPlayView != null) {
			mediaPlayView.resumeMedia();
		}
	}

	@Override
	public void seekBy(int to) {
		if (mediaPlayView != null) {
			mediaPlayView.seekBy(to);
		}
	}

	@Override
	public boolean seekTo(int to) {
		return mediaPlayView == null ? false : mediaPlayView.seekTo(to);
	}

	@Override
	public void setControllerSetting(boolean toolbarEnabled, int underType, int position, RectF rect) {
		this.toolbarEnabled = toolbarEnabled;
		this.controllerType = underType;
		this.toolbarPosition = position;
		this.controllerRect = rect;
		// A fresh setting lets the next layout place a type-1 toolbar again.
		this.toolbarPositioned = false;
		/*
		 * Toolbar
		 */
		if (toolbarEnabled) {
			// A toolbar from the service's factory takes priority. When no factory supplies one, a
			// toolbar left from an earlier call is reused before a new default is created.
			if (controlService != null && controlService.getInstanceFactoryForMediaControlToolbar() != null) {
				toolbar = (PDFMediaControlToolbar) controlService.getInstanceFactoryForMediaControlToolbar()
						.newInstance();
			}
			if (toolbar == null) {
				toolbar = new PDFMediaControlToolbar(getContext());
			}
		}
	}

	@Override
	public void setEffectFadeDuration(int duration) {
		if (mediaPlayView != null) {
			mediaPlayView.setEffectFadeDuration(duration);
		}
	}

	@Override
	public void setEffectUseFadeIn(boolean useFadeIn) {
		if (mediaPlayView != null) {
			mediaPlayView.setEffectUseFadeIn(useFadeIn);
		}
	}

	@Override
	public void setEffectUseFadeOut(boolean useFadeOut) {
		if (mediaPlayView != null) {
			mediaPlayView.setEffectUseFadeOut(useFadeOut);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		super.setOnClickListener(this);
	}

	@Override
	public void setPreventTouch(boolean prevent) {
		if (mediaPlayView != null) {
			mediaPlayView.setPreventTouch(prevent);
		}
	}

	@Override
	public void setRepeat(boolean repeat) {

		if (mediaPlayView != null) {
			mediaPlayView.setRepeat(repeat);
		}
	}

	@Override
	public void stop() {
		// Stopping forces a dispose, and when that succeeds this view cannot play again.
		dispose(true);
	}

}
