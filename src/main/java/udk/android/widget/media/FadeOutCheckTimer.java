package udk.android.widget.media;

import android.os.CountDownTimer;

/**
 * Starts the fade out once the remaining play time falls within the fade duration.
 */
final class FadeOutCheckTimer extends CountDownTimer{
	
	private MediaPlayView view;

	FadeOutCheckTimer(MediaPlayView view, long millisInFuture){
		super(millisInFuture, 200);
		
		this.view = view;
	}
	
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Fires once the remaining time is within fade duration plus one 200 ms tick, e.g. 3000 ms
		// fade triggers below 3200 ms.
		if(millisUntilFinished < this.view.fadeDuration + 200){
			this.view.startEffectFadeOut(this.view.fadeDuration, false);
		}
	}
}
