/*
 * Shows a sequence of bitmaps one at a time, scaled and centred in the view. The bitmaps come
 * either from an animated GIF or from the image entries of a ZIP stream. Both open methods first
 * close the current content, then fill the frame list, then call showFrame at index 0. Automatic
 * playback is a chain of daemon threads: each one sleeps for its frame's duration, then shows the
 * next frame and starts the next thread, but only while it is still in the thread list, so
 * clearing that list stops playback. Clicks step one frame in Slide mode, and in Toggle mode
 * either clear the thread list or restart playback.
 */
package udk.android.widget.media.imageslide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.DrawUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * 이미지 슬라이드 뷰
 */
public class ImageSlideView extends View {
	
	/**
	 * One decoded image and how long its playback thread sleeps before moving on. GIF frames use
	 * the decoder delay, with values below 10 raised to 100; ZIP frames always use 100.
	 */
	private static final class Frame {
		
		public int duration;
		
		public Bitmap image;
		
	}
	
	public static enum ControlType {
		
		None,
		
		Slide, // 슬라이드 처리
		
		Toggle; // On/Off 처리
	}
	
	/**
	 * Index of the frame being drawn. It is -1 after close, which makes isOpened false and makes
	 * clicks do nothing.
	 */
	private int currentIndex;
	
	private List<Frame> frames = new ArrayList<Frame>();
	
	private boolean slideMode;
	
	/**
	 * Playback threads that may still advance. A thread moves to the next frame only if it is
	 * still in this list after sleeping, so clearing the list stops playback without interrupting
	 * any thread.
	 */
	private List<Thread> threads = new ArrayList<Thread>();
	
