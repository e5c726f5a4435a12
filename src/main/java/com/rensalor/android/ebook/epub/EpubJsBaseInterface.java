/*
 * Bridges an Android WebView that shows EPUB content and the JavaScript running inside it.
 * Requests to the page are sent by loading javascript: URLs, built from format strings and the
 * script constants, with string arguments escaped by escapeJsString. The page answers by calling
 * the @JavascriptInterface methods on this object, which must be registered under the name getName
 * returns. Most answers are parsed from JSON and forwarded to a single EpubJsInterfaceListener.
 * callJsCommand and hitTest instead block the caller, polling every 100 ms until the matching
 * callback has filled shared fields or the timeout passes.
 */
package com.rensalor.android.ebook.epub;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one WebView (mTarget) and keeps the listener and synchronous-call state for
 * it; the static helpers take the WebView as an argument and keep no state.
 */
class EpubJsBaseInterface {

	private static final Logger sLogger = LoggerFactory.getLogger(EpubJsBaseInterface.class.getSimpleName());
	
	/**
	 * Command codes; nothing shown here branches on them, and the callback only hands the CMD_CODE
	 * it receives on to the listener.
	 */
	public static final String IN3_CMD_PAGE_INIT = "IN3_CMD_PAGE_INIT"; // "document.ready"를 대체하는 subscript
	public static final String IN3_CMD_EXPORT_DRAWING = "IN3_CMD_EXPORT_DRAWING"; // 전자칠판 정보를 저장한다.
	public static final String IN3_CMD_EXPORT_DTEXT_INPUT_DATA = "IN3_CMD_EXPORT_DTEXT_INPUT_DATA"; // 텍스트 박스 필드의 내용을 파일로 저장한다.
	public static final String IN3_CMD_SEARCH_MULTIMEDIA = "IN3_CMD_SEARCH_MULTIMEDIA"; // 멀티미디어를 수집한다.
	public static final String IN3_CMD_USER_AUDIO_EVENT = "IN3_CMD_USER_AUDIO_EVENT"; // 사용자 오디오 이벤트 블럭을 정의한다.
	public static final String IN3_CMD_GET_COUNT_PAGE_TOTAL = "IN3_CMD_GET_COUNT_PAGE_TOTAL";
    public static final String IN3_CMD_INVOKE_AUDIO_EVENT = "IN3_CMD_INVOKE_AUDIO_EVENT"; // 표준 자동 오디오 이벤트를 호출한다.
    public static final String IN3_CMD_COMPLETE_FILE_INIT = "IN3_CMD_COMPLETE_FILE_INIT"; // 파일 초기화가 완료되었을 때 전달한다.
    public static final String IN3_CMD_ACTION_PAGE_MOVE = "IN3_CMD_ACTION_PAGE_MOVE"; // 문서 페이지 이동
    public static final String IN3_CMD_GET_DOCUMENT_SIZE = "IN3_CMD_GET_DOCUMENT_SIZE"; // 문서의 크기를 반환한다.
    
    public static final String IN3_CMD_ACTION_MARK_ANNOTATION = "IN3_CMD_ACTION_MARK_ANNOTATION"; // 표시된 Annotation
    public static final String IN3_CMD_ACTION_DELETE_ANNOTATION = "IN3_CMD_ACTION_DELETE_ANNOTATION"; // 표시된 Annotation 삭제
	public static final String IN3_CMD_ACTION_INIT_ANNOTATION_LIST = "IN3_CMD_ACTION_INIT_ANNOTATION_LIST"; // 그려진 Annotation 초기화
	public static final String IN3_CMD_ACTION_QUERY_SELECTION_POSITION = "IN3_CMD_ACTION_QUERY_SELECTION_POSITION"; // 텍스트 선택 위치 조회
	public static final String IN3_CMD_ACTION_CANCEL_SELECTION = "IN3_CMD_ACTION_CANCEL_SELECTION"; // 텍스트 선택 해지
	public static final String IN3_CMD_ACTION_MOVE_TO_CHAR_INDEX = "IN3_CMD_ACTION_MOVE_TO_CHAR_INDEX"; // 문자 위치 이동
	public static final String IN3_CMD_ACTION_MOVE_TO_OBJECT_ID = "IN3_CMD_ACTION_MOVE_TO_OBJECT_ID";
	public static final String IN3_CMD_ACTION_MOVE_TO_SEARCH_RESULT = "IN3_CMD_ACTION_MOVE_TO_SEARCH_RESULT"; // 검색 결과 위치 이동
	public static final String IN3_CMD_ACTION_FIND_TEXT_ALL = "IN3_CMD_ACTION_FIND_TEXT_ALL";
	public static final String IN3_CMD_ACTION_MODIFY_ANNOTATION = "IN3_CMD_ACTION_MODIFY_ANNOTATION"; // 표시된 Annotation 수정
	public static final String IN3_CMD_ACTION_DELETE_BOOKMARKS = "IN3_CMD_ACTION_DELETE_BOOKMARKS"; // 표시된 Bookmark 리스트 삭제
	public static final String IN3_CMD_ACTION_CLEAR_BOOKMARK = "IN3_CMD_ACTION_CLEAR_BOOKMARK"; // 표시된 Bookmark 일괄 삭제
	public static final String IN3_CMD_ACTION_SET_BOOKMARK = "IN3_CMD_ACTION_SET_BOOKMARK"; // 표시된 Bookmark set
	public static final String IN3_CMD_ACTION_INIT_BOOKMARK_LIST = "IN3_CMD_ACTION_INIT_BOOKMARK_LIST"; // Bookmark 전체 조회
	public static final String IN3_CMD_ACTION_QUERY_BOOKMARK_STATUS = "IN3_CMD_ACTION_QUERY_BOOKMARK_STATUS"; // Bookmark 상태 조회
	public static final String IN3_CMD_ACTION_SET_SELECTION = "IN3_CMD_ACTION_SET_SELECTION"; // 텍스트 선택 변경
	public static final String IN3_CMD_EVENT_ON_SELECT_MEMO_ICON = "IN3_CMD_EVENT_ON_SELECT_MEMO_ICON"; // 메모 아이콘을 선택한 경우 서브스크립트를 호출한다.
	public static final String IN3_CMD_EVENT_ON_SELECT_RECORD_ICON = "IN3_CMD_EVENT_ON_SELECT_RECORD_ICON"; // Record 아이콘을 선택한 경우 서브스크립트를 호출한다.
	public static final String IN3_CMD_EVENT_ON_SELECT_ANNOTATION = "IN3_CMD_EVENT_ON_SELECT_ANNOTATION"; // 주석 아이콘을 선택한 경우 서브스크립트를 호출한다.
	public static final String IN3_CMD_EVENT_BOOKMARK_STATUS = "IN3_CMD_EVENT_BOOKMARK_STATUS"; // 북마크

	/* ===== Exception ===== */
	public static final String IN3_UNCAUGHT_EXCEPTION = "IN3_UNCAUGHT_EXCEPTION";
	
