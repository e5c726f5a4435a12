package udk.android.util.web;

import java.io.UnsupportedEncodingException;

/**
 * Helpers for HTML paging links, tag stripping, cropping, text encoding and raw HTTP responses.
 */
public class WebUtil {

	/**
	 * TEXT 로 화면에 뿌여준다.
	 */
	public static final int TEXT_VIEW = 0;

	/**
	 * HTML 로 화면에 뿌여준다.
	 */
	public static final int HTML_BR_VIEW = 1;

	/**
	 * @param count row 의 총 개수
	 * @param currentPage 현재 페이지
	 * @param rowsPerPage 페이지당 output row개수
	 * @param pagesPerGroup 페이지 그룹당 ouput 페이지 개수
	 * @param actionPage 페이징 클릭시 연결될 서버측 액션파일
	 * @param pageParamName 파라미터 이름
	 */
	public static String createPaging (

			int count, 
			int currentPage, 
			int rowsPerPage, 
			int pagesPerGroup, 
			String actionPage, 
			String pageParamName 

	) {

		// No rows means no paging markup.
		if ( count <= 0 ) 
			return "";

		String addChar = "?";
		// Appends the page parameter with & when the action URL already has a query string.
		if ( actionPage.indexOf('?') >= 0) { addChar = "&"; }

		String resultTxt = "";
		// Ceiling division: 23 rows at 10 per page gives 3 pages. rowsPerPage of 0 throws.
		int lastPage = count / rowsPerPage;

		if ( ( count % rowsPerPage ) != 0 ) lastPage++;

		int tempCal = currentPage / pagesPerGroup;

		int startPage = 0;
		// Groups start at 1, 1+n, 1+2n; with 5 per group, page 7 starts at 6 and page 10 also
		// starts at 6.
		if ( (currentPage % pagesPerGroup) != 0 ) {
			startPage = (tempCal*pagesPerGroup) + 1;
		} else {
			startPage = ( (tempCal-1)*pagesPerGroup ) + 1;
		}

		if ( startPage == 1 ) {
		} else {
			resultTxt = resultTxt
			+ "<a href='" + actionPage + addChar + pageParamName + "=1' target=_self>[" + ( 1 ) + "]</a>.."
			+ "<a href='" + actionPage + addChar + pageParamName + "=" + ( startPage - 1 ) + "' target=_self>PREV</a> ";
		}

		for ( int i=0; i<pagesPerGroup; i++ ) {
			if ( startPage + i <= lastPage ) {
				if ( (startPage + i) == currentPage ) {
					resultTxt +=  "<b>[" + (startPage + i)  + "]</b>";
				} else {
					resultTxt +=  "<a href='" + actionPage + addChar + pageParamName + "=" + (startPage + i) + "' target=_self>[" + (startPage + i) + "]</a>";
				}
			}
		}

		// NEXT and last-page links appear only when pages remain beyond this group.
		if ( startPage + pagesPerGroup - 1 < lastPage ) {
			resultTxt = resultTxt + " "
			+ "<a href='" + actionPage + addChar + pageParamName + "=" + (  startPage + pagesPerGroup ) + "' target=_self>NEXT</a>"
			+ "..<a href='" + actionPage + addChar + pageParamName + "=" + lastPage + "' target=_self>[" + lastPage + "]</a>";
		}

		return resultTxt;
	}

