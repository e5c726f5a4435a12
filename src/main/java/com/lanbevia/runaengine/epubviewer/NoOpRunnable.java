/*
 * Runnable that does nothing; its constructor ignores the helper argument.
 */
package com.lanbevia.runaengine.epubviewer;

final class NoOpRunnable implements Runnable
{
	NoOpRunnable(BDBePubScriptHelper helper)
	{
	}

@Override
public final void run()
{
}
}
