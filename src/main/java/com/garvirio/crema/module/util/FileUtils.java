/*
 * Reads and writes files in three ways: Java-serialized objects in the activity's private internal
 * storage, byte copies between File objects, and string helpers for names, extensions and paths.
 * The instance methods need the Activity passed to the constructor. The static ones keep no state.
 * Most failures are printed or logged and turned into false, null or no result instead of being
 * thrown to the caller.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 파일(File)에 읽고 쓰기를 하는 유틸 클래스
 */
public class FileUtils {
    public static final String tag = FileUtils.class.getSimpleName();

    private Activity context;

    public FileUtils(Activity context) {
        this.context = context;
    }

    /**
     * 내부 경로에 해당 파일이 존재하는지 여부를 파악하는 메소드
     * @param fileName 파일 이름
     * @return 파일 존재하지 않으면 false 존재하면 true 반환
     */
    public boolean checkFile(String fileName) {
        boolean bool = false;

        try {
            // Existence is judged by whether the open succeeds. A FileNotFoundException is the
            // only outcome that yields false.
            context.openFileInput(fileName);
            bool = true;
        } catch (FileNotFoundException e) {
            Log.d(tag, fileName + " File Existene false");
        }

        return bool;
    }

    /**
     * 파라미터로 전달받은 데이터 오브젝트를 내부 경로에 파라미터로 전달받은 파일 이름으로 저장
     * @param fileName 저장할 파일 이름
     * @param obj 저장할 오브젝트
     */
    public void outputObjectFile(String fileName, Object obj) {
        FileOutputStream fos = null;
        ObjectOutput oos = null;

        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // obj must be Serializable. Otherwise the resulting IOException is printed, and the
            // file keeps only what was written before the failure.
            oos.writeObject(obj);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fos != null) { fos.close(); }
                if (oos != null) { oos.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 내부 경로에 있는 파일 이름을 이용해서 오브젝트를 불러들이는 메소드
     * @param fileName 파일 이름
     * @return 불러들인 오브젝트
     */
    public Object inputObjectFile(String fileName) {
        ObjectInputStream ois = null;
        Object obj = null;

        try {
            // Buffered so readObject does not go to the file stream for every small read.
            ois = new ObjectInputStream(new BufferedInputStream(context.openFileInput(fileName)));
            obj = ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(ois != null) { ois.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null when the file is missing or unreadable, or when it holds a class this app cannot
        // load.
        return obj;
    }

    public static Uri createCacheFile(Context _context) {

        // The name carries the current time in milliseconds. Only a Uri is built; nothing is
        // created on disk.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis());
        File dir = new File(_context.getExternalCacheDir(), fileName);

        return Uri.fromFile(dir);

    }

    /**
     * 일반적으로 FILE을 COPY 시키는 메소드
     * @param srFile 원본 파일 객체
     * @param dtFile 사본 파일 객체
     * @return copy 성공 여부(성공: true, 실패: false)
     */
    public static boolean copyFile(File srFile, File dtFile){
        try{
            InputStream in = new FileInputStream(srFile);
            try {
                // The source stream is closed in finally, whether or not copying succeeds. A
                // missing source raises FileNotFoundException, an IOException, and yields false.
                return copyToFile(in, dtFile);
            } finally {
                in.close();
            }
        }catch(IOException e){
            return false;
        }
    }

    public static void copy(File src, File dst) {

        // Directories are copied recursively, and each destination directory is created first.
        // Plain files are streamed in 2048-byte chunks.
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }

            String files[] = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dst, file);
                copy(srcFile, destFile);
            }
        } else {
            InputStream in = null;
            OutputStream out = null;

            try {
                int len;
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                byte[] buff = new byte[2048];

                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            }
            catch (Exception e) {
                // Errors are only logged, so the caller gets no signal that a copy failed.
                android.util.Log.e("COPY_BOOK", "error while copying file. " + e);
            }
            finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                }
                catch(Exception e) {

                }
            }
        }
    }

    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Reads until read returns -1 at end of stream.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // Closing in finally also flushes. The destination is created or truncated even
                // when the input is empty.
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileNameFromURL(String url){
        int pos1 = url.lastIndexOf("/");
        int pos2 = url.lastIndexOf("?");
        if (pos2 > pos1) {
            return url.substring(pos1+1, pos2);
        } else {
            return url.substring(pos1+1);
        }
    }

    public static String attatchPath(String path1, String path2) {
        // Adds a separator only when path1 lacks a trailing one. "a/" with "b" and "a" with "b"
        // both give "a/b".
        return path1+(path1.endsWith("/") ? "" : "/")+path2;
    }

    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The check i > 0 skips names whose only dot leads, like ".nomedia", and the second bound
        // skips a trailing dot; both give null. "Book.EPUB" gives "epub".
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }

        return ext;
    }

    public static void deleteDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            // Only direct children are deleted, and the directory itself remains. File.delete does
            // not remove a subdirectory that still has contents.
            for (File item : dir.listFiles()) {
                item.delete();
            }
        }
    }
}
