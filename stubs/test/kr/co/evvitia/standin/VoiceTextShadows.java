/*
 * Stand-in for the VoiceText native engines (libvt_<voice>_h16_8.so), which can't be had here.
 * Robolectric shadows: one engine design, one shadow per voice class. The vendor's licence
 * verification data is not here, so no licence ever verifies: CheckLicense and LOADTTS refuse,
 * nothing loads, and synthesis answers that no database is loaded.
 */
package kr.co.evvitia.standin;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import kr.co.evvitia.AKIRA;
import kr.co.evvitia.ASHLEY;
import kr.co.evvitia.BETH;
import kr.co.evvitia.BRIDGET;
import kr.co.evvitia.CHLOE;
import kr.co.evvitia.CHORONG;
import kr.co.evvitia.DAYOUNG;
import kr.co.evvitia.FRANCISCO;
import kr.co.evvitia.GLORIA;
import kr.co.evvitia.GYURI;
import kr.co.evvitia.HARUKA;
import kr.co.evvitia.HIKARI;
import kr.co.evvitia.HONG;
import kr.co.evvitia.HUGH;
import kr.co.evvitia.HUI;
import kr.co.evvitia.HYERYUN;
import kr.co.evvitia.HYUNA;
import kr.co.evvitia.JAMES;
import kr.co.evvitia.JIHUN;
import kr.co.evvitia.JIMIN;
import kr.co.evvitia.JULIE;
import kr.co.evvitia.JUNWOO;
import kr.co.evvitia.KATE;
import kr.co.evvitia.LEO;
import kr.co.evvitia.LIANG;
import kr.co.evvitia.LILY;
import kr.co.evvitia.MARU;
import kr.co.evvitia.MISAKI;
import kr.co.evvitia.PAUL;
import kr.co.evvitia.QIANG;
import kr.co.evvitia.RISA;
import kr.co.evvitia.RYO;
import kr.co.evvitia.SAYAKA;
import kr.co.evvitia.SENA;
import kr.co.evvitia.SHOW;
import kr.co.evvitia.SUJIN;
import kr.co.evvitia.TAKERU;
import kr.co.evvitia.VIOLETA;
import kr.co.evvitia.YAFANG;
import kr.co.evvitia.YUMI;
import kr.co.evvitia.YURA;

public class VoiceTextShadows {

    /**
     * The engine every voice shares; its codes are the ones the voice classes declare. Robolectric
     * finds shadow methods only where a shadow declares them, so each voice shadow hands on here.
     */
    static class VoiceEngine {
        static int CheckLicense(byte[] verifyCode) {
            if (verifyCode == null) return -1;          // VT_CHECKLICENSE_ERROR_NOTEXIST
            for (byte b : verifyCode) {
                if (b != 0) return -2;                  // VT_CHECKLICENSE_ERROR_INVALIDFORMAT
            }
            return -1;
        }

        static int LOADTTS(String path, byte[] license) {
            if (path == null || !new File(path).exists()) return 1; // VT_LOADTTS_ERROR_CONFLICT_DBPATH
            return 11;                                   // licence refused: VT_LOADTTS_ERROR_UNKNOWN
        }

        static int LOADTTSEXT(String dbpath, byte[] license) {
            return LOADTTS(dbpath, license);
        }

        static void UNLOADTTS() {
        }

        static int TextToFile(int fmt, String text, String fileName, int pitch, int speed, int volume,
                int pause, int dictIdx, int textType, byte[] vwText) {
            if (text == null) return -3;                 // VT_FILE_API_ERROR_NULL_TEXT
            if (text.length() == 0) return -4;           // VT_FILE_API_ERROR_EMPTY_TEXT
            return -5;                                   // VT_FILE_API_ERROR_DB_NOT_LOADED
        }

        static byte[] TextToBuffer(int fmt, String text, int flag, int pitch, int speed, int volume,
                int pause, int dictIdx, int textType, byte[] vwText) {
            return null;
        }

        static byte[] TextToBufferHighlight(int fmt, String text, int flag, int pitch, int speed,
                int volume, int pause, int dictIdx, int textType, byte[] vwText) {
            return null;
        }

        static int TextToBufferRTN() {
            return -6;                                   // VT_BUFFER_API_ERROR_DB_NOT_LOADED
        }

        static int TextToBufferHighlightRTN() {
            return -6;
        }

        static String GetVersion() {
            return "stand-in";
        }

        static String GetTTSInfo(int request) {
            return null;
        }

        static int GetDBSize() {
            return 0;
        }

        static int LOADUserDict(int index, String path) {
            return -3;                                   // VT_LOAD_USERDICT_ERROR_LOAD_FAIL
        }

        static int UNLOADUserDict(int index) {
            return -2;                                   // VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX
        }
    }

