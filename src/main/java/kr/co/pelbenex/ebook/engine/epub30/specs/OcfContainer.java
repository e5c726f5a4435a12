package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * OCF Container. This class has basic infomation in 'OCF Container'.
 * 
 */
public class OcfContainer
{
	private String opfPath;

	/**
	 * Get Path of OPF file
	 * 
	 * @return path of OPF file
	 */
	public String getOpfPath() {
		return opfPath;
	}

	/**
	 * Set path of OPF file.
	 * 
	 * @param opfPath path of OPF file
	 */
	public void setOpfPath(String opfPath) {
		this.opfPath = opfPath;
	}
}
