/*
 * Converts between speaker names and numeric speaker IDs through two static lookups that share no
 * mutable state. getSpeakerID scans free text for a known name and returns its ID. getSpeakerName
 * maps an ID back to the bare upper-case name that the scan looks for. Both lookups are
 * hard-coded, so a new speaker must be added to both tables with the same ID.
 */
package kr.co.evvitia.common;

import kr.co.evvitia.comm.IVTDefine;

/**
 * @file	VTGlobalConfig.java
 * @brief	화자 이름과 화자 ID 사이의 변환
 */
public class VTGlobalConfig implements IVTDefine {

    private static final String VT_PREF				= "vt_ini";
	private static boolean licensed = false;
    
	/** Returns the ID of the first known speaker name contained in the given text, or -1. */
	public static int getSpeakerID(String speakerName) {
    	// Stays -1 for null, for empty text, or for text that holds no listed name. The search is
    	// case-sensitive, so "junwoo" also gives -1.
    	int nSpeaker = -1; 
		if(speakerName != null && speakerName.length() != 0) {		 
			
			// Tests run top to bottom and the first substring hit wins. For example, "VT_YUMI_16K"
			// gives 10, but "KATE_JUNWOO" gives 3 rather than 100 because JUNWOO is tested first.
			// Reordering these lines can change which ID mixed text resolves to.
			if(		speakerName.indexOf("JUNWOO")	>= 0)		nSpeaker = 3;
			else if(speakerName.indexOf("SUJIN")	>= 0)		nSpeaker = 8;
			else if(speakerName.indexOf("YUMI")		>= 0)		nSpeaker = 10;
			else if(speakerName.indexOf("GYURI")	>= 0)		nSpeaker = 11;
			else if(speakerName.indexOf("DAYOUNG")	>= 0)		nSpeaker = 12;
			else if(speakerName.indexOf("CHORONG")	>= 0)		nSpeaker = 13;
			else if(speakerName.indexOf("HYERYUN")	>= 0)		nSpeaker = 14;
			else if(speakerName.indexOf("HYUNA")	>= 0)		nSpeaker = 15;
			else if(speakerName.indexOf("JIHUN")	>= 0)		nSpeaker = 18;
			else if(speakerName.indexOf("JIMIN")	>= 0)		nSpeaker = 17;
			else if(speakerName.indexOf("MARU")		>= 0)		nSpeaker = 21;
			else if(speakerName.indexOf("SENA")		>= 0)		nSpeaker = 19;
			else if(speakerName.indexOf("YURA")		>= 0)		nSpeaker = 20;
			else if(speakerName.indexOf("KATE")		>= 0)		nSpeaker = 100;
			else if(speakerName.indexOf("PAUL")		>= 0)		nSpeaker = 101;
			else if(speakerName.indexOf("JULIE")	>= 0)		nSpeaker = 103;
			else if(speakerName.indexOf("JAMES") 	>= 0)		nSpeaker = 104;
			else if(speakerName.indexOf("ASHLEY")	>= 0)		nSpeaker = 105;
			else if(speakerName.indexOf("BETH")		>= 0)		nSpeaker = 106;
			else if(speakerName.indexOf("LILY") 	>= 0)		nSpeaker = 200;
			else if(speakerName.indexOf("WANG") 	>= 0)		nSpeaker = 201;
			else if(speakerName.indexOf("HUI")		>= 0)		nSpeaker = 202;
			else if(speakerName.indexOf("LIANG") 	>= 0)		nSpeaker = 203;
			else if(speakerName.indexOf("HONG")		>= 0)		nSpeaker = 204;
			else if(speakerName.indexOf("QIANG")	>= 0)		nSpeaker = 205;
			else if(speakerName.indexOf("MIYU") 	>= 0)		nSpeaker = 300;
			else if(speakerName.indexOf("SHOW") 	>= 0)		nSpeaker = 301;
			else if(speakerName.indexOf("MISAKI")	>= 0)		nSpeaker = 302;
			else if(speakerName.indexOf("HARUKA")	>= 0)		nSpeaker = 303;
			else if(speakerName.indexOf("SAYAKA")	>= 0)		nSpeaker = 304;
			else if(speakerName.indexOf("RYO") 		>= 0)		nSpeaker = 305;
			else if(speakerName.indexOf("HIKARI")	>= 0)		nSpeaker = 306;
			else if(speakerName.indexOf("TAKERU")	>= 0)		nSpeaker = 307;
			else if(speakerName.indexOf("RISA") 	>= 0)		nSpeaker = 308;
			else if(speakerName.indexOf("AKIRA")	>= 0)		nSpeaker = 309;		
			else if(speakerName.indexOf("VIOLETA")	>= 0)		nSpeaker = 400;
			else if(speakerName.indexOf("FRANCISCO")>= 0)		nSpeaker = 401;
			else if(speakerName.indexOf("GLORIA")	>= 0)		nSpeaker = 402;	
			else if(speakerName.indexOf("BRIDGET")	>= 0)		nSpeaker = 500;
			else if(speakerName.indexOf("HUGH")		>= 0)		nSpeaker = 501;	
			else if(speakerName.indexOf("CHLOE")	>= 0)		nSpeaker = 600;
			else if(speakerName.indexOf("LEO")		>= 0)		nSpeaker = 601;
			else if(speakerName.indexOf("YAFANG")	>= 0)		nSpeaker = 700;
		}
		return nSpeaker; 
	}
	
