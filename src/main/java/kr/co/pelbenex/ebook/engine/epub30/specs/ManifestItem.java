/*
 * Holds one manifest item entry through plain getters and setters: id, href, media type, fallback
 * id and fallback style, required namespace and modules, media overlay and a properties array.
 * Nothing is validated or parsed here, and values are stored as given.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

/** Manifest<item> 요소 */
public class ManifestItem {

	private String	id;								// 식별자
	private String	href;							// 파일 경로
	private String	media_type;						// 내용 타입
	private String	fallback;						// Fallback 사용 시 대체 파일 ID
	private String	fallback_style;
	private String	required_namespace;				// 필수 네임스페이스
	private String	required_modules;				// 필수 모듈
	private String	media_overlay;
	private String[]properties;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getHref() {
		return href;
	}
	
	public void setHref(String href) {
		this.href = href;
	}
	
	public String getMediaType() {
		return media_type;
	}
	
	public void setMediaType(String mediaType) {
		this.media_type = mediaType;
	}
	
	public String getFallback() {
		return fallback;
	}
	
	public void setFallback(String fallback) {
		this.fallback = fallback;
	}

	public String getFallbackStyle() {
		return fallback_style;
	}
	
	public void setFallbackStyle(String fallbackStyle) {
		this.fallback_style = fallbackStyle;
	}

	public String getRequiredNamespace() {
		return required_namespace;
	}

	public void setRequiredNamespace(String namespace) {
		this.required_namespace = namespace;
	}

	public String getRequiredModules() {
		return required_modules;
	}
	
	public void setRequiredModules(String modules) {
		this.required_modules = modules;
	}

	/**
	 * Returns the first entry of properties, or null when the array is null or empty; for example,
	 * {nav, scripted} gives nav.
	 */
	public String getProperty() {
		return ((properties != null && properties.length > 0) ? properties[0] : null);
	}
	
	public String[] getProperties() {
		return properties;
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to that array show through getProperties.
	 */
	public void setProperties(String[] properties) {
		this.properties = properties;
	}
	
	public String getMediaOverlay() {
		return media_overlay;
	}
	
	public void setMediaOverlay(String mediaOverlay) {
		this.media_overlay = mediaOverlay;
	}
	
}
