/*
 * Mutable description of a link target: a type code plus either a destination page or a URI.
 */
package udk.android.reader.pdf;

public class Link {
  private int type;
  private int destPage;
  private String destURI;
  
  public Link() {
  }

  public int getDestPage() {
    return destPage;
  }

  public String getDestURI() {
    return destURI;
  }
  
  public int getType() {
    return type;
  }
  
  /**
   * Type 1 marks a page link and type 4 a URI link. The default 0, or any other code, matches
   * neither.
   */
  public boolean isForPage() {
    return type == 1;
  }
  
  public boolean isForURI() {
    return type == 4;
  }

  public void setDestPage(int destPage) {
    this.destPage = destPage;
  }

  public void setDestURI(String destURI) {
    this.destURI = destURI;
  }

  public void setType(int type) {
    this.type = type;
  }
}
