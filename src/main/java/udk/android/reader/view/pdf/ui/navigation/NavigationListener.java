package udk.android.reader.view.pdf.ui.navigation;

public interface NavigationListener {

	/**
	 * Each callback passes the service whose panel was closed.
	 */
	void onBookmarkViewClosed(NavigationService service);

	void onSearchViewClosed(NavigationService service);
}
