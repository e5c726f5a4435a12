package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * OPF 파일의 spine 노드 하위 itemref 정보를 담기 위해 사용되는 클래스.
 *
 */
public class SpineItemref {
	private String idref;
    private String href;
	/**
	 * Defaults to true, so an itemref without a linear attribute counts as linear.
	 */
	private boolean isLinear = true;
	private String id;

	private String[] properties;
	private Rendition rendition;

	/**
	 * idref 정보 반환
	 * @return idref 정보
	 */
	public String getIdref() {
		return idref;
	}

	/**
	 * idref 정보 설정
	 * @param idref idref 정보
	 */
	public void setIdref(String idref) {
		this.idref = idref;
	}

	/**
	 * item href 정보 반환
	 * @return itemRef가 지칭하는 item의 href
	 */
	public String getItemHref() {
		return href;
	}

	/**
	 * item href 정보 설정
	 * @param href itemRef가 지칭하는 item의 href
	 */
	public void setItemHref(String href) {
		this.href = href;
	}

	/**
	 * linear 속성 값(true / false)
	 * @return 미 설정시는 true
	 */
	public boolean isLinear() {
		return isLinear;
	}

	/**
	 * linear 속성 값(true / false) 설정
	 * @param isLinear linear 값
	 */
	public void setLinear(boolean isLinear) {
		this.isLinear = isLinear;
	}

	/**
	 * id 속성 값
	 * @return id 속성 값
	 */
	public String getId() {
		return id;
	}

	/**
	 * id 속성 값 설정
	 * @param id 속성 값
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getProperty() {
		// Returns only the first property; null when there are none or the array is empty.
		if (properties != null && properties.length > 0) {
			return properties[0];
		}
		return null;
	}

	public String[] getProperties() {
		// The array itself is returned, so changes made by the caller show up in this itemref.
		return properties;
	}

	public void setProperties(String[] properties) {
		this.properties = properties;
	}

	public Rendition getRendition() {
		return rendition;
	}

	public void setRendition(Rendition rendition) {
		this.rendition = rendition;
	}

}
