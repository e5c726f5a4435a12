/*
 * Fetches a license string for a key and host ID by sending a SOAP get_license request over a
 * plain HTTP socket and returning the text between the get_licenseResult tags of the reply.
 * getLicense builds the XML body, escaping both inputs through escapeXml, and sends it with a
 * Content-Length header. It reads the reply in two stages: one read of up to 300 bytes that must
 * hold the headers and the start of the XML, then a loop for the rest of the declared length. A
 * result is returned only if it has a colon past its first character and the text before that
 * colon is not an integer; otherwise a VwCertificateException is thrown.
 */
package kr.co.evvitia.cert;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;

import kr.co.evvitia.common.VwCertificateException;

/**
 * Holds only static methods and no fields; each getLicense call opens its own socket.
 */
public class VwCertificate {

	/**
	 * Returns null, with no network traffic, when either argument is null or empty. Otherwise it
	 * returns the whole get_licenseResult text, not just the part before the colon, or it throws.
	 * An unresolved host gives code -107, and failures that carry no code of their own give -55.
	 */
	public static String getLicense( String CD_KEY, String hostID) throws VwCertificateException
	{
		String strVer = null;

		if( CD_KEY == null || CD_KEY.length() == 0 || hostID == null || hostID.length() == 0
				)
		{
			return null;
		}
		else {
			String SOUP_MSG;
			// Both values pass through escapeXml, so a key containing < or & cannot break the
			// element structure of the envelope.
			String SOUP_MSG_2 = "      <cdkey>" + escapeXml( CD_KEY ) + "</cdkey> \r\n" + 
			    				 "      <host_id>" + escapeXml( hostID ) + "</host_id> \r\n";
			SOUP_MSG = "<?xml version=\"1.0\" encoding=\"utf-8\"?> \r\n" + 
				       "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> \r\n" + 
					   "  <soap:Body> \r\n" + "    <get_license xmlns=\"http://verification.example/ws\"> \r\n" + SOUP_MSG_2 + "   </get_license> \r\n" + 
					   "  </soap:Body> \r\n" + "</soap:Envelope> \r\n\r\n";
			
			String HTTP_REQUEST;
			String HTTP_REQUEST_2;
			
			HTTP_REQUEST_2 = "Content-Length: " + SOUP_MSG.length() + "\r\n";
			
			HTTP_REQUEST = "POST " + 
			               "/ws/Verify.asmx" + 
			               " HTTP/1.1\r\n" + 
			               "Host: " + 
			               "verification.example" + 
			               "\r\n" + 
			               "Content-Type: text/xml; charset=utf-8\r\n" +
			               HTTP_REQUEST_2 +
			               "SOAPAction: \"http://verification.example/ws/get_license\" \r\n\r\n";

			// This is the code the catch-all below reports for any failure that happens before a
			// more specific code is assigned, such as a missing Content-Length header.
			int iErrorCode = -55;
			String strErrorMessage = null;

            try
            {
	            Socket socket;
	            OutputStream out;
	            Writer writer;
		        socket = new Socket( "verification.example", 80 );
		        
		        out = socket.getOutputStream();
                writer = new OutputStreamWriter(out, "UTF-8");
		        // Headers and body go out in one write. The flush is needed before reading, or the
		        // request could stay in the writer's buffer while the read below waits.
		        writer.write(HTTP_REQUEST + SOUP_MSG);
		        writer.flush();
	            	            
	            InputStream is = socket.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);

                // The Content-Length header and the "<?xml" marker must both arrive within this
                // first read. Otherwise indexOf returns -1, substring throws, and the call ends
                // with code -55.
                int iFirstReadByte = 300;
	            byte[] bArrHttpHeader = new byte[iFirstReadByte];
	            bis.read( bArrHttpHeader, 0, iFirstReadByte );
	            
	            String strHttpHeader = new String(bArrHttpHeader);
	            int iIndex1 = strHttpHeader.indexOf( "Content-Length:" );
	            int iIndex2 = strHttpHeader.indexOf( "<?xml" );
	            int iSubLength = strHttpHeader.substring(iIndex2).length();
	            // The length text sits between the header name and the four characters before
	            // "<?xml", so the XML must follow the blank line directly. Example: Content-Length
	            // 500, with 180 characters from "<?xml" to the end of the first read, gives
	            // iRemainderLength 320.
	            String strXmlLength = strHttpHeader.substring( iIndex1 + "Content-Length:".length(), iIndex2 - "\r\n\r\n".length() ).trim();
	            
	            int iOriginLength = new Integer( strXmlLength ).intValue();
	            int iRemainderLength = iOriginLength - iSubLength;

	            // A declared length shorter than what the first read already holds is rejected
	            // with code -55.
	            if( iRemainderLength < 0 )
	            {
	                throw new VwCertificateException( iErrorCode, VwCertificateException.getErrMessage( iErrorCode ) );
	            }

	            ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
	            byte[] bArrChunk = new byte[1024];
	            int iReadTotal = 0;
	            // Reads exactly the remaining count, in chunks of up to 1024 bytes, and stops
	            // early at end of stream. For 320 remaining, each read asks for at most 320 bytes
	            // and loops if it gets fewer.
	            while( iReadTotal < iRemainderLength )
	            {
	                int iRead = bis.read( bArrChunk, 0, Math.min( bArrChunk.length, iRemainderLength - iReadTotal ) );
	                if( iRead < 0 )
	                {
	                    break;
	                }
	                xmlBuffer.write( bArrChunk, 0, iRead );
	                iReadTotal += iRead;
	            }
	            
	            // strXml holds only the bytes read after the first 300, so the result tags must
	            // lie in that part of the reply. If the closing tag is absent, substring throws
	            // and the code is -55.
	            String strXml = new String(xmlBuffer.toByteArray());
	            
	            int iIndex3 = strXml.indexOf( "<get_licenseResult>" );
	            int iIndex4 = strXml.indexOf( "</get_licenseResult>" );
	            
	            strVer = strXml.substring( iIndex3 + "<get_licenseResult>".length(), iIndex4 );
	            out.close();
	            writer.close();
	            is.close();
	            bis.close();
	            socket.close();

	            if( strVer == null )
	            {
		            iErrorCode = -56;
		            strErrorMessage = "It has no Certificate's contents.";
	                throw new VwCertificateException( iErrorCode, strErrorMessage );
	            }
	            else
	            {	
	                int iIndex;
	                String strLicense;
	            	// The search starts at index 1, so a colon as the first character is ignored.
	            	// Examples: "-3" has no colon and throws code -3; "-4:text" throws code -4;
	            	// "KEY:text" is returned whole; "ABC" fails Integer parsing and ends with -55.
	            	iIndex = strVer.indexOf( ":", 1 );
	                if( iIndex == -1 )
	                {
	            	    iErrorCode = new Integer( strVer );
	            	    strErrorMessage = VwCertificateException.getErrMessage( iErrorCode );
	            	    throw new VwCertificateException( iErrorCode, strErrorMessage );
	                }
	                
	                strLicense = strVer.substring(0, iIndex).trim();
	                if( strLicense == null )
	                {
	                    iErrorCode = -57;
	                    strErrorMessage = "Invalid format for License";
	                    throw new VwCertificateException( iErrorCode, strErrorMessage );
	                }
	                else
	                {
		                try
		                {
		            		iErrorCode = new Integer( strLicense );
		            	    strErrorMessage = VwCertificateException.getErrMessage( iErrorCode );
		            	    throw new VwCertificateException( iErrorCode, strErrorMessage );
		                }
		                catch( NumberFormatException e )
		                {
		                	// not a numeric error code, so the result holds the license
		                }
	                }
	            }
            }
            catch( UnknownHostException e )
            {
	            // Covers a host name that cannot be resolved, reported as -107 with a fixed
	            // message instead of a looked-up one.
	            iErrorCode = -107;
	            strErrorMessage = "INTERNET: Current process has android.permission.INTERNET. or Is not connected to the Internet. ";
                throw new VwCertificateException( iErrorCode, strErrorMessage );
            }
            catch( Exception e )
            {
            	// Every other exception, including a failed integer parse, is rethrown with
            	// whatever code iErrorCode holds at that moment, and its message comes from
            	// getErrMessage.
            	strErrorMessage = VwCertificateException.getErrMessage( iErrorCode );
            	throw new VwCertificateException( iErrorCode, strErrorMessage );
            }
		}
		