	/* ===== 입/출력 Parameter ===== */
	/** 세그먼트 순번(정수) */
	public static final String IN3_PARAM_KEY_SEQUENCE = "SEQUENCE";
	/** 키워드(문자열) */
	public static final String IN3_PARAM_KEY_KEYWORD = "KEYWORD";
	/** 시작 페이지 주소(일부) */
	public static final String IN3_PARAM_KEY_PAGE = "PAGE";
	/** 요청한 디스플레이 열의 수 */
	public static final String IN3_PARAM_KEY_COLUMN_COUNT = "COLUMN_COUNT";
	/** 요청한 화면 픽셀 밀도 */
	public static final String IN3_PARAM_KEY_PIXEL_RATIO = "PIXEL_RATIO";
    /** 파일 총 페이지 수 */
	public static final String IN3_PARAM_KEY_PAGE_COUNT = "FILE_PAGE_COUNT";
	/** seek 를 위한 charIndex */
	public static final String IN3_PARAM_KEY_SEEK_FIRST_CHAR_INDEX = "SEEK_FIRST_CHAR_INDEX";
	/** current page offset(int) */
	public static final String IN3_PARAM_KEY_CURR_PAGE = "CURRENT_PAGE";
	/** keep current page on pagination(boolean) */
	public static final String IN3_PARAM_KEY_KEEP_CURR_PAGE = "KEEP_CURRENT_PAGE";

	/* ===== 결과 값 ===== */
	/** 요청 처리 성공 결과 코드 */
	public static final int IN3_VAL_RESULT_OK = 0;

	/** 페이지 로딩 */
	public static final String IN3_PAGE_LOAD = "IN3_PAGE_LOAD";
	