	/**
	 * @param count row 의 총 개수
	 * @param currentPage 현재 페이지
	 * @param rowsPerPage 페이지당 output row개수
	 * @param pagesPerGroup 페이지 그룹당 ouput 페이지 개수
	 * @param formName 페이징 클릭시 submit 될 form 의 id
	 * @param pageParamName 파라미터 이름
	 */
	public static String createPagingByForm (

			int count, 
			int currentPage, 
			int rowsPerPage, 
			int pagesPerGroup, 
			String formName, 
			String pageParamName 

	) {

		if ( count <= 0 ) return "";

		int lastPage = count / rowsPerPage;

		if ( ( count % rowsPerPage ) != 0 ) lastPage++;

		int tempCal = currentPage / pagesPerGroup;

		int startPage = 0;
		if ( (currentPage % pagesPerGroup) != 0 ) {
			startPage = (tempCal*pagesPerGroup) + 1;
		} else {
			startPage = ( (tempCal-1)*pagesPerGroup ) + 1;
		}

		// Emits a script defining pagelink, which sets the named form field to the page and
		// submits the form.
		StringBuffer sb = new StringBuffer();
		sb.append( "<script language='javascript'>" );
		sb.append( "var pagelink = function( page ){" );
		sb.append( "\tvar f = document.getElementById( '"+formName+"' );" );
		sb.append( "\tf."+pageParamName+".value = page;" );
		sb.append( "\tf.submit();" );
		sb.append( "};" );
		sb.append( "</script>" );

		if ( startPage != 1 ) {
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( 1 );'>[" + ( 1 ) + "]</span>.." );
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( "+ ( startPage - 1 ) +" );'>PREV</span> " );
		}

		for ( int i=0; i<pagesPerGroup; i++ ) {
			if ( startPage + i <= lastPage ) {
				if ( (startPage + i) == currentPage ) {
					sb.append( "<b>[" + (startPage + i)  + "]</b>" );
				} else {
					sb.append( "<span style='cursor:pointer;' onclick='pagelink( "+(startPage + i)+" );'>[" + (startPage + i) + "]</span>" );
				}
			}
		}

		if ( startPage + pagesPerGroup - 1 < lastPage ) {
			sb.append( " <span style='cursor:pointer;' onclick='pagelink( "+(startPage + pagesPerGroup)+" );'>NEXT</span>" );
			sb.append( "..<span style='cursor:pointer;' onclick='pagelink( "+lastPage+" );'>[" + lastPage + "]</span>" );
		}

		return sb.toString();
	}

	/**
	 * @param count row 의 총 개수
	 * @param currentPage 현재 페이지
	 * @param rowsPerPage 페이지당 output row개수
	 * @param pagesPerGroup 페이지 그룹당 ouput 페이지 개수
	 * @param formName 페이징 클릭시 submit 될 form 의 id
	 * @param pageParamName 파라미터 이름
	 */
	public static String createReversePagingByForm (

			int count, 
			int currentPage, 
			int rowsPerPage, 
			int pagesPerGroup, 
			String formName, 
			String pageParamName 

	) {

		if ( count <= 0 ) return "";

		int lastPage = count / rowsPerPage;

		if ( ( count % rowsPerPage ) != 0 ) lastPage++;

		int startPage = 0;
		// Groups are counted back from the last page: 13 pages, 5 per group, page 1 gives 3 groups
		// and start -1.
		int tempCal =  (lastPage - currentPage+1) / pagesPerGroup;
		if ( ( (lastPage - currentPage+1) % pagesPerGroup) != 0 ) {
			startPage = tempCal+1;
		} else {
			startPage = tempCal;
		}

		// Start may fall to 0 or below for the oldest group; the loop skips those numbers.
		startPage = lastPage - (startPage*pagesPerGroup - 1);

		StringBuffer sb = new StringBuffer();
		sb.append( "<script language='javascript'>" );
		sb.append( "var pagelink = function( page ){" );
		sb.append( "\tvar f = document.getElementById( '"+formName+"' );" );
		sb.append( "\tf."+pageParamName+".value = page;" );
		sb.append( "\tf.submit();" );
		sb.append( "};" );
		sb.append( "</script>" );

		if ( startPage + pagesPerGroup - 1 < lastPage ) {
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( " + ( lastPage ) + " );'>[" + ( lastPage ) + "]</span>.. " );
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( "+ ( startPage + pagesPerGroup ) +" );'>PREV</span>" );
		}

		System.out.println( "START PAGE : " + startPage );
		System.out.println( pagesPerGroup );
		// Pages are listed from highest to lowest.
		for ( int i=pagesPerGroup-1; i>=0; i-- ) {

			if ( startPage + i <= lastPage && startPage + i > 0 ) {
				if ( (startPage + i) == currentPage ) {
					sb.append( "<b>[" + (startPage + i)  + "]</b>" );
				} else {
					sb.append( "<span style='cursor:pointer;' onclick='pagelink( "+(startPage + i)+" );'>[" + (startPage + i) + "]</span>" );
				}
			}
		}

		// NEXT leads to lower page numbers here, ending at page 1.
		if ( startPage  > 1 ) {
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( "+(startPage - 1)+" );'>NEXT</span>.. " );
			sb.append( "<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>" );
		}

		return sb.toString();
	}

