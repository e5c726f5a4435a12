package com.lanbevia.cpub.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lanbevia.common.BDBFileUtil;
import com.lanbevia.common.BDBZipHelper;
import com.lanbevia.common.BDBZipInnerFile;
import com.lanbevia.common.ELog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kr.co.pelbenex.ebook.drm.IDSClientManager;
import kr.co.pelbenex.ebook.drm.IDSClientManager_v2;

/**
 * 가능한 케이스 :
 * 1. 단일 파일
 * 2. ZIP ( CPUB )
 * 3. 이미지 경로
 * @brief 목록 알고리즘, 타겟 영역 페이지 및 좌/우 페이지 처리를 담당
 *	- 현재 페이지 처리 
 *
 */
public class BDBImageController {
	
	public enum SUPPORT_MODE {
		CPUB, ZIP, FILE, DIRECTORY
	}

	public enum DISPLAY_MODE {
		ONE_PAGE, TWO_PAGE, JOIN_PAGE
	}

	public enum ORIENTATION_MODE {
		RIGHT_TO_LEFT, LEFT_TO_RIGHT
	}

	private static String META_RIGHTS = "META-INF/rights.xml";
	private static String META_ENCRYPTS = "META-INF/encryption.xml";

	private String 	mDrmVersion = "";
	private IDSClientManager_v2 idsMgr2 = null;
	private IDSClientManager idsMgr = null;
	private boolean m_IsDRM = false;
	private BDBZipInnerFile m_MetaEnc      = new BDBZipInnerFile();
	private BDBZipInnerFile m_MetaRights   = new BDBZipInnerFile();
	private byte[]          m_BytesMetaEnc = null;
	private byte[]          m_BytesMetaRights = null;
	
	private String mLibraryId = "";
	private String mUserId = "";
	private String mMailId = "";

	private BDBZipHelper mZipMgr = null;

	private SUPPORT_MODE mSupportMode = SUPPORT_MODE.CPUB;
	private DISPLAY_MODE mDisplayMode = DISPLAY_MODE.TWO_PAGE;
	private ORIENTATION_MODE mOrientMode = ORIENTATION_MODE.RIGHT_TO_LEFT;
	
	// Member variables for compress file
	private String CompressFilePath = "";
	
	private String RootPath = "";
	private String FilePath = "";

	private int mCurrentIndex = 0;		
	private int mCurrentSubIndex = 0;		// 0:left, 1:right
	
	private int mTotal = 0;
	private int mOrgTotal = 0;

	private Bitmap mBitmapData = null;
	private Bitmap mBitmapLeft = null;
	private Bitmap mBitmapRight = null;
	
	public List<String> mOrgFileList = new ArrayList<String>();
	public List<BDBZipInnerFile> mSortFileList = new ArrayList<BDBZipInnerFile>();
	public List<BDBZipInnerFile> mSortThumbFileList = new ArrayList<BDBZipInnerFile>();

	private static final Comparator<String> ImgComparator = new Comparator<String>(){

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(String object1, String object2) 
		{	
			return collator.compare(object1, object2);
		}
	};
	
	private static final Comparator<BDBZipInnerFile> ImgZipComparator = new Comparator<BDBZipInnerFile>() {

		private final Collator collator = Collator.getInstance(); 

		@Override
		public int compare(BDBZipInnerFile object1, BDBZipInnerFile object2) 
		{
			return collator.compare(object1.Path,  object2.Path);
		}
	};
	
	
	/**
	 *	@breif Constructor 
	 *	@param Context context
	 *	@param String compressFilePath - 전체 파일 경로 ( 2 depth )
	 *	@param String directoryPath - 이미지 디렉토리 경로
	 *	@param String filePath - 현재 페이지의 정보
	 *	@param SUPPORT_MODE - 지원하는 컨텐츠의 타입
	 *	@param DISPLAY_MODE DisplayMode - 화면에 표시하는 모드
	 *	@param int startPage - 시작 페이지
	 *	@param boolean isDrm - DRM CPUB 여부
	 *	@param String drmVersion - DRM 버전 정보
	 *	@param String libraryId - 기관 ID
	 *	@param String userId - 사용자 ID
	 *	@param String mailid - 메일 ID
	 *	@return None
	 */
	public BDBImageController(Context context, String compressFilePath, String directoryPath, String filePath, SUPPORT_MODE mode, DISPLAY_MODE DisplayMode, int startPage, boolean isDrm, String drmVersion, String libraryId, String userId, String mailid)
	{
		idsMgr2 = IDSClientManager_v2.getInstance(context);
		idsMgr = IDSClientManager.getInstance(context);
		mZipMgr = new BDBZipHelper(); 

		CompressFilePath = compressFilePath;
		RootPath = directoryPath;
		FilePath = filePath;
		mSupportMode = mode;
		mDisplayMode = DisplayMode;
		// startPage counts from 1 and is stored as a 0-based index; zero or negative values start
		// at the first page. For example, startPage 5 gives index 4.
		mCurrentIndex = startPage > 0 ? startPage - 1 : 0;
		if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
			// In JOIN_PAGE mode the index must be even so that pairs (0,1), (2,3) and so on are
			// joined; startPage 6 gives index 5, which is lowered to 4.
			if (mCurrentIndex % 2 > 0 ) {
				--mCurrentIndex;
			}
		}

