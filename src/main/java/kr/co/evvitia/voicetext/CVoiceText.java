/*
 * Routes text-to-speech requests from an Android app to per-speaker engine classes, choosing the
 * class by an integer speaker ID in a switch that each engine method repeats. Each of those
 * methods checks that the ID is positive. A rejected ID is logged and answered with a fixed
 * fallback value, while a positive ID makes a static call on the matching speaker class, and any
 * Exception thrown there is rethrown as a VwException. The instance holds only a Context, a
 * Handler and a logger, so load, synthesis and unload state lives outside this class's fields. The
 * constructor loads the license configuration, and the license methods at the end work through
 * VTLicenseConfig and CheckLicenseCertification rather than through the speaker classes.
 */
package kr.co.evvitia.voicetext;

import android.content.Context;
import android.os.Handler;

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
import kr.co.evvitia.comm.IVTDefine;
import kr.co.evvitia.common.IVTUtilDefine;
import kr.co.evvitia.common.VTUtilLogger;
import kr.co.evvitia.common.VwCertificateException;
import kr.co.evvitia.common.VwException;
import kr.co.evvitia.license.CheckLicenseCertification;
import kr.co.evvitia.license.VTLicenseConfig;

/**
 * Implements IVTDefine and IVTUtilDefine, so their constants are in scope here unqualified,
 * although the switches below spell out their IDs as literals. Every switch maps the same 41
 * speaker IDs to the same 41 imported classes. Adding a speaker therefore means adding one case to
 * each switch. A method whose switch lacks the new case returns its fallback value for that ID,
 * with no log line and no exception.
 */
public class CVoiceText implements IVTDefine, IVTUtilDefine {
    /**
     * Log tag passed with every setLog call in this class, so all of its log lines can be filtered
     * by one value.
     */
    private final static String TAG = "CVoiceText";

    /**
     * Per-instance logger that both setLog overloads forward to. In this class level 0 is used for
     * entry and result traces, and level 2 for rejected IDs, certificate failures and the license
     * checks in vtLOADTTSEXT.
     */
    private VTUtilLogger Logger = new VTUtilLogger();

    /**
     * Set once by the constructor and used only by vtLicenseDownload, which passes it to the
     * certification check and posts message 101 to it when that check throws.
     */
    private Handler mHandler = null;
    /**
     * Set once by the constructor. It is used to load the license configuration, passed to the
     * certification check in vtLicenseDownload, and used to clear the licensed flag in
     * vtResetLicense.
     */
    private Context mContext = null;

    // Constructor. Loads the license configuration.
    public CVoiceText(

            Context context, // Context
            Handler handler // Handler receiving license messages

    ) {
        // Only stores the two references for the license methods; no speaker class is touched
        // here, so loading a speaker DB is a separate step through vtLOADTTS or vtLOADTTSEXT.
        this.mHandler = handler;
        this.mContext = context;

        // Static call keyed by the context, run on every construction, so each new CVoiceText
        // triggers this load again before any of its methods can be used.
        VTLicenseConfig.loadVwConfig(mContext);
    }

