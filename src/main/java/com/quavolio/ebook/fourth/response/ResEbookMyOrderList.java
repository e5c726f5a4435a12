/*
 * Extends ResEbook with a totalCount and an OrderList of Order entries, each holding ORD_ID,
 * ORD_DTS and GOODS_NM strings. Order reformats ORD_DTS for display through two static formatters
 * that every Order instance shares.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ResEbookMyOrderList extends ResEbook {
	
	public int totalCount;
	
	public ArrayList<Order> OrderList;
	
	
	public static class Order extends CremaJsonObject {

		public String ORD_ID;
        public String ORD_DTS;
        public String GOODS_NM;

        private static SimpleDateFormat serverDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );
        private static SimpleDateFormat localDAteFormat = new SimpleDateFormat( "yyyy.MM.dd" );

        /**
         * Parses ORD_DTS as yyyy-MM-dd'T'HH:mm:ss.SSS and returns the yyyy.MM.dd date, a newline
         * and ORD_ID in parentheses, for example "2000.01.05\n(A1)". Any failure, including a null
         * ORD_DTS, is logged and gives an empty string.
         */
        public String getOrderDate() {
            try {
                Date date = serverDateFormat.parse( ORD_DTS );
                String strOrderDate = localDAteFormat.format( date );
                return String.format( "%s\n(%s)", strOrderDate, ORD_ID );
            } catch ( Exception e ) {
                Log.e( "yes24test", e.toString() );
                return "";
            }
        }
	}
}
