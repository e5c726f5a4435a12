package com.garvirio.crema.module.util.graphics;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import com.garvirio.crema.module.util.device.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 비트맵 유틸 클래스(Bitmap Utility class)입니다. 조절된 사이즈의 비트맵 및 스크린샷을 생성합니다.
 *
 */
public class BitmapUtil {
	static final public String TAG = BitmapUtil.class.getSimpleName();

    /**
     * 스크린샷을 생성합니다. (external/screenshot.png)
     * 
     * @param view : 뷰
     * @throws Exception
     * @return void
     */
    public static void screenshot(View view) throws Exception {
        // Enabling the drawing cache makes getDrawingCache return a bitmap of the current view. It
        // is disabled again after the file is written.
        view.setDrawingCacheEnabled(true);
        Bitmap screenshot = view.getDrawingCache();

        String filename = "screenshot.png";
        try {
            File f = new File(Environment.getExternalStorageDirectory(), filename);
            f.createNewFile();
            OutputStream outStream;
            outStream = new FileOutputStream(f);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(false);
    }

    /**
     * 비트맵을 불러오고 사이즈를 w와 h 사이즈로 조절합니다.<br>
     * 
     * @param resources : 리소스
     * @param id : 리소스 아이디
     * @param w : 너비
     * @param h : 높이
     * @return Bitmap
     */
    public static Bitmap loadResizeBitmap(Resources resources, int id, int w, int h) {
        Bitmap src = BitmapFactory.decodeResource(resources,
                id);
        Bitmap ret = Bitmap.createScaledBitmap(src, w, h, true);
        // The decoded source is recycled once the scaled copy exists.
        if (ret != src) src.recycle();
        return ret;
    }
    
    /**
     * 비트맵을 불러오고 비율에 따라 사이즈를 조절합니다.<br>
     * 
     * @param resources : 리소스
     * @param id : 리소스 아이디
     * @param rate : 비율
     * @return Bitmap
     */
    public static Bitmap loadMultiScaleBitmap(Resources resources, int id, float rate){
        Bitmap src = BitmapFactory.decodeResource(resources,
                id);
        int w = src.getWidth();
        int h = src.getHeight();
        
        w = (int) ((float) w * rate);
        h = (int) ((float) h * rate);
        
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * 비트맵의 가로, 세로중 긴 쪽 사이즈를 size로 하고 나머지 쪽은 비율에 따라 조절합니다.<br>
     * 
     * @param src : 원본 비트맵
     * @param size : 사이즈
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap src, int size) {
        if (src == null){
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();

        float multiply = 1;
        
        // The longer side becomes size and the other side keeps the aspect ratio. A square image
        // takes the else branch.
        if (w > h) {
            multiply = (float) size / (float) w;
            h = (int) ((float) h * multiply);
            w = size;
        } else {
            multiply = (float) size / (float) h;
            w = (int) ((float) w * multiply);
            h = size;
        }

        return Bitmap.createScaledBitmap(src, w, h, true);
    }
    
    /**
     * 비트맵의 너비를 기준으로 사이즈를 조절합니다. (비율유지)<br>
     * 
     * @param src : 원본 비트맵
     * @param size : 사이즈
     * @return Bitmap
     */
    public static Bitmap resizeBitmapFitWidth(Bitmap src, int size){
    	  if (src == null){
              return null;
          }
          int w = src.getWidth();
          int h = src.getHeight();

          float multiply = 1;
          
          // Only the width is fixed to size, and the height follows the same ratio.
          multiply = (float) size / (float) w;
          h = (int) ((float) h * multiply);
          w = size;
          
          return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * 원본 이미지의 사이즈를 줄여서 비트맵을 가져옵니다.<br>
     * 
     * @param url : 파일 경로
     * @param size : 사이즈(가로, 세로중 긴 쪽이 size를 넘으면 2의 거듭제곱 단위로 축소)
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(String url, int size) {
        int scaleToUse = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the bounds into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        // The sample size is 2 raised to the rounded log base 2 of max side over size. Example: a
        // 4000 px side with size 1000 gives a ratio of 0.25, log base 0.5 of that is 2, so the
        // sample size is 4. Rounding can give an image slightly larger or smaller than size.
        if (options.outHeight > size || options.outWidth > size) {
            int widthScale = (int) Math
                    .round(Math.log((double) size / (double) Math.max(options.outHeight, options.outWidth))
                            / Math.log(0.5));
            scaleToUse = (int) Math.pow(2.0, widthScale);
        } 
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleToUse;
        return BitmapFactory.decodeFile(url, options);
    }

    /**
     * 비트맵의 사이즈를 조절합니다. isKeep이 false일 시 가로, 세로중 긴 쪽을 size로 맞춥니다.<br>
     * 
     * @param b : 원본 비트맵
     * @param size : 사이즈
     * @param isKeep : 가로, 세로중 긴쪽이 size보다 작을 때만 비율을 유지하면서 확대
     * @return Bitmap
     */
    public static Bitmap resize(Bitmap b, int size, boolean isKeep) {
        Bitmap bm = null;

        if (!isKeep) {
        	bm = resizeBitmap(b, size);
        } else {
            int w = b.getWidth();
            int h = b.getHeight();
            float multiply = 1;
            
            // With isKeep, the image is only enlarged, when its longer side is below size.
            // Otherwise its dimensions stay unchanged.
            if (w > h) {
                if(size > w){
                    multiply = (float) size / (float) w;
                    h = (int) ((float) h * multiply);
                    w = size;
                }
            } else {
                if(size > h){
                    multiply = (float) size / (float) h;
                    w = (int) ((float) w * multiply);
                    h = size;
                }
            }

            bm = Bitmap.createScaledBitmap(b, w, h, true);
        }
        return bm;
    }

    /**
     * 원본 이미지의 사이즈를 줄여서 비트맵을 가져옵니다.<br>
     * 
     * @param file : 파일 이름
     * @param sampleSize : 축소할 사이즈 비율
     * @return Bitmap
     */
    public static Bitmap loadScaledBitmap(String file, float sampleSize) {
        String path = file;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        // The target size is taken from the full-resolution bounds before any sampling, so the
        // result does not depend on which inSampleSize is chosen.
        float sampleWidth = o.outWidth * sampleSize;
        float sampleHeight = o.outHeight * sampleSize;
        
        if (sampleSize != 1) {
            // These thresholds turn a fractional scale into a coarse inSampleSize for decoding.
            // The exact sampleWidth by sampleHeight target is then applied by createScaledBitmap
            // afterwards. Example: a 2000x1000 image with scale 0.3 decodes with a sample size of
            // 2 to 1000x500, then is scaled to 600x300.
            if (sampleSize <= 0.0625) {
                o.inSampleSize = 8;
            } else if (sampleSize <= 0.125) {
                o.inSampleSize = 6;
            } else if (sampleSize <= 0.25) {
                o.inSampleSize = 4;
            } else if (sampleSize <= 0.5) {
                o.inSampleSize = 2;
            } else {
                o.inSampleSize = 1;
            }
        }

        // /////////////////기반 bitmap 구함//////////////////
        o.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(path, o);
        Bitmap sampleImage = Bitmap.createScaledBitmap(bm, (int) sampleWidth, (int) sampleHeight, true);

        // The decoded intermediate bitmap is recycled, and only the scaled copy is returned.
        if (sampleImage != bm) bm.recycle();

        return sampleImage;
    }

    /**
     * 정사각형 비율 비트맵 가져옵니다.<br>
     * 
     * @param b :Bitmap
     * @param size : 사이즈 비율
     * @return Bitmap
     */
    public static Bitmap resizeSquare(Bitmap b, int size) {
    	if(b == null) {
    		return null;
    	}
        return Bitmap.createScaledBitmap(b, size, size, true);
    }

    /**
     * 비트맵 생성
     * 
     * @param w : 넓이
     * @param h : 높이
     * @return Bitmap
     */
    public static Bitmap createBitmap(int w, int h){
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        return Bitmap.createBitmap( w, h, conf );
    }
    
    /**
     * 단색으로 채운 비트맵 생성
     * 
     * @param w : 넓이
     * @param h : 높이
     * @param color : 채울 색
     * @return Bitmap
     */
    public static Bitmap createColorFillBitmap(int w, int h, int color){
        Bitmap bmp = createBitmap(w,h);
        bmp.eraseColor(color);
        return bmp;
    }
    
    public static Bitmap cropCenterBitmap(Bitmap b, int w, int h){
    	if(b == null) {
    		return null;
    	}
    	
    	int bw = b.getWidth();
    	int bh = b.getHeight();
    	
    	// 가로, 세로 모두 요청 크기보다 작으면 원본을 그대로 반환
    	if(bw < w && bh < h) {
    		return b;
    	}

    	int sx = 0;
    	int sy = 0;
    	
    	// The offsets center the crop window on each side that is larger than the request.
    	if(bw > w) {
    		sx = (bw-w)/2;
    	}
    	if(bh > h) {
    		sy = (bh-h)/2;
    	}
    	
    	int sw = w;
    	int sh = h;
    	
    	// The crop size is clamped to the bitmap's own size, so that createBitmap stays within
    	// bounds.
    	if(w > bw) {
    		sw = bw;
    	}
    	if(h > bh) {
    		sh = bh;
    	}
    	
    	return Bitmap.createBitmap(b, sx, sy, sw, sh);
    }

    /**
     * 서버에 저장된 uri로부터 이미지를 비트맵형태로 불러오는 메서드
     * 
     * @param fileUrl : server uri
     * @return bmImg
     */
    public static Bitmap HttpImageToBitmap(String fileUrl) {
        Bitmap bmImg = null;
        HttpURLConnection conn = null;

        try {
            URL myFileUrl = new URL(fileUrl);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bmImg = BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

        return bmImg;
    }

    /**
     * 서버에 저장된 uri로부터 이미지를 uri 형태로 불러오는 메서드
     * 
     * @param context
     * @param fileUrl : server uri
     * @return uri
     */
    public static URI HttpImageSaveBitmapToUri(Context context, String fileUrl) {

        URI uri = null;

        Bitmap bitmap = HttpImageToBitmap(fileUrl);

        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                // The bitmap is written to the private file "temp_image", and the URI returned is
                // built from the path of that file inside the app's files directory.
                fos = context.getApplicationContext().openFileOutput("temp_image", Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                String path = getAppFileStreamPath(context, "temp_image");
                uri = URI.create( path );
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }

            }

        }

        return uri;
    }

    /**
     * uri 경로를 string 형태로 반환하는 메서드
     * 
     * @param context
     * @param fileUrl : server uri
     */
    public static String getAppFileStreamPath(Context context, String fileUrl) {

        return context.getApplicationContext().getFileStreamPath(fileUrl).getAbsolutePath();

    }

    /**
     * Bitmap 을 File 형태로 저장
     * 
     * @param context
     * @param uri : 파일 uri
     * @param bitmap : 비트맵
     * @param quality : 품질
     * @return file : 저장된 파일
     */
    public static File BitmapSaveToFileCach(Context context, Uri uri, Bitmap bitmap, int quality) {
        return BitmapSaveToFileCach(context, uri.getPath(), bitmap, quality);
    }

    /**
     * Bitmap 을 File 형태로 저장
     * 
     * @param context
     * @param fileName : 파일 이름
     * @param bitmap : 비트맵
     * @param quality : 품질
     * @return file : 저장된 파일
     */
    public static File BitmapSaveToFileCach(Context context, String fileName, Bitmap bitmap, int quality) {

        File file = null;
        FileOutputStream os = null;
        try {
            file = new File(fileName);
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return file;
    }

    /**
     * uri 로부터 Drawble을 얻는 메서드
     * 
     * @param context
     * @param file : URI
     * @return Drawable
     */
    public static Drawable getDrawableFromUri(Context context, URI file) {
        return BitmapDrawable.createFromPath(file.toString());
    }

    /**
     * 이미지 축소형식으로 반환하는 메서드
     * 
     * @param path : 경로
     * @param size : 사이즈
     * @return Bitmap
     */
    public static Bitmap imageResizing(String path, int size) {
        Bitmap bitPhoto = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // size is passed through as inSampleSize. Example: 4 decodes at a quarter of each
        // dimension.
        options.inSampleSize = size;

        bitPhoto = BitmapFactory.decodeFile(path, options);
        return bitPhoto;
    }

    /**
     * 연락처의 사진을 비트맵으로 가져옵니다.
     * 
     * @param context
     * @param id : 연락처 아이디
     * @return Bitmap : 사진이 없으면 null
     */
    public static Bitmap openContactsPhoto(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        if (input != null) {
            return BitmapFactory.decodeStream(input);
        }
        return null;
    }

    /**
     * 마스크 비트맵으로부터 src비트맵을 오려서 합성함
     * 
     * @param src : 원본
     * @param mask : 마스크
     * @return b
     */
    public static Bitmap getCenterMaskingBitmap(Bitmap src, Bitmap mask) {
        // The source is scaled so that its longer side equals the mask width before it is
        // composited.
        src = resizeBitmap(src, mask.getWidth());

        Bitmap b = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already drawn, the source, only where the mask is opaque, and
        // takes its alpha from the mask.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(src, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, p);

        p.setXfermode(null);
        return b;
    }

    /**
     * 비트맵을 분할합니다.
     * 
     * @param src
     * @param divide
     * @return b : Bitmap[]
     */
    public static Bitmap[] getDividedBitmapArray(Bitmap src, int divide) {
        // The strip height is rounded down, so up to divide-1 rows at the bottom are left out of
        // every strip. Example: a 100 px height with divide 3 gives 33 px strips, and the last row
        // is dropped.
        int divideHeight = src.getHeight() / divide;
        Bitmap[] b = new Bitmap[divide];

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < divide; i++) {

            b[i] = Bitmap.createBitmap(src, 0, i * divideHeight, src.getWidth(), divideHeight).copy(Bitmap.Config.ARGB_8888, true);

            Canvas mCanvas = new Canvas(b[i]);
            mCanvas.drawBitmap(src, 0, i * divideHeight, null);
        }
        return b;
    }

    /**
     * 이미지파일(파일풀 경로)로 부터 비트맵을 가져옵니다.
     * 
     * @param cxt
     * @param imgFilePath : 이미지파일 경로
     * @return Bitmap
     * @throws Exception
     * @throws OutOfMemoryError
     */
    public static Bitmap getFilePathBitmap(Context cxt, String imgFilePath) throws Exception, OutOfMemoryError {

        Bitmap temp = null;

        try{
	        if (exists(imgFilePath)){
		    	BitmapFactory.Options options = new BitmapFactory.Options();
		    	options.inPreferredConfig = Bitmap.Config.RGB_565;
		    	
		    	options.inJustDecodeBounds = true;
		    	BitmapFactory.decodeFile(imgFilePath, options);
		    	
		    	options.inJustDecodeBounds = false;
		    	temp = BitmapFactory.decodeFile(imgFilePath,options);
	        }
	    	else{
	    		throw new FileNotFoundException("image file not found : "+imgFilePath);
	    	}
        }catch(FileNotFoundException e){
        }catch(Throwable t){
        }
    	
    	return temp;
    }
    
        
    /**
     * imgFilePath 로 drawable 생성.
     * 
     * @param cxt
     * @param imgFilePath
     * @return 
     * @throws Exception
     * @throws OutOfMemoryError
     */
    public static BitmapDrawable getFilePathBitmapDrawable(Context cxt, String imgFilePath) throws Exception, OutOfMemoryError {

    	Bitmap temp = null;

        try{
	        if (exists(imgFilePath)) {
	
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(imgFilePath, options);
	            
	            options.inJustDecodeBounds = false;
	            temp = BitmapFactory.decodeFile(imgFilePath,options);
	            
	        }else{
	        	throw new FileNotFoundException("image file not found : "+imgFilePath);
	        }
        }catch(FileNotFoundException e){
        }catch(Throwable t){
        }
        
        // If decoding failed, temp is null here and the drawable is still created, with no bitmap.
        return new BitmapDrawable(cxt.getResources(), temp);
    }
    
    
    public static BitmapDrawable getSimpleBitmapDrawable(Context cxt, String imgFilePath){
    	
    	Bitmap temp = BitmapFactory.decodeFile(imgFilePath, null);
    	
        return new BitmapDrawable(cxt.getResources(), temp);
    }    
    
    
    public static boolean exists(String filePath) {

    	File file = new File(filePath);
        return file.exists();
    }
    
    
    

    public static Bitmap loadBackgroundFilePathBitmap(Context cxt, String imgFilePath) throws Exception, OutOfMemoryError {

    	Bitmap temp = null;

        try{
	        if (exists(imgFilePath)) {
	        	
	        	// cxt must be an Activity, or the cast throws. That exception is then swallowed by
	        	// the Throwable catch below, and null is returned.
	        	int displayWidth = DeviceUtil.getResolution((Activity)cxt).x;
	        	int displayHeight = DeviceUtil.getResolution((Activity)cxt).y;
	        	
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	        	options.inPreferredConfig = Bitmap.Config.RGB_565;
	        	
	        	options.inJustDecodeBounds = true;
	        	BitmapFactory.decodeFile(imgFilePath, options);
	        	
	        	/**
	        	 * 화면 크기 대비 이미지 크기 비율로 inSampleSize를 정해
	        	 * 큰 이미지를 불러올 때 out of Memory 에러를 피합니다.
	        	 */
	        	float scale = 0;
	        	
	        	// This is integer division done before the value is widened to float, so the
	        	// ratios are whole numbers. Example: a 3000 px width on a 1080 px display gives 2,
	        	// not 2.78.
	        	float widthScale = options.outWidth / displayWidth;
	        	float heightScale = options.outHeight / displayHeight;
	        	
	        	if(widthScale > heightScale){
	        		scale=widthScale;
	        	}else{
	        		scale=heightScale;
	        	}
	        	
	        	// The larger of the two ratios picks the sample size, so that neither side decodes
	        	// far above the screen.
	        	if(scale >= 8){
	        		options.inSampleSize = 8;
	        	}
	        	else if(scale >= 6){
	        		options.inSampleSize = 6;
	        	}
	        	else if(scale >= 4){
	        		options.inSampleSize = 4;
	        	}
	        	else if(scale >= 2){
	        		options.inSampleSize = 2;
	        	}
	        	else{
	        		options.inSampleSize = 1;
	        	}

	        	
	        	options.inJustDecodeBounds = false;
	        	temp = BitmapFactory.decodeFile(imgFilePath, options);
	            
	        }else{
	        	throw new FileNotFoundException("background-image file not found : "+imgFilePath);
	        }
        }catch (FileNotFoundException e) {
        	
        }catch(Throwable t){
        	
        }

        return temp;
    }




    
    /**
     * Drawable 로부터 비트맵을 가져옵니다.
     * 
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {

            // The drawable's own bitmap is returned, not a copy.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size, reported as -1, get a 1 px dimension, because
        // createBitmap rejects zero or negative sizes.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); 
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
        drawable.draw(canvas); 

        return bitmap;
    }
}
