package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.fourth.R;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
        OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {
    private static BookAnnotation mTempBookAnnotation3G = null;

    View _layoutMenu;

    private boolean mIsReadyContents = false;

    private FrameLayout loadingContainer;

    private TouchAreaHelper mTouchAreaHelper;
    public BDBePubView mEpubView;
    Button _buttonscraplist, _buttonsearch, _buttonsetting, _buttonbookmark,
            _buttonSync,_buttonUndo,_buttonRedo;
    TextView _textCurrentPage, _textTotalPage, _text_space_page,_currentPageNo,_currentNo,_currentTotalNo;
    Button _screenBookmark;
    private TextView mtv_selectToc;
    TextView mBottomTocTitle;
    boolean _isChangeColor;
    private SeekBar sbNavigator; 

    public BookInfo _bookInfo;

    //이전 위치 기억을 위한 변수
    int currentPage;
    int totalPage;
    int checkclk;

    // epubview 페이지 calc후
    Boolean _endOfPageCal;

    //undo,redo
    int _undoPage,_redoPage,_prePage;
    Boolean _useUndo,_useRedo;

    int _leftPage, _rightPage;
    boolean _isDualPage;

    // 공유 //////////////////////////////////////
    SharedPreferences.Editor mEdit1;
    private String mSelectedText;
    
    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper
    {
        @Override
        public void OnReadyContentOnUI(boolean runaReady, String strRunaMsg) {
            Log.w("epubviewer", "OnReadyContent : " + runaReady + ", " + strRunaMsg);
            // Records whether the engine reported the content as usable; OnPrepareContent resets
            // it to false.
            mIsReadyContents = runaReady;
            if (null != mEpubView) {
                //리더기 목차 생성
                setTocArray();
                
                // The jump to the saved annotation and hiding the loading overlay wait 100 ms
                // after the ready callback. The saved annotation is cleared after use, so the jump
                // happens only once per stored annotation.
                loadingContainer.postDelayed(new Runnable() {
                    public void run() {
                        // 3G로 열람 시 저장애노테이션 위치로 이동
                        if (null != mTempBookAnnotation3G) {
                            Log.w("epubviewer", "OnReadyContent goto : " + mTempBookAnnotation3G.annotationId);
                        	mEpubView.GotoPageByCfi(mTempBookAnnotation3G.chapterNo, mTempBookAnnotation3G.startOffset);
                            mTempBookAnnotation3G = null;
                        }
                        loadingContainer.setVisibility(View.GONE);                                      
                    }
                }, 100);
            }
        }        

        @Override
        public void OnPrepareContentOnUI() {
            Log.w("epubviewer","OnPrepareContent : ");
            mIsReadyContents = false;
             // Skips the progress indicator when the fragment is not attached.
             if (isAdded()) {			                
                showLoadingProgress();                
            }      
        }

        @Override
        public void OnPageChangedOnUI(int curPage, int TotalPage) {
           Log.w("epubviewer","OnPageChanged : " + curPage + "/" + TotalPage);
            if (null != mEpubView) {
            	_endOfPageCal=true;
            	
                // A page change always leaves single-page mode set.
                if(_isDualPage){
                	_isDualPage = false;
                }
            	
            	// Position fields and lastReadPercent are only updated while the stored page does
            	// not exceed the new total. The labels and seek bar below still read currentPage,
            	// so a skipped update shows the previous page number.
            	if(currentPage <= TotalPage){
	                // A negative page from the engine is shown as page 1.
	                currentPage = curPage < 0 ? 1 : curPage;
	                totalPage = TotalPage;
	                _leftPage = currentPage;
                    _rightPage = currentPage;
	                // Rounds up, so any partial progress counts as the next whole percent: page 1
	                // of 250 gives ceil(0.4) = 1, and page 249 of 250 gives ceil(99.6) = 100.
	                // TotalPage of zero makes the double division infinite or NaN, and the int
	                // cast then yields a meaningless percent.
	                int mPersent = (int) Math.ceil((double) currentPage/ (double) TotalPage * 100);
					_bookInfo.lastReadPercent = "" + mPersent;
			    }
            	_currentPageNo.setText("" + currentPage);
    			_currentTotalNo.setText("" + TotalPage);
    			_textCurrentPage.setText("" + currentPage);
    			_textTotalPage.setText("" + TotalPage);
                
    			//하단에 목차별 챕터이름 표시
    			String index = getTocTitle(curPage);
    			mBottomTocTitle.setText(index);
            	
    			if (sbNavigator != null) {
                    sbNavigator.setMax(TotalPage);
                    sbNavigator.setProgress(currentPage);
                }
                
                //undo,redo
                if(_prePage != currentPage){
                	if(_useUndo){
                		_useUndo = false;
                		_prePage = currentPage;
                		_undoPage=0;
                		
                		_buttonUndo.setEnabled(false);
                		_buttonRedo.setEnabled(true);
                		
                	}else if(_useRedo){
                		_useRedo = false;
                		_prePage = currentPage;
                		_redoPage=0;
                		
                		_buttonUndo.setEnabled(true);
                		_buttonRedo.setEnabled(false);
                		
                	}else{
                		// The first page change after opening (_prePage still below 1) only
                		// records the starting page. Later ordinary moves remember the previous
                		// page as the undo target and clear the redo option.
                		if(_prePage >= 1){
                    		_undoPage = _prePage;
                    		_prePage = currentPage;
                    		
                    		_buttonUndo.setEnabled(true);
                    		_buttonRedo.setEnabled(false);
                		}else{
                    		_prePage = currentPage;
                    		_buttonUndo.setEnabled(false);
                    		_buttonRedo.setEnabled(false);
                    	}
                	}
                }
                
                checkclk = 0;
                setTTS_CurrentPage(currentPage, totalPage);
            }            
            mtv_selectToc.setVisibility(View.GONE);
            checkBookmark();
            SavePageState();
        }

        @Override
        public void OnPageCalcStatusOnUI(int curPage, int TotalPage) {
            Log.w("epubviewer","OnPageCalcStatus : " + curPage + ", " + TotalPage);
            
            // While pages are still being counted, features that need page numbers stay disabled.
            // Settings remain enabled.
            _endOfPageCal=false;
            // 바로가기 메뉴
            _buttonscraplist.setEnabled(false);
			_buttonsearch.setEnabled(false);
			_buttonSync.setEnabled(false);
			_buttonsetting.setEnabled(true);
			
			_screenBookmark.setEnabled(false);
			_buttonbookmark.setEnabled(false);
            
            // indicator 관련
        	sbNavigator.setEnabled(false);
            // Here the two numbers report calculation progress rather than a reading position, and
            // the result is shown as a percent: 30 of 120 gives 25%. The float cast truncates, and
            // a zero TotalPage gives NaN or infinity.
            float mPersent = ((float)curPage/(float)TotalPage) * 100;
			_text_space_page.setText(" " + (int)mPersent + "%");
			_currentNo.setText((int)mPersent +"%");
			
			_textCurrentPage.setVisibility(View.GONE);
			_textTotalPage.setVisibility(View.GONE);
			_currentPageNo.setVisibility(View.GONE);
			_currentTotalNo.setVisibility(View.GONE);
           
        }

        @Override
        public void OnPageCalcStartOnUI() {
            Log.w("epubviewer","OnPageCalcStart : "); 
            
            
           	_endOfPageCal=false;
			
			//바로가기메뉴 비활성화
			_buttonscraplist.setEnabled(false);
			_buttonsearch.setEnabled(false);
			_buttonSync.setEnabled(false);
			_buttonsetting.setEnabled(true);
			
			_screenBookmark.setEnabled(false);
			_buttonbookmark.setEnabled(false);
			
			// indicator 관련
        	sbNavigator.setEnabled(false);
            _textCurrentPage.setVisibility(View.GONE);
			_textTotalPage.setVisibility(View.GONE);
           
			//화면 접근 후 페이지 설정이 완료되지 전까지 "전자책 불러오는 중" 임시메세지표시
			_text_space_page.setText(R.string.loading_ebook);
			 _currentPageNo.setVisibility(View.GONE);
             _currentNo.setText(R.string.loading_ebook);
             _currentTotalNo.setVisibility(View.GONE);
        }

        @Override
        public void OnPageCalcEndOnUI(int curPage, int TotalPage) {
            Log.w("epubviewer","OnPageCalcEndOnUI : " + curPage + ", " + TotalPage);
            
            // The position is stored before the null check, so a later OnPageChanged compares
            // against these final counts even if the view is gone.
            currentPage = curPage;
            totalPage = TotalPage;
            if (null != mEpubView) {
                Log.w("epubviewer", "OnPageCalcEnd : " + curPage + ", " + TotalPage);
                if (sbNavigator != null) {
                    sbNavigator.setMax(TotalPage);
                }
                int t = TotalPage;
                _textCurrentPage.setVisibility(View.VISIBLE);
                _textTotalPage.setVisibility(View.VISIBLE);
                _text_space_page.setText("/");
                _textCurrentPage.setText("" + currentPage);
                _textTotalPage.setText("" + t);
                
                _currentPageNo.setVisibility(View.VISIBLE);
                _currentTotalNo.setVisibility(View.VISIBLE);
                // number dialog 숫자 변경
                _currentNo.setText("/");
                _currentPageNo.setText("" + currentPage);
                _currentTotalNo.setText("" + t);             
                setTTS_CurrentPage(currentPage, t);

				// 바로가기 메뉴
				_buttonscraplist.setEnabled(true);
				_buttonsearch.setEnabled(true);
				_buttonSync.setEnabled(true);
				_buttonsetting.setEnabled(true);
				
				_screenBookmark.setEnabled(true);
				_buttonbookmark.setEnabled(true);
								
				sbNavigator.setEnabled(true);
				
				// Marks the page calculation as finished only after every control has been
				// re-enabled.
				_endOfPageCal=true;
				
				//목차 읽어오기
				setTocArray();

            }
        }

        @Override
        public void OnGetLastCfiOnUI(String pageCfi) {
            Log.w("epubviewer","OnGetLastCfi : " + pageCfi);
        }

        @Override
        public void OnAnnotationSelectedOnUI(BDBePubMenuType menuType, String AnnotationId, int x, int y, String selText) {
            Log.w("epubviewer", "------------OnAnnotationSelected-----------");
            Log.d("epubviewer","menuType : " + menuType);
            Log.d("epubviewer","annotationId : " + AnnotationId);
            Log.d("epubviewer", "------------OnAnnotationSelected-----------");
            
            // Looked up before the menu type is checked. It is null when no stored annotation
            // matches the id, and the color and memo branches check for that.
            BookAnnotation oldDto = getDBHelper().selectBookAnnotation(AnnotationId);
            
            // 하이라이트 삭제
            if(menuType == BDBePubMenuType.DELETE_HIGHLIGHT_MENU) { 
                if (null != mEpubView) {
                    // The DB row is removed before the engine deletes its annotation.
                    // OnAnnotationDeleted repeats the DB delete when the engine reports back.
                    getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);
                    mEpubView.DeleteAnnotation(AnnotationId); 
                }
            }
            // 하이라이트 색 바꾸기
            else if(menuType == BDBePubMenuType.CHANGE_COLOR_MENU) {
                
                if (null != mEpubView && null != oldDto) {
                    _isChangeColor=true;
                    // The color popup reads these preference keys, so they are committed before
                    // the popup fragment is created.
                    mEdit1.putString("Status", oldDto.statusCd);
                    mEdit1.putString("changeHcolor", "1");   
                    mEdit1.putString("annotationId", AnnotationId);
                    mEdit1.commit();
                    
                    // The stored width and height must be numeric strings; parseInt throws
                    // otherwise.
                    int width = Integer.parseInt(oldDto.width);
					int height = Integer.parseInt(oldDto.height);
                    int top=y;              
                    int left=x;             
                    
                	CremaEPUBHilightColorFragment fragmentColor = new CremaEPUBHilightColorFragment();               
                    showDownArrowPopup(left, top, width, height);
                    replaceFragment(R.id.popup_fragment_container,fragmentColor);
                }
            }
            // 메모 추가 or 메모뷰
            else if(menuType == BDBePubMenuType.VIEW_MEMO_MENU) {      
                mEdit1.putString("menuType", menuType + "");
                mEdit1.putString("ebookId", _bookInfo.ebookId);
                mEdit1.putString("annotationId", AnnotationId);
                // Unlike the color branch, oldDto is not checked for null here.
                mEdit1.putString("Status", oldDto.statusCd);
                mEdit1.commit();
                
                toggleMenu(false);             
                CremaEPUBEditMemoFragment anotationmemofragment = new CremaEPUBEditMemoFragment ();
                AddModalFragment(R.id.fragment_container, anotationmemofragment);
            }
            // 메모 삭제
            else if(menuType == BDBePubMenuType.DELETE_MEMO_MENU) {
                if (null != mEpubView) {
                    getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);
                    mEpubView.DeleteAnnotation(AnnotationId);               
                }
            }
            // 하이라이트 -> 메모화
            else if(menuType == BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU) {    
                if (null != oldDto) {
                                       
                    ViewMemoMenu(AnnotationId,oldDto,menuType);
                }
            }
            // 페이스북
            else if(menuType == BDBePubMenuType.FACEBOOK_MENU) {
                Log.d("epubviewer", "===== FACEBOOK_MENU");
                // Commits any edits still pending in the editor before the share starts.
                mEdit1.commit();
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{
                    publishStoryFacebook(selText);
                }
            }
            // 트위터
            else if(menuType == BDBePubMenuType.TWITTER_MENU) {
                Log.d("epubviewer", "===== TWITTER_MENU");
                mEdit1.commit();
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{
                	mSelectedText = selText;
                	// For the store code at index 5, the post goes out without a goods-number
                	// lookup. Other stores first request the goods number, and the reply
                	// identifier decides which share continues.
                	if(_bookInfo.storeId.equals(Const.STORE_CODES[5])){            		
            			publishStoryTwitter(null);
                	}else{
                		JHHttpConnection conn = new JHHttpConnection();
                        // saleType "2" requests goods type 11, and any other value requests 02.
                        // The request times out after 10000 ms.
                        conn.get(getActivity(), CremaEPUBMainFragment.this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode 
                        		+ "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAtwitter",
            	                new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);        
                	}                	
                }
            }
            // 에버노트
            else if(menuType == BDBePubMenuType.EVERNOTE_MENU) {
                Log.d("epubviewer", "===== EVERNOTE_MENU");
                mEdit1.commit();
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{                	
                	mSelectedText = selText;
                	if(_bookInfo.storeId.equals(Const.STORE_CODES[5])){
                		publishEvernote(null);	
                	}else{
                		JHHttpConnection conn = new JHHttpConnection();
                        conn.get(getActivity(), CremaEPUBMainFragment.this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode 
                        		+ "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAevernote",
            	                new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);                    	
                	}             	
                }
            }    
        }

        @Override
        public void OnAnnotationDeletedOnUI(int refCode, String AnnotationId) {
            Log.w("epubviewer", "===== OnAnnotationDeleted : " + AnnotationId);
            Log.w("epubviewer", "===== result : " + refCode);        
            getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);               
        }
        
        @Override
        public void OnAnnotationCreatedOnUI(int reault, BDBePubAnnotationItem AnnotationItem) {
            Log.w("epubviewer", "------------OnAnnotationCreated-----------");
            // Continues when the item is null or has a non-empty id. A null item is passed on to
            // the logging and DB calls unchanged.
            if (null == AnnotationItem || !TextUtils.isEmpty(AnnotationItem.AnnotationId)) {
                Log.ShowFiled(AnnotationItem);
                Log.d("viewerdebug", "------------OnAnnotationCreated-----------");
                DBService dbService = new DBService();
                dbService.setDBHelper(getDBHelper());               
                // totalPage is passed along with the item, so annotations created before the page
                // count finishes get whatever count was last stored.
                dbService.insertOrUpdateAnnotationInEPUB(_bookInfo,AnnotationItem, totalPage);
            }
        }

        @Override
        public void OnPreviousPageOnUI(boolean isfling) {
            Log.w("viewerdebug", "OnPreviousPage : isFling = " + isfling);
            mTouchAreaHelper.onClickedPreviousPageArea(isfling);
          
        }

        @Override
        public void OnNextPageOnUI(boolean isfling) {
            Log.w("epubviewer","OnNextPage : isfling = " + isfling);
            mTouchAreaHelper.onClickedNextPageArea(isfling);
           
        }

        @Override
        public void OnShowMenuOnUI() {
            Log.w("epubviewer","===== OnShowMenu");        
            mtv_selectToc.setVisibility(View.GONE);
            // Toggles the menu: it opens when currently hidden and closes otherwise.
            toggleMenu(_layoutMenu.getVisibility() == View.GONE);
        }

        @Override
        public void onPreviousPageOnScroll()
        {
            movePreviousPage();
        }

        @Override
        public void onNextPageOnScroll()
        {
            moveNextPage();
        }
    }

}