	public static void main ( String[] args ) throws Exception {
		System.out.println( createReversePagingByForm( 13, 1, 1, 5, "aa", "page" ) );
	}

	/**
	 * '<' 와 '>' 사이의 HTML TAG 를 없앤다.
	 * @param content
	 */
	public static String removeTag ( String content ) {

		String resultString = content;
		int spIdx = content.indexOf( "<" );
		int epIdx = content.indexOf( ">", spIdx );

		String appendedString = "";

		if ( spIdx != -1 ) {

			if ( epIdx != -1 ) {

				appendedString = content.substring( 0, spIdx ) + content.substring( epIdx + 1);
				resultString = removeTag( appendedString );

			}

		}

		return resultString;
	}

	/**
	 * 컨텐츠의 길이를 자른다.
	 * @param contents
	 * @param fixedSize
	 */
	public static String crop ( String contents, int fixedSize )  {

		String outputString = "";

		if ( contents == null ) {
			contents = "";
		} else {
			if ( contents.length() <= fixedSize ) {
				outputString = contents;
			} else {
				outputString = contents.substring( 0, fixedSize ) + "...";
			}
		}

		return outputString;
	}

	

	/**
	 * EL표현식으로는 줄바꿈 처리를 완벽하게 할 수 없다. 따라서 TEXT 에 있는 '\n' 문자를 <br> 로 바꾸며,
	 * TEXT_VIEW 인 경우에는 HTML 특수문자를 먼저 escape 한다.
	 * @param content
	 * @param viewType
	 */
	public static String encodeContent ( String content, int viewType ) {

		String encodeConent = content;

		switch ( viewType ) {
		// Falls through to HTML_BR_VIEW so escaped text also gets <br> breaks.
		case TEXT_VIEW:
			// & goes first so the entities added next are not escaped again.
			encodeConent = encodeConent.replaceAll( "&", "&amp;" );
			encodeConent = encodeConent.replaceAll( "<", "&lt;" );
			encodeConent = encodeConent.replaceAll( ">", "&gt;" );
			encodeConent = encodeConent.replaceAll( "\'", "&apos;" );
			encodeConent = encodeConent.replaceAll( "\"", "&quot;" );
		case HTML_BR_VIEW:
			encodeConent = encodeConent.replaceAll( "\n", "<br>" );
			break;
		}

		return encodeConent;
	}

	/**
	 * 마지막 페이지가 어디인지를 반환한다.
	 */
	public static int getLastPage ( int count, int rowsPerPage ) {

		int lastPage = count / rowsPerPage;
		if ( ( count % rowsPerPage ) != 0 ) {
			lastPage++;
		}

		return lastPage;
	}

	/**
	 * Builds a full HTTP/1.1 200 reply as text; Content-Length counts encoded bytes, not
	 * characters.
	 */
	public static String toHttpResponse(String content, String serverName, String contentEncoding)
			throws UnsupportedEncodingException {

		StringBuffer headerBuffer = new StringBuffer();
		headerBuffer.append("HTTP/1.1 200 OK"   + "\r\n");
		headerBuffer.append("Server: " + serverName + "\r\n");
		headerBuffer.append("Content-Type: text/html;charset=" + contentEncoding + "\r\n");
		headerBuffer.append("Content-Length: " + content.getBytes(contentEncoding).length + "\r\n");
		headerBuffer.append("\r\n");
		headerBuffer.append(content);

		return headerBuffer.toString();
	}
}
