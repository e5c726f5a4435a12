/*
 * The operations a media player widget exposes: state queries, pause, resume, deactivate, and its
 * View.
 */
package udk.android.widget.media;

import android.view.View;

public interface MediaPlayerUI {

    boolean isMediaActivated();

    boolean isPlaying();

    void pauseMedia();

    void resumeMedia();

    void uiDeactivateMedia();

    View view();
}