	/**
	 * Forces the page to be redrawn. It adds a style rule that puts an identity 3D transform on
	 * body, reads body.offsetHeight so a layout pass runs while the rule is active, and then
	 * removes the rule, so the visible result is unchanged. jsReqHwRedraw sends it.
	 */
	public static final String IN3_HW_REDRAW = "javascript:(function(){" + 
			"var style = document.createElement('style');" + 
			"style.appendChild(document.createTextNode('body{-webkit-transform:scale3d(1,1,1);}'));" + 
			"document.head.appendChild(style);" + 
			"document.body.offsetHeight;" + 
			"document.head.removeChild(style);" + 
			"})();";
	
	
	/**
	 * 키워드 검색 스크립트
	 */
	public static final String IN3_ADV_SEARCH_SCRIPT = "javascript:(function(h,j){" + //h=keyword, j=margin
    		"g_body=document.getElementsByTagName('body')[0];" +
    		"var c=document.createTreeWalker(g_body,NodeFilter.SHOW_TEXT,null,false);" +
    		"var m=[];" +
    		"var o=0;" +
    		"while(c.nextNode()){" +
    		"var e=c.currentNode;" +
    		"if(e.nodeType!=Node.TEXT_NODE){continue}" +
    		"var n=e.textContent.toLowerCase();" +
    		"var k;" +
    		"var a=0;" +
    		"var g=-1;" +
    		"var f=-1;" +
    		"while(true){" +
    		"k=n.indexOf(h);" +
    		"if(k<0){break}" +
    		"a+=k;" +
    		"if(g<0){" +
    		"var l=document.createRange();" +
    		"l.setStart(g_body,0);" +
    		"l.setEnd(e,0);" +
    		"g=Math.max(l.toString().length-1,0);" +
    		"f=e.textContent.length" +
    		"}" +
    		"var d=g+a;" +
    		"var i=e.textContent.substring(Math.max(a-j,0),Math.min(a+h.length+j,f-1));" +
    		"m.push({seq:o++,matchCharIndex:d,neighborText:i});" +
    		"n=n.substring(k+h.length);" +
    		// keep a as the offset in the whole text node
    		"a+=h.length;" +
    		"if(n.length==0){break}" +
    		"}" +
    		"}" +
    		"var b={keyword:h,list:m};" +
    		"IN3JSBridge.IN3_onFindCompleted(JSON.stringify(b))" +
    		"}";
	
/**
 * Defines helper functions and paginate, then begins an immediately invoked wrapper taking (a..f).
 * The string stops after that function body, so the caller must append the argument list and the
 * closing parenthesis. paginate(columnCount, gapPx, fontUrl, fontSize, textAlign, lineHeight) lays
 * out html in CSS columns. With clientWidth 1000, gap 40 and 2 columns, the column width is
 * floor(1040/2)-40 = 480, and getPageOffset maps an x of 1100 to floor(1100/520) = 2. Undefined or
 * empty style arguments add no rule. It reports through IN3_onPaginated, with false if it threw.
 */
public static final String IN3_ADV_PAGINATE_SCRIPT = "javascript:function addCSSRule(a,b){var c=document.styleSheets[0];if(c==null){var d=document.createElement('style');d.type='text/css';var e=a+' {'+b+';}';" +
	"if(d.styleSheet){" + // ie
		"d.styleSheet.cssText=e" +
	"}else{" + // others
		"d.appendChild(document.createTextNode(e))" +
	"}" +
	"document.getElementsByTagName('head')[0].appendChild(d)" +
	"}else if(c.addRule){" +
	"c.addRule(a,b)" +
	"}else{" +
	"var f=c.cssRules.length;" +
	"c.insertRule(a+' {'+b+';}',f)" +
	"}" +
	"}" +
		"function getFirstCharIndexList(){" + 
		"var a=document.getElementsByTagName('body')[0];" +
		"var b=document.createTreeWalker(a,NodeFilter.SHOW_TEXT,null,false);" +
		"var c=[];" +
		"var d=-1;" +
		"while(b.nextNode()){" +
		"var e=b.currentNode;" +
		"if(e.nodeType!=Node.TEXT_NODE)continue;" + // skip non-text node 
		"var f=document.createRange();" +
			"f.selectNode(e);" +
		// get clientRect list from text node(may be more than 1)
		"var g=f.getClientRects();" +
		"if(g.length==0){" +
		"continue" + // skip nodes without client rects
		"}" +
		"var h=g[0];" +
		"var k=g[g.length-1];" +
		"var l=getPageOffset(h.left);" +
		"var m=getPageOffset(k.left);" +
		"if(l>d){" +
		"d=l;" +
		// get charIndex
		"var n=document.createRange();" +
		"n.setStart(a,0);" +
		"n.setEnd(e,0);" +
		"var o=n.toString().length;" +
		"c.push({offset:d,index:o})" +
		"}" +
		"if(m>d){" +
		// binary search on each clientRect of current text node
		// calculate split point
		"var p=(g_n_col_width+g_n_col_gap_width)*(d+1);" +
		// get charIndex for start range of text node
		"var q=document.createRange();" +
			"q.setStart(a,0);" +
			"q.setEnd(e,0);" +
			"var r=q.toString().length;" +
			// full character count on current node
			"var s=f.toString().length;" +
			"var t=0;" +
			"for(var i=0;i<g.length;i++){" +
			"var u=g[i];" +
			// only rects beyond the split point
			"if(u.left>=p){" +
			"var v=document.createRange();" +
				// start index as previous loop
				"var w=t;" + 
				"var x=s-1;" +
				"var y;" +
				"BINARY_SEARCH:while(x>=w){" +
				"y=Math.floor((x+w)/2);" +
				"v.setStart(e,y);" +
				"v.setEnd(e,y+1);" +
				"var z=v.getClientRects();" +
				"if(z.length==0){" +
				"w=y+1;" +
				"continue" +
				"}" +
				"for(var j=0;j<z.length;j++){" +
				"var A=z[j];" +
				// upper area
				"if(A.left<u.left){" + 
				"w=y+1" +
				"}else if(A.left>u.left){" +
				// lower area
				"x=y-1" +
				"}else if(A.left==u.left&&A.top>u.top){" +
				// still lower then previous segment
				"x=y-1" +
				"}else{" +
				// found a case
				"d=getPageOffset(u.left);" +
				"p=(g_n_col_width+g_n_col_gap_width)*(d+1);" +
				"var B=r+y;" +
				"c.push({offset:d,index:B});" +
				"break BINARY_SEARCH" +
				"}" +
				"}" +
				"}" +
				"t=w" +
				"}" +
				"if(m<=d)break" +
				"}" +
		"}" +
			"if(m>d){" +
			"console.log('unusual case. page #'+d)" +
			"}" +
			"}" +
			"return c}" +
				"function getOffsetOnId(a){" +
				"var b=[];" +
				"var c=a.split('#');" +
				"for(var i=0;i<c.length;i++){"+
				"var d=c[i];" +
				"if(d.length==0)continue;" +
				"var e=document.getElementById(d);" +
				"var f=e.getClientRects()[0];" +
				"var g=-1;" +
				"if(f){" +
				"g=getPageOffset(f.left)" +
				"}" +
				"b.push({id:d,offset:g})" +
				"}" +
				"return b" +
				"}" +
				"function getPageOffset(a){" +
				"var b=Math.floor(a/(g_n_col_width+g_n_col_gap_width));" +
				"return b" +
				"}" +
				"function paginate(a,b,c,d,e,f){" +
				"var g=document.querySelector('meta[name=\"viewport\"]');" +
				"if(g==null){" +
					"g=document.createElement('meta');" +
					"g.name='viewport';" +
					"g.content='minimum-scale=1,maximum-scale=1,initial-scale=1,user-scalable=no';" +
					"document.getElementsByTagName('head')[0].appendChild(g)" +
				"}" +
				"g_body=document.getElementsByTagName('body')[0];" +
				"g_n_col_count=a;" +
				"g_n_col_gap_width=b;" +
				"var h=document.documentElement.clientWidth;" +
				"var i=document.documentElement.clientHeight;" +
				"if(g_n_col_count==1){" +
					"g_n_col_width=h" +
				"}else{" +
					"g_n_col_width=Math.floor((h+g_n_col_gap_width)/g_n_col_count)-g_n_col_gap_width" +
				"}" +
				"g_n_screen_width=(g_n_col_width+g_n_col_gap_width)*g_n_col_count;" +
				// max width, height of each image
				"var j=Math.floor(g_n_col_width*0.95);" +
				"var k=Math.floor(i*0.95);" +
				"addCSSRule('img','max-width:'+j+'px !important; max-height:'+k+'px !important;');" +
				// remove padding
				"addCSSRule('body','padding:0px !important; margin:0px !important; border:0px !important;');" +
				// set column layout to html element only
				"var l=document.documentElement;" +
				"var m='height: '+i+'px !important; padding: 0px !important;'+" +
				"'-webkit-column-gap: '+g_n_col_gap_width+'px !important;'+" +
				"'-webkit-column-width: '+g_n_col_width+'px !important;';" +
				"addCSSRule('html',m);"+
				"var n='';" +
				"if(typeof d!='undefined'&&d.length>0){" +
					"n='font-size:'+d+' !important; '" +
				"}" +
				"if(typeof c!=='undefined'&&c.length>0){" +
					"addCSSRule('@font-face',\"font-family:in3userpreffont; src:url('\"+c+\"')\");" +
					"n+=\"font-family:'in3userpreffont' !important; \"" +
				"}" +
				"if(typeof f!=='undefined'&&f.length>0){" +
					"n+='line-height:'+f+' !important; '" +
				"}" +
				"if(typeof e!=='undefined'&&e.length>0){" +
					"n+='text-align:'+e+' !important;'" +
				"}" +
				"if(n.length>0){" +
					"addCSSRule('*',n)" +
				"}" +
			"IN3JSBridge.IN3_onPaginated(true)" +
			"}function getPaginateInfo(a,b){" +
				"try{" +
					"var c=Math.floor((document.documentElement.scrollWidth+g_n_col_gap_width)/(g_n_col_width+g_n_col_gap_width));" + // scrollWidth 가 존재함.
					"if(g_n_col_count>1&&c%g_n_col_count>0){" +
					"c++" +
					"}" +
					"var d=getFirstCharIndexList();" +
					"var e=JSON.stringify(d);" +
					"var f=null;" +
					"if(b!=null&&b!=''){" +
					"f=JSON.stringify(getOffsetOnId(b))" +
					"}" +
					"IN3JSBridge.IN3_onPaginateInfoRetrieved(c,e,f)" +
				"}catch(err){" +
					"console.error('fail to get pagination info. err='+err);" +
					"IN3JSBridge.IN3_onPaginateInfoRetrieved(-1,null,null)" +
				"}" +
			"}(function(a,b,c,d,e,f){" +
				"try{" +
					"paginate(a,b,c,d,e,f)" +
				"}catch(err){" +
					"console.error('fail to pagination. err='+err);" +
					"IN3JSBridge.IN3_onPaginated(false)" +
				"}" +
			"}";


	/** 엔진에서 보낸 메시지의 Source 구분자 */
	private static final String CALLBACK_HEADER = "#SEND_ENGINE#";
	
	/**
	 * 본체에서 호출한 명령의 반환 값을 javascript bridge로 전달 받는 경우의 Source 구분자
	 */
	private static final String CALL_APP_HEADER = "#RECV_APP#";
	/** Javascript Interface 의 Name 값 */
	private static final String JS_INTERFACE_NAME = "IN3JSBridge";
	
	/* =====  메시지의 필드 구분을 위한 Key 값 ===== */
	/** 메시지 Souce 정보 구분자 */
	private static final String JSON_KEY_SOURCE = "SOURCE";
	/** 메시지 CommandType 정보 구분자 */
	private static final String JSON_KEY_CMD_TYPE = "CMD_TYPE";
	/** 메시지 CommandCode 정보 구분자 */
	private static final String JSON_KEY_CMD_CODE = "CMD_CODE";
	/** 메시지 요청 명령어의 반환 값 구분자 */
	private static final String JSON_KEY_PARAM = "PARAM";
	/** 결과 코드 값 정보 구분자 */
	private static final String JSON_KEY_RESULT_CODE = "RESULT_CODE";
	/** 에러 메시지 정보 구분자 */
	private static final String JSON_KEY_ERROR_MSG = "ERROR_MSG";
	/** 요청 명령어의 반환 값을 확인하기 위한 고유한 id 값 */
	private static final String JSON_KEY_CMD_ID = "CMD_ID";
	/** 동기 대기하지 않는 명령의 id 값 */
	private static final String JSON_KEY_NO_SYNC_ID = "NO_SYNC_ID";
	
