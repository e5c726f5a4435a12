/*
 * Holds two optional factories, one for media play views and one for media control toolbars, each
 * with a plain getter and setter. Nothing here creates instances or checks the factories, so both
 * start as null and stay null until set.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.view.pdf.menu.bottomtoolbar.PDFMediaControlToolbar;
import udk.android.util.InstanceFactory;
import udk.android.widget.media.MediaPlayView;

/**
 * PDF内の音声、動画の再生に使うViewとツールバーを、アプリが自分のものに差し替えるためのもの。
 * factoryがなければ既定のものを使う。
 */
public class MediaControlService {

	/**
	 * Null until the setter is called, and the getter then returns null as well.
	 */
	private InstanceFactory<? extends MediaPlayView> mediaViewFactory;

	private InstanceFactory<? extends PDFMediaControlToolbar> mediaControlToolbarFactory;

	public InstanceFactory<? extends MediaPlayView> getInstanceFactoryForMediaView() {
		return mediaViewFactory;
	}

	public void setInstanceFactoryForMediaView(InstanceFactory<? extends MediaPlayView> factory) {
		this.mediaViewFactory = factory;
	}

	public InstanceFactory<? extends PDFMediaControlToolbar> getInstanceFactoryForMediaControlToolbar() {
		return mediaControlToolbarFactory;
	}

	public void setInstanceFactoryForMediaControlToolbar(InstanceFactory<? extends PDFMediaControlToolbar> factory) {
		this.mediaControlToolbarFactory = factory;
	}
}