	/**
	 * * 공개: 슬라이드 뷰 생성자
	 * 
	 * @param context 안드로이드 컨텍스트
	 */
	public ImageSlideView(Context context, final ControlType type) {
		super(context);
		
		// Slide turns off automatic looping, because the open methods pass !slideMode. With None,
		// clicks are ignored since neither branch in onClick matches.
		this.slideMode = (type == ControlType.Slide);
		
		final ImageSlideView self = this;
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				if (self.currentIndex >= 0) {
					int index = self.currentIndex + 1;
					
					// With 3 frames and currentIndex 2, index becomes 3, which exceeds 2, so it
					// wraps to 0.
					if (index > self.frames.size() - 1) {
						index = 0;
					}
					
					if (self.slideMode) {
						self.showFrame(index, !self.slideMode);
					} else if (type == ControlType.Toggle) {
						synchronized (self.threads) {
							// Clearing the list makes any sleeping playback thread skip its
							// advance, so the current frame stays on screen. Otherwise a new
							// looping chain starts at the next frame.
							if (AssignChecker.isAssigned(self.threads)) {
								self.threads.clear();	
							} else {
								self.showFrame(index, true);
							}
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * 닫기
	 */
	public void close() {
		synchronized (this.frames) {
			// This is set before recycling so that isOpened turns false. A playback thread waking
			// under the same lock then does not advance onto recycled bitmaps.
			this.currentIndex = -1;
			
			for (ImageSlideView.Frame frame : this.frames) {
				if (frame.image != null) {
					frame.image.recycle();	
				}
			}
			
			this.frames.clear();	
		}
		
		synchronized (this.threads) {
			this.threads.clear();	
		}
	}
	
	public boolean isOpened() {
		return (this.frames != null && this.frames.size() > 0 && this.currentIndex >= 0);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Frames are released and playback ends here, so a detached view must be reopened before
		// it shows anything again.
		this.close();
		
		super.onDetachedFromWindow();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int fitWidth = this.getWidth();
		int fitHeight = this.getHeight();
		
		// Nothing is drawn until layout has given the view a size.
		if (fitWidth > 0 && fitHeight > 0) {
			Bitmap image = null;
			
			synchronized (this.frames) {
				if (AssignChecker.isEmpty(this.frames)
						|| this.currentIndex < 0
						|| this.currentIndex > this.frames.size() - 1) {
					return;
				}
				
				// Only the bitmap reference is taken under the lock; scaling and drawing happen
				// outside it.
				image = this.frames.get(this.currentIndex).image;	
			}
			
			if (image != null) {
				int originWidth = image.getWidth();
				int originHeight = image.getHeight();
				
				float ratio = DrawUtil.calcurateFitImageFull(originWidth, originHeight, fitWidth, fitHeight);
				
				float drawWidth = (originWidth * ratio);
				float drawHeight = (originHeight * ratio);
				
				// Centres the scaled image; fitWidth / 2 is integer division. For a 400 by 300
				// view and a 200 by 100 image at ratio 2, the image is drawn 400 by 200 at offset
				// (0, 50).
				float offsetX = (fitWidth / 2) - (drawWidth / 2);
				float offsetY = (fitHeight / 2) - (drawHeight / 2);
				
				canvas.drawBitmap(image, new Rect(0, 0, originWidth, originHeight), new RectF(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight), null);
			}
		}
	}
	
	/**
	 * 애니메이션 GIF 열기
	 * 
	 * @param inputStream 인풋 스트림
	 */
	public void openAnimatedGif(InputStream inputStream) {
		this.close();
		
		GifDecoder decoder = new GifDecoder();
		
		// Frames are added only when read returns 0. Otherwise the list stays empty, and showFrame
		// below starts no thread because isOpened is false.
		if (decoder.read(inputStream) == 0) {
			int frameCount = decoder.getFrameCount();
			
			for (int index = 0; index < frameCount; index++) {
				Frame frame = new Frame();
				frame.duration = decoder.getDelay(index);
				
				if (frame.duration < 10) {
					frame.duration = 100;
				}
				
				frame.image = decoder.getFrame(index);
				
				synchronized (this.frames) {
					this.frames.add(frame);
				}
			}
		}
		
		this.showFrame(0, !this.slideMode);
	}
	
	/**
	 * ZIP 열기
	 * 
	 * @param inputStream 인풋 스트림
	 */
	public void openZip(InputStream inputStream) {
		this.close();
		
		ZipInputStream zip = null;
		
		try {
			zip = new ZipInputStream(inputStream);
			
			ZipEntry entry;
			
			// Each non-directory entry is tried as an image in stream order. An entry that fails
			// to decode is logged and skipped, so frame indexes count only the entries that
			// decoded.
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory() == false) {
					Bitmap image = null;
					
					try {
						ByteArrayOutputStream bytesWriter = new ByteArrayOutputStream();
						
						IOUtil.streamBytes(zip, bytesWriter);
						
						bytesWriter.flush();
						
						byte[] imageBytes = bytesWriter.toByteArray();
						
						bytesWriter.close();
						
						image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					} catch (Exception e) {
						LogUtil.e(e);
					}
					
					if (image != null) {
						Frame frame = new Frame();
						frame.image = image;
						frame.duration = 100;
						
						synchronized (this.frames) {
							this.frames.add(frame);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			CloseUtil.close(zip);
		}
		
		// This runs even when nothing was decoded; with an empty list it only sets index 0 and
		// repaints.
		this.showFrame(0, !this.slideMode);
	}
	
	/**
	 * 해당 프레임을 표시한다
	 * 
	 * @param index 프레임번호
	 * @param loop 무한반복여부
	 */
	private void showFrame(final int index, boolean loop) {
		// The index is set before postInvalidate so the next onDraw picks the new frame.
		// postInvalidate also works from playback threads.
		this.currentIndex = index;
		
		this.postInvalidate();
		
		if (loop && this.isOpened()) {
			final ImageSlideView self = this;
			
			Thread thread = new Thread() {
				
				public final void run() {
					long duration;
					
					synchronized (self.frames) {
						// Guards against the list having shrunk, for example through close, before
						// this thread reads the frame's duration.
						if (index > self.frames.size() - 1) {
							synchronized (self.threads) {
								self.threads.remove(this);
							}
							
							return;
						}
						
						duration = self.frames.get(index).duration;
					}
					
					// The sleep happens outside the lock, so drawing and close are not blocked
					// during it.
					ThreadUtil.sleepQuietly(duration);
					
					
					synchronized (self.frames) {
						if (self.isOpened()) {
							// A thread removed by close or by a Toggle click ends the chain here.
							if (self.threads.contains(this)) {
								int next = (index + 1);
								
								if (next > self.frames.size() - 1) {
									next = 0;
								}
								
								// The next frame gets a new thread, so each thread handles one
								// frame and then removes itself below.
								self.showFrame(next, loop);	
							}
						}
					}
					
					synchronized (self.threads) {
						self.threads.remove(this);
					}
				}
				
			};
			
			thread.setDaemon(true);
			
			synchronized (this.threads) {
				this.threads.add(thread);	
			}
			
			thread.start();
		}
	}
}
