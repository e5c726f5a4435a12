package udk.android.reader.pdf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs page renders of one document on a few threads of its own; disposed when the document
 * closes.
 */
public class PDFBitmapMultiThreadRenderer {

	private PDF pdf;
	private ExecutorService executor;

	public PDFBitmapMultiThreadRenderer(PDF pdf) {
		this.pdf = pdf;
		// Between one and four threads, by processor count: 8 processors give 4, 2 give 2.
		this.executor = Executors.newFixedThreadPool(Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())));
	}

	public PDF getPdf() {
		return pdf;
	}

	/** Runs a render; nothing runs after dispose. */
	public void execute(Runnable render) {
		if (!executor.isShutdown()) {
			executor.execute(render);
		}
	}

	public void dispose() {
		// Running renders are interrupted and queued ones are dropped.
		executor.shutdownNow();
	}
}
