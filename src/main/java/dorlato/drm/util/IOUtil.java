/*
 * Static helpers for whole-file reads and writes, recursive deletion, and reading CR/LF-terminated
 * lines from a byte stream. readFile sizes its buffer from the file length and loops until the
 * buffer is full. It returns null rather than throwing when anything fails, so callers must check
 * for null. The private-file variants only delegate to the plain ones.
 */
package dorlato.drm.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil{

    /**
     * Each readLine call allocates a buffer of this many bytes, which caps the line length it can
     * hold; the field is not final, so a change applies to all later calls.
     */
    public static int LINE_BUFFER_SIZE = 2048;
    public static final int CR    = 13;
    public static final int LF    = 10;
    
    // ========================= File Util Methods =========================

    public static void deleteFiles(File i_file) throws IOException{
        // Children are deleted before their parent because File.delete does not remove a non-empty
        // directory.
        if(i_file.isDirectory()){
            File[] files = i_file.listFiles();
            for(int i=0;i<files.length;i++){
                deleteFiles(files[i]);
            }
        }
        i_file.delete();
    }
    
    public static byte[] readFile(String i_path)throws IOException{
        
        byte bytes[] = null;
        
        try{
            File file = new File(i_path);
            FileInputStream fis = new FileInputStream(file);
            bytes = new byte[(int) file.length()];
            // A read may return fewer bytes than asked, so the offset advances until the buffer is
            // full; a negative read means the file ended before its reported length.
            for(int read, offset=0; offset<bytes.length; offset+=read){
                read = fis.read(bytes, offset, bytes.length-offset);
                if(read < 0){
                    throw new EOFException("illegal eof reached in readFile() : " +i_path);
                }
            }
            fis.close();
        }catch(OutOfMemoryError | Exception e){
            bytes = null;
        }
        
        return bytes;
    }
    
    public static final String CRLF = "\r\n";

    // A CR ends the line when followed by LF or EOF; otherwise the CR is dropped
    // and the following byte is kept.
    public static String readLine(InputStream i_input)throws IOException{
        
        String line = null;
        int b=-1, i=0;
        byte buffer[] = new byte[LINE_BUFFER_SIZE];
        
        // Null is returned only when the stream is already at EOF; a CR LF at once yields an empty
        // string, so "ab\r\ncd" gives "ab" and then "cd".
        if( (b=i_input.read()) >= 0){
            while(true){
                if(b == CR){
                    b = i_input.read();
                    if(b < 0 || b == LF){
                        break;
                    }
                }
                buffer[i++] = (byte)b;
                if( (b=i_input.read()) < 0){
                    break;
                }
            }
            // The bytes are decoded with the platform default charset.
            line = new String(buffer,0,i);
        }
        return line;
    }

    public static byte[] readPrivateFile(String i_path)throws IOException{
        return readFile(i_path);
    }
    
    public static void writeFile(byte[] i_buf, String i_path)throws IOException{
              
        FileOutputStream fos = new FileOutputStream(i_path);
        fos.write(i_buf);
        fos.close();
    }
    
    public static void writePrivateFile(byte[] i_buf, String i_path)throws IOException{
        writeFile(i_buf, i_path);
    }
}
