/*
 * Compresses strings with gzip and back, inflates zlib-compressed byte arrays, and extracts zip
 * archives into a directory. Strings are turned into bytes and back with the platform default
 * charset, so data packed and unpacked under different default charsets may not round-trip. unzip
 * maps each entry to a path under the destination and checks its canonical path before writing
 * anything for that entry.
 */
package udk.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil
{

    /**
     * gzip 압축
     */
    public static byte[] Pack(String str) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gOut = null;
        
        try{
            byteArrayOutputStream = new ByteArrayOutputStream();                       
            gOut = new GZIPOutputStream(byteArrayOutputStream); 
            gOut.write(str.getBytes());         
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            CloseUtil.close(byteArrayOutputStream,gOut);
        }     
        // GZIPOutputStream writes its trailer when finished or closed, so the array is read only
        // after the finally block hands the stream to CloseUtil.close.
        return byteArrayOutputStream.toByteArray();        
    }    

    /**
     * 
     * gzip 압축해제
     */

    public static String Unpack(byte[] source) {

        ByteArrayInputStream byteArrayInputStream = null;
        StringBuffer addData = new StringBuffer();        
        GZIPInputStream gIn = null;

        try{
            byteArrayInputStream = new ByteArrayInputStream(source);  
            gIn = new GZIPInputStream(byteArrayInputStream);                     
            byte[] buf = new byte[1024];                       
            
            // All chunks are collected first and decoded once with the default charset,
            // so whitespace and multibyte chars spanning chunks are kept intact.
            ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
            int len;
            while((len = gIn.read(buf))!= -1){               
                unpacked.write(buf, 0, len);
            }            
            // Text is appended only once the whole stream has been read, so on an IOException the
            // method returns an empty string rather than partial text.
            addData.append(new String(unpacked.toByteArray()));
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            CloseUtil.close(byteArrayInputStream,gIn);
        }               
        return addData.toString();        
    }
    
    public static byte[] inflate(byte [] source) throws IOException
    {
        // The input length doubles as the size of the read buffer.
        return inflate(source, source.length);
    }
    
    public static byte[] inflate(byte [] source, int length) throws IOException
    {
        InflaterInputStream inflaterInputStream = null;
        ByteArrayOutputStream outputStream = null;
        
        try {
            inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(source));
            outputStream = new ByteArrayOutputStream();
            // length sizes only the read buffer, not the output; the loop reads until read returns
            // -1, so the result may be larger than the input.
            byte[] buffer = new byte[length];
            
            int len = 0;
            while((len = inflaterInputStream.read(buffer)) >= 0)
                outputStream.write(buffer, 0, len);
            
            outputStream.flush();
            
            return outputStream.toByteArray();
        }
        finally {
            
            CloseUtil.close(inflaterInputStream, outputStream);
            
        }
        
    }
    
    /**
     *    zip 파일 풀기
     * @param src 원본 zip 파일
     * @param dest  압축풀 위치
     * @throws Exception
     */
    public static void unzip(File src, File dest) throws Exception {
        
        ZipFile zipFile = null;
        
        try {
            
            if(!src.exists() || !src.isFile()) {
                throw new Exception("원본파일이 존재하지 않습니다");
            }
            
            if(!dest.exists()) {
                dest.mkdirs();
            }
            
            zipFile = new ZipFile(src);
            
            // Entry names are appended to the absolute destination path, while the containment
            // check below uses the canonical form.
            String destPathStr = dest.getAbsolutePath() + File.separator;
            
            String destCanonicalPath = dest.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/output from passing as inside
            // /data/out.
            String destCanonicalPrefix = destCanonicalPath.endsWith(File.separator) ? destCanonicalPath : destCanonicalPath + File.separator;
            
            // In a replaceAll replacement string a backslash is an escape, so on Windows it must
            // be doubled to produce one separator.
            String fileSeparator = File.separator.equals("\\") ? "\\\\" : File.separator;
            
            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
            while(zipFileEntries.hasMoreElements()){
                ZipEntry entry = zipFileEntries.nextElement();
                String entryName = entry.getName();
                
                // Both slash and backslash in entry names become the platform separator, so a/b
                // becomes a\b on Windows.
                entryName = entryName.replaceAll("[\\\\/]", fileSeparator);
                
                String destFileName = destPathStr + entryName;
                
                String destEntryCanonicalPath = new File(destFileName).getCanonicalPath();
                // An entry whose canonical path is neither the destination nor under it stops the
                // extraction: with dest /data/out, entry ../x resolves to /data/x and throws.
                // Entries handled before it stay written.
                if(!destEntryCanonicalPath.equals(destCanonicalPath) && !destEntryCanonicalPath.startsWith(destCanonicalPrefix)) {
                    throw new Exception("압축 항목이 압축풀 위치를 벗어납니다: " + entry.getName());
                }
                
                if(!entry.isDirectory()) {
                    File destFile = new File(destFileName);
                    File destFileParentDir = destFile.getParentFile();
                    // Parent folders are made for file entries as well, because an archive need
                    // not list directory entries before their files.
                    if(!destFileParentDir.exists() || !destFileParentDir.isDirectory()) {
                        destFileParentDir.mkdirs();
                    }
                    IOUtil.writeStreamToFile(destFileName, zipFile.getInputStream(entry));
                }
                else {
                    new File(destFileName).mkdirs();
                }
                
            }
        }
        finally {
            if(zipFile != null) {
                // Closing in finally releases the archive whether extraction completes or throws.
                zipFile.close();
            }
        }
    }
    
    public static void unzip(String srcFileName, String destPath) throws Exception {
        unzip(new File(srcFileName), new File(destPath));
    }
}
