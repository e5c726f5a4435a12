/*
 * Date arithmetic plus formatting and parsing in fixed patterns. Each format or parse call builds
 * its own SimpleDateFormat, which is not thread-safe, so no formatter is shared between threads.
 * Formatters set the zone "ROK" (Korea) or "GMT" explicitly, so their text does not depend on the
 * JVM default zone. The no-argument overloads format currentTime(). Most patterns have a matching
 * parse method that reads the same text back.
 */
package dorlato.drm.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil{

    /**
     * Calendar.add carries into larger fields, so adding a day at the end of a month moves into
     * the next month; the calendar uses the JVM default zone, with Locale.KOREA affecting only
     * locale rules.
     */
    public static Date addDays(Date i_date, int i_amount){
    
        Calendar now = Calendar.getInstance(Locale.KOREA);
        now.setTime(i_date);
        
        now.add(Calendar.DATE, i_amount);
        
        return now.getTime();
    }

    public static Date addMinutes(Date i_date, int i_amount){
    
        Calendar now = Calendar.getInstance(Locale.KOREA);
        now.setTime(i_date);
        
        now.add(Calendar.MINUTE, i_amount);
        
        return now.getTime();
    }

    /**
     * Adding years to a leap day lands on the last valid day of that month in a non-leap year.
     */
    public static Date addYears(Date i_date, int i_amount){
        Calendar now = Calendar.getInstance(Locale.KOREA);
        now.setTime(i_date);
        
        now.add(Calendar.YEAR, i_amount);
        
        return now.getTime();
    }

    /**
     * Returns Calendar's 1 for Sunday through 7 for Saturday, computed in the JVM default zone
     * rather than ROK.
     */
    public static int currentDayOfWeek(){
        return Calendar.getInstance(Locale.KOREA).get(Calendar.DAY_OF_WEEK);
    }

    public static Date currentTime(){
        // The locale does not change the instant, so this equals the current system time.
        return Calendar.getInstance(Locale.KOREA).getTime();    
    }

    public static String formatDate(){
        return formatDate(currentTime());        
    }
    
    public static String formatDate(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // "ROK" is the Korea time-zone ID, so the date is Korean local date whatever the JVM zone
        // is.
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }

    public static String formatDate_8(){
        return formatDate_8(TimeUtil.currentTime());        
    }

    public static String formatDate_8(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }
 
    public static String formatDate_GMT(){
        return formatDate_GMT(currentTime());        
    }

    public static String formatDate_GMT(Date i_date){
        // Locale.US keeps the day and month names in English; the zone prints as "GMT".
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(i_date);
    }
    
    public static String formatDate_HHmm(){
        return formatDate_HHmm(TimeUtil.currentTime());
    }
    
    public static String formatDate_HHmm(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }

    public static String formatDate_HHmmss(){
        return formatDate_HHmmss(TimeUtil.currentTime());
    }
    
    public static String formatDate_HHmmss(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }
    
    public static String formatHour(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("HH");
        // An instant at 15:00 GMT prints "00", because ROK is nine hours ahead.
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }
    
    public static String formatMinute(Date i_date){
        SimpleDateFormat f = new SimpleDateFormat("mm");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(i_date);
    }
    
    /**
     * Timestamp keeps only epoch milliseconds, so no zone is applied here.
     */
    public static java.sql.Timestamp getCurrentTimeStamp(){
        GregorianCalendar cal = new GregorianCalendar();
        java.util.Date date = cal.getTime();
        return new java.sql.Timestamp(date.getTime());    
    }

    public static String getTimeStamp(){
        return getTimeStamp(currentTime().getTime());
    }
    
    public static String getTimeStamp(long i_timemillis){
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(new Date(i_timemillis));
    }
    
    public static String getTimeStamp_0900(){
        return getTimeStamp_0900(currentTime().getTime());
    }

    public static String getTimeStamp_0900(long i_timemillis){
        // The Z letter prints the ROK offset, +0900, after the local time.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(new Date(i_timemillis));
    }

    public static String getTimeStamp_SSS(){
        return getTimeStamp_SSS(currentTime().getTime());
    }
   
    public static String getTimeStamp_SSS(long i_timemillis){
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(new Date(i_timemillis));
    }
   
    public static String getTimeStamp_c(){
        return getTimeStamp_c(currentTime().getTime());
    }
   
    public static String getTimeStamp_c(long i_timemillis){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.format(new Date(i_timemillis));
    }
    
    public static String getTimeStamp_utc(){
        return getTimeStamp_utc(currentTime().getTime());
    }
    
    public static String getTimeStamp_utc(long i_timemillis){
        // The Z is a quoted literal, and the zone really is GMT, so the text is true UTC.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(i_timemillis));
    }

    public static String getTimeStamp_utc_for_kt(){
        return getTimeStamp_utc_for_kt(currentTime().getTime());
    }
    
    public static String getTimeStamp_utc_for_kt(long i_timemillis){
        // The digits are GMT wall-clock time followed by the literal text "+0900", which is not
        // derived from the zone; an instant at 03:00 GMT prints 03:00:00+0900.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0900'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(i_timemillis));
    }
    
    /**
     * SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year instead of
     * failing, and parsing stops where the pattern ends, ignoring trailing text.
     */
    public static Date parseDate(String i_date)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_date);
    }

    public static Date parseDate_8(String i_date)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_date);
    }

    public static Date parseDate_HHmm(String i_dateTime)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_dateTime);
    }

    public static Date parseDate_HHmmss(String i_dateTime)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_dateTime);
    }

    public static long parseTimeStamp(String i_time)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_time).getTime();
    }

    public static long parseTimeStamp_0900(String i_time)throws ParseException{
        // An offset in the text such as +0900 decides the instant, overriding the ROK zone set
        // here.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_time).getTime();
    }
   
    public static long parseTimeStamp_SSS(String i_time)throws ParseException{
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_time).getTime();
    }

    public static long parseTimeStamp_c(String i_time)throws ParseException{
        // Reads text in the getTimeStamp_c format back into epoch milliseconds in ROK time.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("ROK"));
        return f.parse(i_time).getTime();
    }

    public static long parseTimeStamp_utc(String i_time)throws ParseException{
        // The trailing Z must be present as a literal, and the digits are read as GMT.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.parse(i_time).getTime();
    }
}
