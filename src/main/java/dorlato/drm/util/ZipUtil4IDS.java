/*
 * Zips a directory tree and unzips archives into a directory or into an in-memory map.
 * compressFile walks the children of the source directory, which itself gets no entry, writing
 * files before subdirectories at each level. An optional map marks entry paths to be stored
 * uncompressed. Extraction checks that each entry path resolves inside the destination directory.
 * Map reading keys each entry by name, optionally keeping only names already in the map. Files are
 * opened through protected factory methods, and buffer sizes are mutable static fields shared by
 * every call.
 */
package dorlato.drm.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil4IDS{

    public static final String ZSP = "/";
    public static final char   ZIP_SEPARATOR_CHAR = '/';
    /**
     * BUFFER_SIZE is the copy chunk; R_BUFFER_SIZE sizes buffered input; W_BUFFER_SIZE sizes
     * buffered output and the initial capacity of each in-memory entry buffer.
     */
    public static int BUFFER_SIZE = 8192;
    public static int R_BUFFER_SIZE = 8192;
    public static int W_BUFFER_SIZE = 8192; 

    /**
     * Copies until read returns -1 and closes neither stream; with a ZipInputStream, -1 comes at
     * the end of the current entry, so one call copies exactly one entry.
     */
    static long copyStream(InputStream i_is, OutputStream i_os)throws IOException{
    
        long totalRead = 0L;
        byte buf[] = new byte[BUFFER_SIZE];
    	
    	for(int read; (read=i_is.read(buf)) >= 0; ){
            i_os.write(buf, 0, read);
            totalRead += read;
        }
        return totalRead;
    }

    // adds files before subdirectories, recursing into directories
    private static void addFileToZip(Map i_zipMethod, File i_file, String i_parent, ZipOutputStream i_zos)throws IOException{
    
        // The parent is "" at the top level or ends in "/", so paths look like "a/b.txt";
        // directories get no entry of their own, so an empty directory leaves nothing in the
        // archive.
        String path = i_parent + i_file.getName() ;
    
        if (i_file.isDirectory()){

        	File[] files = i_file.listFiles();
        	for(int i=0; i<files.length; i++){
        		if(files[i].isFile()){
                    addFileToZip(i_zipMethod, files[i], (path+ZSP), i_zos);
        		}
        	}
        	for(int i=0; i<files.length; i++){
        		if(files[i].isDirectory()){
                    addFileToZip(i_zipMethod, files[i], (path+ZSP), i_zos);
        		}
        	}
        } else{
        
             ZipEntry entry = new ZipEntry(path);
             entry.setTime(i_file.lastModified());

             // A STORED entry must have its size, compressed size and CRC set before putNextEntry,
             // so the file is read once for the CRC and again for writing. The map key must equal
             // the path exactly, for example "mimetype"; the value is compared ignoring case.
             if( i_zipMethod 
                        != null 
                     && i_zipMethod.containsKey(path) 
                     && ((String)i_zipMethod.get(path)).equalsIgnoreCase("METHOD.STORED") )
             {
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(i_file.length());
                entry.setCompressedSize(i_file.length());
                CRC32 crc = new CRC32();
                crc.update(readFileBytes(i_file));
                entry.setCrc(crc.getValue());
             }

             i_zos.putNextEntry(entry);
             
             FileInputStream fis = getFileInputStream(i_file);
             
             long totalRead = copyStream(new BufferedInputStream(fis,R_BUFFER_SIZE), i_zos);
             // Fewer bytes than File.length reported means the file ended early.
             if(totalRead < i_file.length()){
                 throw new EOFException("reach illegal eof : " + i_file.getName() + " (idx."+totalRead+")");
             }
             fis.close();
        }
    }

    private static void extractZipEntries(ZipInputStream i_zis, File i_destDir)throws IOException{
    
    	// getNextEntry moves past any unread rest of the previous entry, so entries are handled
    	// one by one in archive order.
    	for(ZipEntry next=null; (next=i_zis.getNextEntry()) != null; ){

            File targetFile = resolveEntryFile(i_destDir, next.getName());
            
            if(next.isDirectory()){
            
                 if(!targetFile.exists()){
                     targetFile.mkdirs();
                 }
            } else {
            
                 // Parents are created here too, because archives need not carry directory
                 // entries.
                 if(!targetFile.getParentFile().exists()){
                     targetFile.getParentFile().mkdirs(); 
                 }
                 
                 FileOutputStream fos = getFileOutputStream(targetFile);
                 long totalSkip = copyStream(i_zis, fos);
                 // getSize is -1 when the entry header records no size, and then this check never
                 // fires.
                 if(totalSkip < next.getSize()){
                     throw new EOFException("reach illegal eof : [ZIP]/" + next.getName() + " (idx."+totalSkip+")");
                 }
                 fos.flush();
                 fos.close();
            }
        }
    }
    
    /**
     * Canonical paths resolve ".." and links: with destination /out, the entry "../x" becomes /x
     * and is rejected. Adding the separator keeps /out2/x from passing as a path under /out.
     */
    private static File resolveEntryFile(File i_destDir, String i_name)throws IOException{

        File targetFile = new File(i_destDir, i_name);
        String basePath = new File(i_destDir, "").getCanonicalPath();
        String targetPath = targetFile.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if(!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)){
            throw new IOException("invalid entry path : [ZIP]/" + i_name);
        }
        return targetFile;
    }

    private static void readZipEntriesToMap(ZipInputStream i_zis, Map i_map, boolean i_bFilter)throws IOException{

    	for(ZipEntry next=null; (next=i_zis.getNextEntry()) != null; ){

            // With filtering on, the map keys act as the wanted names; skipped entries are passed
            // over by the next getNextEntry.
            if(i_bFilter &&  !i_map.containsKey(next.getName())){
                continue;
            }
       
            ByteArrayOutputStream bos = new ByteArrayOutputStream(W_BUFFER_SIZE);
            long totalSkip = copyStream(i_zis, bos);
            
            if(totalSkip < next.getSize()){
                throw new EOFException("reach illegal eof : [ZIP]/" + next.getName() + " (idx."+totalSkip+")");
            }
            
            // Without filtering every entry is added, including directory entries as empty arrays,
            // and a duplicate name keeps the later content.
            i_map.put( next.getName(), bos.toByteArray());
        }
    }
    
    static byte[] readFileBytes(File i_frompath)throws IOException{
    
    	// The array is sized from File.length, so the file must fit in an int-sized array.
    	byte[] bContent = new byte[(int)i_frompath.length()];
    	FileInputStream fis = getFileInputStream(i_frompath);
        fis.read(bContent);
        fis.close();
        return bContent;
    }

    public static void compressFile(File i_frompath, File i_topath)throws IOException{
        compressFile(null, i_frompath, i_topath);
    }
    
    public static void compressFile(Map i_zipMethod, File i_frompath, File i_topath)throws IOException{
    	FileOutputStream fos = getFileOutputStream(i_topath);
        compressFile(i_zipMethod, i_frompath, new BufferedOutputStream(fos, W_BUFFER_SIZE));
        fos.flush();
        fos.close();
    }
    
    public static void compressFile(Map i_zipMethod, File i_frompath, OutputStream i_os)throws IOException{
    	ZipOutputStream zos = new ZipOutputStream(i_os);
    	// A source that is not a directory yields a valid archive with no entries.
    	if(i_frompath.isDirectory()){
             File[] files = i_frompath.listFiles();
             for(int i=0; i<files.length; i++){
                  if(files[i].isFile()){
                      addFileToZip(i_zipMethod, files[i], "", zos);
                  }
             }
             for(int i=0; i<files.length; i++){
                 if(files[i].isDirectory()){
                       addFileToZip(i_zipMethod, files[i], "", zos);
                 }
             }
        }
        zos.flush();
        // Closing the ZipOutputStream writes the central directory and also closes the stream it
        // wraps, so the caller's stream is closed on return.
        zos.close();
    }

    public static void decompressFile(File i_frompath, File i_topath)throws IOException{
        FileInputStream fis = getFileInputStream(i_frompath);
        decompressStream(new BufferedInputStream(fis,R_BUFFER_SIZE), i_topath);
        fis.close();
    }

    public static void decompressStream(InputStream i_is, File i_topath)throws IOException{
        ZipInputStream zis = new ZipInputStream(i_is);
        extractZipEntries(zis, i_topath); 
        // Closing the ZipInputStream also closes the stream passed in.
        zis.close();
    }

    public static void decompressStreamAsMap(InputStream i_is, Map i_map, boolean i_bFilter)throws IOException{
    
    	ZipInputStream zis = new ZipInputStream(i_is);
        // The caller's map is filled in place, and any names it already held are replaced with
        // entry bytes.
        readZipEntriesToMap(zis, i_map, i_bFilter);
        zis.close();
    }
  
    /**
     * Every file open in this class goes through these two hooks, so a subclass can supply other
     * streams.
     */
    protected static FileInputStream getFileInputStream(File i_file)throws IOException{
        return new FileInputStream(i_file);
    }
  
    protected static FileOutputStream getFileOutputStream(File i_file)throws IOException{
        return new FileOutputStream(i_file);
    }
  
    // ==========  TEST ==========
  
    public static void main(String args[])throws Exception{
    
        // Unzips args[0] into a sibling directory named with a ROK timestamp, then zips that
        // directory into the same name plus ".zip", storing "mimetype" uncompressed; top-level
        // files are written before subdirectories, but among files the order follows listFiles.
        File sourceZipFile = new File(args[0]);
        File outtarget = new File(args[0]+"__"+TimeUtil.formatDate_HHmmss());
        outtarget.mkdirs();
        
        decompressFile(sourceZipFile, outtarget);

        Map map = new HashMap();
        map.put("mimetype","METHOD.STORED");
        compressFile(map , outtarget, new File(outtarget+".zip"));
    }
}
