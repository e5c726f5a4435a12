/*
 * Models rendition settings as enums: layout, orientation and spread for the whole book, plus a
 * per-page spread placement. String inputs go through the static parse methods, which return null
 * for any unrecognised value, so a field can be null after a string constructor or setter.
 * newGlobalRendition builds reflowable, auto, auto defaults; fillWithInitial replaces only the
 * null global fields with those same defaults and returns this object for chaining. Placement
 * stays null unless a constructor or setter supplies it.
 */
package com.rensalor.ebook.epub.model;

public class Rendition {
	
	/* Rendition global vocabs */
	private Layout layout;
	private Orientation orientation;
	private Spread spread;
	
	/* Rendition page placement vocab */
	private Placement placement;
	
	/* Rendition enum status */
	public enum Layout {
		REFLOWABLE, PRE_PAGINATED
	};
	
	public enum Orientation {
		LANDSCAPE, PORTRAIT, AUTO
	};
	
	public enum Spread {
		NONE, LANDSCAPE, PORTRAIT, BOTH, AUTO
	}; 
	
	public enum Placement {
		LEFT, RIGHT, CENTER
	};
	
	/**
	 * Leaves every field null until set or until fillWithInitial fills the global ones.
	 */
	public Rendition() {};
	
	public Rendition(String layout, String orientation, String spread) {
		this.layout = parseLayout(layout);
		this.orientation = parseOrientation(orientation);
		this.spread = parseSpread(spread);
	}
	
	public Rendition(String layout, String orientation, String spread, String pageSpreadProperty) {
		this.layout = parseLayout(layout);
		this.orientation = parseOrientation(orientation);
		this.spread = parseSpread(spread);
		// Unlike the other parsers, this one throws NullPointerException when the property string
		// is null.
		this.placement = parsePageSpreadProperty(pageSpreadProperty);
	}
	
	public Rendition(Layout layout, Orientation orientation, Spread spread) {
		this.layout = layout;
		this.orientation = orientation;
		this.spread = spread;
	}

	public Rendition(Layout layout, Orientation orientation, Spread spread, Placement placement) {
		this.layout = layout;
		this.orientation = orientation;
		this.spread = spread;
		this.placement = placement;
	}
	
	/* Initial global rendition generator */
	public static Rendition newGlobalRendition() {
		// Uses the same three defaults that fillWithInitial applies, so both paths agree.
		return new Rendition(
				getInitialLayout(),
				getInitialOrientation(),
				getInitialSpread()
			);
	}
	
	public static Layout getInitialLayout() { return Layout.REFLOWABLE; };
	
	public static Orientation getInitialOrientation() { return Orientation.AUTO; };
	
	public static Spread getInitialSpread() { return Spread.AUTO; };

	/* Layout */
	public void setLayout(String layout) {
		this.layout = parseLayout(layout);
	}
	
	public void setLayout(Layout layout) { this.layout = layout; }
	
	public Layout getLayout() { return this.layout; }

	/* Orientation */
	public void setOrientation(String orientation) {
		this.orientation = parseOrientation(orientation);
	}
	
	public void setOrientation(Orientation orientation) { this.orientation = orientation; }
	
	public Orientation getOrientation() { return this.orientation; }
	
	/* Spread */
	public void setSpread(String spread) {
		this.spread = parseSpread(spread);
	}
	
	public void setSpread(Spread spread) { this.spread = spread; }
	
	public Spread getSpread() { return this.spread; }
	
	/* SpineItem SpreadPlacement */
	public void setPageSpreadProperty(String pageSpreadProperty) {
		this.placement = parsePageSpreadProperty(pageSpreadProperty);
	}
	
	public void setPlacement(Placement placement) { this.placement = placement; }
	
	public Placement getPlacement() { return this.placement; }

	/* Fill global rendition with nil field fix */
	public Rendition fillWithInitial() {
		// Only null fields change; values already parsed or set stay, and placement is never
		// filled.
		if(this.layout == null) this.layout = getInitialLayout();
		if(this.orientation == null) this.orientation = getInitialOrientation();
		if(this.spread == null) this.spread = getInitialSpread();
		return this;
	}

	/* Parser */
	public static Layout parseLayout(String layout) {
		// Matching is exact and case-sensitive with equals called on the literal, so null or
		// "Reflowable" yields null instead of throwing.
		return "pre-paginated".equals(layout) ? Layout.PRE_PAGINATED :
					"reflowable".equals(layout) ? Layout.REFLOWABLE :
						null;
	}

	public static Orientation parseOrientation(String orientation) {
		return "landscape".equals(orientation) ? Orientation.LANDSCAPE :
				"portrait".equals(orientation) ? Orientation.PORTRAIT :
					"auto".equals(orientation) ? Orientation.AUTO :
						null;
	}
	
	public static Spread parseSpread(String spread) {
		return "none".equals(spread) ? Spread.NONE :
					"landscape".equals(spread) ? Spread.LANDSCAPE :
						"portrait".equals(spread) ? Spread.PORTRAIT :
							"both".equals(spread) ? Spread.BOTH :
								"auto".equals(spread) ? Spread.AUTO :
									null;
	}
	
	public static Placement parsePageSpreadProperty(String pageSpreadProperty) {
		// Uses contains so a whole space-separated properties attribute can be passed, e.g.
		// "rendition:page-spread-left" yields LEFT. Checks run left, then right, then center, so a
		// string holding both left and right tokens yields LEFT.
		return pageSpreadProperty.contains("page-spread-left") ? Placement.LEFT :
					pageSpreadProperty.contains("page-spread-right") ? Placement.RIGHT :
						pageSpreadProperty.contains("page-spread-center") ? Placement.CENTER :
							null;
	}
	
}