		// Only &lt; and &gt; are decoded; other entities such as &amp; are returned as they
		// arrived.
		strVer = ReplaceString( strVer, "&lt;", "<" );
		strVer = ReplaceString( strVer, "&gt;", ">" );
		return strVer;

	}

	// escapes XML markup characters in values placed into the request body
	private static String escapeXml(String value)
	{
		// & is replaced first; doing it after < would turn the & of each new &lt; into &amp;lt;.
		String escaped = ReplaceString( value, "&", "&amp;" );
		escaped = ReplaceString( escaped, "<", "&lt;" );
		return ReplaceString( escaped, ">", "&gt;" );
	}

	/**
	 * Replaces every non-overlapping match of Pattern, scanning left to right, and never rescans
	 * text inserted from Rep. Example: ("a<b<c", "<", "&lt;") gives "a&lt;b&lt;c". A null or empty
	 * Expression yields "", not null. Pattern must be non-empty, because s advances only by its
	 * length after each match.
	 */
	public static String ReplaceString(String Expression, String Pattern, String Rep)
	{
	    StringBuffer result = null;
	    int e = 0;
	    int s = 0;

	    if (Expression == null || Expression.equals ("")) {
	        return "";
	    }

	    result = new StringBuffer ();
	    for (s = 0;;) {
	        e = Expression.indexOf (Pattern, s);
	        if (e < 0) {
	            result.append (Expression.substring (s));
	            break;
	        }

	        result.append (Expression.substring (s, e));
	        result.append (Rep);
	        s = e + Pattern.length ();
	    }

	    return result.toString();	
	}

}
