/*
 * Extends ResEbook with a totalCount and a QaList of Qa entries. Each Qa is itself a ResEbook that
 * carries the upper-case APL_, MNG_, RPL_ and user fields. Qa turns the APL_DTS and RPL_DTS server
 * timestamps into yyyy.MM.dd display strings through two static formatters that every instance
 * shares.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.module.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ResEbookMyQaList extends ResEbook {

    public int totalCount;

    public ArrayList<Qa> QaList;


    public static class Qa extends ResEbook {
        public int APL_NO;
        public String USER_EMAIL;
        public String RPL_DTS;
        public String APL_TTL;
        public String APL_PROC;
        public String MNG_TTL;
        public String APL_PROC_NM;
        public String FILE_NM;
        public String MNG_DESC;
        public int RPL_DEG;
        public String USER_PHONE;
        public String APL_DESC;
        public String APL_DTS;

        private static SimpleDateFormat serverDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );
        private static SimpleDateFormat localDateFormat = new SimpleDateFormat( "yyyy.MM.dd" );

        /**
         * Converts APL_DTS from yyyy-MM-dd'T'HH:mm:ss.SSS to yyyy.MM.dd, so
         * 2000-01-05T10:00:00.000 becomes 2000.01.05. A null or unparsable value is logged and
         * gives an empty string.
         */
        public String getInquiryDate() {
            try {
                return localDateFormat.format( serverDateFormat.parse( APL_DTS ) );
            }
            catch ( Exception e ) {
                Log.e( "yes24test", e.toString() );
                return "";
            }
        }

        /**
         * Applies the same conversion to RPL_DTS, so an entry with no reply timestamp gives an
         * empty string rather than throwing.
         */
        public String getReplyDate() {
            try {
                return localDateFormat.format( serverDateFormat.parse( RPL_DTS ) );
            }
            catch ( Exception e ) {
                Log.e( "yes24test", e.toString() );
                return "";
            }
        }

    }


}
