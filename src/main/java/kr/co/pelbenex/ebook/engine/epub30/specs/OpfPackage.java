/*
 * Holds the version string and unique-identifier id read from a package element; both are fixed at
 * construction and have no setters.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * 패키지 문서에 정의되어 있는 Package 항목
 * {@code package}
 */
public class OpfPackage {
	public static final String VERSION_20 = "2.0";
	public static final String VERSION_30 = "3.0";
	
	private String version;
	private String uidId;
	
	
	public OpfPackage(String uidId, String version) {
		this.uidId = uidId;
		this.version = version;
	}

	
	public String getVersion() {
		return version;
	}
	
	public String getUniqueIdentifierId() {
		return uidId;
	}
}