	/**
	 * Inverse of getSpeakerID. It returns null for zero, for negative IDs, and for unlisted IDs
	 * such as 16, 102 or 999, so callers must handle a null result.
	 */
	public static String getSpeakerName(int speakerID) {
		String speaker = null; 
		// IDs of zero or below skip the switch entirely. This includes the -1 that getSpeakerID
		// returns when it finds no match.
		if(speakerID > 0) {
			switch(speakerID) {
			
				case 3 		:	speaker = "JUNWOO";	 	break;
				case 8 		:	speaker = "SUJIN"; 		break;
				case 10 	:	speaker = "YUMI"; 		break;
				case 11 	:	speaker = "GYURI"; 		break;
				case 12 	:	speaker = "DAYOUNG"; 	break;
				case 13 	:	speaker = "CHORONG"; 	break;
				case 14 	:	speaker = "HYERYUN"; 	break;
				case 15 	:	speaker = "HYUNA"; 		break;
				case 17 	:	speaker = "JIMIN"; 		break;
				case 18 	:	speaker = "JIHUN"; 		break;
				case 19 	:	speaker = "SENA"; 		break;
				case 20 	:	speaker = "YURA"; 		break;
				case 21 	:	speaker = "MARU";	 	break;
				case 100 	:	speaker = "KATE"; 		break;
				case 101 	:	speaker = "PAUL"; 		break;
				case 103 	:	speaker = "JULIE"; 		break;
				case 104 	:	speaker = "JAMES"; 		break;
				case 105 	:	speaker = "ASHLEY"; 	break;
				case 106 	:	speaker = "BETH"; 		break;
				case 200 	:	speaker = "LILY"; 		break;
				case 201 	:	speaker = "WANG"; 		break;
				case 202 	:	speaker = "HUI"; 		break;
				case 203 	:	speaker = "LIANG"; 		break;
				case 204 	:	speaker = "HONG"; 		break;
				case 205 	:	speaker = "QIANG"; 		break;
				case 300 	:	speaker = "MIYU"; 		break;
				case 301 	:	speaker = "SHOW"; 		break;
				case 302 	:	speaker = "MISAKI"; 	break;
				case 303 	:	speaker = "HARUKA"; 	break;
				case 304 	:	speaker = "SAYAKA"; 	break;
				case 305 	:	speaker = "RYO"; 		break;
				case 306 	:	speaker = "HIKARI"; 	break;
				case 307 	:	speaker = "TAKERU"; 	break;
				case 308 	:	speaker = "RISA"; 		break;
				case 309 	:	speaker = "AKIRA"; 		break;
				case 400 	:	speaker = "VIOLETA";	break;	
				case 401 	:	speaker = "FRANCISCO";	break;	
				case 402 	:	speaker = "GLORIA";		break;	
				case 500 	:	speaker = "BRIDGET";	break;	
				case 501 	:	speaker = "HUGH";		break;	
				case 600 	:	speaker = "CHLOE";		break;	
				case 601 	:	speaker = "LEO";		break;	
				case 700 	:	speaker = "YAFANG";		break;	
			}
		}
		return speaker; 
	}
}