    @Implements(value = AKIRA.class, isInAndroidSdk = false)
    public static class ShadowAKIRA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = ASHLEY.class, isInAndroidSdk = false)
    public static class ShadowASHLEY {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = BETH.class, isInAndroidSdk = false)
    public static class ShadowBETH {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = BRIDGET.class, isInAndroidSdk = false)
    public static class ShadowBRIDGET {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = CHLOE.class, isInAndroidSdk = false)
    public static class ShadowCHLOE {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = CHORONG.class, isInAndroidSdk = false)
    public static class ShadowCHORONG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = DAYOUNG.class, isInAndroidSdk = false)
    public static class ShadowDAYOUNG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = FRANCISCO.class, isInAndroidSdk = false)
    public static class ShadowFRANCISCO {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = GLORIA.class, isInAndroidSdk = false)
    public static class ShadowGLORIA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = GYURI.class, isInAndroidSdk = false)
    public static class ShadowGYURI {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HARUKA.class, isInAndroidSdk = false)
    public static class ShadowHARUKA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HIKARI.class, isInAndroidSdk = false)
    public static class ShadowHIKARI {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HONG.class, isInAndroidSdk = false)
    public static class ShadowHONG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HUGH.class, isInAndroidSdk = false)
    public static class ShadowHUGH {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HUI.class, isInAndroidSdk = false)
    public static class ShadowHUI {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HYERYUN.class, isInAndroidSdk = false)
    public static class ShadowHYERYUN {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = HYUNA.class, isInAndroidSdk = false)
    public static class ShadowHYUNA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = JAMES.class, isInAndroidSdk = false)
    public static class ShadowJAMES {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = JIHUN.class, isInAndroidSdk = false)
    public static class ShadowJIHUN {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = JIMIN.class, isInAndroidSdk = false)
    public static class ShadowJIMIN {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = JULIE.class, isInAndroidSdk = false)
    public static class ShadowJULIE {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = JUNWOO.class, isInAndroidSdk = false)
    public static class ShadowJUNWOO {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = KATE.class, isInAndroidSdk = false)
    public static class ShadowKATE {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = LEO.class, isInAndroidSdk = false)
    public static class ShadowLEO {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = LIANG.class, isInAndroidSdk = false)
    public static class ShadowLIANG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = LILY.class, isInAndroidSdk = false)
    public static class ShadowLILY {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = MARU.class, isInAndroidSdk = false)
    public static class ShadowMARU {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = MISAKI.class, isInAndroidSdk = false)
    public static class ShadowMISAKI {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = PAUL.class, isInAndroidSdk = false)
    public static class ShadowPAUL {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = QIANG.class, isInAndroidSdk = false)
    public static class ShadowQIANG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = RISA.class, isInAndroidSdk = false)
    public static class ShadowRISA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = RYO.class, isInAndroidSdk = false)
    public static class ShadowRYO {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = SAYAKA.class, isInAndroidSdk = false)
    public static class ShadowSAYAKA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = SENA.class, isInAndroidSdk = false)
    public static class ShadowSENA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = SHOW.class, isInAndroidSdk = false)
    public static class ShadowSHOW {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = SUJIN.class, isInAndroidSdk = false)
    public static class ShadowSUJIN {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = TAKERU.class, isInAndroidSdk = false)
    public static class ShadowTAKERU {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = VIOLETA.class, isInAndroidSdk = false)
    public static class ShadowVIOLETA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = YAFANG.class, isInAndroidSdk = false)
    public static class ShadowYAFANG {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = YUMI.class, isInAndroidSdk = false)
    public static class ShadowYUMI {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }

    @Implements(value = YURA.class, isInAndroidSdk = false)
    public static class ShadowYURA {
        @Implementation protected static int CheckLicense(byte[] a) { return VoiceEngine.CheckLicense(a); }
        @Implementation protected static int LOADTTS(String p, byte[] l) { return VoiceEngine.LOADTTS(p, l); }
        @Implementation protected static int LOADTTSEXT(String p, byte[] l) { return VoiceEngine.LOADTTSEXT(p, l); }
        @Implementation protected static void UNLOADTTS() { VoiceEngine.UNLOADTTS(); }
        @Implementation protected static int TextToFile(int f, String t, String o, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToFile(f, t, o, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBuffer(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBuffer(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static byte[] TextToBufferHighlight(int f, String t, int fl, int p, int s, int v, int sp, int d, int tt, byte[] b) { return VoiceEngine.TextToBufferHighlight(f, t, fl, p, s, v, sp, d, tt, b); }
        @Implementation protected static int TextToBufferRTN() { return VoiceEngine.TextToBufferRTN(); }
        @Implementation protected static int TextToBufferHighlightRTN() { return VoiceEngine.TextToBufferHighlightRTN(); }
        @Implementation protected static String GetVersion() { return VoiceEngine.GetVersion(); }
        @Implementation protected static String GetTTSInfo(int r) { return VoiceEngine.GetTTSInfo(r); }
        @Implementation protected static int GetDBSize() { return VoiceEngine.GetDBSize(); }
        @Implementation protected static int LOADUserDict(int i, String p) { return VoiceEngine.LOADUserDict(i, p); }
        @Implementation protected static int UNLOADUserDict(int i) { return VoiceEngine.UNLOADUserDict(i); }
    }
}
