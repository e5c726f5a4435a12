/*
 * Appends text lines to a log file and, when a size limit is set, rotates it into numbered
 * backups. One of the init methods must run first: it stores the path and limits and opens an
 * auto-flushing append writer, falling back to standard error if the file can't be opened. Before
 * each write, log checks the file size and, when the file is over the limit, calls rotateFile,
 * which closes the writer, shifts the numbered copies up by one and reopens the base name.
 */
package dorlato.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BtwLogger {

	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");

	private String fileName;
	private int maxFiles;
	private long maxSize;
	
	private PrintWriter writer;
	
	public static String getTimeString() {
		return timeFormat.format(new Date());
	}
	
	public static void main(String[] args) {
		try {
		  BtwLogger logger = new BtwLogger();
		  
		  logger.init("/user/extended/work/test/logger.log", 4, 1000);
		  
		  for (int i = 0; i < 30; i++) {
		    logger.log(i + ": Log Test Log Test Log Test Log Test Log Test");
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}

  /**
   * A maxSize of 0 means no limit; otherwise the file's length in bytes is compared, and a missing
   * file reports length 0 and passes.
   */
  boolean isWithinSizeLimit() throws java.io.IOException {
    File   logFile = new File(fileName);

    return ((maxSize == 0) || (logFile.length() <= maxSize));
  }
  
  public void init(String fileName) {
    this.fileName = fileName;
    // Clearing the limit makes isWithinSizeLimit return true every time, so this logger never
    // rotates.
    this.maxSize = 0;
    
    try {
      writer = new PrintWriter(new FileWriter(this.fileName, true), true);
    } catch (IOException e) {
      System.err.println("<!> Con't open the log file: " + this.fileName);
      writer = new PrintWriter(System.err);
    }
  }

	public void init(String fileName, int maxFiles, int maxSize) {
		this.fileName = fileName;
		this.maxFiles = maxFiles;
		this.maxSize = maxSize;
		
		try {
		  writer = new PrintWriter(new FileWriter(this.fileName, true), true);
		} catch (IOException e) {
		  System.err.println("<!> Con't open the log file: " + this.fileName);
		  writer = new PrintWriter(System.err);
		}
	}

	
	public void log(String msg) {
	  try {
	    // Because the check comes before the write, a file can pass maxSize by one message; if
	    // checking or rotating fails, the message is still written to the current writer.
	    if (!isWithinSizeLimit()) 
	      rotateFile();
	     
	    logWrite(msg);
	  } catch (Exception e) {
	    logWrite(msg);
	  }
	}
	
	public void logWrite(String msg) {
	  writer.println(msg);
	}

  public void rotateFile() throws java.io.IOException {
    writer.close();
    
    // Removes the highest-numbered backup so that the shift below has a free name.
    File       leastRecent = new File(fileName + (this.maxFiles - 1));

    if (leastRecent.exists())
      leastRecent.delete();
    
    File mostRecent = null;
    
    // With maxFiles 4 and base name log, log2 becomes log3, log1 becomes log2 and log0 becomes
    // log1.
    for (int i = this.maxFiles - 1; i >= 0; i--) {
      File currentFile = new File(fileName + (i - 1));
      mostRecent = new File(fileName + i);
      currentFile.renameTo(mostRecent);
    }

    File currentFile = new File(fileName);
    // The loop's last pass leaves mostRecent as fileName + 0, so the live file becomes backup 0.
    currentFile.renameTo(mostRecent);
    
    FileWriter filWriter = new FileWriter(this.fileName, true);
    writer = new PrintWriter(filWriter, true);
  }
}
