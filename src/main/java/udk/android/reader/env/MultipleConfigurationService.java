/*
 * Each field copies its LibConfiguration static in a field initializer, so an instance holds the
 * defaults as they stood when it was made, and later changes to LibConfiguration do not reach it.
 * Each setter writes the instance field first and, only when global is true, the static as well.
 * Instances made after that start from the new value, while instances already made keep their own.
 * Six fields have getters only, so they stay as copied for the life of the instance.
 */
package udk.android.reader.env;

/**
 * The view settings of one document, taken from LibConfiguration when made, so documents open
 * side by side can differ (a layout read from one document changes only its own). A setter
 * with global also changes the LibConfiguration default.
 */
public class MultipleConfigurationService {

	private boolean DOUBLE_PAGE_VIEWING = LibConfiguration.DOUBLE_PAGE_VIEWING;
	private boolean USE_DOUBLE_PAGE_VIEWING = LibConfiguration.USE_DOUBLE_PAGE_VIEWING;
	private boolean DOUBLE_PAGE_COVER_EXISTS = LibConfiguration.DOUBLE_PAGE_COVER_EXISTS;
	private int CONTINUOUS_SCROLL_TYPE = LibConfiguration.CONTINUOUS_SCROLL_TYPE;
	private boolean CONTINUOUS_SCROLL_SEAMLESS = LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS;
	private boolean CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL = LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL;
	private float CONTINUOUS_SCROLL_PAGE_TERM = LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM;
	/**
	 * The background color is held as three separate channel values, none of which has a setter.
	 */
	private int DEFAULT_BACKGROUND_COLOR_R = LibConfiguration.DEFAULT_BACKGROUND_COLOR_R;
	private int DEFAULT_BACKGROUND_COLOR_G = LibConfiguration.DEFAULT_BACKGROUND_COLOR_G;
	private int DEFAULT_BACKGROUND_COLOR_B = LibConfiguration.DEFAULT_BACKGROUND_COLOR_B;
	private boolean USE_BANNER_VIEW = LibConfiguration.USE_BANNER_VIEW;
	private int ZOOM_MIN_DEFAULT_METHOD = LibConfiguration.ZOOM_MIN_DEFAULT_METHOD;

	public boolean get_DOUBLE_PAGE_VIEWING() {
		return DOUBLE_PAGE_VIEWING;
	}

	/**
	 * For example, set_DOUBLE_PAGE_VIEWING(true, false) changes only this document;
	 * LibConfiguration.DOUBLE_PAGE_VIEWING keeps its old value, so the next document opened still
	 * starts with the old one.
	 */
	public void set_DOUBLE_PAGE_VIEWING(boolean value, boolean global) {
		this.DOUBLE_PAGE_VIEWING = value;
		if (global) {
			LibConfiguration.DOUBLE_PAGE_VIEWING = value;
		}
	}

	public boolean get_USE_DOUBLE_PAGE_VIEWING() {
		return USE_DOUBLE_PAGE_VIEWING;
	}

	public void set_USE_DOUBLE_PAGE_VIEWING(boolean value, boolean global) {
		this.USE_DOUBLE_PAGE_VIEWING = value;
		if (global) {
			LibConfiguration.USE_DOUBLE_PAGE_VIEWING = value;
		}
	}

	public boolean get_DOUBLE_PAGE_COVER_EXISTS() {
		return DOUBLE_PAGE_COVER_EXISTS;
	}

	public void set_DOUBLE_PAGE_COVER_EXISTS(boolean value, boolean global) {
		this.DOUBLE_PAGE_COVER_EXISTS = value;
		if (global) {
			LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = value;
		}
	}

	public int get_CONTINUOUS_SCROLL_TYPE() {
		return CONTINUOUS_SCROLL_TYPE;
	}

	/**
	 * The int is stored as given; nothing here checks it against a set of known scroll types.
	 */
	public void set_CONTINUOUS_SCROLL_TYPE(int value, boolean global) {
		this.CONTINUOUS_SCROLL_TYPE = value;
		if (global) {
			LibConfiguration.CONTINUOUS_SCROLL_TYPE = value;
		}
	}

	public boolean get_CONTINUOUS_SCROLL_SEAMLESS() {
		return CONTINUOUS_SCROLL_SEAMLESS;
	}

	public void set_CONTINUOUS_SCROLL_SEAMLESS(boolean value, boolean global) {
		this.CONTINUOUS_SCROLL_SEAMLESS = value;
		if (global) {
			LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS = value;
		}
	}

	/**
	 * This field has no setter and keeps the value copied at construction.
	 */
	public boolean get_CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL() {
		return CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL;
	}

	public float get_CONTINUOUS_SCROLL_PAGE_TERM() {
		return CONTINUOUS_SCROLL_PAGE_TERM;
	}

	/**
	 * No range check is made: any float, even a negative one, is stored and, when global is true,
	 * also becomes the default.
	 */
	public void set_CONTINUOUS_SCROLL_PAGE_TERM(float value, boolean global) {
		this.CONTINUOUS_SCROLL_PAGE_TERM = value;
		if (global) {
			LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM = value;
		}
	}

	public int get_DEFAULT_BACKGROUND_COLOR_R() {
		return DEFAULT_BACKGROUND_COLOR_R;
	}

	public int get_DEFAULT_BACKGROUND_COLOR_G() {
		return DEFAULT_BACKGROUND_COLOR_G;
	}

	public int get_DEFAULT_BACKGROUND_COLOR_B() {
		return DEFAULT_BACKGROUND_COLOR_B;
	}

	public boolean get_USE_BANNER_VIEW() {
		return USE_BANNER_VIEW;
	}

	/**
	 * This field is getter-only like the others above, so a change of this default reaches only
	 * instances made afterwards.
	 */
	public int get_ZOOM_MIN_DEFAULT_METHOD() {
		return ZOOM_MIN_DEFAULT_METHOD;
	}

}