	/** 본체 Bridge에서 응답 받는 명령어 구분 값 */
	private static final String CMD_TYPE_ENGINE = "CMD_ENGINE";
	/**
	 * Command type sent as the first procCmd argument by both requestJsCommand and callJsCommand.
	 */
	private static final String CMD_TYPE_VIEWER = "CMD_VIEWER";
		
	/**
	 * Set by setJsInterfaceListener; while it is null, the callbacks that check it drop their
	 * results.
	 */
	private EpubJsInterfaceListener mListener;
	
	/**
	 * Every instance-level request is loaded into this WebView, and it is the value passed back to
	 * onJsCallback and onJsError.
	 */
	private WebView mTarget;
	
	public EpubJsBaseInterface(WebView target) {
		mTarget = target;
	}
	
	/**
	 * The scripts in this file call IN3JSBridge.IN3_onPaginated and similar functions, so the
	 * object must be exposed to the page under this name for those calls to arrive.
	 */
	public String getName() {
		return JS_INTERFACE_NAME;
	}
	
	public void setJsInterfaceListener(EpubJsInterfaceListener listener) {
		mListener = listener;
	}
	
	/** Javascript 명령을 결과 대기 없이 요청한다.
	 * @param view 	명령을 실행할 WebView
	 * @param cmdCode 	Javascript Bridge 명령 코드
	 * @param param 명령 파라미터
	 */
	public static void requestJsCommand(WebView view, String cmdCode, String param) {
		// The fourth argument is NO_SYNC_ID, which IN3_JavascriptCallback treats as a reply no
		// caller waits for, so the reply goes to the listener. For example, cmdCode
		// IN3_CMD_ACTION_CANCEL_SELECTION with param {} becomes procCmd('CMD_VIEWER',
		// 'IN3_CMD_ACTION_CANCEL_SELECTION', '{}', 'NO_SYNC_ID').
		String jsCallUrl = String.format("javascript:procCmd('%s', '%s', '%s', '%s');", 
				CMD_TYPE_VIEWER,
				escapeJsString(cmdCode),
				escapeJsString(param), 
				JSON_KEY_NO_SYNC_ID);
		// implicit call(JS-Bridge will take the output)
		view.loadUrl(jsCallUrl);
	}
	
	/** Java Script API 호출 함수 
	 * @param cmdCode 작업 명령어
	 * @param param 명령 파라미터
	 * @param waiting 대기시간
	 * @return 대기 시간 내에 응답이 발생한 경우 응답 정보 값. 그렇지 않은 경우 null 반환
	 */
	public JSONObject callJsCommand(String cmdCode, String param, long waiting) {
		// Holding the monitor serializes callers, so only one synchronous command is outstanding
		// at a time; each wait(100) releases the monitor during its pause.
		synchronized (this) {
			// Clearing the id first keeps a reply left over from an earlier command from matching
			// this one.
			mSyncCmdId = JSON_KEY_NO_SYNC_ID;
			mSyncRetParams = null;
			
			// set explicit call
			String cmdId = "IN3_CMD_ID_" + System.currentTimeMillis();
			
			// The id is built from the current time, travels with the call and comes back in
			// CMD_ID; only a reply carrying that id ends the loop below.
			String jsCallUrl = String.format("javascript:procCmd('%s', '%s', '%s', '%s');", 
					CMD_TYPE_VIEWER,
					escapeJsString(cmdCode),
					escapeJsString(param), 
					cmdId);
			mTarget.loadUrl(jsCallUrl);
			
			// IN3_JavascriptCallback sets mSyncCmdId and mSyncRetParams without notifying, so each
			// wait(100) runs to its end before the id is checked again. With waiting 1000, the id
			// is checked about ten times before null is returned. The do-while checks at least
			// once even when waiting is 0.
			long timeout = System.currentTimeMillis() + waiting;
			do {
				if(cmdId.equals(mSyncCmdId)) {
					// Returns the reply's PARAM object as it is, whatever its RESULT_CODE.
					return mSyncRetParams;
				}
				
				try {
					this.wait(100);
				} catch(Exception e) {
					sLogger.debug("error occurs while waiting for JS callback. " + e);
				}
			} while(System.currentTimeMillis() <= timeout);
		}
		
		// Reached only when the timeout has passed without a matching reply.
		sLogger.debug("fail to invoke JS function synchronously. " + cmdCode + " with " + param + " at " + mTarget.getUrl());
		
		return null;
	}
	
	private String mSyncCmdId;
	private JSONObject mSyncRetParams;
	
