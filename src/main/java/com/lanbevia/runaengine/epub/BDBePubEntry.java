/*
 * Turns the content files listed in the controller's ContentFileList into HTML strings for
 * display, and finds and parses the book's table of contents. MakePage reads one content file,
 * through the DRM helper when it reports DRM or from disk otherwise. For reflowable books it
 * splits the file into head, body opening tag and body content, inlines linked stylesheets found
 * under the controller's home directory, and builds CSS fragments from the view config. These fill
 * the template from BDBePubHeadMaker; fixed-layout files are returned as read. Parse chooses an
 * NCX or NAV document and sets tocType, which getToc and getTocList dispatch on, so Parse must run
 * before them.
 */
package com.lanbevia.runaengine.epub;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanbevia.common.BDBFileUtil;
import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BDBePubEntry
{
	/**
	 * Shared source of the content file list, the package data and the home directory, which every
	 * method here reads.
	 */
	private final BDBePubController 	controller;
	private BDBePubNcx 	ncx 			= null;
	private BDBePubNav 	nav				= null;
	/**
	 * Stays NONE until Parse finds a TOC document; with NONE, getToc and getTocList return null.
	 */
	private BDBEPUBTocType tocType		= BDBEPUBTocType.NONE;
	/**
	 * Set by Parse to home directory plus manifest href; getTocFilePath needs it to contain "/".
	 */
	private String tocPath 				= "";
	private IBDBePubDrmHelper 				drmHelper = null;
	/**
	 * Only affects whether the font color gets !important under the white theme.
	 */
	private boolean isEbookDevice 		=false;
	
	public BDBePubEntry(BDBePubController c, IBDBePubDrmHelper drmHelper){
		controller = c;
		this.drmHelper = drmHelper;
		ncx = new BDBePubNcx(controller);
		nav = new BDBePubNav(controller);
	}
	
	/**
	 * Returns "" when the file cannot be read or decoded. Each lazy pattern deletes from its first
	 * word to the next terminator, so "position: relative; color: red" becomes " color: red", and
	 * any text between "position" and a later "relative;" is removed as well.
	 */
	private static String readCssFile(String filePath)
	{
		String result = "";

		byte[] data = BDBUtil.ReadFile(filePath);
		if (data != null)
		{
			try
			{
				result = new String(data, "UTF-8");
				result = result.replaceAll("(?i)-webkit-column-break-after.*?always;", "");
				result = result.replaceAll("(?i)position.*?relative;", "");

				// This extra stripping applies only when the device model string matches this
				// single value exactly.
				if( Build.MODEL.equals("CREMA-0630L") ){
					result = result.replaceAll("(?i)border-radius.*?em;", "");
				}
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();				
			}
		}

		return result;
	}
	
	/**
	 * 상대 경로를 절대 경로로 변환한다.
	 * 
	 * @param curFile
	 * @param Url
	 * @return 절대 경로 url 문자열
	 */
	private static String resolvePath(String curFile, String Url)
	{
		String result = "";

		// Example: curFile "/book/OEBPS/Text" with "../Styles/a.css" splits into ["", "book",
		// "OEBPS", "Text"], counts one "..", keeps three segments ("/book/OEBPS/"), then appends
		// from url index 1 to give "/book/OEBPS/Styles/a.css". ".." segments are assumed to come
		// first, since the copy starts at index prev_path_count.
		if (!Url.startsWith("./"))
		{
			String[] cur_files = curFile.split(File.separator);
			String[] url_files = Url.split(File.separator);

			int prev_path_count = 0;

			// ".." 개수만큼 현재 경로에서 상위로 올라간다.
			for (String uf : url_files)
				if (uf.equals(".."))
					prev_path_count++;

			for (int i = 0; i < cur_files.length - prev_path_count; i++)
			{
				result += cur_files[i] + File.separator;
			}

			for (int j = prev_path_count; j < url_files.length; j++)
			{
				if (url_files.length - 1 != j)
				{
					result += url_files[j] + File.separator;
				}
				else
				{
					result += url_files[j];
				}
			}
		}
		else
		{
			// Every "./" in the url is removed, not only the leading one, and the rest is joined
			// under curFile.
			String fileName = Url.replace("./", "");	
			result = curFile + File.separator + fileName;
		}

		return result;
	}
	
	/**
	 * head탭에 포함되어있는 css를 수집해 온다.
	 * @param head
	 * @param href
	 * @return 수집된 css 내용
	 */
	private String collectLinkedCss(Element head, String href)
	{
		Elements css_links 	= head.getElementsByTag("link");
		// href is the content file's own path; its directory is the base that link paths are
		// resolved against.
		String href_path 	= href.substring(0, href.lastIndexOf(File.separator));
		String style_text 	= "";
		for (Element e : css_links)
		{
			// Only links with an explicit type of text/css are gathered; links without a type
			// attribute stay untouched.
			if(e.attr("type").equalsIgnoreCase("text/css") ) {
				String path = e.attr("href");
				// The head is later serialized from these same elements, so the link goes out
				// without href and its rules arrive only through the inlined style block.
				e.removeAttr("href");
				String cssPath = resolvePath(href_path, path);
				// Stylesheets resolving outside the book's home directory are skipped and
				// contribute nothing.
				if (isInsideHomeDir(cssPath))
					style_text 	+= readCssFile(cssPath);
			}
		}
		return style_text;
	}

	private boolean isInsideHomeDir(String path)
	{
		try
		{
			// Canonical paths collapse ".." segments and symbolic links before the comparison.
			String base 	= new File(String.valueOf(controller.getHomeDir())).getCanonicalPath();
			String target 	= new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "/home/bookX" from matching base
			// "/home/book".
			String prefix 	= base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be canonicalized counts as outside, so its CSS is dropped.
			return false;
		}
	}
	
	public int GetContentFileCount()
	{
		return controller.ContentFileList.size();
	}

	public String MakePage(int index, Context ctx, BDBePubViewConfig viewConfig, float zoom, int width, int height, boolean isContinuous, 
			boolean isDoublePage, boolean isHardwareAcc, boolean isHorzMode
			) {
		String ret = "";
		String HTMLData 	= "";

		try
		{
			// View size is the pixel size divided by zoom, e.g. width 1080 at zoom 1.5 gives 720.
			int viewWidth 		= (int) (width / zoom);
			int viewHeight 		= (int) (height / zoom);
			String strOverflow 	= "overflow : hidden;";			
			
			if (controller.ContentFileList.size() == 0)
				return "";

			// An out-of-range index throws here, and the outer catch turns that into an empty
			// page.
			String filePath 	= (String) controller.ContentFileList.get(index);
			String strFileData;
			
			if( drmHelper.isDrm() ) {
				// Both branches decode bytes with the platform default charset, which is UTF-8 on
				// Android.
				strFileData = new String(drmHelper.getFileContent(filePath));
			}
			else {
				byte[] data = BDBUtil.ReadFile(filePath);
				strFileData = (data != null) ? new String(data) : "";
			}

			// Removing zero-width characters
			String REGEX = "[" + String.valueOf((char)8204) + String.valueOf((char)8205) +  String.valueOf((char)8203) + "]";
			strFileData 		= strFileData.replaceAll(REGEX, "");

			String fileName 	= BDBFileUtil.GetFileNameFromPath(filePath);
			BDBFileUtil.GetExtensionByFileName(fileName);
			
			if (strFileData == null && strFileData == "") {
				return "";
			}
			
			//전자책 일 경우
			if( controller.Package.getLayout() == BDBePubPackage$CONTENT_LAYOUT.REFLOWABLE ) {

				Document doc = Jsoup.parse(strFileData);
				if( doc.body() == null )
					return ret; 

				String strHead = "";
				String strCss = "";

				doc.body().attributes().html();
				doc.body().outerHtml();
				doc.body().text();
				doc.body();

				// When Jsoup yields no head children, the head is cut out of the raw text between
				// "<head>" and "</head>" (all lower or all upper case) and parsed again; 6 is the
				// length of "<head>".
				String head = doc.head().children().outerHtml();
				if( head.length() == 0 ) {
					int headStart 	= strFileData.indexOf("<head>");
					if( headStart == -1 )
						headStart 	= strFileData.indexOf("<HEAD>");
					
					int headEnd 	= strFileData.indexOf("</head>");
					if( headEnd == -1 )
						headEnd 	= strFileData.indexOf("</HEAD>");

					//head가 있을 경우
					String tempManHead = "";
					if( headStart > 0 && headEnd > 0 && headEnd > headStart ) {
						tempManHead = strFileData.substring(headStart + 6, headEnd);					
					}

					Document docNew = Jsoup.parse("<head>" + tempManHead + "</head>");					
					strCss 			= collectLinkedCss( docNew.head(), filePath );
					strHead 		= docNew.head().children().outerHtml();

				} else {
					strCss 			= collectLinkedCss(doc.head(), filePath);
					strHead 		= doc.head().children().outerHtml();
				}

				// font 적용시 css에 font-face를 날려준다.
				if( viewConfig.getFont().equalsIgnoreCase("") == false ) {
					// With a custom font, this removes any at-rule from "@" to the last "}" on the
					// same line, so a one-line @media block is removed too, not only @font-face.
					strCss 			= strCss.replaceAll("(@)(font-face)?.\\{?.+\\}","");
				}

				//head에 css 추가
				if( strHead == null )
					strHead 	= "";
				// The collected CSS goes after the existing head children.
				strHead 		+= "\n <style type='text/css'>" + strCss + "</style>";

				// strAttr becomes the whole opening tag and strContent everything up to "</body>"
				// or the end of text: "<body class='c'><p>Hi</p></body>" gives "<body class='c'>"
				// and "<p>Hi</p>". With no body tag, bodyStartTag stays -1, substring throws and
				// the page is "".
				int bodyStartTag 	= strFileData.indexOf("<body");
				if( bodyStartTag == -1 )
					bodyStartTag 	= strFileData.indexOf("<BODY");
				int bodyEndTag 		= strFileData.indexOf(">", bodyStartTag);

				//body end tag
				int bodyEndTagPos 	= strFileData.indexOf("</body>");
				if( bodyEndTagPos == -1 )
					bodyEndTagPos 	= strFileData.indexOf("</BODY>");
				if( bodyEndTagPos == -1 )
					bodyEndTagPos 	= strFileData.length();
				String strAttr 		= strFileData.substring(bodyStartTag, bodyEndTag + 1);
				String strContent 	= strFileData.substring(bodyEndTag + 1, bodyEndTagPos);

				strHead 		= strHead.trim().replace("<title/>", "").replace("<TITLE/>", "");
				strAttr 		= strAttr.trim();
				strContent 		= strContent.trim();

				if (controller == null)
					return "";
	    	   
				// font_face || align option 정보 || spacing(linehlight, paragraphMargin, indent, font, font-weight)
				String strLoadFont 			= "";
				String strAlignPart 		= "";
				String strTextColor 		= "";
				String localstrDevice 		= "";
				String strBackColor 		= "";
				String strBoxSizing 		= "";
				
				if( viewConfig.getFont().equalsIgnoreCase("") == false )
					strLoadFont 	= "@font-face { font-family: '" + viewConfig.getFont() + "'; src: url('file://" + viewConfig.getFontPath() + "'); }";
				
				// ----------------------------------------------------------------------------------------------------//
				// align
				if (viewConfig.getAlignMode() == PARAGRAPH_ALIGN_MODE.LEFT_ALIGN) {
					strAlignPart 	= "text-align: left !important;";
				} else if (viewConfig.getAlignMode() == PARAGRAPH_ALIGN_MODE.CENTER_ALIGN) {
					strAlignPart 	= "text-align: center !important;";
				} else if (viewConfig.getAlignMode() == PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN) {
					strAlignPart 	= "text-align: right !important;";
				} else if (viewConfig.getAlignMode() == PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN) {
					strAlignPart 	= "text-align: justify !important;text-align-last: justify !important;word-break : normal !important";
				} else if (viewConfig.getAlignMode() == PARAGRAPH_ALIGN_MODE.NONE_ALIGN) {
					strAlignPart 	= "";
				}
				else
					strAlignPart 	= "";
				// ----------------------------------------------------------------------------------------------------//

				// spacing (첫행 들여쓰기, 문단 간격, 행간)

				// line height
				String strLineHeight = "";
				// Zero keeps the book's own value. Locale.US forces a "." decimal separator so the
				// CSS still parses in locales that use commas; 1.5 becomes "line-height:
				// 1.500000em !important;".
				if (viewConfig.getLineHeight() == 0)// default value
				{
					strLineHeight 	= "";
				} else {
					strLineHeight 	= String.format(Locale.US, "line-height: %fem !important;",
							viewConfig.getLineHeight());
				}

				// paragraph margin
				String strParagraphMargin = "";
				if (viewConfig.getParagraphMargin() == 0)// default value
				{
					strParagraphMargin 	= "";
				} else {
					strParagraphMargin 	= String.format(Locale.US,
							"margin-bottom: %fem !important;"
									+ "margin-top: 0px !important;",
							viewConfig.getParagraphMargin());
				}

				// Indent
				String strParagraphIndent = "";
				if (viewConfig.getIndent() == 0)// default value
				{
					strParagraphIndent 	= "";
				} else {
					strParagraphIndent 	= String.format(Locale.US,
							"text-indent: %fem !important;",
							viewConfig.getIndent());
				}

				// font
				String strFont = "";
				if(strLoadFont.equalsIgnoreCase("") ) {
					strFont 	= "";
				}
				else {
					// 본문에서 사용하는 폰트 명칭을 얻는다.
					strFont 	= String.format("font-family: '%s', serif !important;", viewConfig.getFont() );
				}						

				// font weight
				String strFontWeight = "";
				if (!viewConfig.getFontWeight().equalsIgnoreCase("") ) {
					strFontWeight 	= String.format(
							"font-weight: %s !important;",
							viewConfig.getFontWeight() );
				} else
					strFontWeight 	= "";

				
				// Before KitKat the body always gets overflow hidden; from KitKat on only
				// horizontal mode does.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
					strBoxSizing = isHorzMode ? strOverflow : "";
				}
				else {
					strBoxSizing = strOverflow;
				}

				strBoxSizing += "box-sizing : initial;";

				// textColor 설정시 textColor 입력
				String fontColor = viewConfig.getFontColor();
				// The color is forced with !important only for the black theme, or the white theme
				// on an e-book device; otherwise book CSS may override it.
				if ( !TextUtils.isEmpty(fontColor) )
				{
					if( viewConfig.getTheme().equalsIgnoreCase("black")) {
						strTextColor = "color: " + fontColor+" !important " ;
					}
					//이북기기
					else if( viewConfig.getTheme().equalsIgnoreCase("white") && isEbookDevice ) {
						strTextColor = "color: " + fontColor+" !important " ;
					}
					else {
						strTextColor = "color: " + fontColor;
					}
				}
				
				String strEbookDevice 	= "";
				String backColor 		= viewConfig.getBackColor();
				if ( !TextUtils.isEmpty(backColor) ) {
					
					// Once a background color is set, the black theme also makes the inner element
					// inherit it and passes a fixed color string to the template.
					strBackColor = "background-color:  " + backColor+" !important ";

					// 흑백책 인 경우 추가
					if( viewConfig.getTheme().equalsIgnoreCase("black") ) {
						localstrDevice = "background-color: inherit !important ";
						strEbookDevice = "#00FFFF";
					}
				}

				// When BDBePubView reports fonts not loaded and no custom font was chosen, serif
				// is declared as a fallback.
				if (BDBePubView.isFontNotLoad() ) {	
					if( strLoadFont == null || strLoadFont.trim().length() == 0 )
						strLoadFont 		= "@font-face { font-family: serif ;  }";

					if( strFont == null || strFont.trim().length() == 0 )
						strFont 			= "font-family: serif !important ; ";
				}				
				
				String sizeHeader 			= "";
				BDBePubHeadMaker maker 		= new BDBePubHeadMaker();

				// Horizontal mode fixes only the width, e.g. "width : 720px;"; otherwise height is
				// fixed too, e.g. "width : 720px; height : 1200px;".
				if (isHorzMode)
				{
					sizeHeader = "width : "+viewWidth+"px;";
				}
				else
				{
					sizeHeader = "width : "+viewWidth+"px; height : "+ viewHeight+"px;";
				}

				// The two templates take positional arguments in a fixed order: keep-book-style
				// passes 10 values with no font, alignment or spacing, the other passes 18.
				// Reordering them places values into the wrong placeholders.
				if (viewConfig.getKeepBookStyle() == true)
				{
					HTMLData = String.format(maker.getHtml(viewWidth,
							viewHeight, isHardwareAcc, isDoublePage, true,
							isHorzMode), strHead, strBackColor,
							sizeHeader, strTextColor,
							localstrDevice, strBackColor,
							strEbookDevice, strBoxSizing, strAttr,
							strContent);
				}
				else
				{
					HTMLData = String.format(maker.getHtml(viewWidth,
							viewHeight, isHardwareAcc, isDoublePage, false,
							isHorzMode), strHead, strBackColor,
							sizeHeader, strTextColor,
							localstrDevice, strBackColor,
							strLoadFont, strFont + strFontWeight,
							strEbookDevice, strAlignPart,
							strLineHeight, strParagraphMargin, strParagraphIndent,
							"", "",
							strBoxSizing, strAttr, strContent);
				}

			}
			//고정형 처리
			else {
				// Fixed-layout content is returned as read, with only the zero-width characters
				// removed.
				HTMLData = strFileData;
			}

		}catch ( Exception e ) {
			// Any failure during reading, slicing or formatting yields an empty page rather than
			// an exception.
			HTMLData = "";
		}

		// Byte-order marks are removed wherever they appear in the result.
		if(HTMLData.contains("\uFEFF"))
			return HTMLData.replaceAll("\uFEFF", "");
		else
			return HTMLData;
	}

	public String MakePagePath(int index, Context ctx) {
		String ret = "";
		if (controller.ContentFileList.size() == 0)
			return "";
		// Unlike getFilename, the index is not range-checked here.
		ret = (String) controller.ContentFileList.get(index);
		return ret;
	}
	
	public void Parse( ) {

		String homeDir 		= controller.getHomeDir()+File.separator;

		//ePub version이 2.0일때
		if( controller.Package.GetVersion().equalsIgnoreCase("2.0") ) {
			SpineEntry data 	= controller.Package.Manifest.getEntry(BDBEPUBTocType.NCX.toString());
			if( data != null ) {
				//ncx를 지원하던 epub은
				setTocType(BDBEPUBTocType.NCX);
				String href 	= data.href;
				tocPath 		= homeDir + href;
				
				if( BDBUtil.IsFileExist(tocPath) )
					ncx.Parse( tocPath, homeDir );

			}
			else {
				//TOC를 가진 ePub 일 경우
				BDBePubSpineItem tocItem = controller.Package.SpineData.GetItem(BDBEPUBTocType.TOC.toString());
				if( tocItem != null ) {
					String tr = tocItem.idHref;
					setTocType(BDBEPUBTocType.TOC);

					SpineEntry tocMani = controller.Package.Manifest.getEntry(tr);
					if( tocMani != null ) {
						String href 	= tocMani.href;
						tocPath 		= homeDir + href;
						
						if( BDBUtil.IsFileExist(tocPath) )
							ncx.Parse( tocPath, homeDir );
					}
				}
				else {
					BDBePubSpineItem item = controller.Package.SpineData.GetItem( BDBEPUBTocType.NCX.toString() );
					if( item != null ) {
						String tr 	= item.idHref;
						setTocType(BDBEPUBTocType.NCX);

						SpineEntry ncxMani = controller.Package.Manifest.getEntry(tr);
						if( ncxMani != null ) {
							String href = ncxMani.href;
							tocPath 	= homeDir + href;
							
							if( BDBUtil.IsFileExist(tocPath) ) {
								ncx.Parse( tocPath, homeDir );
							}
						}
					}
					else {
						//toc가 다른 위치에 존재할 경우
						String toc = controller.Package.SpineData.GetToc();
						if( toc != null && toc != "" ) {
							SpineEntry ncxMani = controller.Package.Manifest.getEntry(toc);
							if( ncxMani != null ) {
								String href = ncxMani.href;
								setTocType(BDBEPUBTocType.NCX);
								tocPath = homeDir + href;
								
								if( BDBUtil.IsFileExist(tocPath) ) {
									ncx.Parse( tocPath, homeDir );
								}
							}
						}
					}
				}
			}
		}
		else if( controller.Package.GetVersion().equalsIgnoreCase("3.0") ) {
			//epub3.0일때
			Map navMap =  controller.Package.Manifest.getEntriesByAttribute("properties", BDBEPUBTocType.NAV.toString());
			SpineEntry data = (SpineEntry) navMap.get(BDBEPUBTocType.NAV.toString());
			
			//nav가 없을 경우
			if( data == null ) {
				data = controller.Package.Manifest.getEntry(BDBEPUBTocType.NAV.toString());
			}

			if( data == null ) {
				data = controller.Package.Manifest.getEntry(BDBEPUBTocType.TOC.toString());
			}

			//navfile이 있을 경우
			if( data != null) {
				setTocType(BDBEPUBTocType.NAV);
				String href = data.href;
				tocPath = homeDir + href;
				
				if( BDBUtil.IsFileExist(tocPath) ) {
					//drm
					if( drmHelper != null && drmHelper.isDrm() ) {
						// Decrypted content is re-encoded and parsed from memory; tocPath is still
						// passed along with homeDir.
						String strData 		= new String(drmHelper.getFileContent(tocPath));
						ByteArrayInputStream iStream = new ByteArrayInputStream(strData.getBytes());
						nav.Parse(iStream, tocPath, homeDir);
					}else {
						nav.Parse( tocPath, homeDir );	
					}
				}
			}
			//nav가 없을 경우
			else {
				// Without any nav document, the same NCX/TOC fallback chain as for 2.0 is used.
				data = controller.Package.Manifest.getEntry( BDBEPUBTocType.NCX.toString() );
				if( data != null ) {
					//ncx를 지원하던 epub은
					setTocType(BDBEPUBTocType.NCX);
					String href = data.href;

					tocPath = homeDir + href;
					if( BDBUtil.IsFileExist(tocPath) )
						ncx.Parse( tocPath, homeDir );
				}
				else {
					//TOC를 가진 ePub 일 경우
					BDBePubSpineItem tocItem = controller.Package.SpineData.GetItem(BDBEPUBTocType.TOC.toString());
					if( tocItem != null ) {
						String tr 		= tocItem.idHref;
						setTocType(BDBEPUBTocType.TOC);

						SpineEntry tocMani = controller.Package.Manifest.getEntry(tr);
						if( tocMani != null ) {
							String href = tocMani.href;
							tocPath 	= homeDir + href;
							
							if( BDBUtil.IsFileExist(tocPath) )
								ncx.Parse( tocPath, homeDir );
						}
					}
					else {
						BDBePubSpineItem item = controller.Package.SpineData.GetItem(BDBEPUBTocType.NCX.toString());
						if( item != null ) {
							String tr		= item.idHref;
							setTocType(BDBEPUBTocType.NCX);

							SpineEntry ncxMani = controller.Package.Manifest.getEntry(tr);
							if( ncxMani != null ) {
								String href = ncxMani.href;
								tocPath = homeDir + href;
								if( BDBUtil.IsFileExist(tocPath) ) {
									ncx.Parse( tocPath, homeDir );
								}
							}
						} else {
							String toc = controller.Package.SpineData.GetToc();
							if( toc != null && toc != "" ) {
								SpineEntry ncxMani = controller.Package.Manifest.getEntry(toc);
								if( ncxMani != null ) {
									String href = ncxMani.href;
									setTocType(BDBEPUBTocType.NCX);
									tocPath 	= homeDir + href;
									
									if( BDBUtil.IsFileExist(tocPath) ) {
										ncx.Parse( tocPath, homeDir );
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 메모리 해제
	 */
	public void dismis()
	{		
		// Both parsers are nulled, so this must be the last call; getToc and getTocList afterwards
		// dereference null.
		nav.clear();
		nav = null;
		ncx.clear();
		ncx = null;
	}
	
	
	public String getFilename( int pos )
	{
		// Only the upper bound is checked; pos must be non-negative.
		if ( controller.ContentFileList.size() == 0 || controller.ContentFileList.size() <= pos )
			return "";
		
		return (String) controller.ContentFileList.get(pos);
	}
	
	/**
	 * 전달받은 목차의 위치를 리턴
	 * @param tocfileName 
	 * @return int position
	 */
	public int getPageIndex(String tocfileName)
	{
		int pos = -1;
		int settingCount = controller.ContentFileList.size();
		if ( settingCount==0 ) return pos;
		
		// Matching is by substring and the first hit wins, so "ch1" returns an earlier
		// "ch10.xhtml" before "ch1.xhtml".
		for (int i = 0; i < settingCount; i++)
		{
			if (((String) controller.ContentFileList.get(i)).contains(tocfileName)) return i;
		}
		
		return -1;
	}
	
	public Object getToc( String id )
	{
		// ALL, NCX and TOC all use the NCX parser; only NAV uses the nav parser.
		if ( tocType == BDBEPUBTocType.ALL ) {
			return ncx.getToc( id );
		}
		else if ( tocType == BDBEPUBTocType.NCX ) {
			return ncx.getToc( id );
		}
		else if ( tocType == BDBEPUBTocType.NAV ) {
			return nav.getToc( id );
		}
		//TOC 지원 추가
		else if( tocType == BDBEPUBTocType.TOC ) {
			return ncx.getToc( id );
		}
		else {
			return null;
		}
	}

	public String getTocFilePath(){
		// Returns the directory of the TOC file, e.g. "/data/book/OEBPS/toc.ncx" gives
		// "/data/book/OEBPS".
		return tocPath.substring(0, tocPath.lastIndexOf("/") );
	}

	public Object getTocList()
	{
		if ( tocType == BDBEPUBTocType.ALL )
			return ncx.getTocList();
		else if ( tocType == BDBEPUBTocType.NCX )
			return ncx.getTocList();
		else if ( tocType == BDBEPUBTocType.NAV )
			return nav.getTocList();
		//TOC 지원 추가
		else if( tocType == BDBEPUBTocType.TOC ) {
			return ncx.getTocList();
		}
		else
			return null;
	}
	
	public BDBEPUBTocType getTocType() {
		return tocType;
	}

	public void setIsEbookDevice(boolean isEbookDevice) {
		this.isEbookDevice 	= isEbookDevice;
	}
	
	public void setTocType( BDBEPUBTocType type ) {
		tocType = type;
		// Mirrors the type into the controller so both stay in step.
		controller.setTocType( tocType );
	}
}
