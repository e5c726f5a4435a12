package com.garvirio.crema.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epub.BDBePubController;
import com.lanbevia.runaengine.epub.BDBePubMetaValue;
import com.garvirio.crema.lunar.ui.fragment.sdcard.FileItem;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import udk.android.reader.view.pdf.PDFView;

public class cremaUtils {
	public static final String LOGTAG = "yes24";
	public static final int ALREADY_ADDED = -1;
	public static final int FILE_ERROR = 0;
	public static final int FILE_IS_OK = 1;
	
	/**
	 * 삭제 기능 통합처리.
	 * 도서에 관한 annotation도 모두 지운다.
	 * @param mbInfo
	 * @param dbHelper
	 * @param c 
	 */
	public static void onDelete(com.garvirio.crema.module.db.object.BookInfo mbInfo, DBHelper dbHelper, Context c) {
		// Default delete also removes every annotation for this ebookId and storeId.
		onDelete(mbInfo, dbHelper, c, true);
	}

	/**
	 * 삭제 기능 통합처리.
	 * 
	 * @param mbInfo
	 * @param dbHelper
	 * @param c
	 * @param allDelete - 유저의 컨텐츠별로 모아놓은 annotation을 모두 지울것인가?
	 */
	public static void onDelete(com.garvirio.crema.module.db.object.BookInfo mbInfo, DBHelper dbHelper, Context c, boolean allDelete) {
		/*
		 * 1. BookInfo 삭제
		 * 2. 실제 파일과 썸네일 삭제
		 * 3. Cfg(이어보기) 삭제
		 * 4. 일반도서일 경우 => 같은 세트 상품 내용이 없을경우 세트상품 삭제
		 * 5. 시리즈 북정보 => 해당 시리즈의 정보가 없으면 parentinfo삭제
		 */
		// 1. BookInfo 삭제
		dbHelper.deleteBookInfo(mbInfo);
		if (allDelete) {
			dbHelper.forceDeleteBookAnnotationAll(mbInfo.ebookId, mbInfo.storeId);
		}
		// 2. 실제 파일과 썸네일 삭제
		Utils.DeleteBook(mbInfo);
		// 3. Cfg(이어보기) 삭제
		File fileDir = new File(BDBUtil.CheckAndBaseConfigPath(c, mbInfo.storeId) + File.separator, mbInfo.uniqueId+".cfg");
		Log.d("bluefox","===== filedir : " + fileDir);
		if(fileDir.exists()) {
			fileDir.delete();
		}
		// 책갈피 파일 삭제
		fileDir = new File(BDBUtil.CheckAndBaseConfigPath(c, mbInfo.storeId) + File.separator, mbInfo.ebookCode+"_anchors.cfg");
		if(fileDir.exists()) {
			fileDir.delete();
		}
		// 4. 세트상품 확인후 삭제
		if(mbInfo.productType.equals(Integer.toString(1))) {
			// bookinfo에서 해당 세트상품의 usernumber가 가진 상품이 있는지 검사
			int restCount = dbHelper.selectSetBookInfoPage(mbInfo, "lastReadDate", 0, 0, "", 0).size();
			if (restCount == 0) {
				dbHelper.deleteBookInfoUseProductCode(mbInfo.productCode);
			}
		}
		// 5. 시리즈번호에 해당하는 상품들이 모두 사라졌다면 시리즈정보를 지워라.
		if(!"0".equals(mbInfo.seriesCode)) {
			int restCount = dbHelper.selectSeriesBookInfo(mbInfo.seriesCode, null, null,
				null, false).size();
			if (restCount == 0) {
				dbHelper.deleteSeriesParentBookInfo(mbInfo.seriesCode);
			}
		}
	}
	/**
	 * 로컬 파일을 도서 정보로 등록한다.
	 * EPUB, AUDIO, USER_ZIP은 압축을 풀고, 그 외 파일은 도서 경로로 복사한다.
	 * @param ctx
	 * @param fItem
	 * @param shelfInfo
	 * @param mbInfo null이면 새로 만든다.
	 * @return FILE_IS_OK, FILE_ERROR, ALREADY_ADDED
	 */
	public static int addBookparser(Context ctx , com.garvirio.crema.lunar.ui.fragment.sdcard.FileItem fItem, com.garvirio.crema.module.db.object.BookShelf shelfInfo, com.garvirio.crema.module.db.object.BookInfo mbInfo
	){
		if (mbInfo == null) {
            mbInfo = new com.garvirio.crema.module.db.object.BookInfo();
        }
		// 0, 1 타입은 등록하지 않는다.
		if (fItem.getType() == FileItem.FILE_TYPE_DIR || fItem.getType() == FileItem.FILE_TYPE_UPDIR) {
			return FILE_IS_OK;
		}
		
		// A fresh ebookId is assigned even when the caller passed an existing mbInfo, so any id it
		// held is replaced.
		mbInfo.ebookId = UUID.randomUUID().toString();
		
		switch (fItem.getType()) {
		case FileItem.FILE_TYPE_EPUB:
			mbInfo.contentsType = "EPUB";
			break;
		case FileItem.FILE_TYPE_PDF:
			mbInfo.contentsType = "PDF";
			break;
		case FileItem.FILE_TYPE_ZIP:
			mbInfo.contentsType = "USER_ZIP";
			break;
		case FileItem.FILE_TYPE_APUB:
			mbInfo.contentsType = "AUDIO";
			break;
		default:
			break;
		}
		// 도서 저장 경로가 없으면 만든다.
		File fbookBase = new File(com.garvirio.crema.module.common.Const.getBookBasePath());
		if(!fbookBase.exists()) fbookBase.mkdir();
		// These comparisons use ==, so they match only because contentsType was set from the
		// literals in the switch above; a value copied in from elsewhere with equal text would
		// fall through to the plain-copy branch.
		if (mbInfo.contentsType == "EPUB"
				|| mbInfo.contentsType == "AUDIO") {
			String sZipFilePath = fItem.getFile().getPath(); 							// 경로
			String sFileName = com.lanbevia.common.BDBFileUtil.GetFileNameFromPath(sZipFilePath); 				// 파일명이 필요...
			String sFileNameWithoutExt = com.lanbevia.common.BDBFileUtil.GetNameByFileName(sFileName); // 확장자 떼어낸 파일명

			String sCacheExtract = Const.getBookBasePath();// 압축 풀 기본 경로
			String sFileExt =  com.lanbevia.common.BDBFileUtil.GetExtensionByFileName(sFileName);
			// The extract folder name is the hex form of the file name without its extension, so
			// two files with the same base name unzip into the same folder.
			String sExtractPath = sCacheExtract + 
					com.lanbevia.common.BDBFileUtil.stringToHex(sFileNameWithoutExt);

			try {
				//압축 해제
				ZipUtils.unzip(new File(sZipFilePath), new File(sExtractPath), false);
				//epub파싱 mbInfo에 담기.
				BDBePubController oController = new BDBePubController(ctx, sExtractPath, true);
				// Metadata is copied only when every parse step succeeds; a failed step
				// returns FILE_ERROR and the book is not added.
				boolean parsed = false;
				if(oController.CheckMimeType()){												//1. MimeType에 따른 작업
					if(oController.ParseBaseData()) {											//2. package 파싱
						if(oController.FileOrdering()) {										//3. 파싱된 데이터를 이용하여 파일의 ordering 작업
							if(oController.ParseExtra()) {										//4. Extra 데이터 파싱
								mbInfo.title = oController.Package.Metadata.Title;
								// Language, publisher and creator lists may be empty; an empty
								// string is stored then.
								mbInfo.language = (oController.Package.Metadata.Language.size()>0?oController.Package.Metadata.Language.get(0).toString():"");
								mbInfo.publishingName = (oController.Package.Metadata.Publisher.size()>0?oController.Package.Metadata.Publisher.get(0).toString():"");
								mbInfo.authorName = (oController.Package.Metadata.Creator.size()>0?((BDBePubMetaValue) oController.Package.Metadata.Creator.get(0)).Value:"");
								mbInfo.savePath = sExtractPath;
								parsed = true;
								if(oController.FindCover()) {
									// cover이나 사진이 저장될 곳.
									File fcovdest = new File(SharedPath.generateHashPathFromDir(oController.CoverImgPath, AsyncImageView._completePath));
									Bitmap decimg = BitmapUtil.resizeBitmap(oController.CoverImgPath, 300);// 섬네일사이즈
									decimg.compress(Bitmap.CompressFormat.JPEG,100, new FileOutputStream(fcovdest));
									mbInfo.thumbnailUrl = oController.CoverImgPath;
								}
							}
						}
					}
				}
				if (!parsed) {
					return FILE_ERROR;
				}
			} catch (Exception e) {
				return FILE_ERROR;
			}
			// 임시 파일 삭제
			File TempFile = new File(sCacheExtract + sFileName);
			if (TempFile.exists()) {
				TempFile.delete();
			}
		} else if (mbInfo.contentsType == "USER_ZIP") {
			String sZipFilePath = fItem.getFile().getPath(); // 경로
			String sFileName = com.lanbevia.common.BDBFileUtil.GetFileNameFromPath(sZipFilePath); // 파일명이 필요...
			String sFileNameWithoutExt = com.lanbevia.common.BDBFileUtil.GetNameByFileName(sFileName);
			String sExtractPath = Const.getBookBasePath();
			sExtractPath += com.lanbevia.common.BDBFileUtil.stringToHex(sFileNameWithoutExt);
			File dstfile = null;
			try {
				ZipUtils.unzip(new File(sZipFilePath), new File(sExtractPath), false);
				File[] listFile = new File(sExtractPath).listFiles();
				int i=0;
				String ext;
				File lastImage = null;
				// Any entry that is not jpg, jpeg, gif or png (case-insensitive), or that has no
				// extension, rejects the archive; lowercase "db" entries are deleted and allowed.
				boolean bcheckcpub = true; // 만일 압축에 이미지가 아닌 파일이 있으면 도서가 아닌걸로.
				for (; i < listFile.length; i++) {
					dstfile = listFile[i];
					ext = FileUtils.getExtension(dstfile);
					Log.i("maple", ext+"/"+ext+" = "+dstfile.toString());
					if(ext != null){
						if(ext.equalsIgnoreCase("jpg")
								|| ext.equalsIgnoreCase("jpeg")
								|| ext.equalsIgnoreCase("gif")
								|| ext.equalsIgnoreCase("png")
								|| ext.equals("db")
								){// image file이면 pass
							if(ext.equals("db")){
								dstfile.delete();
							}else{
								lastImage = dstfile;
							}
						}else{
							bcheckcpub = false;
						}
					}else{
						bcheckcpub = false;
					}
						
				}
				Log.i("maple", "listFile = " + i);
				if(!bcheckcpub){
					return FILE_ERROR;
				}
				dstfile = lastImage;
				mbInfo.savePath = sExtractPath;

				// The thumbnail comes from the last image entry the loop visited; an archive
				// with no image leaves dstfile null and the call throws into
				// FILE_ERROR.
				File fcovdest = new File(SharedPath.generateHashPathFromDir(dstfile.toString(), AsyncImageView._completePath));
				Bitmap decimg = BitmapUtil.resizeBitmap(dstfile.toString(), 300);// 섬네일사이즈
				decimg.compress(Bitmap.CompressFormat.JPEG,100, new FileOutputStream(fcovdest));
				if (FileUtils.getExtension(dstfile) != null) {
					mbInfo.thumbnailUrl = dstfile.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return FILE_ERROR;
			}
			String sTitle = fItem.getName();
			int nPos = sTitle.lastIndexOf(".");// 확장자 떼어 내기
			sTitle = sTitle.substring(0, nPos);
			mbInfo.title = sTitle;
		}else if(mbInfo.contentsType == "PDF"){
			File srcfile = fItem.getFile();
			File dstfile = new File(fbookBase + "/" + fItem.getName());
			boolean isSuccess = false;
			isSuccess = FileUtils.copyFile(srcfile, dstfile);
			if(isSuccess){
				mbInfo.savePath = dstfile.toString();
				//file데이터 셋팅 title, author
				String title, author;
				try {
					title = PDFView.getDocInfoWithNoView(ctx, dstfile.getPath(), "Title");
					author = PDFView.getDocInfoWithNoView(ctx, dstfile.getPath(), "Author"); 
					// A missing PDF Title falls back to the file name without its extension.
					if(title == null || TextUtils.isEmpty(title)){
						title = fItem.getName().substring(0, fItem.getName().lastIndexOf("."));
					}
					mbInfo.title = title;
					mbInfo.authorName = author;
					
					// 1. pdf로부터 bitmap얻기
					Bitmap ret = PDFView.thumbnailWithNoView(ctx, dstfile.getPath(), 1, 120);
					if (ret != null) {
						// 캐시에 저장
						File fcovsrc = new File(AsyncImageView._cachePath + "/" + srcfile.getName() + "Thum.png");
						SaveBitmapToFileCache(ret,fcovsrc.getPath());
						Log.d("bluefox", "=====표지 있음" + fcovsrc);
						// 사본
						File fcovdest = new File(SharedPath.generateHashPathFromDir(fcovsrc.toString(), AsyncImageView._completePath));
						com.lanbevia.common.BDBFileUtil.copyFile(fcovsrc, fcovdest, true);
						Log.d("bluefox", "=====" +fcovdest + " : " +fcovdest.exists());
						mbInfo.thumbnailUrl = fcovsrc.toString();
					}
				} catch (Exception e2) {
					Log.e("yes24", e2.toString());
					return FILE_ERROR;
				}
			} else {
				return FILE_ERROR;
			}
		}else{
			// 파일이 포멧에 맞는 파일일 때 파일 카피후 bookInfo에 넣어주자.
			File srcfile = fItem.getFile();// 경로
			FileInputStream fis;
			FileOutputStream fos;
			File inFileName = new File(srcfile.getPath());
			File outFileName = new File(fbookBase + "/" + fItem.getName());
			try {
				fis = new FileInputStream(inFileName);
				fos = new FileOutputStream(outFileName);
				FileChannel fcin = fis.getChannel();
				FileChannel fcout = fos.getChannel();
				long size = fcin.size();
				// transferTo copies the whole size in one call; the streams are closed only on
				// success, not when an exception is thrown.
				fcin.transferTo(0, size, fcout);
				fcout.close();
				fcin.close();
				fos.close();
				fis.close();
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				return FILE_ERROR;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return FILE_ERROR;
			}
			String sTitle = fItem.getName();
			int nPos = sTitle.lastIndexOf(".");// 확장자 떼어 내기
			sTitle = sTitle.substring(0, nPos);
			mbInfo.title = sTitle; 
			mbInfo.savePath = outFileName.toString();
		}
		mbInfo.categoryNo = "";
		mbInfo.fileSize = Long.toString(fItem.getFileSize());
    	SimpleDateFormat dateformatyyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
		mbInfo.orderDate = dateformatyyyymmdd.format(new Date(System.currentTimeMillis()));
		SimpleDateFormat dateformatyyyymmddtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mbInfo.downloadDate = dateformatyyyymmddtime.format(new Date(System.currentTimeMillis()));
		// Locally added books are all stored under STORE_CODES[5] with user number "0".
		mbInfo.storeId = com.garvirio.crema.module.common.Const.STORE_CODES[5];
		mbInfo.userNo = "0";
		String camptitle = "[^가-힣\u0030-9a-zA-Z\\s]";// 정규식
		// 영문, 수, 한글 만 남도록.
		String sTitle = fItem.getName();
		// lastIndexOf returns -1 for a name with no dot, and substring(0, -1) then throws; the
		// same holds in the USER_ZIP and plain-copy branches.
		int nPos = sTitle.lastIndexOf(".");// 확장자 떼어 내기
		sTitle = sTitle.substring(0, nPos);
		// The ebookCode keeps only Hangul syllables, digits, ASCII letters and whitespace; for
		// example "My Book(1)!.epub" gives "My Book1". It also builds the anchors file name that
		// onDelete removes, so both must produce the same value.
		mbInfo.ebookCode = sTitle.replaceAll(camptitle, "").trim();// 영문, 수, 한글에 해
																	// 당하는 것만
																	// 남도록.
		if(mbInfo.ebookCode.isEmpty())
			mbInfo.ebookCode = mbInfo.title.replaceAll(camptitle,"");
		Log.i("maple", "bookInfo.contentsType = " + mbInfo.ebookCode);
		mbInfo.productCode = "0";
		mbInfo.productType = Integer.toString(0);
		mbInfo.saleType = "1";
		mbInfo.bookshelfId = shelfInfo.bookshelfId;
		mbInfo.uniqueId = UUID.randomUUID().toString();
		long ret = -1;
		ret = DBHelper.getInstance(ctx).insertBookInfo(mbInfo);
		// A negative insert result is read as a duplicate row, so any insert failure is reported
		// as ALREADY_ADDED rather than FILE_ERROR.
		if (ret < 0){// 중복 체크
			return ALREADY_ADDED;
		} else  {
			return FILE_IS_OK;
		}
	}
	
	/**
	 * Despite the cache name, this writes JPEG bytes at full quality to whatever path is given;
	 * failures are only printed.
	 */
	private static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * TTS용 데이터 앱디렉토리에 저장하는 코드
	 * 
	 * @param context
	 * @param deleteLocalFile
	 *            true면 로컬파일이 있어도 리소스의 디비로 덮어쓴다.
	 */
	static public void initTTSDB(Context context, boolean deleteLocalFile) {
		String path = context.getFilesDir() + File.separator;
		File Directory = new File(path);
		if (!Directory.exists()) {
			Directory.mkdirs();
		}

		ArrayList<Integer> rawfileList = new ArrayList<Integer>();
		rawfileList.add(R.raw.tts_single_db_jihun);
		rawfileList.add(R.raw.tts_single_db_yumi);
		rawfileList.add(R.raw.tts_single_db_james);
		rawfileList.add(R.raw.tts_single_db_julie);

		for (Integer filestrid : rawfileList) {
			String fileName = context.getResources().getResourceEntryName(
					filestrid);
			File dstfile = new File(path + fileName + ".vtdb");
			// Existing voice databases are kept unless deleteLocalFile is true; each missing one
			// is copied from its raw resource as "<resource name>.vtdb".
			if (!deleteLocalFile && dstfile.exists()) {
				continue;
			}
			fileWrite(filestrid, dstfile, context);
		}

	}// init

	/**
	 * 데이터 베이스 파일을 작성한다..
	 * 
	 * @param filestrid
	 * @param dstfile
	 * @param context
	 */
	private static void fileWrite(int filestrid, File dstfile,
			Context context) {
		try {
			InputStream in = context.getResources().openRawResource(
					filestrid);
			OutputStream out = new FileOutputStream(dstfile);
			byte[] buf = new byte[1024];
			int len;
			// A read of 0 ends the copy as well as -1; any exception is only logged, which can
			// leave a partly written file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			android.util.Log.e("yes24", e.toString());
		}
	}
	
}//end of class