	/**
	 * 문자열을 Javascript 문자열 리터럴 내부에 넣을 수 있도록 escape 한다.
	 */
	private static String escapeJsString(String value) {
		// Null passes through unchanged, so a null argument ends up in the formatted script as the
		// text null inside the quotes.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (ch < 0x20 || ch == '%' || ch == '<' || ch == '>' || ch == '\u2028' || ch == '\u2029') {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Javascript 에서 명령 결과 콜백을 받는 메서드
	 */
	@JavascriptInterface
	public void IN3_JavascriptCallback(String json) {
		// Every message must carry SOURCE, CMD_TYPE, CMD_CODE, PARAM (as an object) and CMD_ID. If
		// any of these is missing or has the wrong type, the getter throws, and the whole message
		// is logged and dropped.
		try {
			JSONObject retObj = new JSONObject(json);
			
			String source = retObj.getString(JSON_KEY_SOURCE); // 메시지의 Source 종류를 구분한다. ex) #SEND_ENGINE# 또는 #RECV_APP#
			String cmdType = retObj.getString(JSON_KEY_CMD_TYPE); // JS 작업 명령어 구분
			String cmdCode = retObj.getString(JSON_KEY_CMD_CODE); // JS 작업 명령어 구분
			JSONObject paramObj = retObj.getJSONObject(JSON_KEY_PARAM);
			// CMD_ID decides the route below. Any id other than NO_SYNC_ID is taken as the reply
			// to a waiting callJsCommand and stored in the shared fields, even if no caller is
			// still waiting for it.
			String cmdId = retObj.getString(JSON_KEY_CMD_ID);

			// Javascript 명령 응답인 경우
			if (CALLBACK_HEADER.equals(source)) {
				/* ===== JS API를 통한 명령별 응답 처리 Block ===== */

				// Java Script API 를 호출한 경우 callback 값을 전달 처리하는 부분
				if (!JSON_KEY_NO_SYNC_ID.equals(cmdId)) {
					// 코드 실행 동기화를 위한 명령어 구분자
					mSyncCmdId = cmdId;
					// 응답 값
					mSyncRetParams = paramObj;
				}
				/* ===== 별도 응답 처리 Block ===== */
				else if (mListener != null) {
					// Only replies bound for the listener need RESULT_CODE; a reply without it
					// throws here and reaches the catch, so the listener hears nothing.
					int resultCode = paramObj.getInt(JSON_KEY_RESULT_CODE);
					if (resultCode == IN3_VAL_RESULT_OK) {
						mListener.onJsCallback(mTarget, cmdType, cmdCode, paramObj);
					} else {
						// A failed reply must also carry ERROR_MSG, or it is dropped in the same
						// way.
						String errorMsg = paramObj.getString(JSON_KEY_ERROR_MSG);
						mListener.onJsError(mTarget, cmdType, cmdCode, paramObj, resultCode, errorMsg);
					}
				}
			} else if (CALL_APP_HEADER.equals(source)) {
				// 본체에서 Javascript 명령 함수를 호출한 경우의 결과 값 처리
				// 현재 없음.
			}
		} catch(JSONException e) {
			sLogger.debug("error occurs while parsing return value. " + e + ". callback json " + json);
		} // end of try-catch
	}
	
	/**
	 * Script Injection 을 위한 함수
	 */
	public static void addJavascript(WebView webView, String url) {
		// The URL is escaped into a single-quoted src. A script element appended this way loads
		// asynchronously, so its functions are not yet available when loadUrl returns.
		String strJS = "var head = document.getElementsByTagName('head')[0];" + 
				"var newjs = document.createElement('script');" + 
				" newjs.src='" + escapeJsString(url) + "';" + 
				" newjs.type='text/javascript';" + 
				" head.appendChild(newjs); "; 
		
		strJS = "javascript:(function() { " + strJS + "} )()" ;
		webView.loadUrl(strJS);
	} 
	
	/**
	 * link css 부착
	 */
	public static void addCSSLink(WebView webView, String url) { 
		// Same pattern as addJavascript, but it appends a stylesheet link element instead of a
		// script element.
		String strJS = "var headID = document.getElementsByTagName('head')[0]; " + 
				" var cssNode = document.createElement('link');" + 
				" cssNode.type = 'text/css';" + 
				" cssNode.rel = 'stylesheet';" + 
				" cssNode.href = '" + escapeJsString(url) + "';" + 
				" headID.appendChild(cssNode);" ; 

		strJS = "javascript:(function() { " + strJS + "} )()" ;
		webView.loadUrl(strJS);
	}
	
	/**
	 * Link를 통해 CSS를 부착하기 위한 서브 스크립트를 생성한다.
	 * @param url	로딩할 css 파일 접근 문자열
	 * @param nodeName 생성될 document node 이름
	 * @return
	 */
	public static String makeAddCSSLinkCommand(String url, String nodeName) {
		// NOTE: charset = UTF-8 필요
		String strFormat = "var %s = document.createElement('link');" + 
				" %s.type = 'text/css';" + 
				" %s.rel = 'stylesheet';" + 
				" %s.charset = 'UTF-8';" + 
				" %s.href = '" + escapeJsString(url) + "';" + 
				" document.getElementsByTagName('head')[0].appendChild(%s);" ; 
		// nodeName is inserted unescaped as a JS variable name six times, so it must be a valid
		// identifier. The result has no javascript: prefix and is meant to go through
		// addExtraCSSAndJS or executeScript, which wrap it in a function. For example, nodeName
		// css1 yields var css1 = document.createElement('link'); and so on.
		return String.format(strFormat, nodeName, nodeName, nodeName, nodeName, nodeName, nodeName);
	}
	
	/**
	 * Global Variable 선언을 하기 위한 Command를 생성한다.
	 * @param in3webkitUrl	IT3W를 위한 jQuery와 User API Lib의 URL
	 * @param jqueryUrl jQuery Lib의 URL
	 * @return
	 */
	public static String makeGlobalVariablesCommand(String in3webkitUrl, String jqueryUrl) {
		// Both values are inserted unquoted, so each must already be a JS expression such as a
		// quoted string literal; a bare URL would produce a syntax error.
		String strFormat = "var g_in3_jquery_lib_src = %s;var g_in3_js_api_lib_src = %s;";
		return String.format(strFormat, in3webkitUrl, jqueryUrl);
	}
	
	/**
	 * script 태그 Javascript 부착을 위한 서브 스크립트 생성
	 * @param url	로딩할 자바스크립트 접근 문자열
	 * @param nodeName 생성될 document node 이름
	 * @return
	 */
	public static String makeAddJavascriptCommand(String url, String nodeName) {
		// NOTE: charset = UTF-8 필요
		String strFormat = "var %s = document.createElement('script');" + 
				" %s.src='" + escapeJsString(url) + "';" + 
				" %s.charset = 'UTF-8';" + 
				" %s.type='text/javascript';" + 
				" document.getElementsByTagName('head')[0].appendChild(%s); " ;
		// Same rules as makeAddCSSLinkCommand, but nodeName is used five times.
		return String.format(strFormat, nodeName, nodeName, nodeName, nodeName, nodeName);
	} 
	
	/**
	 * CSS Font-face 부착을 위한 서브 스크립트 생성
	 * @param nameUrlMap	Name:Key, URL:Value 형태의 Map
	 * @return
	 */
	public static String makeAddCssFontFace(Map<String, String> nameUrlMap) {
		// A null or empty map yields null rather than a script, so callers must check the result
		// before passing it on.
		if (nameUrlMap == null || nameUrlMap.size() == 0)
			return null;
		
		StringBuilder sb = new StringBuilder();
		String strFormat;
		// NOTE: 규격이 Key:Name, Value:URL임
		sb.append("(function(){");
		sb.append("var sheet=document.styleSheets[0];");
		sb.append("if(sheet==null){");
		// NOTE: there is a case that stylesheet is empty(required stylesheet instance to insert rule)
		sb.append("var styleEl=document.createElement('style');");
		sb.append("styleEl.type='text/css';");
		// An empty text node is enough for the browser to create styleEl.sheet, which the
		// insertRule calls below need.
		sb.append("styleEl.appendChild(document.createTextNode(''));");
		sb.append("document.head.appendChild(styleEl);");
		sb.append("sheet=styleEl.sheet");
		sb.append("}");
		
		for (Iterator<String> keyIter = nameUrlMap.keySet().iterator(); keyIter.hasNext();) {
			String name = keyIter.next();
			String url = nameUrlMap.get(name);
			
			strFormat = "var ruleIdx=sheet.cssRules.length;"
					+ "sheet.insertRule(\"@font-face{font-family:%s;src:url('%s');}\", ruleIdx);";
			sb.append(String.format(strFormat, name, url));
			
		} // End of for
		sb.append("})();");
		
		return sb.toString();
	}
	
	/**
	 * 추가 CSS/JS 부착 명령을 실행한다.
	 */
	public static void addExtraCSSAndJS(WebView webView, String command) {
		// command is pasted unchanged into the function body, so it must consist of complete
		// statements; var declarations inside it stay local to the wrapper function.
		String strJS = "javascript:(function() { " + command + "} )()" ;
		webView.loadUrl(strJS);
	}
	
	/**
	 * 스크립트 본문을 함수로 감싸 실행한다.
	 * @param scriptBody
	 * @param webView
	 */
	public static void executeScript(String scriptBody, WebView webView) {
		// Same wrapping as addExtraCSSAndJS; the two differ only in the order of their arguments.
		String strJS = "javascript:(function() { " + scriptBody + "} )()" ;
		webView.loadUrl(strJS);
	}
	
	/**
	 * Shared result for synchronous hit tests, created by the first hitTest call. Its x and y also
	 * act as a state flag: -2 means idle, -1 means a hitTest is waiting, and any other pair means
	 * a result for those coordinates.
	 */
	private In3HitTestResult mHitTestResult = null;
	/**
	 * Monitor that IN3_HittestCallback notifies to wake a waiting hitTest early.
	 */
	private Object mLock = new Object();
	
	/**
	 * hit test를 실행한다.
	 * @param x scaleFactor에 의한 보정이 들어간 수치
	 * @param y scaleFactor에 의한 보정이 들어간 수치
	 * @param scaleFactor
	 * @param waiting
	 * @return 결과를 동기적으로 가져옴(대기 시간 내에)
	 */
	@SuppressLint("NewApi")
	public In3HitTestResult hitTest(int x, int y, float scaleFactor, long waiting) {
		// Returns the shared instance itself, not a copy, so its fields can change on the next hit
		// test; it stays null on timeout, interruption or a failed start.
		In3HitTestResult retVal = null;
		
		if (mHitTestResult == null)
			mHitTestResult = new In3HitTestResult(true);
		
		try {
			// Marks the shared result as waiting (-1,-1), which tells IN3_HittestCallback to fill
			// this object instead of sending a fresh result to the listener.
			mHitTestResult.startWaiting();
		} catch(Exception e) {
			mHitTestResult.reset();
			sLogger.debug("error while resetting hit-test result. e=" + e);
			return retVal;
		}
		
		// function call
		// NOTE: we need to wrap string argument with " or '
		String strFuncCall = String.format("javascript:hittest('%d', '%d');",
				x, y);
		// The coordinates reach the page's hittest function as quoted strings, and the callback
		// parses them back with Integer.parseInt.
		mTarget.loadUrl(strFuncCall);
		
		// 결과 사용을 위한 동기화/대기 처리 Block
		long timeout = System.currentTimeMillis() + waiting;
		// The loop ends when the shared result holds exactly the requested coordinates. For
		// hitTest(120, 340, ...), the callback's setResult writes x=120 and y=340, and the next
		// check returns. A result for other coordinates never matches, so the call then runs until
		// the timeout.
		while (true) {
			// reset() 조건이 있어 조금 복잡하게 처리됨
			if (mHitTestResult.x == x && mHitTestResult.y == y) {
				retVal = mHitTestResult;
				break;
			}
			try {
				synchronized(mLock) {
					// The callback's notify wakes this wait early; otherwise the result is checked
					// again every 100 ms.
					mLock.wait(100);
				}
			} catch(Exception e) {
				sLogger.error("error occurs while waiting hit-test result. e=" + e);
				break;
			}
			if (System.currentTimeMillis() > timeout) {
				try {
					// Returning the result to idle (-2,-2) means a reply that arrives later is
					// sent to the listener as a fresh result instead of filling the shared one.
					mHitTestResult.cancelWaiting();
				} catch(Exception e) {
					mHitTestResult.reset();
					sLogger.debug("error while canceling hit-test result. e=" + e);
				}
				sLogger.debug("hit-test time out.");
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Runs when the page reports a hit test. Under the shared result's semaphore it decides the
	 * route. If a hitTest is waiting, the shared object is filled and the waiter is notified.
	 * Otherwise a new unlocked result is built and handed to onHittestResult, which also covers
	 * replies that arrive after a timeout.
	 */
	@JavascriptInterface
	public void IN3_HittestCallback(String x, String y, boolean hasLink, boolean hasOnClick, boolean hasJQueryEvent,
			boolean isTextInput, boolean isTextArea, boolean isImgTag, boolean isMultiMediaTag, boolean isScrollable,
			boolean isAnnotation, String href, String imgSrc, String markerId) {
		In3HitTestResult htr;
		boolean needCallback;
		try {
			// The semaphore is held only for this check; setResult takes it again for the write.
			mHitTestResult.available.acquire();
			needCallback = !mHitTestResult.isWating();
		} catch (Exception e) {
			sLogger.debug("error while checking hit-test result. e=" + e);
			return;
		}
		
		if (needCallback) {
			// not waited by hitTest(), deliver via listener
			htr = new In3HitTestResult(false);
		} else {
			htr = mHitTestResult;
		}
		
		mHitTestResult.available.release();
		
		// A non-numeric x or y makes parseInt throw, which leaves the result unfilled, but it is
		// still delivered or notified below.
		try {
			htr.setResult(
					Integer.parseInt(x), Integer.parseInt(y), 
					hasLink, hasOnClick, hasJQueryEvent, 
					isTextInput, isTextArea, isImgTag, isMultiMediaTag, isScrollable, isAnnotation, href, imgSrc, markerId);
		} catch(Exception e) {
			sLogger.debug("error while setting hit-test result. e=" + e);
		}
		

		if (needCallback) {
			mListener.onHittestResult(htr);
		} else {
			// wake up the waiting hitTest()
			synchronized(mLock) {
				mLock.notify();
			}
		}
	}
	
	/**
	 * @param startX
	 * @param startY
	 */
	public void reqStartSelection(int startX, int startY) {
		// function call
		// NOTE: we need to wrap string argument with " or '
		String strFuncCall = String.format("javascript:IN3_startSelection('%d', '%d');",
				startX, startY);
		// Nothing here waits for the page's answer; the call only loads the script and returns.
		mTarget.loadUrl(strFuncCall);
	}
	
	/**
	 * Both corners reach IN3_updateSelection as quoted strings, start corner first and end corner
	 * second.
	 */
	public void reqUpdateSelection(int startX, int startY, int endX, int endY) {
		// function call
		// NOTE: we need to wrap string argument with " or '
		String strFuncCall = String.format(
				"javascript:IN3_updateSelection('%d', '%d', '%d', '%d');",
				startX, startY, endX, endY);
		mTarget.loadUrl(strFuncCall);
	}
	
	public void reqGetSelectionInfo() {
		String strFuncCall = "javascript:IN3_retrieveSelection();";
		mTarget.loadUrl(strFuncCall);
	}
	
	/**
	 * Forwards only when the rectangles parse, so a malformed list is dropped without notifying
	 * the listener. The selection text is null on this path, unlike in IN3_onSelectionInfo.
	 */
	@JavascriptInterface
	public void IN3_onSelectionUpdated(String jsonRects) {
		if(mListener != null) {
			
            Rect[] rects = parseRects(jsonRects);
            if(rects != null) {
				// 스크립트에서 좌표를 읽어온다.
				SelectionInfoImpl selInfo = new SelectionInfoImpl(rects, null);
				mListener.onSelectionUpdated(selInfo);
            }
		} // end of if

	} // End of IN3_onSelectionUpdated
	
	
	/**
	 * Expects a JSON array of objects with integer keys l, t, r and b; for example,
	 * [{"l":10,"t":20,"r":110,"b":40}] gives one Rect(10,20,110,40). Any parse error returns null,
	 * never a partial array, and an empty JSON array gives a zero-length array.
	 */
	public static Rect[] parseRects(String jsonRects) {
        try {
			JSONArray ja = new JSONArray(jsonRects);
            Rect[] rects = new Rect[ja.length()];
            for(int i=0; i<rects.length; i++) {
				JSONObject jo = ja.getJSONObject(i);
                rects[i] = new Rect(jo.getInt("l"), jo.getInt("t"), jo.getInt("r"), jo.getInt("b"));
            }
            
            return rects;
        } catch (Exception e) {
        	sLogger.debug("error occurs while parsing selection rects. e=" + e);
        } // end of try-catch
        return null;
	}
	
	/**
	 * Same as IN3_onSelectionUpdated, but the page also passes the selected text, which goes into
	 * the SelectionInfoImpl.
	 */
	@JavascriptInterface
	public void IN3_onSelectionInfo(String jsonRects, String text) {
		if(mListener != null) {
            Rect[] rects = parseRects(jsonRects);
            
            if(rects != null) {
				SelectionInfoImpl selInfo = new SelectionInfoImpl(rects, text);
				mListener.onSelectionInfo(selInfo);
            }
		}
	}
	
	public String getSelectionText() {
		return null;
	}
	
	@JavascriptInterface
	public void IN3_onTextRetrieved(String text) {
	}
	
	public void reqClearSelection() {
		String strFuncCall = "javascript:IN3_clearSelection();";
		mTarget.loadUrl(strFuncCall);
	}
	
	/**
	 * Tells the listener that the selection is gone; no arguments are parsed.
	 */
	@JavascriptInterface
	public void IN3_onSelectionCancelled() {
		if(mListener != null) {
			mListener.onSelectionClear();
		}
	}	
	
	static void jsReqHwRedraw(WebView target) {
		target.loadUrl(IN3_HW_REDRAW);
	}
	
	/**
	 * Receives the paginate script's outcome: true once all CSS rules were added, false if
	 * paginate threw.
	 */
	@JavascriptInterface
	public void IN3_onPaginated(boolean result) {
		if(mListener != null) {
			mListener.onAdvPaginated(result);
		}
	}
	
	/**
	 * Receives getPaginateInfo's results. pageCount is floor((scrollWidth+gap)/(colWidth+gap)),
	 * plus one when that is not a multiple of the column count (with 2 columns, 5 becomes 6); it
	 * is -1 if the script failed, and both strings are then null. charIndexList holds {offset,
	 * index} pairs giving each page and the character index where it starts, found by binary
	 * search inside text nodes that cross a page edge. offsetOnIdList gives each '#'-separated id
	 * its page, or -1 when the element has no client rect.
	 */
	@JavascriptInterface
	public void IN3_onPaginateInfoRetrieved(
			int pageCount, String charIndexList, String offsetOnIdList) { // adv. prop
		if(mListener != null) {
			mListener.onAdvPaginateInfoRetrieved(
					pageCount, 
					parseCharIndexArray(pageCount, charIndexList), // char indices
					parseIdOffsetMap(offsetOnIdList)); // split offset info
		}
	}
	
	/**
	 * @param pageCount
	 * @param jsonCharIndexList 
	 */
	static int[] parseCharIndexArray(int pageCount, String jsonCharIndexList) {
		// Pages without an entry keep -1. For example, pageCount 3 with
		// [{offset:0,index:0},{offset:2,index:812}] gives [0,-1,812], and a pageCount of -1 gives
		// an empty array.
		int[] pageIndexArray = new int[Math.max(pageCount, 0)];
		Arrays.fill(pageIndexArray, -1);
		
		try {
			JSONArray jsonPageIndexList = new JSONArray(jsonCharIndexList);
			for(int i=0; i < jsonPageIndexList.length(); i++) {
				JSONObject jsonPageIndex = jsonPageIndexList.getJSONObject(i);
				int offset = jsonPageIndex.getInt("offset");
				int index = jsonPageIndex.getInt("index");
				// An offset outside 0..pageCount-1 throws, and the catch below ends the loop
				// there; entries already written stay, and later ones are lost.
				pageIndexArray[offset] = index; 
			} // end of for
		} catch(Exception e) {
			sLogger.debug("fail to get page char indices. e= " + e);
		} // end of try-catch

		return pageIndexArray;
	}
	
	/**
	 * The array constructor of JSONArray needs a newer API level, hence the lint suppression. The
	 * output is the reverse of parseCharIndexArray, for example [0,-1,812], and any failure yields
	 * [].
	 */
	@SuppressLint("NewApi")
	static String stringifyPageIndexArray(int[] pageIndexArray) {
		try {
			JSONArray ja = new JSONArray(pageIndexArray);
			return ja.toString();
		} catch(JSONException e) {
			sLogger.debug("fail to stringify page indices. e=" + e);
		}
		
		return "[]";
	}
	
	/**
	 * @param jsonOffsetOnIdList ex. [{"id":"a","offset":4}, {"id":"b","offset":-1}]
	 * @return
	 */
	static Map<String, Integer> parseIdOffsetMap(String jsonOffsetOnIdList) {
		// Returns null for null input, an empty array or any parse failure, so callers get either
		// a full map or null, never a partial one. The javadoc example gives {a=4, b=-1}, and a
		// repeated id keeps its last offset.
		if (jsonOffsetOnIdList == null)
			return null;
		
		Map<String, Integer> map = null;
		try {
			JSONArray ja = new JSONArray(jsonOffsetOnIdList);
			if (ja.length() == 0)
				return null;
			
			map = new HashMap<String, Integer>(ja.length());
			for (int i=0; i<ja.length(); i++) {
				JSONObject idOffset = ja.getJSONObject(i);
				String id = idOffset.getString("id");
				int offset = idOffset.getInt("offset");
				map.put(id, offset);
			} // end of for
		} catch(Exception e) {
			sLogger.debug("fail to get id-offset map. e=" + e);
			map = null;
		}
		return map;
	}
	
	/**
	 * Receives {keyword, list} from the keyword-search script, whose string ends after the
	 * function body, so the caller must append the arguments and closing parenthesis. That script
	 * lowercases each body text node but not the keyword. It records every match as {seq,
	 * matchCharIndex, neighborText}, with up to j characters of context on each side. For keyword
	 * ab in the node xabyab, repeated indexOf calls give node offsets 1 and 4. The listener is
	 * called even when parsing fails, with a null keyword or list.
	 */
	@JavascriptInterface
	public void IN3_onFindCompleted(String jsonMatchResultList) {
		if(mListener != null) {
			String keyword = null;
			In3MatchResult[] resultList = null;
			
			try {
				JSONObject jsonParam = new JSONObject(jsonMatchResultList);
				keyword = jsonParam.getString("keyword");
				resultList = parseMatchResult(jsonParam);
			} catch(Exception e) {
				sLogger.debug("fail to read search results. e=" + e);
			}
			
			mListener.onFindCompleted(keyword, resultList);
		}
		
	}
	
	/**
	 * @param jsonParam
	 * @return
	 */
	private static In3MatchResult[] parseMatchResult(JSONObject jsonParam) {
		// An empty list gives null, not an empty array. An entry with a negative seq or
		// matchCharIndex is skipped, which leaves null in its slot, and a missing key throws and
		// discards the whole list.
		try {
			JSONArray jsonResultArray = jsonParam.getJSONArray("list");
			if (jsonResultArray == null || jsonResultArray.length() == 0)
				return null;
			
			In3MatchResult[] results = new In3MatchResult[jsonResultArray.length()];
			
			for(int i=0; i<jsonResultArray.length(); i++) {
				JSONObject jsonMatchResult = null;
				jsonMatchResult = jsonResultArray.getJSONObject(i);
				
				In3MatchResult mr = new In3MatchResult();
				mr.seq = jsonMatchResult.getInt("seq");
				
				mr.charIndex = jsonMatchResult.getInt("matchCharIndex");
				// skip the case of invalid seq, charIndex
				if (mr.seq < 0 || mr.charIndex < 0)
					continue;
				
				mr.neighborText = jsonMatchResult.getString("neighborText");
				results[i] = mr;
			} // end of for
			
			return results;
		} catch(Exception e) {
			sLogger.debug("fail to read result list. e=" + e);
		} // end of
		return null;
	}

	/** TTS 문장이 준비된 경우의 Javascript Interface 콜백 */
	@JavascriptInterface
	public void IN3_onSentenceReady(String jsonParam, int index) {
		// Passes the page's JSON and index on unchanged; the index arrives as the listener's kind
		// argument.
		mListener.onSentenceReady(jsonParam, index);
	}
	
	/** 더 이상 TTS 문장이 없는 경우의 Javascript Interface 콜백 */
	@JavascriptInterface
	public void IN3_onNoMoreSentence() {
		mListener.onNoMoreSentence();
	}
	

	public interface EpubJsInterfaceListener {
		/**
		 * Receives only those hit results that no hitTest call was waiting for.
		 */
		void onHittestResult(In3HitTestResult htr);
		
		// callback to send via android bridge
		void onSelectionClear();
		void onSelectionUpdated(SelectionInfoImpl selInfo);
		void onSelectionInfo(SelectionInfoImpl selInfo);
		
		void onJsCallback(WebView target, String cmdType, String cmdCode, JSONObject param);
		void onJsError(WebView target, String cmdType, String cmdCode, JSONObject param, int resultCode, String message);
		
		void onAdvPaginated(boolean result);
		/**
		 * pageIndexArray is the array from parseCharIndexArray, filled with -1 where a page has no
		 * entry, and offsetOnIdMap may be null.
		 */
		void onAdvPaginateInfoRetrieved(
				int pageCount, int[] pageIndexArray, Map<String, Integer> offsetOnIdMap); // adv.
		/**
		 * keyword and resultList are null when the result JSON could not be read, and resultList
		 * is also null when nothing matched.
		 */
		void onFindCompleted(String keyword, In3MatchResult[] resultList); // adv
		
		/** TTS 문장 처리 Callback 정의 */
		void onSentenceReady(String sentenceJson, int kind);
		void onNoMoreSentence();
	}
	
	/**
	 * With a semaphore (lock true), this is the shared object that hitTest and the callback both
	 * touch. Without one, it is a one-off result handed to the listener, and every acquire and
	 * release is skipped.
	 */
	public static class In3HitTestResult {
		private Semaphore available;
		/**
		 * x and y double as state: -2 means idle, -1 means waiting for a reply, and any other
		 * value is the coordinate the result belongs to. They are volatile so that the polling
		 * thread sees the callback's writes.
		 */
		public volatile int x; // from UI
		public volatile int y; // from UI
		
		public boolean hasLink;
		public boolean hasOnClick;
		public boolean hasJQueryEvent;
		
		public boolean isTextInput;
		public boolean isTextArea;
		public boolean isImgTag;
		public boolean isMultiMediaTag;
		public boolean isScrollable;
		public boolean isAnnotation;
		
		public String href;
		public String imgSrc;
		public String markerId;
		
		public In3HitTestResult(boolean lock) {
			available = lock ? new Semaphore(1) : null;
			reset();
		}
		
		private void reset() {
			x = -2;
			y = -2;
		}
		
		private boolean isWating() {
			return (x == -1 && y == -1);
		}
		
		/**
		 * Both coordinates are set while the semaphore is held, so the callback's isWating check
		 * never sees one of them at -1 and the other not.
		 */
		private void startWaiting() throws InterruptedException {
			if (available != null) available.acquire();
			x = -1;
			y = -1;
			if (available != null) available.release();
		}
		
		private void cancelWaiting() throws InterruptedException {
			if (available != null) available.acquire();
			reset();
			if (available != null) available.release();
		}
		
		/**
		 * Writes every field while holding the semaphore when there is one, in the same order as
		 * the parameters.
		 */
		private void setResult(
				int x, int y, boolean hasLink, boolean hasOnClick,
				boolean hasJQueryEvent, boolean isTextInput,
				boolean isTextArea, boolean isImgTag, boolean isMultiMediaTag, boolean isScrollable, boolean isAnnotation,
				String href, String imgSrc, String markerId)
				throws InterruptedException {
			if (available != null) available.acquire();
			this.x = x;
			this.y = y;
			this.hasLink = hasLink;
			this.hasOnClick = hasOnClick;
			this.hasJQueryEvent = hasJQueryEvent;
			this.isTextInput = isTextInput;
			this.isTextArea = isTextArea;
			this.isImgTag = isImgTag;
			this.isMultiMediaTag = isMultiMediaTag;
			this.isScrollable = isScrollable;
			this.isAnnotation = isAnnotation;
			this.href = href;
			this.imgSrc = imgSrc;
			this.markerId = markerId;
			if (available != null) available.release();
		}
		
		/**
		 * Debug form with short flag labels; href is printed only when hasLink is true, ending as
		 * "> href]".
		 */
		@Override
		public String toString() {
			return In3HitTestResult.class.getSimpleName() +
					"[L:" + hasLink + " | OC:" + hasOnClick + " | JE:" + hasJQueryEvent +
					" | TI:" + isTextInput + " | TA:" + isTextArea + " | I:" + isImgTag +
					" | MM:" + isMultiMediaTag + " | S:" + isScrollable + " | A:" + isAnnotation + 
					(hasLink ? (" > " + href + "]") : "]");
		}
	}

	/**
	 * 텍스트 검색 결과
	 */
	public static class In3MatchResult {
		/**
		 * Match number from the search script, counted from 0 across the whole document in text
		 * order.
		 */
		public int seq;
		/** the js charIndex of matched token */
		public int charIndex;
		/** the text around the matched token */
		public String neighborText;
		
		/**
		 * -1 marks a field that has not been read yet; parseMatchResult skips entries whose values
		 * are still negative.
		 */
		public In3MatchResult() {
			this.seq = -1;
			this.charIndex = -1;
		}
	}
	
}
