package udk.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 
 * PDF 화일을 만들기 위해 사용하는 유틸리티 클래스.
 * 
 */
public class PDFUtil {
	
	private static final SimpleDateFormat pdfDateFormatWithZone = new SimpleDateFormat("'D:'yyyyMMddHHmmssZ");
	private static final SimpleDateFormat pdfDateFormat = new SimpleDateFormat("'D:'yyyyMMddHHmmss");
	
	private static String getByteOffset(String text, String textToFind, boolean fillZero){
		// The offset counts bytes in the platform default charset, so the non-ASCII comment line
		// can count as more than one byte per char.
		return String.format(fillZero?"%010d":"%d",text.substring(0, text.indexOf(textToFind)).getBytes().length);
	}
	
	/**
	 * 빈 이미지 PDF 텍스트를 생성해 제공
	 * 
	 * 
	 * @param width PDF 용지 폭
	 * @param height PDF 용지 높이
	 * @param color 단색 background 색깔 값
	 * @return
	 */
	public static String getEmptyPDFData(int width, int height, int color){

		Date date = new Date(); 
		date.setTime(System.currentTimeMillis());
		String offsetDate = new SimpleDateFormat("yyyyMMddHHmmssZ").format(date);
		if(!AssignChecker.isEmpty(offsetDate)){
			// Inserts quotes around the zone minutes: "+0900" becomes "+09'00'".
			offsetDate = String.format("%s'%s'", offsetDate.substring(0, offsetDate.length()-2),offsetDate.substring(offsetDate.length()-2));
		}
		
		String guid = UUID.randomUUID().toString().replace("-", "");
		float red = (float) DrawUtil.getRed(color)/255;
		float green = (float) DrawUtil.getGreen(color)/255;
		float blue = (float) DrawUtil.getBlue(color)/255;

		
		String pdf ="";
		//헤더
		pdf +="%%PDF-1.4\r\n";
		//바이너리 표시 주석
		pdf +="%%\u201a\u201e\u0153\u201d\r\n";
		//본문 오브젝트 : 용지 크기 지정,스트림 지정,리소스 지정
		pdf +="3 0 obj\r\n";
		// %06d gives fixed-width sizes, so the stream length stays constant for widths and heights
		// up to 999999.
		pdf +="<</Type/Page "
			+"/Parent 2 0 R "
			+"/MediaBox[0 0 %06d %06d]"
			+"/Contents 4 0 R "
			+"/Resources 5 0 R "
			+">>\r\n";
		pdf +="endobj\r\n";
		//스트림 오브젝트 : Content 내용 지정
		pdf +="4 0 obj\r\n";
		// 47 is the exact byte length of the three stream lines: "0.500 0.500 0.500 rg\r\n" (22) +
		// "0 0 000100 000200 re\r\n" (22) + "f\r\n" (3). It relies on each color being 0 to 1 so
		// %.3f gives five characters.
		pdf +="<</Length 47 >>\r\n";
		pdf +="stream\r\n";
		pdf +="%.3f %.3f %.3f rg\r\n";
		pdf +="0 0 %06d %06d re\r\n";
		pdf +="f\r\n";
		pdf +="endstream\r\n";
		pdf +="endobj\r\n";
		//리소스 오브젝트
		pdf +="5 0 obj\r\n";
		pdf +="<</ProcSet[/PDF ]>>\r\n";
		pdf +="endobj\r\n";
		//페이지 트리
		pdf +="2 0 obj\r\n";
		pdf +="<</Type/Pages /Count 1 /Kids[3 0 R ]>>\r\n";
		pdf +="endobj\r\n";
		//루트 카탈로그 오브젝트
		pdf +="1 0 obj\r\n";
		pdf +="<</Type/Catalog /Pages 2 0 R >>\r\n";
		pdf +="endobj\r\n";
		//Document 설명 오브젝트
		pdf +="6 0 obj\r\n";
		pdf +="<</Creator(ME)"
			+"/ModDate(D:%s)"
			+"/Producer(ME)"
			+"/CreationDate(D:%s)"
			+">>\r\n"
			;
		pdf +="endobj\r\n";
		//xref 오브젝트
		pdf +="xref\r\n";
		pdf +="0 7\r\n";
		pdf +="0000000000 65535 f\r\n";
		pdf +="_1obj_ 00000 n\r\n";
		pdf +="_2obj_ 00000 n\r\n";
		pdf +="_3obj_ 00000 n\r\n";
		pdf +="_4obj_ 00000 n\r\n";
		pdf +="_5obj_ 00000 n\r\n";
		pdf +="_6obj_ 00000 n\r\n";
		//트레일러 오브젝트
		pdf +="trailer\r\n";
		pdf +="<</Size 7 /Info 6 0 R /Root 1 0 R "
			+"/ID[<%s><%s>]"
			

			+">>\r\n";
		//마지막 참조 오브젝트
		pdf +="startxref\r\n";
		pdf +="_start_\r\n";
		//End of File
		pdf +="%%EOF\r\n";
		pdf +="\r\n";
		
		// Argument order must match the placeholders in order of appearance; "%%" in the literal
		// lines becomes a single "%".
		pdf = String.format(Locale.US, pdf
			, width
			, height
			, red
			, green
			, blue
			, width
			, height
			, offsetDate
			, offsetDate
			, guid
			, guid
		);
		
		//Recalculate File Offset
		pdf = pdf.replace("_1obj_", getByteOffset(pdf, "1 0 obj",true));
		// The xref table follows all objects, so replacing earlier placeholders never moves an
		// object, and each offset stays valid.
		pdf = pdf.replace("_2obj_", getByteOffset(pdf, "2 0 obj",true));
		pdf = pdf.replace("_3obj_", getByteOffset(pdf, "3 0 obj",true));
		pdf = pdf.replace("_4obj_", getByteOffset(pdf, "4 0 obj",true));
		pdf = pdf.replace("_5obj_", getByteOffset(pdf, "5 0 obj",true));
		pdf = pdf.replace("_6obj_", getByteOffset(pdf, "6 0 obj",true));
		
		// startxref is unpadded, unlike the ten-digit xref entries.
		pdf = pdf.replace("_start_", getByteOffset(pdf, "xref",false));       //xref
		
		return pdf;
	}
	
	/**
	 * 문자열을 PDF date literal 형식에 맞춰 날짜로 변환
	 * 
	 * @param dateString 날짜 문자열
	 * @return 날짜, 시간 표현
	 * @throws ParseException
	 */
	public static Date toDate(String dateString)throws ParseException{
		// A '+' or '-' selects the zone format; the apostrophes in "+09'00'" are stripped so Z can
		// parse "+0900".
		return dateString.indexOf('+')<0 && dateString.indexOf('-')<0 ?pdfDateFormat.parse(dateString):pdfDateFormatWithZone.parse(dateString.replace("'", ""));
	}
	
	
	/**
	 * 날짜를  PDF date literal 형식에 맞춰 문자열로 변환
	 * 
	 * @param date
	 * @return
	 */
	public static String toString(Date date){
		return pdfDateFormat.format(date);
	}
	
	/**
	 * 날짜를  PDF date literal 형식에 맞춰 문자열로 변환(Timezone 포함)
	 * 
	 * @param date
	 * @return
	 */
	public static String toStringWithTimezone(Date date){
		// Only a zone ending in "00" gets its quotes, e.g. "+0900" becomes "+09'00'".
		return pdfDateFormatWithZone.format(date).replaceAll("00$", "'00'");
	}	
}