		m_IsDRM = isDrm;
		mLibraryId = libraryId;
		mUserId = userId;
		mMailId = mailid;
		mDrmVersion = drmVersion;
		


		if ( mSupportMode == SUPPORT_MODE.CPUB ) {
			int fileCount = 0;

			try {
				if ( mZipMgr.OpenZipFile(compressFilePath) == 0 ) {

					fileCount = mZipMgr.getCountFileInZip();
					if ( fileCount > 0 ) {
						String[] arrList = mZipMgr.getUnzipFileList();
						for ( int i=0; i<arrList.length; i++ ) {
							String ext = BDBFileUtil.GetExtensionByFileName(arrList[i]);
							if ( ext.equalsIgnoreCase("jpg") 
								||
								ext.equalsIgnoreCase("png") 
								||
								ext.equalsIgnoreCase("gif") 
								) 
							{
								BDBZipInnerFile d = new BDBZipInnerFile();
								d.idx = i;
								d.Path = arrList[i];
								// Entries whose path contains ".thum" after the first character go
								// to the thumbnail list, so they never count as pages in mTotal.
								if ( d.Path.indexOf(".thum") > 0 ) {
									mSortThumbFileList.add(d);
								}
								else {
									mSortFileList.add(d);
								}
							}
							else {
								if ( m_IsDRM ) {
									// The DRM metadata entries are matched by exact path only; if
									// they are missing, their idx keeps the default of a fresh
									// BDBZipInnerFile.
									if ( arrList[i].equals(META_ENCRYPTS) ) {
										m_MetaEnc.idx = i;
										m_MetaEnc.Path = arrList[i];
									}
									else if ( arrList[i].equals(META_RIGHTS) ) {
										m_MetaRights.idx = i;
										m_MetaRights.Path = arrList[i];
									}
									ELog.e (this, arrList[i] );
								}
							}
						}

						// 목록 정렬
						Collections.sort(mSortFileList, ImgZipComparator);
						// Both lists are sorted by path with the default locale Collator, so page
						// order follows the locale collation of names, not the order of entries in
						// the archive.
						Collections.sort(mSortThumbFileList, ImgZipComparator);
						
						// 메타 정보 로드
						LoadMetaInCPUB();

						// 비트맵 로드
						LoadBitmap();

					}

					// In CPUB mode the total counts only the non-thumbnail images; if the archive
					// cannot be opened, mTotal stays 0.
					mOrgTotal = mSortFileList.size();
					mTotal = mOrgTotal;
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		else if ( mSupportMode == SUPPORT_MODE.ZIP ){
			try {
				if ( mZipMgr.OpenZipFile(compressFilePath) == 0 ) {
					int count = mZipMgr.getCountFileInZip();
					if ( count > 0 ) {
						String[] arrList = mZipMgr.getUnzipFileList();
						for ( int i=0; i<arrList.length; i++ ) {
							if ( !isPageImage(arrList[i]) ) {
								continue;
							}
							BDBZipInnerFile d = new BDBZipInnerFile();
							d.idx = i;
							d.Path = arrList[i];
							mSortFileList.add(d);
							// In ZIP mode the same entry objects go into both lists, and only
							// image entries count as pages.
							mSortThumbFileList.add(d);
						}
						// 목록 정렬
						Collections.sort(mSortFileList, ImgZipComparator);
						Collections.sort(mSortThumbFileList, ImgZipComparator);

						// 비트맵 로드
						LoadBitmap();
					}
					
					// In ZIP mode the total is the number of image entries in mSortFileList.
					mOrgTotal = mSortFileList.size();
					mTotal = mOrgTotal;
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		else if ( mSupportMode == SUPPORT_MODE.FILE ) {
			LoadSingleBitmap();
			mTotal = 1;
			mOrgTotal = 1;
		}
		else if ( mSupportMode == SUPPORT_MODE.DIRECTORY ) {
			// 1. 파일 목록 불러오기
			LoadFileListFromDir();
			mOrgTotal = mTotal;
		}
	}
	
	/**
	 *	@breif 이미지를 삭제함
	 *	@param None
	 *	@return None
	 */
	public void dismiss() {
		
		CleanBitmap();
		
		mOrgFileList.clear();
		// After dismiss the lists are null, so any later call that reads them throws; the
		// controller cannot be used again.
		mOrgFileList = null;
		
		mSortFileList.clear();
		mSortFileList = null;
		
		mSortThumbFileList.clear();
		mSortThumbFileList = null;
		
		if ( mSupportMode == SUPPORT_MODE.ZIP 
				|| 
			 mSupportMode == SUPPORT_MODE.CPUB
			)
		{
			mZipMgr.CloseZipFile();
		}
	}
	/**
	 *	@breif CPUB의 DRM 메타 정보를 로드함
	 *	@param None
	 *	@return None
	 */
	private void LoadMetaInCPUB() {
		
		m_BytesMetaEnc = null;
		m_BytesMetaRights = null;
		
		if ( m_IsDRM )
		{
			
			// Load rights.xml
			if ( mZipMgr.getDataInZip( m_MetaRights.idx ) > 0 ) {
				m_BytesMetaRights = mZipMgr.getMemFile();
		    }
			
			// Load encryption.xml
			if ( mZipMgr.getDataInZip( m_MetaEnc.idx ) > 0 ) {
				m_BytesMetaEnc = mZipMgr.getMemFile();
		    }
		}
	}
	
	/**
	 *	@breif DRM 메타 정보로 CPUB 권한 검증
	 *	@param None
	 *	@return true이면 검증 성공
	 */
	private boolean CheckCPUBWithDRM() {
		

		int result ;
		
		// Version "1" sends the user as "userId@mailId" to the v2 manager; any other value,
		// including null, goes to the older manager with the plain user id.
		if ( mDrmVersion != null && mDrmVersion.equals("1") )
		{      
			result = idsMgr2.verifyForCPUB(mLibraryId, (mUserId+"@"+mMailId), m_BytesMetaRights, m_BytesMetaEnc);
		}
		else
		{
			result = idsMgr.verifyForCPUB(mLibraryId, mUserId, m_BytesMetaRights, m_BytesMetaEnc);
		}

		// Any nonzero result from verifyForCPUB counts as a failure.
		if (result != 0) {
	         // failure
			return false;
	    }
		
		return true;
	}
	
	/**
	 *	@breif 현재 화면 표시 모드 가져오기
	 *	@param None
	 *	@return 화면에 표시하는 모드
	 */
	public DISPLAY_MODE getDisplayMode() {
		return mDisplayMode;
	}
	
	/**
	 *	@breif 화면에 표시하는 모드 변경
	 *	@param DISPLAY_MODE displayMode - 화면에 표시하는 모드
	 *	@return None
	 */
	public void setDisplayMode( DISPLAY_MODE DisplayMode ) {
		mDisplayMode = DisplayMode;
	}
	
	/**
	 *	@breif 보기 정보를 설정
	 *	@param DISPLAY_MODE displayMode - 화면에 표시하는 모드
	 *	@param ORIENTATION_MODE orientationMode - 표시하는 방향 정보
	 *	@return None
	 */
	public void SetOption(DISPLAY_MODE displayMode, ORIENTATION_MODE orientationMode) {

		DISPLAY_MODE oldDisplay = mDisplayMode;		// 이전 모드 

		mDisplayMode = displayMode;
		mOrientMode = orientationMode;

		if ( oldDisplay != mDisplayMode ) {
			// 조인 만큼 인덱스를 낮춤
			if ( mTotal > 0
					&&
					mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) 
			{
				// On switching to JOIN_PAGE an odd index is moved down to the even start of its
				// pair.
				if ( mCurrentIndex % 2 > 0 ) {
					--mCurrentIndex;
				}
				if ( mCurrentIndex < 0  ) {
					mCurrentIndex = 0;
				}
			}
			else if ( mTotal > 0
						&& 
						mDisplayMode == DISPLAY_MODE.ONE_PAGE
						)
			{
				mCurrentSubIndex = 0;				
			}
			else {
				// Only in DIRECTORY mode, where mOrgFileList has entries, is mTotal reset to the
				// original count.
				if ( mTotal > 0 
						&&
						(
							mOrgFileList.size() > 0
						)
				) {
					mTotal = mOrgTotal;
				}

				if ( oldDisplay == DISPLAY_MODE.ONE_PAGE )
				{
					mCurrentSubIndex = 0;
				}
				else if ( oldDisplay == DISPLAY_MODE.JOIN_PAGE )
				{
					
				}
			}
		}
	}


	/**
	 *	@breif 루트 경로 가져오기
	 *	@param None
	 *	@return 루트 경로
	 */
	public String getRootPath() {
		return RootPath;
	}
	/**
	 *	@breif 압축 파일 경로 가져오기
	 *	@param None
	 *	@return 압축 파일 경로
	 */
	public String getCompressFilePath() {
		return CompressFilePath;
	}
	
	/**
	 *	@breif 현재 파일 경로 가져오기
	 *	@param None
	 *	@return 현재 파일 경로
	 */
	public String getFilePath() {
		return FilePath;
	}
	
	/**
	 *	@breif 컨텐츠의 패키지 타입
	 *	@param None
	 *	@return CPUB, ZIP, FILE, DIRECTORY
	 */
	public SUPPORT_MODE getSupportMode() {
		return mSupportMode;
	}

	/**
	 *	@breif 출력 방향 가져오기 ( 왼쪽에서 오른쪽, 오른쪽에서 왼쪽 )
	 *	@param None
	 *	@return 출력 방향
	 */
	public ORIENTATION_MODE getOrientMode() {
		return mOrientMode;
	}
	
	/**
	 *	@breif 현재 인덱스 설정
	 *	- 만약 JOIN_PAGE 모드이고 인덱스가 ODD이면 EVEN 형태로 설정 
	 *	@param index - 설정할 인덱스
	 *	@return None
	 */
	public void setIndex( int index ) 
	{
		if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ){
			mCurrentIndex = index ;
		}
		else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ){
			mCurrentSubIndex = 0;
			mCurrentIndex = index;
		}
		else if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
			if ( index % 2 > 0 ){
				mCurrentIndex = index - 1;
			}
			else {
				mCurrentIndex = index;
			}
		}
		// An index equal to mTotal is pulled back to the last page. Larger indexes are not clamped
		// here.
		if ( mTotal == mCurrentIndex ) {
			--mCurrentIndex;
		}
		if ( mCurrentIndex < 0 ) {
			mCurrentIndex = 0;
		}
	}
	
	
	/**
	 *	@breif 현재 인덱스 증가 ( 모드에 따라서 증가폭 사이 다름 )
	 *	@param None
	 *	@return None
	 */
	public void setIncreaseIndex() 	{

		// >>>>>>> 정 방향
		if ( mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT ) {
			if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ){
				++mCurrentIndex ;				
			}
			else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ){
				// In ONE_PAGE mode each image shows as two halves, so the index only advances
				// after the right half (sub index 1) has been shown.
				if ( mCurrentSubIndex == 1 ) {
					mCurrentSubIndex = 0;
					++mCurrentIndex; 
				}
				else {
					++mCurrentSubIndex;
				}
			}
			else if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
				mCurrentIndex +=2 ;
			}

			// Stepping onto or past mTotal undoes the step, so the last page or pair stays current.
			if ( mCurrentIndex >= mTotal ) {
				if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ){
					mCurrentIndex -= 2;
				}
				else {
					--mCurrentIndex;
				}
			}
		}	
		// <<<<<<< 역 방향
		else {
			if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ){
				--mCurrentIndex ;
			}
			else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ){
				if ( mCurrentSubIndex == 0  ) {
					mCurrentSubIndex = 1;
					--mCurrentIndex;
				}
				else {
					--mCurrentSubIndex;
				}
			}
			else if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
				mCurrentIndex -= 2 ;
			}

			if ( mTotal == mCurrentIndex ) {
				if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ){
					mCurrentIndex -= 2;
				}
				else {
					--mCurrentIndex;
				}
			}
		}

		// Stepping back below the first page stays at index 0 and does not change the sub index.
		if ( mCurrentIndex < 0 ) {
			mCurrentIndex = 0;
		}
	}
	
	/**
	 *	@breif 현재 인덱스 감소 ( 모드에 따라서 감소폭 사이 다름 )
	 *	@param None
	 *	@return None
	 */
	public void setDecreaseIndex() {
		
		// >>>>>>> 정 방향
		if ( mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT ) {
			if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ){
				--mCurrentIndex ;
			}
			else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ){
				if ( mCurrentSubIndex == 0  ) {
					mCurrentSubIndex = 1;
					--mCurrentIndex;
				}
				else {
					--mCurrentSubIndex;
				}
			}
			else if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
				mCurrentIndex -= 2 ;
			}

			if ( mTotal == mCurrentIndex ) {
				if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ){
					mCurrentIndex -= 2;
				}
				else {
					--mCurrentIndex;
				}
			}

			
		}	
		// <<<<<<< 역 방향
		else {
			if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ){
				++mCurrentIndex ;				
			}
			else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ){
				if ( mCurrentSubIndex == 1 ) {
					mCurrentSubIndex = 0;
					++mCurrentIndex; 
				}
				else {
					++mCurrentSubIndex;
				}
			}
			else if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ) {
				mCurrentIndex +=2 ;
			}

			if ( mCurrentIndex >= mTotal ) {
				if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE ){
					mCurrentIndex -= 2;
				}
				else {
					--mCurrentIndex;
				}
			}
		}

		if ( mCurrentIndex < 0 ) {
			mCurrentIndex = 0;
		}
	}

	/**
	 *	@breif 현재 인덱스 값
	 *	@param None
	 *	@return mCurrentIndex 현재 인덱스
	 */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	/**
	 *	@breif 현재 서브 인덱스 값
	 *	@param None
	 *	@return mCurrentSubIndex 현재 서브 인덱스
	 */
	public int getCurrentSubIndex() {
		return mCurrentSubIndex;
	}
	
	/**
	 *	@breif 전체 이미지 수
	 *	@param None
	 *	@return 전체 이미지 수
	 */
	public int getTotal() {
		return mTotal;
	}
	
	/**
	 *	@breif 현재 모드에 맞는 비트맵 데이터 가져오기
	 *	@param None
	 *	@return 표시할 비트맵
	 */
	public Bitmap getBitmapData() {
		
		if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ) {
			return mBitmapData;
		}
		else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ) {
			return ( mCurrentSubIndex == 0 ? getBitmapDataLeft() : getBitmapDataRight() );
		}
		return mBitmapData;
	}
	
	/**
	 *	@breif 비트맵 데이터 가져오기 ( 왼쪽 정보 )
	 *	@param None
	 *	@return mBitmapLeft
	 */
	private Bitmap getBitmapDataLeft( ) {
		return mBitmapLeft;
	}

	/**
	 *	@breif 비트맵 데이터 가져오기 ( 오른쪽 정보 )
	 *	@param None
	 *	@return mBitmapRight
	 */
	private Bitmap getBitmapDataRight( ) {
		return mBitmapRight;
	}
	
	/**
	 *	@breif 비트맵 객체 제거
	 *	@param None
	 *	@return None
	 */
	private void CleanBitmap() 
	{
		if ( mBitmapData != null ) {
			if (!mBitmapData.isRecycled()) {
				mBitmapData.recycle();
			}
			mBitmapData = null;
		}

		if ( mBitmapLeft != null ) {
			if (!mBitmapLeft.isRecycled()) {
				mBitmapLeft.recycle();
			}
			mBitmapLeft = null;
		}

		if ( mBitmapRight != null ) {
			if (!mBitmapRight.isRecycled()) {
				mBitmapRight.recycle();
			}
			mBitmapRight = null;
		}
	}
	
	// Folder and ZIP pages are images by extension, in any case: bmp, jpeg, jpg, gif and png.
	private static boolean isPageImage(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".bmp") || lower.endsWith(".jpeg") || lower.endsWith(".jpg")
				|| lower.endsWith(".gif") || lower.endsWith(".png");
	}

	/**
	 *	@breif 파일들만 불러오기
	 *	@param None
	 *	@return None
	 */
	private void LoadFileListFromDir() {

		try {
			// 이름 필터 만들기..
			FilenameFilter filter = new FilenameFilter() {

				@Override
				public boolean accept( File dir, String filename ) 
				{
					boolean bAccept = true;
					File f = new File( dir, filename );
					if ( !f.isDirectory() )
					{
						if ( isPageImage(filename) )
						{
							bAccept	= true;
						}
						else {
							bAccept = false;
						}
					}
					return bAccept;
				}
			};
			
			File[] files = BDBFileUtil.getFileList(RootPath, filter);
			if(files != null)
			{

				int i = 0;

				String sPath = "";
				boolean bDir = false;

				for (i = 0; i < files.length; i++) 
				{
					sPath = files[i].getAbsolutePath();
					bDir = files[i].isDirectory();

					if(!bDir)
					{
						mOrgFileList.add(sPath);			// 파일 목록에 넣기

						ELog.v(this, "LoadFileListFromDir, Load File : " + sPath);
						
						++mTotal;		// 전체 수 증가
					}
				}
			    

				if ( mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT )
				{
					if ( mCurrentIndex >= mTotal ) {
						mCurrentIndex = 0;
					}
				}
				else
				{
					// In LEFT_TO_RIGHT the directory view starts at the last file; mOrientMode is
					// still at its default here when called from the constructor.
					mCurrentIndex = mTotal - 1;
				}
			}	// E of if(files != null)
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			// The directory list is sorted in finally, so it is sorted even when listing fails
			// partway.
			if ( mOrgFileList.size() > 0 ) {
				// 목록 정렬
				Collections.sort(mOrgFileList, ImgComparator);
			}		
		}
	}
	
	
	/**
	 *	@breif 현재 페이지 정보에 맞게 비트맵 정보 불러오기
	 *	@param None
	 *	@return None
	 */
	public void LoadBitmap(){		// 현재 페이지 기준으로 비트맵 로드
		String sPath= "", sPathRight= "";
		
		Bitmap orgBitmap = null;
		Bitmap orgBitmapLeft = null;
		Bitmap orgBitmapRight = null;
		
		byte[] byteImgLeft = null;
		byte[] byteImgRight = null;
		
		byte[] byteDecImgLeft = null;
		byte[] byteDecImgRight = null;
		
		ByteArrayInputStream is = null;
		try
		{
			if(mSupportMode ==  SUPPORT_MODE.DIRECTORY ) {
				if ( mDisplayMode != DISPLAY_MODE.JOIN_PAGE ) {
					// The check allows an index equal to the list size, so get() can throw; the
					// outer catch then leaves the previous bitmaps in place.
					if (mCurrentIndex >= 0 && mOrgFileList.size() >= mCurrentIndex)
					{
						if(mOrgFileList != null) {
							sPath = mOrgFileList.get(mCurrentIndex);
						}else {
							sPath="";
						}
						// This compares references, not content; it works only because sPath is
						// set from the literal "" when nothing is found.
						if (sPath != "")
						{
							orgBitmap = BitmapFactory.decodeFile(sPath);
						}
					}
					else {
						return;
					}
				
				} 
				else {
					if (mCurrentIndex >= 0 && mOrgFileList.size() >= mCurrentIndex)
					{
						if(mOrgFileList != null) {
							sPath = mOrgFileList.get(mCurrentIndex);
						}else {
							sPath="";
						}	
						if (sPath != "")
						{
							orgBitmapLeft = BitmapFactory.decodeFile(sPath);
						}
					}	
												
					int nCurrentIndexNext = mCurrentIndex + 1;
					// The right page of a pair is loaded only when it exists, so an odd total
					// shows the last page alone.
					if (nCurrentIndexNext >= 0 && mOrgFileList.size() > nCurrentIndexNext)
					{
						if(mOrgFileList != null) {
							sPathRight = mOrgFileList.get(nCurrentIndexNext);
						}else {
							sPathRight="";
						}	
						
						if (sPathRight != "")
						{
							orgBitmapRight = BitmapFactory.decodeFile(sPathRight);
						}
					}
				}
			}
			else if (mSupportMode ==  SUPPORT_MODE.ZIP 
					||
				mSupportMode ==  SUPPORT_MODE.CPUB
					) {

				int nIndexLeft;
				
				if ( mDisplayMode != DISPLAY_MODE.JOIN_PAGE ) {
					if (mCurrentIndex >= 0 && mSortFileList.size() >= mCurrentIndex)
					{
						nIndexLeft = mSortFileList.get(mCurrentIndex).idx;

						if(mZipMgr.getDataInZip(nIndexLeft) > 0)
						{
							byteImgLeft = mZipMgr.getMemFile();

						}else {
							byteImgLeft = null;
						}

						if(byteImgLeft != null) {
							if ( m_IsDRM )
							{
								if ( mDrmVersion != null && mDrmVersion.equals("1") )
								{      
									byteDecImgLeft =	idsMgr2.DecryptForCPUB(mLibraryId, (mUserId+"@"+mMailId), m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(mCurrentIndex).Path, byteImgLeft);
								}
								else
								{
									byteDecImgLeft = idsMgr.DecryptForCPUB(mLibraryId, mUserId, m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(mCurrentIndex).Path, byteImgLeft);
								}
								
							}
							
							

							// With DRM the decrypted bytes are decoded; a null decryption result
							// makes the stream constructor throw, which the outer catch absorbs.
							if ( m_IsDRM )
							{
								is = new ByteArrayInputStream(byteDecImgLeft);
							}
							else
							{
								is = new ByteArrayInputStream(byteImgLeft);
							}
							

							if(is != null) {
								orgBitmap = BitmapFactory.decodeStream(is);
							}
						}
					}
				}
				else {
					if (mCurrentIndex >= 0 && mSortFileList.size() >= mCurrentIndex)
					{
						nIndexLeft = mSortFileList.get(mCurrentIndex).idx;

						if(mZipMgr.getDataInZip(nIndexLeft) > 0)
						{
							byteImgLeft = mZipMgr.getMemFile();

						}else {
							byteImgLeft = null;
						}

						if(byteImgLeft != null) {
							if ( m_IsDRM )
							{
								if ( mDrmVersion != null && mDrmVersion.equals("1") )
								{      
									byteDecImgLeft = idsMgr2.DecryptForCPUB(mLibraryId, (mUserId+"@"+mMailId), m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(mCurrentIndex).Path, byteImgLeft);
									
								}
								else
								{
									byteDecImgLeft = idsMgr.DecryptForCPUB(mLibraryId, mUserId, m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(mCurrentIndex).Path, byteImgLeft);
								}
							}

							if ( m_IsDRM )	is = new ByteArrayInputStream(byteDecImgLeft);
							else	is = new ByteArrayInputStream(byteImgLeft);

							if(is != null) {
								orgBitmapLeft = BitmapFactory.decodeStream(is);
							}
						}
					}
					
					int nCurrentIndexNext = mCurrentIndex + 1;
					if (nCurrentIndexNext >= 0 && mSortFileList.size() > nCurrentIndexNext)
					{
						int nIndexRight = mSortFileList.get(nCurrentIndexNext).idx;

						if(mZipMgr.getDataInZip(nIndexRight) > 0)
						{
							byteImgRight = mZipMgr.getMemFile();

						}else {
							byteImgRight = null;
						}

						if(byteImgRight != null) {
							if ( m_IsDRM )
							{
								if ( mDrmVersion != null && mDrmVersion.equals("1") )
								{    
									byteDecImgRight = idsMgr2.DecryptForCPUB(mLibraryId, (mUserId+"@"+mMailId), m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(nCurrentIndexNext).Path, byteImgRight);
								}
								else
								{
									byteDecImgRight = idsMgr.DecryptForCPUB(mLibraryId, mUserId, m_BytesMetaRights, m_BytesMetaEnc, mSortFileList.get(nCurrentIndexNext).Path, byteImgRight);
								}
							}

							if ( m_IsDRM )	is = new ByteArrayInputStream(byteDecImgRight);
							else	is = new ByteArrayInputStream(byteImgRight);

							if(is != null) {
								orgBitmapRight = BitmapFactory.decodeStream(is);
							}
						}
					}
				}
			}

			// 1. 양 쪽페이지를 붙여야 함
			// 2. 양쪽페이지 중 좌/우 하나를 붙어야 함. ( 양쪽에 여백으로 처리함 )

			if ( mDisplayMode != DISPLAY_MODE.JOIN_PAGE ) {
				if (orgBitmap != null)
				{
					if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ) {
						// Old bitmaps are recycled only after a new image has decoded, so a failed
						// load keeps the previous page on screen.
						CleanBitmap();
						mBitmapData = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
					}
					else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ) {
						// 왼쪽 페이지 정보
						int nWidth = orgBitmap.getWidth() / 2;
						// Width is split with the extra pixel on the left: a 1001-pixel image
						// gives nLeftWidth 501 and nRightWidth 500, so the two halves always add
						// up to the full width.
						int nLeftWidth = (orgBitmap.getWidth() - nWidth);
						int nRightWidth = (orgBitmap.getWidth() - nLeftWidth);
			
						int nHeight = orgBitmap.getHeight();
			
						CleanBitmap();			// 클리어도 하고 
						mBitmapLeft = Bitmap.createBitmap(orgBitmap, 0, 0, nLeftWidth, nHeight);
			
						// 오른쪽 페이지 정보
						mBitmapRight = Bitmap.createBitmap(orgBitmap, nLeftWidth, 0, nRightWidth,  nHeight);
			
					}
					else {
			
						// 왼쪽 페이지 정보
						int nWidth = orgBitmap.getWidth() / 2;
						int nLeftWidth = (orgBitmap.getWidth() - nWidth);
						int nRightWidth = (orgBitmap.getWidth() - nLeftWidth);
			
						int nHeight = orgBitmap.getHeight();
			
						CleanBitmap();			// 클리어도 하고 
						mBitmapLeft = Bitmap.createBitmap(orgBitmap, 0, 0, nLeftWidth, nHeight);
			
						// 오른쪽 페이지 정보
						mBitmapRight = Bitmap.createBitmap(orgBitmap, nLeftWidth, 0, nRightWidth,  nHeight);
			
					}
				}
			}
			else {
				if ( orgBitmapLeft != null && orgBitmapRight != null ) {
					// Two pages are joined side by side; with only one page present, it is shown
					// by itself.
					orgBitmap = combineImages( orgBitmapLeft, orgBitmapRight );
				}
				else if ( orgBitmapLeft != null && orgBitmapRight == null  ) {
					orgBitmap = Bitmap.createScaledBitmap(orgBitmapLeft, orgBitmapLeft.getWidth(), orgBitmapLeft.getHeight(), true);
				}
				else if ( orgBitmapLeft == null && orgBitmapRight != null  ) {
					orgBitmap = Bitmap.createScaledBitmap(orgBitmapRight, orgBitmapRight.getWidth(), orgBitmapRight.getHeight(), true);					
				}

				if (orgBitmap != null)
				{
					if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ) {
						CleanBitmap();
						mBitmapData = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
					}
					else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ) {
						// 왼쪽 페이지 정보
						int nWidth = orgBitmap.getWidth() / 2;
						int nLeftWidth = (orgBitmap.getWidth() - nWidth);
						int nRightWidth = (orgBitmap.getWidth() - nLeftWidth);
			
						int nHeight = orgBitmap.getHeight();
			
						CleanBitmap();			// 클리어도 하고 
						mBitmapLeft = Bitmap.createBitmap(orgBitmap, 0, 0, nLeftWidth, nHeight);
			
						// 오른쪽 페이지 정보
						mBitmapRight = Bitmap.createBitmap(orgBitmap, nLeftWidth, 0, nRightWidth,  nHeight);
			
					}
					else {
			
						CleanBitmap();			// 클리어도 하고 
						mBitmapData = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
			
					}
				}				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 *	@breif 현재 페이지 정보에 맞게 썸네일 비트맵 정보 불러오기
	 *	@param index - 이미지 인덱스
	 *	@param width - 값의 폭
	 *	@return Bitmap
	 */
	 
	public Bitmap LoadThumbBitmap(int index, int width) {		// 현재 페이지 기준으로 비트맵 로드
		
		Bitmap scaleBitamp = null;
		
		byte[] byteImg = null;
		byte[] byteDecImg = null;
		
		ByteArrayInputStream is = null;

		try
		{
			if ( mSupportMode == SUPPORT_MODE.ZIP ) {
				
				int nIndexZIP;
				
				if (index >= 0 && index < mSortFileList.size())
				{
					// In ZIP mode the page list is used for thumbnails, and the decoded entry is
					// returned at its own size.
					nIndexZIP = mSortFileList.get(index).idx;

					if(mZipMgr.getDataInZip(nIndexZIP) > 0)
					{
						byteImg = mZipMgr.getMemFile();

					}else
					{
						byteImg = null;
					}

					if(byteImg != null) {
						is = new ByteArrayInputStream(byteImg);

						if(is != null) {
							scaleBitamp = BitmapFactory.decodeStream(is);
						}
					}
				}
				else {
					return null;
				}
			}
			else if ( mSupportMode == SUPPORT_MODE.CPUB ) {
				
				int nIndexZIP;
				final String zipIndexFilePath;
				
				if (index >= 0 && index < mSortThumbFileList.size())
				{
					// In CPUB mode thumbnail indexes refer to the ".thum" list, whose order and
					// size can differ from the page list.
					nIndexZIP = mSortThumbFileList.get(index).idx;
					zipIndexFilePath = mSortThumbFileList.get(index).Path;

					if(mZipMgr.getDataInZip(nIndexZIP) > 0)
					{
						byteImg = mZipMgr.getMemFile();

					}else
					{
						byteImg = null;
					}

					if ( m_IsDRM )
					{
						if ( mDrmVersion != null && mDrmVersion.equals("1") )
						{    
							byteDecImg = idsMgr2.DecryptForCPUB(mLibraryId, (mUserId+"@"+mMailId), m_BytesMetaRights, m_BytesMetaEnc, zipIndexFilePath, byteImg);
						}
						else
						{
							byteDecImg = idsMgr.DecryptForCPUB(mLibraryId, mUserId, m_BytesMetaRights, m_BytesMetaEnc, zipIndexFilePath, byteImg);
						}
					}

					if(byteImg != null) {
						if ( m_IsDRM ) is = new ByteArrayInputStream(byteDecImg);
						else is = new ByteArrayInputStream(byteImg);

						if(is != null) {
							Bitmap orgBitmap = BitmapFactory.decodeStream(is);

							// This is integer division before the float conversion, so any width
							// smaller than the bitmap width gives a ratio of 0; ratio and
							// smallBitmapHeight do not feed into the scaled result below.
							final float ratio = width / orgBitmap.getWidth();
							final int smallBitmapHeight = (int) (orgBitmap.getHeight() * ratio);

							if (orgBitmap != null)
							{
								// The thumbnail keeps the decoded size of the entry; the width
								// argument does not change it.
								scaleBitamp = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
							}
						}
					}
				}
				else {
					return null;
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return scaleBitamp;
	}
	
	/**
	 *	@breif 현재 하나의 비트맵를 불러오는 경우
	 *	@param None
	 *	@return None
	 */
	private void LoadSingleBitmap() {
		
		Bitmap orgBitmap = null;
		
		try
		{
			if (FilePath != "")
			{
				orgBitmap = BitmapFactory.decodeFile(FilePath);

				if (orgBitmap != null)
				{
					// In FILE mode TWO_PAGE keeps the whole image and ONE_PAGE splits it in half,
					// as in the archive modes; JOIN_PAGE stores nothing.
					if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE ) {
						CleanBitmap();
						mBitmapData = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
					}
					else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE ) {
						// 왼쪽 페이지 정보
						int nWidth = orgBitmap.getWidth() / 2;
						int nLeftWidth = (orgBitmap.getWidth() - nWidth);
						int nRightWidth = (orgBitmap.getWidth() - nLeftWidth);

						int nHeight = orgBitmap.getHeight();

						CleanBitmap();			// 클리어도 하고 
						mBitmapLeft = Bitmap.createBitmap(orgBitmap, 0, 0, nLeftWidth, nHeight);

						// 오른쪽 페이지 정보
						mBitmapRight = Bitmap.createBitmap(orgBitmap, nLeftWidth, 0, nRightWidth,  nHeight);

					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if ( orgBitmap != null 
					&&
				!orgBitmap.isRecycled()
					&&
				orgBitmap != mBitmapData && orgBitmap != mBitmapLeft && orgBitmap != mBitmapRight
				)
			{
				// The decoded source is recycled unless a stored bitmap is the same object, since
				// createScaledBitmap or createBitmap may return the source itself.
				orgBitmap.recycle();
			}
		}
	}
	
	/**
	 *	@breif 두개의 비트맵을 하나로 만들기
	 *	@param Bitmap c - 왼쪽 비트맵
	 *	@param Bitmap s - 오른쪽 비트맵
	 *	@return 합쳐진 비트맵
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s) 
	{
		Bitmap cs = null;
		int width = 0, height = 0;

		// 1. 가장 큰 비트맵를 찾음
		if (c.getWidth() > s.getWidth()) 
		{
			width = c.getWidth() + s.getWidth();
			height = c.getHeight();
		}
		else 
		{
			// When c is not wider than s, the canvas is twice the width of s, and the height is
			// always taken from c; a taller s is cut off at the bottom.
			width = s.getWidth() + s.getWidth();
			height = c.getHeight();
		}

		// 2. 비트맵 생성
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(c, 0f, 0f, null);
		// The right image starts exactly where the left one ends, at x equal to the width of c,
		// whichever image is wider.
		comboImage.drawBitmap(s, c.getWidth(), 0f, null);

		return cs;
	}

}