    // Get TTS Engine Version Information
    public String vtGetVersion(
            int speakerID // Speaker Id
    ) throws VwException {
        // Stays null when speakerID is not positive and when a positive ID matches no case. A
        // caller cannot tell those apart from a speaker class that itself returns null. For
        // example, speakerID 102 falls between cases 101 and 103 and returns null with no log line
        // at all, because this method writes no entry trace.
        String vtGetVersionRTN = null;

        // IDs of zero or below never reach the switch; they are logged at level 2 together with
        // the offending value, and the method returns null rather than throwing.
        if (speakerID > 0) {
            try {
                // Case labels are not in numeric order, which Java allows because a switch matches
                // on the exact value. New cases can go anywhere, and since a duplicate label does
                // not compile, one ID can never reach two classes.
                switch (speakerID) {
                    case 3:
                        // Static call on the speaker class; CVoiceText keeps no per-speaker
                        // object, so whatever a speaker class remembers between calls is held
                        // there, not in this instance.
                        vtGetVersionRTN = JUNWOO.GetVersion();
                        break;

                    case 11:
                        vtGetVersionRTN = GYURI.GetVersion();
                        break;

                    case 12:
                        vtGetVersionRTN = DAYOUNG.GetVersion();
                        break;

                    case 17:
                        vtGetVersionRTN = JIMIN.GetVersion();
                        break;

                    case 18:
                        vtGetVersionRTN = JIHUN.GetVersion();
                        break;

                    case 100:
                        vtGetVersionRTN = KATE.GetVersion();
                        break;

                    case 101:
                        vtGetVersionRTN = PAUL.GetVersion();
                        break;

                    case 103:
                        vtGetVersionRTN = JULIE.GetVersion();
                        break;

                    case 104:
                        vtGetVersionRTN = JAMES.GetVersion();
                        break;

                    case 400:
                        vtGetVersionRTN = VIOLETA.GetVersion();
                        break;

                    case 401:
                        vtGetVersionRTN = FRANCISCO.GetVersion();
                        break;

                    case 402:
                        vtGetVersionRTN = GLORIA.GetVersion();
                        break;

                    case 8:
                        vtGetVersionRTN = SUJIN.GetVersion();
                        break;

                    case 10:
                        vtGetVersionRTN = YUMI.GetVersion();
                        break;

                    case 301:
                        vtGetVersionRTN = SHOW.GetVersion();
                        break;

                    case 302:
                        vtGetVersionRTN = MISAKI.GetVersion();
                        break;

                    case 303:
                        vtGetVersionRTN = HARUKA.GetVersion();
                        break;

                    case 304:
                        vtGetVersionRTN = SAYAKA.GetVersion();
                        break;

                    case 305:
                        vtGetVersionRTN = RYO.GetVersion();
                        break;

                    case 306:
                        vtGetVersionRTN = HIKARI.GetVersion();
                        break;

                    case 200:
                        vtGetVersionRTN = LILY.GetVersion();
                        break;

                    case 203:
                        vtGetVersionRTN = LIANG.GetVersion();
                        break;

                    case 202:
                        vtGetVersionRTN = HUI.GetVersion();
                        break;

                    case 204:
                        vtGetVersionRTN = HONG.GetVersion();
                        break;

                    case 205:
                        vtGetVersionRTN = QIANG.GetVersion();
                        break;

                    case 15:
                        vtGetVersionRTN = HYUNA.GetVersion();
                        break;

                    case 500:
                        vtGetVersionRTN = BRIDGET.GetVersion();
                        break;

                    case 501:
                        vtGetVersionRTN = HUGH.GetVersion();
                        break;

                    case 13:
                        vtGetVersionRTN = CHORONG.GetVersion();
                        break;

                    case 19:
                        vtGetVersionRTN = SENA.GetVersion();
                        break;

                    case 20:
                        vtGetVersionRTN = YURA.GetVersion();
                        break;

                    case 105:
                        vtGetVersionRTN = ASHLEY.GetVersion();
                        break;

                    case 307:
                        vtGetVersionRTN = TAKERU.GetVersion();
                        break;

                    case 600:
                        vtGetVersionRTN = CHLOE.GetVersion();
                        break;

                    case 308:
                        vtGetVersionRTN = RISA.GetVersion();
                        break;

                    case 309:
                        vtGetVersionRTN = AKIRA.GetVersion();
                        break;

                    case 601:
                        vtGetVersionRTN = LEO.GetVersion();
                        break;

                    case 14:
                        vtGetVersionRTN = HYERYUN.GetVersion();
                        break;

                    case 21:
                        vtGetVersionRTN = MARU.GetVersion();
                        break;

                    case 106:
                        vtGetVersionRTN = BETH.GetVersion();
                        break;

                    case 700:
                        vtGetVersionRTN = YAFANG.GetVersion();
                        break;
                }
            } catch (Exception ex) {
                // Any Exception from a speaker class becomes the cause of a VwException, so
                // callers handle a single checked type. Errors such as NoClassDefFoundError are
                // not Exceptions and leave this method unwrapped.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtGetVersion() : speakerID <= 0 : speakerID : ", speakerID);

        // Returns the speaker's version string unchanged, or the null fallback for a rejected or
        // unmatched ID.
        return vtGetVersionRTN;
    }

    // To get the size of DB
    public int vtGetDBSize(
            int speakerID // Speaker Id
    ) throws VwException {
        // -1 is returned when speakerID is not positive or matches no case. For example, speakerID
        // 0 logs and returns -1, while speakerID 9 returns -1 without logging. A speaker class
        // that returns -1 itself looks the same to the caller.
        int vtGetDBSizeRTN = -1;

        // Unlike vtGetVersion, the rejection log here leaves out the ID value. Since there is no
        // entry trace either, a rejected call is the only case that leaves a log line.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // The size comes back exactly as the speaker class reports it; this
                        // wrapper neither checks nor converts it.
                        vtGetDBSizeRTN = JUNWOO.GetDBSize();
                        break;

                    case 11:
                        vtGetDBSizeRTN = GYURI.GetDBSize();
                        break;

                    case 12:
                        vtGetDBSizeRTN = DAYOUNG.GetDBSize();
                        break;

                    case 17:
                        vtGetDBSizeRTN = JIMIN.GetDBSize();
                        break;

                    case 18:
                        vtGetDBSizeRTN = JIHUN.GetDBSize();
                        break;

                    case 100:
                        vtGetDBSizeRTN = KATE.GetDBSize();
                        break;

                    case 101:
                        vtGetDBSizeRTN = PAUL.GetDBSize();
                        break;

                    case 103:
                        vtGetDBSizeRTN = JULIE.GetDBSize();
                        break;

                    case 104:
                        vtGetDBSizeRTN = JAMES.GetDBSize();
                        break;

                    case 400:
                        vtGetDBSizeRTN = VIOLETA.GetDBSize();
                        break;

                    case 401:
                        vtGetDBSizeRTN = FRANCISCO.GetDBSize();
                        break;

                    case 402:
                        vtGetDBSizeRTN = GLORIA.GetDBSize();
                        break;

                    case 8:
                        vtGetDBSizeRTN = SUJIN.GetDBSize();
                        break;

                    case 10:
                        vtGetDBSizeRTN = YUMI.GetDBSize();
                        break;

                    case 301:
                        vtGetDBSizeRTN = SHOW.GetDBSize();
                        break;

                    case 302:
                        vtGetDBSizeRTN = MISAKI.GetDBSize();
                        break;

                    case 303:
                        vtGetDBSizeRTN = HARUKA.GetDBSize();
                        break;

                    case 304:
                        vtGetDBSizeRTN = SAYAKA.GetDBSize();
                        break;

                    case 305:
                        vtGetDBSizeRTN = RYO.GetDBSize();
                        break;

                    case 306:
                        vtGetDBSizeRTN = HIKARI.GetDBSize();
                        break;

                    case 200:
                        vtGetDBSizeRTN = LILY.GetDBSize();
                        break;

                    case 203:
                        vtGetDBSizeRTN = LIANG.GetDBSize();
                        break;

                    case 202:
                        vtGetDBSizeRTN = HUI.GetDBSize();
                        break;

                    case 204:
                        vtGetDBSizeRTN = HONG.GetDBSize();
                        break;

                    case 205:
                        vtGetDBSizeRTN = QIANG.GetDBSize();
                        break;

                    case 15:
                        vtGetDBSizeRTN = HYUNA.GetDBSize();
                        break;

                    case 500:
                        vtGetDBSizeRTN = BRIDGET.GetDBSize();
                        break;

                    case 501:
                        vtGetDBSizeRTN = HUGH.GetDBSize();
                        break;

                    case 13:
                        vtGetDBSizeRTN = CHORONG.GetDBSize();
                        break;

                    case 19:
                        vtGetDBSizeRTN = SENA.GetDBSize();
                        break;

                    case 20:
                        vtGetDBSizeRTN = YURA.GetDBSize();
                        break;

                    case 105:
                        vtGetDBSizeRTN = ASHLEY.GetDBSize();
                        break;

                    case 307:
                        vtGetDBSizeRTN = TAKERU.GetDBSize();
                        break;

                    case 600:
                        vtGetDBSizeRTN = CHLOE.GetDBSize();
                        break;

                    case 308:
                        vtGetDBSizeRTN = RISA.GetDBSize();
                        break;

                    case 309:
                        vtGetDBSizeRTN = AKIRA.GetDBSize();
                        break;

                    case 601:
                        vtGetDBSizeRTN = LEO.GetDBSize();
                        break;

                    case 14:
                        vtGetDBSizeRTN = HYERYUN.GetDBSize();
                        break;

                    case 21:
                        vtGetDBSizeRTN = MARU.GetDBSize();
                        break;

                    case 106:
                        vtGetDBSizeRTN = BETH.GetDBSize();
                        break;

                    case 700:
                        vtGetDBSizeRTN = YAFANG.GetDBSize();
                        break;
                }
            } catch (Exception ex) {
                // Speaker-class failures surface as VwException, so the -1 fallback is only seen
                // on paths that never reach a speaker call.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtGetDBSize() : speakerID <= 0");

        // Returns the speaker's DB size, or -1 for rejected and unmatched IDs.
        return vtGetDBSizeRTN;
    }

    // Load TTS DB with the given license data
    public int vtLOADTTS(
            String db_path, // TTS Database File Path
            int speakerID, // Speaker Id
            byte[] license_data // license Data
    ) throws VwException {
        // Logs the DB path and ID at level 0 before validation, so even a rejected call leaves
        // this trace; license_data is not logged.
        setLog(0, TAG, "vtLOADTTS() : DB Path : ", db_path, ", speakerID : ", speakerID);

        // 11 is the result for a positive ID with no case, while the else branch gives -7 for a
        // non-positive ID. So speakerID 9 returns 11, speakerID 0 returns -7, and any other value
        // comes from the speaker class.
        int vtLOADTTSRTN = 11;

        // The ID check comes before the switch so that non-positive values get their own -7 result
        // rather than the unmatched 11.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // The caller's license bytes go to the speaker class together with the
                        // path. Nothing here checks them for null or length, unlike vtLOADTTSEXT,
                        // which fetches its bytes itself.
                        vtLOADTTSRTN = JUNWOO.LOADTTS(db_path, license_data);
                        break;

                    case 11:
                        vtLOADTTSRTN = GYURI.LOADTTS(db_path, license_data);
                        break;

                    case 12:
                        vtLOADTTSRTN = DAYOUNG.LOADTTS(db_path, license_data);
                        break;

                    case 17:
                        vtLOADTTSRTN = JIMIN.LOADTTS(db_path, license_data);
                        break;

                    case 18:
                        vtLOADTTSRTN = JIHUN.LOADTTS(db_path, license_data);
                        break;

                    case 100:
                        vtLOADTTSRTN = KATE.LOADTTS(db_path, license_data);
                        break;

                    case 101:
                        vtLOADTTSRTN = PAUL.LOADTTS(db_path, license_data);
                        break;

                    case 103:
                        vtLOADTTSRTN = JULIE.LOADTTS(db_path, license_data);
                        break;

                    case 104:
                        vtLOADTTSRTN = JAMES.LOADTTS(db_path, license_data);
                        break;

                    case 400:
                        vtLOADTTSRTN = VIOLETA.LOADTTS(db_path, license_data);
                        break;

                    case 401:
                        vtLOADTTSRTN = FRANCISCO.LOADTTS(db_path, license_data);
                        break;

                    case 402:
                        vtLOADTTSRTN = GLORIA.LOADTTS(db_path, license_data);
                        break;

                    case 8:
                        vtLOADTTSRTN = SUJIN.LOADTTS(db_path, license_data);
                        break;

                    case 10:
                        vtLOADTTSRTN = YUMI.LOADTTS(db_path, license_data);
                        break;

                    case 301:
                        vtLOADTTSRTN = SHOW.LOADTTS(db_path, license_data);
                        break;

                    case 302:
                        vtLOADTTSRTN = MISAKI.LOADTTS(db_path, license_data);
                        break;

                    case 303:
                        vtLOADTTSRTN = HARUKA.LOADTTS(db_path, license_data);
                        break;

                    case 304:
                        vtLOADTTSRTN = SAYAKA.LOADTTS(db_path, license_data);
                        break;

                    case 305:
                        vtLOADTTSRTN = RYO.LOADTTS(db_path, license_data);
                        break;

                    case 306:
                        vtLOADTTSRTN = HIKARI.LOADTTS(db_path, license_data);
                        break;

                    case 200:
                        vtLOADTTSRTN = LILY.LOADTTS(db_path, license_data);
                        break;

                    case 203:
                        vtLOADTTSRTN = LIANG.LOADTTS(db_path, license_data);
                        break;

                    case 202:
                        vtLOADTTSRTN = HUI.LOADTTS(db_path, license_data);
                        break;

                    case 204:
                        vtLOADTTSRTN = HONG.LOADTTS(db_path, license_data);
                        break;

                    case 205:
                        vtLOADTTSRTN = QIANG.LOADTTS(db_path, license_data);
                        break;

                    case 15:
                        vtLOADTTSRTN = HYUNA.LOADTTS(db_path, license_data);
                        break;

                    case 500:
                        vtLOADTTSRTN = BRIDGET.LOADTTS(db_path, license_data);
                        break;

                    case 501:
                        vtLOADTTSRTN = HUGH.LOADTTS(db_path, license_data);
                        break;

                    case 13:
                        vtLOADTTSRTN = CHORONG.LOADTTS(db_path, license_data);
                        break;

                    case 19:
                        vtLOADTTSRTN = SENA.LOADTTS(db_path, license_data);
                        break;

                    case 20:
                        vtLOADTTSRTN = YURA.LOADTTS(db_path, license_data);
                        break;

                    case 105:
                        vtLOADTTSRTN = ASHLEY.LOADTTS(db_path, license_data);
                        break;

                    case 307:
                        vtLOADTTSRTN = TAKERU.LOADTTS(db_path, license_data);
                        break;

                    case 600:
                        vtLOADTTSRTN = CHLOE.LOADTTS(db_path, license_data);
                        break;

                    case 308:
                        vtLOADTTSRTN = RISA.LOADTTS(db_path, license_data);
                        break;

                    case 309:
                        vtLOADTTSRTN = AKIRA.LOADTTS(db_path, license_data);
                        break;

                    case 601:
                        vtLOADTTSRTN = LEO.LOADTTS(db_path, license_data);
                        break;

                    case 14:
                        vtLOADTTSRTN = HYERYUN.LOADTTS(db_path, license_data);
                        break;

                    case 21:
                        vtLOADTTSRTN = MARU.LOADTTS(db_path, license_data);
                        break;

                    case 106:
                        vtLOADTTSRTN = BETH.LOADTTS(db_path, license_data);
                        break;

                    case 700:
                        vtLOADTTSRTN = YAFANG.LOADTTS(db_path, license_data);
                        break;
                }
            } catch (NoClassDefFoundError e3) {
                throw new VwException(e3);
            } catch (Exception ex) {
                throw new VwException(ex);
            }
        } else {
            setLog(2, TAG, "vtLOADTTS() : speakerID <= 0");
            // -7 marks the rejected-ID case for this method; vtLOADTTSEXT and vtTextToFile return
            // the same value for the same case.
            vtLOADTTSRTN = -7;
        }

        // Returns the speaker class's load result, 11 for an unmatched positive ID, or -7 for a
        // rejected one.
        return vtLOADTTSRTN;
    }

    // Load TTS DB with the license certified for db_path
    public int vtLOADTTSEXT(
            String db_path, // TTS Database File Path
            int speakerID // Speaker Id
    ) throws VwException {
        // Follows the same dispatch as vtLOADTTS, but the license bytes come from
        // CheckLicenseCertification for db_path instead of from the caller. The later log lines in
        // this method carry the vtLOADTTS() prefix, so a log search on that label finds both load
        // paths.
        setLog(0, TAG, "vtLOADTTSEXT() : DB Path : ", db_path, ", speakerID : ", speakerID);

        // Starts at 11, which is returned both for an unmatched positive ID and for a failed
        // license lookup, so the return value alone does not separate them. A non-positive ID
        // gives -7.
        int vtLOADTTSRTN = 11;

        // The ID is checked before the license lookup, so a non-positive ID never triggers
        // getCertLicense.
        if (speakerID > 0) {

            // Declared outside the try so the value fetched inside it is still in scope for the
            // null check and the switch below.
            byte[] licensedata = null;
            try {
                // The lookup is keyed by db_path alone, so two speakers loaded from the same path
                // receive the same license bytes.
                licensedata = CheckLicenseCertification.getCertLicense(db_path);
            } catch (VwCertificateException e) {
                // A certificate failure logs the error code and message, then returns 11 at once;
                // no speaker class is called, so no DB load is attempted.
                setLog(2, TAG, "vtLOADTTS() : CheckLicenseCertification.getCertLicense()");
                setLog(2, TAG, "vtLOADTTS() : Error Code : ", e.errorCode, ", Error Message : ", e.errorMessage);
                return vtLOADTTSRTN;
            }

            // A null license is logged at level 2 but not rejected. The switch still runs and
            // passes null on, leaving the outcome to the speaker class.
            if (licensedata == null)
                setLog(2, TAG, "vtLOADTTS() : license == null");
            else
                setLog(2, TAG, "vtLOADTTS() : Llicense length : " + licensedata.length);

            try {
                switch (speakerID) {
                    case 3:
                        // Calls LOADTTSEXT rather than LOADTTS with the looked-up bytes; the
                        // speaker class decides what a null or short license means.
                        vtLOADTTSRTN = JUNWOO.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 11:
                        vtLOADTTSRTN = GYURI.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 12:
                        vtLOADTTSRTN = DAYOUNG.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 17:
                        vtLOADTTSRTN = JIMIN.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 18:
                        vtLOADTTSRTN = JIHUN.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 100:
                        vtLOADTTSRTN = KATE.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 101:
                        vtLOADTTSRTN = PAUL.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 103:
                        vtLOADTTSRTN = JULIE.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 104:
                        vtLOADTTSRTN = JAMES.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 400:
                        vtLOADTTSRTN = VIOLETA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 401:
                        vtLOADTTSRTN = FRANCISCO.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 402:
                        vtLOADTTSRTN = GLORIA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 8:
                        vtLOADTTSRTN = SUJIN.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 10:
                        vtLOADTTSRTN = YUMI.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 301:
                        vtLOADTTSRTN = SHOW.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 302:
                        vtLOADTTSRTN = MISAKI.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 303:
                        vtLOADTTSRTN = HARUKA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 304:
                        vtLOADTTSRTN = SAYAKA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 305:
                        vtLOADTTSRTN = RYO.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 306:
                        vtLOADTTSRTN = HIKARI.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 200:
                        vtLOADTTSRTN = LILY.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 203:
                        vtLOADTTSRTN = LIANG.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 202:
                        vtLOADTTSRTN = HUI.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 204:
                        vtLOADTTSRTN = HONG.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 205:
                        vtLOADTTSRTN = QIANG.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 15:
                        vtLOADTTSRTN = HYUNA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 500:
                        vtLOADTTSRTN = BRIDGET.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 501:
                        vtLOADTTSRTN = HUGH.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 13:
                        vtLOADTTSRTN = CHORONG.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 19:
                        vtLOADTTSRTN = SENA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 20:
                        vtLOADTTSRTN = YURA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 105:
                        vtLOADTTSRTN = ASHLEY.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 307:
                        vtLOADTTSRTN = TAKERU.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 600:
                        vtLOADTTSRTN = CHLOE.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 308:
                        vtLOADTTSRTN = RISA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 309:
                        vtLOADTTSRTN = AKIRA.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 601:
                        vtLOADTTSRTN = LEO.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 14:
                        vtLOADTTSRTN = HYERYUN.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 21:
                        vtLOADTTSRTN = MARU.LOADTTSEXT(db_path, licensedata);
                        break;

                    case 106:
                        vtLOADTTSRTN = BETH.LOADTTSEXT(db_path, licensedata);
                        break;
                    case 700:
                        vtLOADTTSRTN = YAFANG.LOADTTSEXT(db_path, licensedata);
                        break;
                }
            } catch (NoClassDefFoundError e3) {
                throw new VwException(e3);
            } catch (Exception ex) {
                throw new VwException(ex);
            }
        } else {
            setLog(2, TAG, "vtLOADTTS() : speakerID <= 0");
            // A non-positive ID returns -7 without consulting the license store.
            vtLOADTTSRTN = -7;
        }

        // Returns the speaker's load result, 11 for a certificate failure or an unmatched ID, or
        // -7 for a rejected ID.
        return vtLOADTTSRTN;
    }

    // Close TTS DB
    public void vtUNLOADTTS(
            int speakerID // Speaker Id
    ) throws VwException {
        // Logs the ID before validation. With no return value, a caller learns nothing about an
        // unmatched ID or a speaker that was never loaded; only a thrown VwException signals a
        // failure.
        setLog(0, TAG, "vtUNLOADTTS() : speakerID : ", speakerID);

        // A rejected ID is only logged, so calling this with 0 or a negative ID has no effect
        // beyond two log lines.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // Takes no arguments, because the switch has already chosen the class; the
                        // db_path used at load time is not needed to unload.
                        JUNWOO.UNLOADTTS();
                        break;

                    case 11:
                        GYURI.UNLOADTTS();
                        break;

                    case 12:
                        DAYOUNG.UNLOADTTS();
                        break;

                    case 17:
                        JIMIN.UNLOADTTS();
                        break;

                    case 18:
                        JIHUN.UNLOADTTS();
                        break;

                    case 100:
                        KATE.UNLOADTTS();
                        break;

                    case 101:
                        PAUL.UNLOADTTS();
                        break;

                    case 103:
                        JULIE.UNLOADTTS();
                        break;

                    case 104:
                        JAMES.UNLOADTTS();
                        break;

                    case 400:
                        VIOLETA.UNLOADTTS();
                        break;

                    case 401:
                        FRANCISCO.UNLOADTTS();
                        break;

                    case 402:
                        GLORIA.UNLOADTTS();
                        break;

                    case 8:
                        SUJIN.UNLOADTTS();
                        break;

                    case 10:
                        YUMI.UNLOADTTS();
                        break;

                    case 301:
                        SHOW.UNLOADTTS();
                        break;

                    case 302:
                        MISAKI.UNLOADTTS();
                        break;

                    case 303:
                        HARUKA.UNLOADTTS();
                        break;

                    case 304:
                        SAYAKA.UNLOADTTS();
                        break;

                    case 305:
                        RYO.UNLOADTTS();
                        break;

                    case 306:
                        HIKARI.UNLOADTTS();
                        break;

                    case 200:
                        LILY.UNLOADTTS();
                        break;

                    case 203:
                        LIANG.UNLOADTTS();
                        break;

                    case 202:
                        HUI.UNLOADTTS();
                        break;

                    case 204:
                        HONG.UNLOADTTS();
                        break;

                    case 205:
                        QIANG.UNLOADTTS();
                        break;

                    case 15:
                        HYUNA.UNLOADTTS();
                        break;

                    case 500:
                        BRIDGET.UNLOADTTS();
                        break;

                    case 501:
                        HUGH.UNLOADTTS();
                        break;

                    case 13:
                        CHORONG.UNLOADTTS();
                        break;

                    case 19:
                        SENA.UNLOADTTS();
                        break;

                    case 20:
                        YURA.UNLOADTTS();
                        break;

                    case 105:
                        ASHLEY.UNLOADTTS();
                        break;

                    case 307:
                        TAKERU.UNLOADTTS();
                        break;

                    case 600:
                        CHLOE.UNLOADTTS();
                        break;

                    case 308:
                        RISA.UNLOADTTS();
                        break;

                    case 309:
                        AKIRA.UNLOADTTS();
                        break;

                    case 601:
                        LEO.UNLOADTTS();
                        break;

                    case 14:
                        HYERYUN.UNLOADTTS();
                        break;

                    case 21:
                        MARU.UNLOADTTS();
                        break;

                    case 106:
                        BETH.UNLOADTTS();
                        break;
                    case 700:
                        YAFANG.UNLOADTTS();
                        break;
                }
            } catch (Exception ex) {
                // A failure inside UNLOADTTS reaches the caller as VwException; unlike the two
                // load methods, there is no separate catch for NoClassDefFoundError here.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtUNLOADTTS() : UNLOADTTS Fail : speakerID <= 0");
    }

    // Load User Dictionary
    public int vtLOADUserDict(
            int speakerID, // Speaker Id
            int dictidx, // Dictionary Number
            String filename // User Dictionary File Path
    ) throws VwException {
        // Logs the index, ID and file name before validation. dictidx is passed through untouched,
        // so its valid range is whatever the speaker class accepts.
        setLog(0, TAG, "vtLOADUserDict() : dictidx : ", dictidx, ", speakerID : ", speakerID, ", filename : ", filename);

        // -4 is returned for a non-positive ID and also for a positive ID with no case, such as
        // speakerID 9.
        int vtLOADUserDictRTN = -4;

        // Only the speaker ID is validated; a null filename or an out-of-range dictidx reaches the
        // speaker class as given.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // dictidx and filename go to the speaker class. vtTextToFile,
                        // vtTextToBuffer and vtUNLOADUserDict take a dictidx for the same speaker.
                        vtLOADUserDictRTN = JUNWOO.LOADUserDict(dictidx, filename);
                        break;

                    case 11:
                        vtLOADUserDictRTN = GYURI.LOADUserDict(dictidx, filename);
                        break;

                    case 12:
                        vtLOADUserDictRTN = DAYOUNG.LOADUserDict(dictidx, filename);
                        break;

                    case 17:
                        vtLOADUserDictRTN = JIMIN.LOADUserDict(dictidx, filename);
                        break;

                    case 18:
                        vtLOADUserDictRTN = JIHUN.LOADUserDict(dictidx, filename);
                        break;

                    case 100:
                        vtLOADUserDictRTN = KATE.LOADUserDict(dictidx, filename);
                        break;

                    case 101:
                        vtLOADUserDictRTN = PAUL.LOADUserDict(dictidx, filename);
                        break;

                    case 103:
                        vtLOADUserDictRTN = JULIE.LOADUserDict(dictidx, filename);
                        break;

                    case 104:
                        vtLOADUserDictRTN = JAMES.LOADUserDict(dictidx, filename);
                        break;

                    case 400:
                        vtLOADUserDictRTN = VIOLETA.LOADUserDict(dictidx, filename);
                        break;

                    case 401:
                        vtLOADUserDictRTN = FRANCISCO.LOADUserDict(dictidx, filename);
                        break;

                    case 402:
                        vtLOADUserDictRTN = GLORIA.LOADUserDict(dictidx, filename);
                        break;

                    case 8:
                        vtLOADUserDictRTN = SUJIN.LOADUserDict(dictidx, filename);
                        break;

                    case 10:
                        vtLOADUserDictRTN = YUMI.LOADUserDict(dictidx, filename);
                        break;

                    case 301:
                        vtLOADUserDictRTN = SHOW.LOADUserDict(dictidx, filename);
                        break;

                    case 302:
                        vtLOADUserDictRTN = MISAKI.LOADUserDict(dictidx, filename);
                        break;

                    case 303:
                        vtLOADUserDictRTN = HARUKA.LOADUserDict(dictidx, filename);
                        break;

                    case 304:
                        vtLOADUserDictRTN = SAYAKA.LOADUserDict(dictidx, filename);
                        break;

                    case 305:
                        vtLOADUserDictRTN = RYO.LOADUserDict(dictidx, filename);
                        break;

                    case 306:
                        vtLOADUserDictRTN = HIKARI.LOADUserDict(dictidx, filename);
                        break;

                    case 200:
                        vtLOADUserDictRTN = LILY.LOADUserDict(dictidx, filename);
                        break;

                    case 203:
                        vtLOADUserDictRTN = LIANG.LOADUserDict(dictidx, filename);
                        break;

                    case 202:
                        vtLOADUserDictRTN = HUI.LOADUserDict(dictidx, filename);
                        break;

                    case 204:
                        vtLOADUserDictRTN = HONG.LOADUserDict(dictidx, filename);
                        break;

                    case 205:
                        vtLOADUserDictRTN = QIANG.LOADUserDict(dictidx, filename);
                        break;

                    case 15:
                        vtLOADUserDictRTN = HYUNA.LOADUserDict(dictidx, filename);
                        break;

                    case 500:
                        vtLOADUserDictRTN = BRIDGET.LOADUserDict(dictidx, filename);
                        break;

                    case 501:
                        vtLOADUserDictRTN = HUGH.LOADUserDict(dictidx, filename);
                        break;

                    case 13:
                        vtLOADUserDictRTN = CHORONG.LOADUserDict(dictidx, filename);
                        break;

                    case 19:
                        vtLOADUserDictRTN = SENA.LOADUserDict(dictidx, filename);
                        break;

                    case 20:
                        vtLOADUserDictRTN = YURA.LOADUserDict(dictidx, filename);
                        break;

                    case 105:
                        vtLOADUserDictRTN = ASHLEY.LOADUserDict(dictidx, filename);
                        break;

                    case 307:
                        vtLOADUserDictRTN = TAKERU.LOADUserDict(dictidx, filename);
                        break;

                    case 600:
                        vtLOADUserDictRTN = CHLOE.LOADUserDict(dictidx, filename);
                        break;

                    case 308:
                        vtLOADUserDictRTN = RISA.LOADUserDict(dictidx, filename);
                        break;

                    case 309:
                        vtLOADUserDictRTN = AKIRA.LOADUserDict(dictidx, filename);
                        break;

                    case 601:
                        vtLOADUserDictRTN = LEO.LOADUserDict(dictidx, filename);
                        break;

                    case 14:
                        vtLOADUserDictRTN = HYERYUN.LOADUserDict(dictidx, filename);
                        break;

                    case 21:
                        vtLOADUserDictRTN = MARU.LOADUserDict(dictidx, filename);
                        break;

                    case 106:
                        vtLOADUserDictRTN = BETH.LOADUserDict(dictidx, filename);
                        break;

                    case 700:
                        vtLOADUserDictRTN = YAFANG.LOADUserDict(dictidx, filename);
                        break;
                }

            } catch (Exception ex) {
                // Speaker-class failures during the dictionary load surface as VwException instead
                // of a return code.
                throw new VwException(ex);
            }
        } else {
            // Reassigns the initial -4, so the rejected path returns the same value as the
            // unmatched path.
            vtLOADUserDictRTN = -4;

            setLog(2, TAG, "vtLOADUserDict() : speakerID <= 0");

        }

        // Returns the speaker's dictionary-load result, or -4 for rejected and unmatched IDs.
        return vtLOADUserDictRTN;
    }

    // Close User Dictionary
    public int vtUNLOADUserDict(
            int speakerID, // Speaker Id
            int dictidx // Dictionary Number
    ) throws VwException {
        // Logs before validation, like the other engine calls, so every unload attempt can be
        // matched to a load in the log.
        setLog(0, TAG, "vtUNLOADUserDict() : dictidx : ", dictidx, ", speakerID : ", speakerID);
        // -3 is the fallback for both rejected and unmatched IDs. For example, vtUNLOADUserDict(0,
        // 1) logs and returns -3, and speakerID 102 returns -3 silently.
        int vtUNLOADUserDictRTN = -3;

        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // Only dictidx is passed; the file name given to vtLOADUserDict is not
                        // needed again to release it.
                        vtUNLOADUserDictRTN = JUNWOO.UNLOADUserDict(dictidx);
                        break;

                    case 11:
                        vtUNLOADUserDictRTN = GYURI.UNLOADUserDict(dictidx);
                        break;

                    case 12:
                        vtUNLOADUserDictRTN = DAYOUNG.UNLOADUserDict(dictidx);
                        break;

                    case 17:
                        vtUNLOADUserDictRTN = JIMIN.UNLOADUserDict(dictidx);
                        break;

                    case 18:
                        vtUNLOADUserDictRTN = JIHUN.UNLOADUserDict(dictidx);
                        break;

                    case 100:
                        vtUNLOADUserDictRTN = KATE.UNLOADUserDict(dictidx);
                        break;

                    case 101:
                        vtUNLOADUserDictRTN = PAUL.UNLOADUserDict(dictidx);
                        break;

                    case 103:
                        vtUNLOADUserDictRTN = JULIE.UNLOADUserDict(dictidx);
                        break;

                    case 104:
                        vtUNLOADUserDictRTN = JAMES.UNLOADUserDict(dictidx);
                        break;

                    case 400:
                        vtUNLOADUserDictRTN = VIOLETA.UNLOADUserDict(dictidx);
                        break;

                    case 401:
                        vtUNLOADUserDictRTN = FRANCISCO.UNLOADUserDict(dictidx);
                        break;

                    case 402:
                        vtUNLOADUserDictRTN = GLORIA.UNLOADUserDict(dictidx);
                        break;

                    case 8:
                        vtUNLOADUserDictRTN = SUJIN.UNLOADUserDict(dictidx);
                        break;

                    case 10:
                        vtUNLOADUserDictRTN = YUMI.UNLOADUserDict(dictidx);
                        break;

                    case 301:
                        vtUNLOADUserDictRTN = SHOW.UNLOADUserDict(dictidx);
                        break;

                    case 302:
                        vtUNLOADUserDictRTN = MISAKI.UNLOADUserDict(dictidx);
                        break;

                    case 303:
                        vtUNLOADUserDictRTN = HARUKA.UNLOADUserDict(dictidx);
                        break;

                    case 304:
                        vtUNLOADUserDictRTN = SAYAKA.UNLOADUserDict(dictidx);
                        break;

                    case 305:
                        vtUNLOADUserDictRTN = RYO.UNLOADUserDict(dictidx);
                        break;

                    case 306:
                        vtUNLOADUserDictRTN = HIKARI.UNLOADUserDict(dictidx);
                        break;

                    case 200:
                        vtUNLOADUserDictRTN = LILY.UNLOADUserDict(dictidx);
                        break;

                    case 203:
                        vtUNLOADUserDictRTN = LIANG.UNLOADUserDict(dictidx);
                        break;

                    case 202:
                        vtUNLOADUserDictRTN = HUI.UNLOADUserDict(dictidx);
                        break;

                    case 204:
                        vtUNLOADUserDictRTN = HONG.UNLOADUserDict(dictidx);
                        break;

                    case 205:
                        vtUNLOADUserDictRTN = QIANG.UNLOADUserDict(dictidx);
                        break;

                    case 15:
                        vtUNLOADUserDictRTN = HYUNA.UNLOADUserDict(dictidx);
                        break;

                    case 500:
                        vtUNLOADUserDictRTN = BRIDGET.UNLOADUserDict(dictidx);
                        break;

                    case 501:
                        vtUNLOADUserDictRTN = HUGH.UNLOADUserDict(dictidx);
                        break;

                    case 13:
                        vtUNLOADUserDictRTN = CHORONG.UNLOADUserDict(dictidx);
                        break;

                    case 19:
                        vtUNLOADUserDictRTN = SENA.UNLOADUserDict(dictidx);
                        break;

                    case 20:
                        vtUNLOADUserDictRTN = YURA.UNLOADUserDict(dictidx);
                        break;

                    case 105:
                        vtUNLOADUserDictRTN = ASHLEY.UNLOADUserDict(dictidx);
                        break;

                    case 307:
                        vtUNLOADUserDictRTN = TAKERU.UNLOADUserDict(dictidx);
                        break;

                    case 600:
                        vtUNLOADUserDictRTN = CHLOE.UNLOADUserDict(dictidx);
                        break;

                    case 308:
                        vtUNLOADUserDictRTN = RISA.UNLOADUserDict(dictidx);
                        break;

                    case 309:
                        vtUNLOADUserDictRTN = AKIRA.UNLOADUserDict(dictidx);
                        break;

                    case 601:
                        vtUNLOADUserDictRTN = LEO.UNLOADUserDict(dictidx);
                        break;

                    case 14:
                        vtUNLOADUserDictRTN = HYERYUN.UNLOADUserDict(dictidx);
                        break;

                    case 21:
                        vtUNLOADUserDictRTN = MARU.UNLOADUserDict(dictidx);
                        break;

                    case 106:
                        vtUNLOADUserDictRTN = BETH.UNLOADUserDict(dictidx);
                        break;

                    case 700:
                        vtUNLOADUserDictRTN = YAFANG.UNLOADUserDict(dictidx);
                        break;
                }

            } catch (Exception ex) {
                // Any Exception from the speaker's UNLOADUserDict becomes a VwException, so no
                // return code is produced on that path.
                throw new VwException(ex);
            }
        } else {
            // Keeps the same -3 for the rejected case, so both fallback paths return one value.
            vtUNLOADUserDictRTN = -3;

            setLog(2, TAG, "vtUNLOADUserDict() : speakerID <= 0");

        }

        // Returns the speaker's unload result, or -3 when no speaker call was made.
        return vtUNLOADUserDictRTN;
    }

    // Speech synthesis to a file
    public int vtTextToFile(
            int speakerID, // Speaker Id
            int fmt, // Choose Audio Format
            String text, // Input Text
            String fileName, // Output Audio File Path
            int pitch, // Pitch
            int speed, // Speed
            int volume, // Volume
            int pause, // Comma Pause
            int dictidx // Dictionary Number
    ) throws VwException {
        // Logs every synthesis setting but only the text length, computed as 0 for null text so
        // that building the trace cannot fail on a null argument; the text itself is not written
        // to the log.
        setLog(
                0,
                TAG,
                "vtTextToFile() : Audio Format : ",
                fmt,
                ", speakerID : ",
                speakerID,
                ", fileName : ",
                fileName,
                ", pitch : ",
                pitch,
                ", speed : ",
                speed,
                ", volume : ",
                volume,
                ", pause : ",
                pause,
                ", dictidx : ",
                dictidx,
                ", text size : ",
                (text == null ? 0 : text.length())
        );

        // -7 covers a positive ID with no case as well as the rejected case below, so
        // vtTextToFile(102, ...) and vtTextToFile(0, ...) both return -7.
        int vtTextToFileRTN = -7;

        // Only the speaker ID is validated here; fmt, text, fileName and the four voice settings
        // reach the speaker class as given.
        if (speakerID > 0) {
            try {
                // Every setting is forwarded unchanged, so the ranges and meaning of fmt, pitch,
                // speed, volume and pause are defined by the speaker class; nothing here clamps
                // them.
                switch (speakerID) {

                    case 3:
                        // Calls the EXT variant with a fixed -1 as the last argument for every
                        // speaker. This method has no parameter for that argument, so callers
                        // cannot change it.
                        vtTextToFileRTN = JUNWOO.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 11:
                        vtTextToFileRTN = GYURI.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 12:
                        vtTextToFileRTN = DAYOUNG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 17:
                        vtTextToFileRTN = JIMIN.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 18:
                        vtTextToFileRTN = JIHUN.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 100:
                        vtTextToFileRTN = KATE.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 101:
                        vtTextToFileRTN = PAUL.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 103:
                        vtTextToFileRTN = JULIE.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 104:
                        vtTextToFileRTN = JAMES.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 400:
                        vtTextToFileRTN = VIOLETA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 401:
                        vtTextToFileRTN = FRANCISCO.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 402:
                        vtTextToFileRTN = GLORIA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 8:
                        vtTextToFileRTN = SUJIN.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 10:
                        vtTextToFileRTN = YUMI.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 301:
                        vtTextToFileRTN = SHOW.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 302:
                        vtTextToFileRTN = MISAKI.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 303:
                        vtTextToFileRTN = HARUKA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 304:
                        vtTextToFileRTN = SAYAKA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 305:
                        vtTextToFileRTN = RYO.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 306:
                        vtTextToFileRTN = HIKARI.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 200:
                        vtTextToFileRTN = LILY.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 203:
                        vtTextToFileRTN = LIANG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 202:
                        vtTextToFileRTN = HUI.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 204:
                        vtTextToFileRTN = HONG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 205:
                        vtTextToFileRTN = QIANG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 15:
                        vtTextToFileRTN = HYUNA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 500:
                        vtTextToFileRTN = BRIDGET.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 501:
                        vtTextToFileRTN = HUGH.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 13:
                        vtTextToFileRTN = CHORONG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 19:
                        vtTextToFileRTN = SENA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 20:
                        vtTextToFileRTN = YURA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 105:
                        vtTextToFileRTN = ASHLEY.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 307:
                        vtTextToFileRTN = TAKERU.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 600:
                        vtTextToFileRTN = CHLOE.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 308:
                        vtTextToFileRTN = RISA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 309:
                        vtTextToFileRTN = AKIRA.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 601:
                        vtTextToFileRTN = LEO.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 14:
                        vtTextToFileRTN = HYERYUN.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 21:
                        vtTextToFileRTN = MARU.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 106:
                        vtTextToFileRTN = BETH.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 700:
                        vtTextToFileRTN = YAFANG.TextToFileEXT(fmt, text, fileName, pitch, speed, volume, pause, dictidx, -1);
                        break;
                }
            } catch (Exception ex) {
                // A speaker-class failure while writing the file surfaces as VwException, so the
                // caller gets no return code and the output file's state is whatever the speaker
                // class left.
                throw new VwException(ex);
            }
        } else {
            setLog(2, TAG, "vtTextToFile() : speakerID <= 0");
            // Keeps -7 for the rejected case, the same value vtLOADTTS and vtLOADTTSEXT return for
            // a non-positive ID.
            vtTextToFileRTN = -7;
        }
        // Returns the speaker's file-synthesis result, or -7 when no speaker call was made.
        return vtTextToFileRTN;
    }


    // Speech synthesis to a buffer
    public byte[] vtTextToBuffer(
            int speakerID, // Speaker Id
            int fmt, // Choose Audio Format
            String text, // Input Text
            int flag, // Flag
            int pitch, // Pitch
            int speed, // Speed
            int volume, // Volume
            int pause, // Comma Pause
            int dictidx
    ) throws VwException {

        // This trace leaves out flag, which is logged after synthesis together with the result,
        // and logs the text length as 0 for null text.
        setLog(
                0,
                TAG,
                "vtTextToBuffer() : Audio Format : ",
                fmt,
                ", speakerID : ",
                speakerID,
                ", pitch : ",
                pitch,
                ", speed : ",
                speed,
                ", volume : ",
                volume,
                ", pause : ",
                pause,
                ", dictidx : ",
                dictidx,
                ", text size : ",
                (text == null ? 0 : text.length())
        );

        // Stays null when the ID is rejected or unmatched. A speaker class may also return null,
        // and vtTextToBufferRTN reports the speaker's result code separately.
        byte[] ttsbytes = null;

        // A rejected ID skips both the synthesis and the result-code lookup, so only the level 2
        // message is logged and null is returned.
        if (speakerID > 0) {
            try {
                // flag goes to the speaker class unchanged and is echoed in the result log as the
                // frame flag, so consecutive calls can be told apart in the log.
                switch (speakerID) {
                    case 3:
                        // Passes the same fixed -1 last argument as vtTextToFile; dictidx is
                        // forwarded as given.
                        ttsbytes = JUNWOO.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 11:
                        ttsbytes = GYURI.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 12:
                        ttsbytes = DAYOUNG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 17:
                        ttsbytes = JIMIN.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 18:
                        ttsbytes = JIHUN.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 100:
                        ttsbytes = KATE.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 101:
                        ttsbytes = PAUL.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 103:
                        ttsbytes = JULIE.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 104:
                        ttsbytes = JAMES.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 400:
                        ttsbytes = VIOLETA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 401:
                        ttsbytes = FRANCISCO.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 402:
                        ttsbytes = GLORIA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 8:
                        ttsbytes = SUJIN.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 10:
                        ttsbytes = YUMI.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 301:
                        ttsbytes = SHOW.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 302:
                        ttsbytes = MISAKI.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 303:
                        ttsbytes = HARUKA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 304:
                        ttsbytes = SAYAKA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 305:
                        ttsbytes = RYO.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 306:
                        ttsbytes = HIKARI.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 200:
                        ttsbytes = LILY.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 203:
                        ttsbytes = LIANG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 202:
                        ttsbytes = HUI.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 204:
                        ttsbytes = HONG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 205:
                        ttsbytes = QIANG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 15:
                        ttsbytes = HYUNA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 500:
                        ttsbytes = BRIDGET.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 501:
                        ttsbytes = HUGH.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 13:
                        ttsbytes = CHORONG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 19:
                        ttsbytes = SENA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 20:
                        ttsbytes = YURA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 105:
                        ttsbytes = ASHLEY.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 307:
                        ttsbytes = TAKERU.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 600:
                        ttsbytes = CHLOE.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 308:
                        ttsbytes = RISA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 309:
                        ttsbytes = AKIRA.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 601:
                        ttsbytes = LEO.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 14:
                        ttsbytes = HYERYUN.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 21:
                        ttsbytes = MARU.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 106:
                        ttsbytes = BETH.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                    case 700:
                        ttsbytes = YAFANG.TextToBufferEXT(fmt, text, flag, pitch, speed, volume, pause, dictidx, -1);
                        break;

                }

                // Logs either the null result or the byte count at level 0; the buffer contents
                // are not inspected.
                if (ttsbytes == null)
                    setLog(0, TAG, "vtTextToBuffer() : Frame Flag : ", flag, " : TTS PCM is Null");
                else
                    setLog(0, TAG, "vtTextToBuffer() : Frame Flag : ", flag, " : TTS PCM Size : ", ttsbytes.length);

                // Calls vtTextToBufferRTN right after synthesis, which runs the ID switch again
                // and asks the speaker class for its result code. Because this happens inside the
                // try, an exception from that second call is wrapped as well and the buffer is not
                // returned. For an unmatched ID such as 9, this logs a null buffer and a return
                // value of -1.
                setLog(0, TAG, "vtTextToBuffer() : Return Value : ", vtTextToBufferRTN(speakerID));

            } catch (Exception ex) {
                // Covers both the synthesis call and the result-code lookup above; either failure
                // reaches the caller as VwException.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtTextToBuffer() : speakerID <= 0");

        // Returns the speaker's bytes as received, or null for rejected and unmatched IDs.
        return ttsbytes;
    }

    // Result code of the speaker's last buffer synthesis
    public int vtTextToBufferRTN(
            int speakerID
    ) throws VwException {
        // -1 is returned for a positive ID with no case and -9 for a non-positive ID; any other
        // value comes from the speaker class. For example, vtTextToBufferRTN(9) gives -1 and
        // vtTextToBufferRTN(-5) gives -9.
        int nReturnRTN = -1;

        // The check repeats even when this is called from vtTextToBuffer, where the ID is already
        // positive, because the method is public and can also be called on its own.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // No argument is passed, so the value reflects state the speaker class
                        // keeps from an earlier call; vtTextToBuffer calls this directly after its
                        // own synthesis.
                        nReturnRTN = JUNWOO.TextToBufferRTN();
                        break;

                    case 11:
                        nReturnRTN = GYURI.TextToBufferRTN();
                        break;

                    case 12:
                        nReturnRTN = DAYOUNG.TextToBufferRTN();
                        break;

                    case 17:
                        nReturnRTN = JIMIN.TextToBufferRTN();
                        break;

                    case 18:
                        nReturnRTN = JIHUN.TextToBufferRTN();
                        break;

                    case 100:
                        nReturnRTN = KATE.TextToBufferRTN();
                        break;

                    case 101:
                        nReturnRTN = PAUL.TextToBufferRTN();
                        break;

                    case 103:
                        nReturnRTN = JULIE.TextToBufferRTN();
                        break;

                    case 104:
                        nReturnRTN = JAMES.TextToBufferRTN();
                        break;

                    case 400:
                        nReturnRTN = VIOLETA.TextToBufferRTN();
                        break;

                    case 401:
                        nReturnRTN = FRANCISCO.TextToBufferRTN();
                        break;

                    case 402:
                        nReturnRTN = GLORIA.TextToBufferRTN();
                        break;

                    case 8:
                        nReturnRTN = SUJIN.TextToBufferRTN();
                        break;

                    case 10:
                        nReturnRTN = YUMI.TextToBufferRTN();
                        break;

                    case 301:
                        nReturnRTN = SHOW.TextToBufferRTN();
                        break;

                    case 302:
                        nReturnRTN = MISAKI.TextToBufferRTN();
                        break;

                    case 303:
                        nReturnRTN = HARUKA.TextToBufferRTN();
                        break;

                    case 304:
                        nReturnRTN = SAYAKA.TextToBufferRTN();
                        break;

                    case 305:
                        nReturnRTN = RYO.TextToBufferRTN();
                        break;

                    case 306:
                        nReturnRTN = HIKARI.TextToBufferRTN();
                        break;

                    case 200:
                        nReturnRTN = LILY.TextToBufferRTN();
                        break;

                    case 203:
                        nReturnRTN = LIANG.TextToBufferRTN();
                        break;

                    case 202:
                        nReturnRTN = HUI.TextToBufferRTN();
                        break;

                    case 204:
                        nReturnRTN = HONG.TextToBufferRTN();
                        break;

                    case 205:
                        nReturnRTN = QIANG.TextToBufferRTN();
                        break;

                    case 15:
                        nReturnRTN = HYUNA.TextToBufferRTN();
                        break;

                    case 500:
                        nReturnRTN = BRIDGET.TextToBufferRTN();
                        break;

                    case 501:
                        nReturnRTN = HUGH.TextToBufferRTN();
                        break;

                    case 13:
                        nReturnRTN = CHORONG.TextToBufferRTN();
                        break;

                    case 19:
                        nReturnRTN = SENA.TextToBufferRTN();
                        break;

                    case 20:
                        nReturnRTN = YURA.TextToBufferRTN();
                        break;

                    case 105:
                        nReturnRTN = ASHLEY.TextToBufferRTN();
                        break;

                    case 307:
                        nReturnRTN = TAKERU.TextToBufferRTN();
                        break;

                    case 600:
                        nReturnRTN = CHLOE.TextToBufferRTN();
                        break;

                    case 308:
                        nReturnRTN = RISA.TextToBufferRTN();
                        break;

                    case 309:
                        nReturnRTN = AKIRA.TextToBufferRTN();
                        break;

                    case 601:
                        nReturnRTN = LEO.TextToBufferRTN();
                        break;

                    case 14:
                        nReturnRTN = HYERYUN.TextToBufferRTN();
                        break;

                    case 21:
                        nReturnRTN = MARU.TextToBufferRTN();
                        break;

                    case 106:
                        nReturnRTN = BETH.TextToBufferRTN();
                        break;

                    case 700:
                        nReturnRTN = YAFANG.TextToBufferRTN();
                        break;
                }
            } catch (Exception ex) {
                // A failure while reading the result code is wrapped like the other speaker calls;
                // when this runs inside vtTextToBuffer, the outer catch there wraps it again.
                throw new VwException(ex);
            }

        } else {
            setLog(2, TAG, "vtTextToBufferRTN() : speakerID <= 0 : speakerID : ", speakerID);
            // -9 differs from the -1 given for an unmatched ID, so a caller can tell a rejected ID
            // from a missing case.
            nReturnRTN = -9;
        }

        // Returns the speaker's result code, -1 for an unmatched ID, or -9 for a rejected one.
        return nReturnRTN;
    }


    // Set Parenthesis Character Number
    public void vtSetParenthesisCharNumber(
            int speakerID, // Speaker ID
            int nByte // Parenthesis Character Number
    ) throws VwException {
        // Logs before validation. Nothing is returned, so a rejected ID shows up only as a level 2
        // log line, and an unmatched ID leaves only the entry trace.
        setLog(0, TAG, "vtSetParenthesisCharNumber() : nByte : ", nByte, ", speakerID : ", speakerID);

        // Only the ID is validated; nByte reaches the speaker class whatever its sign or size.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // nByte is forwarded unchanged; this wrapper applies no range check and
                        // leaves that to the speaker class.
                        JUNWOO.SetParenthesisCharNumber(nByte);
                        break;

                    case 11:
                        GYURI.SetParenthesisCharNumber(nByte);
                        break;

                    case 12:
                        DAYOUNG.SetParenthesisCharNumber(nByte);
                        break;

                    case 17:
                        JIMIN.SetParenthesisCharNumber(nByte);
                        break;

                    case 18:
                        JIHUN.SetParenthesisCharNumber(nByte);
                        break;

                    case 100:
                        KATE.SetParenthesisCharNumber(nByte);
                        break;

                    case 101:
                        PAUL.SetParenthesisCharNumber(nByte);
                        break;

                    case 103:
                        JULIE.SetParenthesisCharNumber(nByte);
                        break;

                    case 104:
                        JAMES.SetParenthesisCharNumber(nByte);
                        break;

                    case 400:
                        VIOLETA.SetParenthesisCharNumber(nByte);
                        break;

                    case 401:
                        FRANCISCO.SetParenthesisCharNumber(nByte);
                        break;

                    case 402:
                        GLORIA.SetParenthesisCharNumber(nByte);
                        break;

                    case 8:
                        SUJIN.SetParenthesisCharNumber(nByte);
                        break;

                    case 10:
                        YUMI.SetParenthesisCharNumber(nByte);
                        break;

                    case 301:
                        SHOW.SetParenthesisCharNumber(nByte);
                        break;

                    case 302:
                        MISAKI.SetParenthesisCharNumber(nByte);
                        break;

                    case 303:
                        HARUKA.SetParenthesisCharNumber(nByte);
                        break;

                    case 304:
                        SAYAKA.SetParenthesisCharNumber(nByte);
                        break;

                    case 305:
                        RYO.SetParenthesisCharNumber(nByte);
                        break;

                    case 306:
                        HIKARI.SetParenthesisCharNumber(nByte);
                        break;

                    case 200:
                        LILY.SetParenthesisCharNumber(nByte);
                        break;

                    case 203:
                        LIANG.SetParenthesisCharNumber(nByte);
                        break;

                    case 202:
                        HUI.SetParenthesisCharNumber(nByte);
                        break;

                    case 204:
                        HONG.SetParenthesisCharNumber(nByte);
                        break;

                    case 205:
                        QIANG.SetParenthesisCharNumber(nByte);
                        break;

                    case 15:
                        HYUNA.SetParenthesisCharNumber(nByte);
                        break;

                    case 500:
                        BRIDGET.SetParenthesisCharNumber(nByte);
                        break;

                    case 501:
                        HUGH.SetParenthesisCharNumber(nByte);
                        break;

                    case 13:
                        CHORONG.SetParenthesisCharNumber(nByte);
                        break;

                    case 19:
                        SENA.SetParenthesisCharNumber(nByte);
                        break;

                    case 20:
                        YURA.SetParenthesisCharNumber(nByte);
                        break;

                    case 105:
                        ASHLEY.SetParenthesisCharNumber(nByte);
                        break;

                    case 307:
                        TAKERU.SetParenthesisCharNumber(nByte);
                        break;

                    case 600:
                        CHLOE.SetParenthesisCharNumber(nByte);
                        break;

                    case 308:
                        RISA.SetParenthesisCharNumber(nByte);
                        break;

                    case 309:
                        AKIRA.SetParenthesisCharNumber(nByte);
                        break;

                    case 601:
                        LEO.SetParenthesisCharNumber(nByte);
                        break;

                    case 14:
                        HYERYUN.SetParenthesisCharNumber(nByte);
                        break;

                    case 21:
                        MARU.SetParenthesisCharNumber(nByte);
                        break;

                    case 106:
                        BETH.SetParenthesisCharNumber(nByte);
                        break;

                    case 700:
                        YAFANG.SetParenthesisCharNumber(nByte);
                        break;
                }
            } catch (Exception ex) {
                // A speaker class that rejects nByte by throwing reaches the caller as
                // VwException, the only failure signal this void method has.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtSetParenthesisCharNumber() : speakerID <= 0");
    }

    // Set Pitch, Speed, Volume, Comma Pause
    public void vtSetPitchSpeedVolumePause(
            int speakerID, // Speaker ID
            int pitch, // Pitch
            int speed, // Speed
            int volume, // Volume
            int pause // Comma Pause
    ) throws VwException {
        // Sets the four values on the speaker class directly. vtTextToFile and vtTextToBuffer
        // still pass their own pitch, speed, volume and pause on every call, so how these stored
        // values combine with per-call ones is up to the speaker class.
        setLog(0, TAG, "vtSetPitchSpeedVolumePause() : speakerID : ", speakerID, ", pitch : ", pitch, ", speed : ", speed, ", volume : ", volume, ", pause : ", pause);

        // Only the ID is validated; none of the four settings is range-checked before it reaches
        // the speaker class.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // Arguments go in the order pitch, speed, volume, pause. All four are int,
                        // so swapping two of them here would still compile.
                        JUNWOO.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 11:
                        GYURI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 12:
                        DAYOUNG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 17:
                        JIMIN.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 18:
                        JIHUN.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 100:
                        KATE.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 101:
                        PAUL.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 103:
                        JULIE.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 104:
                        JAMES.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 400:
                        VIOLETA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 401:
                        FRANCISCO.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 402:
                        GLORIA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 8:
                        SUJIN.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 10:
                        YUMI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 301:
                        SHOW.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 302:
                        MISAKI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 303:
                        HARUKA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 304:
                        SAYAKA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 305:
                        RYO.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 306:
                        HIKARI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 200:
                        LILY.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 203:
                        LIANG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 202:
                        HUI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 204:
                        HONG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 205:
                        QIANG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 15:
                        HYUNA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 500:
                        BRIDGET.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 501:
                        HUGH.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 13:
                        CHORONG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 19:
                        SENA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 20:
                        YURA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 105:
                        ASHLEY.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 307:
                        TAKERU.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 600:
                        CHLOE.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 308:
                        RISA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 309:
                        AKIRA.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 601:
                        LEO.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 14:
                        HYERYUN.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 21:
                        MARU.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 106:
                        BETH.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;

                    case 700:
                        YAFANG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                        break;
                }
            } catch (Exception ex) {
                // A speaker class that rejects a setting by throwing reaches the caller as
                // VwException, the only failure signal this void method has.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtSetPitchSpeedVolumePause() : speakerID <= 0");


    }

    // Set Comma Pause
    public void vtSetCommaPause(
            int speakerID, // Speaker ID
            int pause // Comma Pause
    ) throws VwException {
        // Sets only the pause on the chosen speaker; vtSetPitchSpeedVolumePause sets the same
        // pause together with the other three values.
        setLog(0, TAG, "vtSetCommaPause() : speakerID : ", speakerID, ", pause : ", pause);

        // Rejected IDs are only logged, so vtSetCommaPause(0, 100) changes nothing and returns
        // normally.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // The pause value is passed through unchecked, and no return value reports
                        // whether the speaker accepted it.
                        JUNWOO.SetCommaPause(pause);
                        break;

                    case 11:
                        GYURI.SetCommaPause(pause);
                        break;

                    case 12:
                        DAYOUNG.SetCommaPause(pause);
                        break;

                    case 17:
                        JIMIN.SetCommaPause(pause);
                        break;

                    case 18:
                        JIHUN.SetCommaPause(pause);
                        break;

                    case 100:
                        KATE.SetCommaPause(pause);
                        break;

                    case 101:
                        PAUL.SetCommaPause(pause);
                        break;

                    case 103:
                        JULIE.SetCommaPause(pause);
                        break;

                    case 104:
                        JAMES.SetCommaPause(pause);
                        break;

                    case 400:
                        VIOLETA.SetCommaPause(pause);
                        break;

                    case 401:
                        FRANCISCO.SetCommaPause(pause);
                        break;

                    case 402:
                        GLORIA.SetCommaPause(pause);
                        break;

                    case 8:
                        SUJIN.SetCommaPause(pause);
                        break;

                    case 10:
                        YUMI.SetCommaPause(pause);
                        break;

                    case 301:
                        SHOW.SetCommaPause(pause);
                        break;

                    case 302:
                        MISAKI.SetCommaPause(pause);
                        break;

                    case 303:
                        HARUKA.SetCommaPause(pause);
                        break;

                    case 304:
                        SAYAKA.SetCommaPause(pause);
                        break;

                    case 305:
                        RYO.SetCommaPause(pause);
                        break;

                    case 306:
                        HIKARI.SetCommaPause(pause);
                        break;

                    case 200:
                        LILY.SetCommaPause(pause);
                        break;

                    case 203:
                        LIANG.SetCommaPause(pause);
                        break;

                    case 202:
                        HUI.SetCommaPause(pause);
                        break;

                    case 204:
                        HONG.SetCommaPause(pause);
                        break;

                    case 205:
                        QIANG.SetCommaPause(pause);
                        break;

                    case 15:
                        HYUNA.SetCommaPause(pause);
                        break;

                    case 500:
                        BRIDGET.SetCommaPause(pause);
                        break;

                    case 501:
                        HUGH.SetCommaPause(pause);
                        break;

                    case 13:
                        CHORONG.SetCommaPause(pause);
                        break;

                    case 19:
                        SENA.SetCommaPause(pause);
                        break;

                    case 20:
                        YURA.SetCommaPause(pause);
                        break;

                    case 105:
                        ASHLEY.SetCommaPause(pause);
                        break;

                    case 307:
                        TAKERU.SetCommaPause(pause);
                        break;

                    case 600:
                        CHLOE.SetCommaPause(pause);
                        break;

                    case 308:
                        RISA.SetCommaPause(pause);
                        break;

                    case 309:
                        AKIRA.SetCommaPause(pause);
                        break;

                    case 601:
                        LEO.SetCommaPause(pause);
                        break;

                    case 14:
                        HYERYUN.SetCommaPause(pause);
                        break;

                    case 21:
                        MARU.SetCommaPause(pause);
                        break;

                    case 106:
                        BETH.SetCommaPause(pause);
                        break;

                    case 700:
                        YAFANG.SetCommaPause(pause);
                        break;
                }
            } catch (Exception ex) {
                // Any failure setting the pause reaches the caller as VwException, the only
                // failure signal this void method has.
                throw new VwException(ex);
            }
        } else
            setLog(2, TAG, "vtSetCommaPause() : speakerID <= 0");
    }

    // Get related information
    public String vtGetTTSInfo(
            int speakerID, // Speaker Id
            int request // Information Type
    ) throws VwException {
        // null is returned for a rejected ID, an out-of-range request or an unmatched ID, so only
        // the log lines tell these cases apart.
        String vtGetTTSInfoRTN = null;

        setLog(0, TAG, "vtGetTTSInfo() : speakerID : ", speakerID, ", request : ", request);

        // The ID is checked first, so vtGetTTSInfo(0, 99) logs only the speakerID message and not
        // the invalid-request one.
        if (speakerID <= 0) {
            setLog(2, TAG, "vtGetTTSInfo() : speakerID <= 0");
        } else if (request < 0 || request > 26)
            setLog(2, TAG, "vtGetTTSInfo() : VT_INFO_ERROR_INVALID_REQUEST");
        else {
            // Reached only for a positive ID and a request from 0 through 26 inclusive: request 26
            // is accepted, while 27 or -1 is rejected before any speaker call.
            try {
                switch (speakerID) {
                    case 3:
                        // request is forwarded as is, and the speaker's string is returned
                        // unchanged.
                        vtGetTTSInfoRTN = JUNWOO.GetTTSInfo(request);
                        break;

                    case 11:
                        vtGetTTSInfoRTN = GYURI.GetTTSInfo(request);
                        break;

                    case 12:
                        vtGetTTSInfoRTN = DAYOUNG.GetTTSInfo(request);
                        break;

                    case 17:
                        vtGetTTSInfoRTN = JIMIN.GetTTSInfo(request);
                        break;

                    case 18:
                        vtGetTTSInfoRTN = JIHUN.GetTTSInfo(request);
                        break;

                    case 100:
                        vtGetTTSInfoRTN = KATE.GetTTSInfo(request);
                        break;

                    case 101:
                        vtGetTTSInfoRTN = PAUL.GetTTSInfo(request);
                        break;

                    case 103:
                        vtGetTTSInfoRTN = JULIE.GetTTSInfo(request);
                        break;

                    case 104:
                        vtGetTTSInfoRTN = JAMES.GetTTSInfo(request);
                        break;

                    case 400:
                        vtGetTTSInfoRTN = VIOLETA.GetTTSInfo(request);
                        break;

                    case 401:
                        vtGetTTSInfoRTN = FRANCISCO.GetTTSInfo(request);
                        break;

                    case 402:
                        vtGetTTSInfoRTN = GLORIA.GetTTSInfo(request);
                        break;

                    case 8:
                        vtGetTTSInfoRTN = SUJIN.GetTTSInfo(request);
                        break;

                    case 10:
                        vtGetTTSInfoRTN = YUMI.GetTTSInfo(request);
                        break;

                    case 301:
                        vtGetTTSInfoRTN = SHOW.GetTTSInfo(request);
                        break;

                    case 302:
                        vtGetTTSInfoRTN = MISAKI.GetTTSInfo(request);
                        break;

                    case 303:
                        vtGetTTSInfoRTN = HARUKA.GetTTSInfo(request);
                        break;

                    case 304:
                        vtGetTTSInfoRTN = SAYAKA.GetTTSInfo(request);
                        break;

                    case 305:
                        vtGetTTSInfoRTN = RYO.GetTTSInfo(request);
                        break;

                    case 306:
                        vtGetTTSInfoRTN = HIKARI.GetTTSInfo(request);
                        break;

                    case 200:
                        vtGetTTSInfoRTN = LILY.GetTTSInfo(request);
                        break;

                    case 203:
                        vtGetTTSInfoRTN = LIANG.GetTTSInfo(request);
                        break;

                    case 202:
                        vtGetTTSInfoRTN = HUI.GetTTSInfo(request);
                        break;

                    case 204:
                        vtGetTTSInfoRTN = HONG.GetTTSInfo(request);
                        break;

                    case 205:
                        vtGetTTSInfoRTN = QIANG.GetTTSInfo(request);
                        break;

                    case 15:
                        vtGetTTSInfoRTN = HYUNA.GetTTSInfo(request);
                        break;

                    case 500:
                        vtGetTTSInfoRTN = BRIDGET.GetTTSInfo(request);
                        break;

                    case 501:
                        vtGetTTSInfoRTN = HUGH.GetTTSInfo(request);
                        break;

                    case 13:
                        vtGetTTSInfoRTN = CHORONG.GetTTSInfo(request);
                        break;

                    case 19:
                        vtGetTTSInfoRTN = SENA.GetTTSInfo(request);
                        break;

                    case 20:
                        vtGetTTSInfoRTN = YURA.GetTTSInfo(request);
                        break;

                    case 105:
                        vtGetTTSInfoRTN = ASHLEY.GetTTSInfo(request);
                        break;

                    case 307:
                        vtGetTTSInfoRTN = TAKERU.GetTTSInfo(request);
                        break;

                    case 600:
                        vtGetTTSInfoRTN = CHLOE.GetTTSInfo(request);
                        break;

                    case 308:
                        vtGetTTSInfoRTN = RISA.GetTTSInfo(request);
                        break;

                    case 309:
                        vtGetTTSInfoRTN = AKIRA.GetTTSInfo(request);
                        break;

                    case 601:
                        vtGetTTSInfoRTN = LEO.GetTTSInfo(request);
                        break;

                    case 14:
                        vtGetTTSInfoRTN = HYERYUN.GetTTSInfo(request);
                        break;

                    case 21:
                        vtGetTTSInfoRTN = MARU.GetTTSInfo(request);
                        break;

                    case 106:
                        vtGetTTSInfoRTN = BETH.GetTTSInfo(request);
                        break;

                    case 700:
                        vtGetTTSInfoRTN = YAFANG.GetTTSInfo(request);
                        break;
                }
            } catch (Exception ex) {
                // Failures inside GetTTSInfo become VwException, so a null return always comes
                // from the logged rejections, an unmatched ID, or the speaker class itself.
                throw new VwException(ex);
            }
        }
        // Returns the speaker's information string or null, as listed at the start of this method.
        return vtGetTTSInfoRTN;
    }

    // Check whether the license data is valid
    public int vtCheckLicense(
            int speakerID, // Speaker Id
            byte[] license_data // Data
    ) throws VwException {
        // -12 is the fallback for rejected and unmatched IDs. There is no entry trace, so a
        // successful check leaves no log line from this class.
        int vtCheckLicenseRTN = -12;

        // Only the ID is validated; license_data reaches the speaker class as given, null
        // included.
        if (speakerID > 0) {
            try {
                switch (speakerID) {
                    case 3:
                        // Only checks the caller's bytes through the speaker class; no DB is
                        // loaded, and VTLicenseConfig's licensed flag is not changed here.
                        vtCheckLicenseRTN = JUNWOO.CheckLicense(license_data);
                        break;

                    case 11:
                        vtCheckLicenseRTN = GYURI.CheckLicense(license_data);
                        break;

                    case 12:
                        vtCheckLicenseRTN = DAYOUNG.CheckLicense(license_data);
                        break;

                    case 17:
                        vtCheckLicenseRTN = JIMIN.CheckLicense(license_data);
                        break;

                    case 18:
                        vtCheckLicenseRTN = JIHUN.CheckLicense(license_data);
                        break;

                    case 100:
                        vtCheckLicenseRTN = KATE.CheckLicense(license_data);
                        break;

                    case 101:
                        vtCheckLicenseRTN = PAUL.CheckLicense(license_data);
                        break;

                    case 103:
                        vtCheckLicenseRTN = JULIE.CheckLicense(license_data);
                        break;

                    case 104:
                        vtCheckLicenseRTN = JAMES.CheckLicense(license_data);
                        break;

                    case 400:
                        vtCheckLicenseRTN = VIOLETA.CheckLicense(license_data);
                        break;

                    case 401:
                        vtCheckLicenseRTN = FRANCISCO.CheckLicense(license_data);
                        break;

                    case 402:
                        vtCheckLicenseRTN = GLORIA.CheckLicense(license_data);
                        break;

                    case 8:
                        vtCheckLicenseRTN = SUJIN.CheckLicense(license_data);
                        break;

                    case 10:
                        vtCheckLicenseRTN = YUMI.CheckLicense(license_data);
                        break;

                    case 301:
                        vtCheckLicenseRTN = SHOW.CheckLicense(license_data);
                        break;

                    case 302:
                        vtCheckLicenseRTN = MISAKI.CheckLicense(license_data);
                        break;

                    case 303:
                        vtCheckLicenseRTN = HARUKA.CheckLicense(license_data);
                        break;

                    case 304:
                        vtCheckLicenseRTN = SAYAKA.CheckLicense(license_data);
                        break;

                    case 305:
                        vtCheckLicenseRTN = RYO.CheckLicense(license_data);
                        break;

                    case 306:
                        vtCheckLicenseRTN = HIKARI.CheckLicense(license_data);
                        break;

                    case 200:
                        vtCheckLicenseRTN = LILY.CheckLicense(license_data);
                        break;

                    case 203:
                        vtCheckLicenseRTN = LIANG.CheckLicense(license_data);
                        break;

                    case 202:
                        vtCheckLicenseRTN = HUI.CheckLicense(license_data);
                        break;

                    case 204:
                        vtCheckLicenseRTN = HONG.CheckLicense(license_data);
                        break;

                    case 205:
                        vtCheckLicenseRTN = QIANG.CheckLicense(license_data);
                        break;

                    case 15:
                        vtCheckLicenseRTN = HYUNA.CheckLicense(license_data);
                        break;

                    case 500:
                        vtCheckLicenseRTN = BRIDGET.CheckLicense(license_data);
                        break;

                    case 501:
                        vtCheckLicenseRTN = HUGH.CheckLicense(license_data);
                        break;

                    case 13:
                        vtCheckLicenseRTN = CHORONG.CheckLicense(license_data);
                        break;

                    case 19:
                        vtCheckLicenseRTN = SENA.CheckLicense(license_data);
                        break;

                    case 20:
                        vtCheckLicenseRTN = YURA.CheckLicense(license_data);
                        break;

                    case 105:
                        vtCheckLicenseRTN = ASHLEY.CheckLicense(license_data);
                        break;

                    case 307:
                        vtCheckLicenseRTN = TAKERU.CheckLicense(license_data);
                        break;

                    case 600:
                        vtCheckLicenseRTN = CHLOE.CheckLicense(license_data);
                        break;

                    case 308:
                        vtCheckLicenseRTN = RISA.CheckLicense(license_data);
                        break;

                    case 309:
                        vtCheckLicenseRTN = AKIRA.CheckLicense(license_data);
                        break;

                    case 601:
                        vtCheckLicenseRTN = LEO.CheckLicense(license_data);
                        break;

                    case 14:
                        vtCheckLicenseRTN = HYERYUN.CheckLicense(license_data);
                        break;

                    case 21:
                        vtCheckLicenseRTN = MARU.CheckLicense(license_data);
                        break;

                    case 106:
                        vtCheckLicenseRTN = BETH.CheckLicense(license_data);
                        break;
                    case 700:
                        vtCheckLicenseRTN = YAFANG.CheckLicense(license_data);
                        break;
                }
            } catch (Exception ex) {
                // A speaker class that throws while checking the license surfaces as VwException
                // rather than as a result code.
                throw new VwException(ex);
            }
        } else {
            setLog(2, TAG, "vtCheckLicense() : speakerID <= 0");
            // Sets the same -12 again, so the rejected and unmatched paths return one value.
            vtCheckLicenseRTN = -12;
        }
        // Returns the speaker's license-check result, or -12 when no speaker call was made.
        return vtCheckLicenseRTN;
    }

    // Start license certification; errors are sent to the handler as message 101
    public void vtLicenseDownload(
            String CD_KEY,
            String db_path
    ) {
        // Logs db_path but not CD_KEY, so the key does not appear in the log.
        setLog(0, TAG, "vtLicenseDownload() : db_path : ", db_path);

        try {
            // Hands the handler, context, key and path to CheckLicenseCertification. This method
            // returns nothing and declares no checked exception, so any outcome other than the
            // VwCertificateException below is left to that class and the handler it receives.
            CheckLicenseCertification.startCertificationCheck(mHandler, mContext, CD_KEY, db_path);
        } catch (VwCertificateException e) {
            // The error code and message are logged on separate lines at level 2.
            setLog(2, TAG, "vtLicenseDownload() Error : ", e.errorCode);
            setLog(2, TAG, "vtLicenseDownload() Error : ", e.errorMessage);

            // Posts message code 101 with errorMessage as its obj, so the app sees the failure on
            // the handler's thread; the error code is logged but not sent.
            mHandler.sendMessage(mHandler.obtainMessage(101, e.errorMessage));
        }
    }

    /**
     * Answers from VTLicenseConfig's licensed flag alone; no speaker class is called, and this
     * instance's handler and context play no part.
     */
    public boolean vtIsLicenseExist() {
        setLog(0, TAG, "vtIsLicenseExist()");

        return VTLicenseConfig.getLicensed();
    }


    /**
     * Passes false and the stored context to VTLicenseConfig.setLicensed; no speaker DB is
     * unloaded and no speaker class is called.
     */
    public void vtResetLicense() {

        setLog(0, TAG, "vtResetLicense()");

        VTLicenseConfig.setLicensed(mContext, false);
    }

    /**
     * Varargs overload, used whenever a log call passes more than one value after the tag. Mixed
     * Strings and ints are handed to the logger as one Object array with the ints boxed; for
     * example, setLog(0, TAG, "x : ", 5) passes {"x : ", 5}.
     */
    public void setLog(int nLevel, String Tag, Object... strings) {
        Logger.setLog(nLevel, Tag, strings);
    }

    /**
     * Java prefers this overload to the varargs one when exactly one String follows the tag,
     * because methods without varargs are matched first. The single-message speakerID calls and
     * the concatenated license-length line therefore arrive here.
     */
    public void setLog(int nLevel, String Tag, String strLog) {
        Logger.setLog(nLevel, Tag, strLog);
    }
}
