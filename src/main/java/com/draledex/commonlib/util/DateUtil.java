/*
 * Static helpers for the Gregorian and lunar calendars. Most methods wrap Calendar,
 * GregorianCalendar and SimpleDateFormat to convert between Date, Calendar and yyyyMMdd or
 * yyyy-MM-dd strings. They compute day gaps by dividing millisecond differences by 86,400,000 and
 * clamp times to the start or end of a local day. toLunar walks the month-length table from a
 * fixed start to turn a solar date into a packed lunar yyyyMMdd value. getIncludedYYYYMMDD
 * combines getLastDateOfMonth with the shared YYYYMMDD_FORMAT to list every day in a range.
 */
package com.draledex.commonlib.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every member is static; the two pattern fields and YYYYMMDD_FORMAT are its only shared state,
 * and being public and non-final, any caller can replace them for everyone.
 */
public class DateUtil {

	/**
	 * Compact eight-digit pattern; toLunar, toDate(String) and yyyyMMdd read it on each call, so
	 * assigning another pattern changes how they parse and format.
	 */
	public static String FORMAT_INTERNAL = "yyyyMMdd";
	/**
	 * Pattern used by both toString overloads.
	 */
	public static String FORMAT_DISPLAY = "yyyy-MM-dd";

	// 1881년부터의 음력 월별 일수 (음수는 윤달, 0은 해당 달 없음)
	public static final int[][] lunar = {
			{ 29, 30, 29, 30, 29, 30, 30, -29, 30, 30, 29, 30, 29 }, // 1881년
			{ 29, 30, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1882년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 30, 0 }, // 1883년
			{ 30, 29, 29, 30, 29, -29, 30, 29, 30, 30, 29, 30, 30 }, // 1884년
			{ 30, 29, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 0 }, // 1885년
			{ 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1886년
			{ 30, 30, 29, 30, -29, 30, 29, 29, 30, 29, 30, 29, 30 }, // 1887년
			{ 30, 29, 30, 30, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 1888년
			{ 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 }, // 1889년
			{ 29, 30, -29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 30 }, // 1890년
			{ 29, 30, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1891년
			{ 29, 29, 30, 29, 29, 30, -29, 30, 30, 29, 30, 30, 30 }, // 1892년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 0 }, // 1893년
			{ 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 0 }, // 1894년
			{ 30, 29, 30, 29, 30, -29, 29, 30, 29, 30, 29, 30, 29 }, // 1895년
			{ 30, 30, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1896년
			{ 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 0 }, // 1897년
			{ 30, 29, 30, -29, 30, 30, 29, 30, 29, 30, 29, 30, 29 }, // 1898년
			{ 30, 29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 0 }, // 1899년
			{ 29, 30, 29, 29, 30, 29, 30, 30, -29, 30, 30, 29, 30 }, // 1900년
			{ 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 0 }, // 1901년
			{ 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 0 }, // 1902년
			{ 29, 30, 29, 30, 29, -29, 30, 29, 29, 30, 30, 29, 30 }, // 1903년
			{ 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 0 }, // 1904년
			{ 30, 30, 29, 30, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1905년
			{ 29, 30, 30, 29, -30, 29, 30, 29, 30, 29, 30, 29, 30 }, // 1906년
			{ 29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 0 }, // 1907년
			{ 30, 29, 29, 30, 30, 29, 30, 29, 30, 30, 29, 30, 0 }, // 1908년
			{ 29, 30, -29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 30 }, // 1909년
			{ 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 0 }, // 1910년
			{ 30, 29, 30, 29, 29, 30, -29, 29, 30, 30, 29, 30, 30 }, // 1911년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 30, 0 }, // 1912년
			{ 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 0 }, // 1913년
			{ 30, 30, 29, 30, 30, -29, 29, 30, 29, 30, 29, 29, 30 }, // 1914년
			{ 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 }, // 1915년
			{ 29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 0 }, // 1916년
			{ 30, 29, -29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 29 }, // 1917년
			{ 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 30, 0 }, // 1918년
			{ 29, 30, 29, 29, 30, 29, 30, -29, 30, 30, 29, 30, 30 }, // 1919년
			{ 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 30, 30, 0 }, // 1920년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 0 }, // 1921년
			{ 30, 29, 30, 30, 29, -29, 30, 29, 29, 30, 29, 30, 30 }, // 1922년
			{ 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 29, 30, 0 }, // 1923년
			{ 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 29, 0 }, // 1924년
			{ 30, 29, 30, 30, -29, 30, 29, 30, 30, 29, 30, 29, 30 }, // 1925년
			{ 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 1926년
			{ 30, 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1927년
			{ 29, 30, -29, 29, 30, 29, 29, 30, 30, 29, 30, 30, 30 }, // 1928년
			{ 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 0 }, // 1929년
			{ 29, 30, 30, 29, 29, 30, -29, 29, 30, 29, 30, 30, 29 }, // 1930년
			{ 30, 30, 30, 29, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 1931년
			{ 30, 30, 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 0 }, // 1932년
			{ 29, 30, 30, 29, 30, -30, 29, 30, 29, 30, 29, 29, 30 }, // 1933년
			{ 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 29, 30, 0 }, // 1934년
			{ 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 1935년
			{ 30, 29, 29, -30, 29, 30, 29, 30, 29, 30, 30, 30, 29 }, // 1936년
			{ 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 0 }, // 1937년
			{ 30, 30, 29, 29, 30, 29, 29, -30, 29, 30, 30, 29, 30 }, // 1938년
			{ 30, 30, 29, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1939년
			{ 30, 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 1940년
			{ 30, 30, 29, 30, 30, 29, -30, 29, 29, 30, 29, 30, 29 }, // 1941년
			{ 30, 29, 30, 30, 29, 30, 30, 29, 30, 29, 29, 30, 0 }, // 1942년
			{ 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 0 }, // 1943년
			{ 29, 29, 30, 29, -30, 29, 30, 29, 30, 30, 29, 30, 30 }, // 1944년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 30, 0 }, // 1945년
			{ 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 0 }, // 1946년
			{ 30, 30, -29, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30 }, // 1947년
			{ 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1948년
			{ 30, 30, 29, 30, 29, 30, 29, -29, 30, 29, 30, 29, 30 }, // 1949년
			{ 30, 29, 30, 30, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 1950년
			{ 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 }, // 1951년
			{ 29, 30, 29, 30, 29, -30, 30, 29, 30, 29, 30, 29, 30 }, // 1952년
			{ 29, 30, 29, 29, 30, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1953년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1954년
			{ 30, 29, 29, -30, 29, 29, 30, 29, 30, 29, 30, 30, 30 }, // 1955년
			{ 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 0 }, // 1956년
			{ 30, 29, 30, 29, 30, 29, 29, 30, -29, 30, 29, 30, 30 }, // 1957년
			{ 29, 30, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1958년
			{ 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 0 }, // 1959년
			{ 30, 29, 30, 29, 30, 30, -29, 30, 29, 30, 29, 30, 29 }, // 1960년
			{ 30, 29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 0 }, // 1961년
			{ 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 1962년
			{ 30, 29, 30, 29, -29, 30, 29, 30, 29, 30, 30, 30, 29 }, // 1963년
			{ 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 0 }, // 1964년
			{ 29, 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 0 }, // 1965년
			{ 30, 30, 30, -29, 30, 29, 29, 30, 29, 29, 30, 30, 29 }, // 1966년
			{ 30, 30, 29, 30, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 1967년
			{ 29, 30, 30, 29, 30, 29, 30, -29, 30, 29, 30, 29, 30 }, // 1968년
			{ 29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 29, 29, 0 }, // 1969년
			{ 30, 29, 29, 30, 30, 29, 30, 29, 30, 30, 29, 30, 0 }, // 1970년
			{ 29, 30, 29, 29, 30, -29, 30, 29, 30, 30, 30, 29, 30 }, // 1971년
			{ 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 0 }, // 1972년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 30, 29, 0 }, // 1973년
			{ 30, 30, 29, 30, -29, 29, 30, 29, 29, 30, 30, 29, 30 }, // 1974년
			{ 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 0 }, // 1975년
			{ 30, 30, 29, 30, 29, 30, 29, 30, -29, 30, 29, 29, 30 }, // 1976년
			{ 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 29, 0 }, // 1977년
			{ 30, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 0 }, // 1978년
			{ 30, 29, 29, 30, 29, 30, -30, 29, 30, 30, 29, 30, 29 }, // 1979년
			{ 30, 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1980년
			{ 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 30, 30, 0 }, // 1981년
			{ 30, 29, 30, 29, -29, 30, 29, 29, 30, 30, 29, 30, 30 }, // 1982년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 0 }, // 1983년
			{ 30, 29, 30, 30, 29, 29, 30, 29, 29, 30, -29, 30, 30 }, // 1984년
			{ 29, 30, 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 0 }, // 1985년
			{ 29, 30, 30, 29, 30, 30, 29, 30, 29, 30, 29, 29, 0 }, // 1986년
			{ 30, 29, 30, 30, 29, 30, -29, 30, 30, 29, 30, 29, 30 }, // 1987년
			{ 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 1988년
			{ 30, 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 1989년
			{ 29, 30, 29, 29, 30, -29, 29, 30, 29, 30, 30, 30, 30 }, // 1990년
			{ 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 0 }, // 1991년
			{ 29, 30, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 0 }, // 1992년
			{ 29, 30, 30, -29, 30, 29, 30, 29, 29, 30, 29, 30, 29 }, // 1993년
			{ 30, 30, 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 0 }, // 1994년
			{ 29, 30, 30, 29, 30, 30, 29, 30, -29, 30, 29, 29, 30 }, // 1995년
			{ 29, 30, 29, 30, 30, 29, 30, 29, 30, 30, 29, 30, 0 }, // 1996년
			{ 29, 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 1997년
			{ 30, 29, 29, 30, 29, -29, 30, 30, 29, 30, 30, 30, 29 }, // 1998년
			{ 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 0 }, // 1999년
			{ 30, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 29, 0 }, // 2000년
			{ 30, 30, 30, 29, -29, 30, 29, 29, 30, 29, 30, 29, 30 }, // 2001년
			{ 30, 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 2002년
			{ 30, 30, 29, 30, 30, 29, 30, 29, 29, 30, 29, 30, 0 }, // 2003년
			{ 29, 30, -29, 30, 30, 29, 30, 29, 30, 30, 29, 29, 30 }, // 2004년
			{ 29, 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 0 }, // 2005년
			{ 29, 29, 30, 29, 30, 29, 30, -29, 30, 30, 29, 30, 30 }, // 2006년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 30, 0 }, // 2007년
			{ 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 0 }, // 2008년
			{ 30, 30, 29, 29, 30, -29, 29, 30, 29, 30, 29, 30, 30 }, // 2009년
			{ 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 2010년
			{ 30, 29, 30, 30, 29, 30, 29, 29, 30, 29, 30, 29, 0 }, // 2011년
			{ 30, 29, 30, -30, 30, 29, 30, 29, 29, 30, 29, 30, 29 }, // 2012년
			{ 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 0 }, // 2013년
			{ 29, 30, 29, 30, 29, 30, 29, 30, 30, -29, 30, 29, 30 }, // 2014년
			{ 29, 30, 29, 29, 30, 29, 30, 30, 30, 29, 30, 30, 0 }, // 2015년
			{ 29, 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 0 }, // 2016년
			{ 30, 29, 29, 30, 29, -29, 30, 29, 30, 29, 30, 30, 30 }, // 2017년
			{ 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 0 }, // 2018년
			{ 30, 29, 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 0 }, // 2019년
			{ 30, 29, 30, 30, -29, 30, 29, 29, 30, 29, 30, 29, 30 }, // 2020년
			{ 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 0 }, // 2021년
			{ 30, 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 0 }, // 2022년
			{ 29, 30, -29, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30 }, // 2023년
			{ 29, 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 29, 0 }, // 2024년
			{ 30, 29, 30, 29, 29, 30, -29, 30, 29, 30, 30, 30, 29 }, // 2025년
			{ 30, 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 0 }, // 2026년
			{ 29, 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 30, 0 }, // 2027년
			{ 29, 30, 30, 29, 30, -29, 29, 30, 29, 29, 30, 30, 29 }, // 2028년
			{ 30, 30, 29, 30, 30, 29, 29, 30, 29, 29, 30, 30, 0 }, // 2029년
			{ 29, 30, 29, 30, 30, 29, 30, 29, 30, 29, 30, 29, 0 }, // 2030년
			{ 30, 29, 30, -29, 30, 29, 30, 30, 29, 30, 29, 30, 29 }, // 2031년
			{ 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 0 }, // 2032년
			{ 29, 30, 29, 29, 30, 29, 30, -29, 30, 30, 30, 29, 30 }, // 2033년
			{ 29, 30, 29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 0 }, // 2034년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 30, 0 }, // 2035년
			{ 30, 30, 29, 30, 29, 29, -30, 29, 29, 30, 29, 30, 30 }, // 2036년
			{ 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 0 }, // 2037년
			{ 30, 30, 29, 30, 29, 30, 29, 30, 29, 29, 30, 29, 0 }, // 2038년
			{ 30, 30, 29, 30, 30, -29, 30, 29, 30, 29, 30, 29, 29 }, // 2039년
			{ 30, 29, 30, 30, 29, 30, 30, 29, 30, 29, 30, 29, 0 }, // 2040년
			{ 30, 29, 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 0 }, // 2041년
			{ 29, 30, -29, 29, 30, 29, 30, 29, 30, 30, 30, 29, 30 }, // 2042년
			{ 29, 30, 29, 29, 30, 29, 29, 30, 30, 29, 30, 30, 0 }, // 2043년
			{ 30, 29, 30, 29, 29, 30, 29, -29, 30, 29, 30, 30, 30 }, // 2044년
			{ 30, 29, 30, 29, 29, 30, 29, 29, 30, 29, 30, 30, 0 }, // 2045년
			{ 30, 29, 30, 30, 29, 29, 30, 29, 29, 30, 29, 30, 0 }, // 2046년
			{ 30, 29, 30, 30, 29, -30, 29, 30, 29, 29, 30, 29, 30 }, // 2047년
			{ 29, 30, 30, 29, 30, 30, 29, 30, 29, 30, 29, 29, 0 }, // 2048년
			{ 30, 29, 30, 29, 30, 30, 29, 30, 30, 29, 30, 29, 0 }, // 2049년
			{ 30, 29, 29, -30, 29, 30, 29, 30, 30, 29, 30, 30, 29 }, // 2050년
	};

	//陽曆轉陰曆
	public static String toLunar(Date date) throws ParseException {
		//陰曆起始日期
		Date lunarStartDate = new SimpleDateFormat(FORMAT_INTERNAL).parse("18810130");
		// Dividing by 86,400,000 turns each instant into whole days since the 1970 epoch; the
		// start date precedes 1970, so this count is negative, and toDate minus it gives the days
		// elapsed since the table's first day.
		long BaseDate = lunarStartDate.getTime() / (24 * 60 * 60 * 1000);
		//陽歷日期距離1970年1月1日的天数
		long toDate = date.getTime() / (24 * 60 * 60 * 1000);

		//定義其他變量
		int nTheDate = 0, nIsEnd = 0, k = 0, m = 0, n = 0, i = 0;
		//求出和陰曆起始日期相差的天数
		int offset = (int) (toDate - BaseDate);
		//逐月累計陰曆天数
		for (k = 0; k < lunar.length; k++) {
			//順推法求陰曆日期
			for (m = 0; m < 13; m++) {
				// A negative entry counts by its absolute length, so leap months consume days like
				// any other, and a zero entry adds nothing and is passed over. When the loops
				// stop, n holds the days of all whole months passed and k, m index the month
				// containing the date. For example, an offset of 0 stops at k 0, m 0; an offset of
				// 29 consumes the first 29-day month and stops at m 1.
				nTheDate = Math.abs(lunar[k][m]);
				if (offset - n >= nTheDate) {
					n += nTheDate;
				}

				else {
					// The flag lets the outer year loop stop too; without it the search would
					// resume in the next year. The date must lie within the table, because if no
					// break happens k ends at lunar.length and the indexing below throws
					// ArrayIndexOutOfBoundsException.
					nIsEnd = 1;
					break;
				}
			}

			if (nIsEnd == 1) {
				break;
			}
		}

		// Turns the column index into a month number by subtracting one when a leap entry lies at
		// or before it, so a leap month shares the number of the month before it. With a leap
		// entry at column 7, column 7 gives month 7 and column 8 also gives month 8. The returned
		// value carries no leap marker.
		for (i = 0; i <= m; i++) {
			if (lunar[k][i] < 0) {
				m = m - 1;
			}
		}

		//得到陰曆日期的年
		int year = k + 1881;
		//得到陰曆日期的月
		int month = m + 1;
		//得到陰曆日期的日
		int day = offset - n + 1;

		// Packs the parts as year*10000 + month*100 + day. For example, 1990, month 5, day 12 gives
		// 19900000 + 500 + 12 = 19900512.
		long lunarDate = year * 10000 + month * 100 + day;
		// The day is one more than the days left over inside the found month, so the table's start
		// date itself returns 18810101.
		return String.valueOf(lunarDate);
	}

	/**
	 * 날자/시간 차이를 계산한다.(일수)
	 *
	 * @param d1 설정된 날자
	 * @param d2 설정된 시간
	 * @return 차이(day)
	 */
	public static long distance(Calendar d1, Calendar d2) {
		//현재 날자에서 등록일파리 빼주면 밀리세컨드 차이가 나온다. 그것을 86400000으로 나눔녀 일자로 변환된다.
		return (d1.getTime().getTime() - d2.getTime().getTime()) / 86400000;
	}

	//날자/시간 차이를 계산한다.(일수)
	public static long distance(String feedAdDate, String today) {
		// Only year, month and day are set below, so each value keeps the time of day from when
		// its instance was created.
		Calendar d1 = Calendar.getInstance(); //현재날자
		Calendar d2 = Calendar.getInstance(); //현재날자


		// Each input is expected as year-month-day with dashes, such as 2010-05-05; loc1 and loc2
		// are the positions of the first dash.
		int loc1 = feedAdDate.indexOf("-");
		int loc2 = today.indexOf("-");
		// Replacing the first dash with an underscore keeps all positions but lets the next
		// indexOf find the second dash. For 2010-05-05 this gives 2010_05-05, so loc3 becomes 7
		// and the month is read from positions 5 to 7.
		feedAdDate = feedAdDate.substring(0, loc1) + "_" + feedAdDate.substring(loc1 + 1, feedAdDate.length());
		today = today.substring(0, loc2) + "_" + today.substring(loc2 + 1, today.length());

		int loc3 = feedAdDate.indexOf("-");
		int loc4 = today.indexOf("-");

		// Year is the text before the first dash, month the text between the dashes, day the rest;
		// any non-numeric piece throws NumberFormatException.
		int year1 = Integer.parseInt(feedAdDate.substring(0, loc1));
		int year2 = Integer.parseInt(today.substring(0, loc2));
		int month1 = Integer.parseInt(feedAdDate.substring(loc1 + 1, loc3));
		int month2 = Integer.parseInt(today.substring(loc2 + 1, loc4));
		int day1 = Integer.parseInt(feedAdDate.substring(loc3 + 1, feedAdDate.length()));
		int day2 = Integer.parseInt(today.substring(loc4 + 1, today.length()));
		// Calendar months count from 0, hence the minus one.
		d1.set(year1, month1 - 1, day1);
		d2.set(year2, month2 - 1, day2);

		//날자 차이를 구한다.
		long days = (d1.getTime().getTime() - d2.getTime().getTime()) / 86400000;
		// A feedAdDate before today gives a negative gap, which is clamped to 0; division
		// truncates, so a gap under a whole day is also 0.
		if (days <= 0) {
			days = 0;
		}
		return days;
	}

	/**
	 * 기준일과 현재일의 일수 차이를 구함.
	 *
	 * @param strDate1 - 기준일
	 * @param strDate2 - 현재일
	 * @return 차이(일)
	 */
	public static long getDateDistance(String strDate1, String strDate2) {
		// Unlike distance, the result here is the second date minus the first.
		Calendar d1 = Calendar.getInstance(); //기준일
		Calendar d2 = Calendar.getInstance(); //현재날자

		// Removing dashes, colons, spaces and dots reduces input like 2010-05-05 10:30 to
		// 201005051030; longer text is cut to that twelve-character yyyyMMddHHmm prefix, so
		// seconds are dropped.
		strDate1 = StringUtil.ReplaceString(strDate1, "-", "");
		strDate2 = StringUtil.ReplaceString(strDate2, "-", "");
		strDate1 = StringUtil.ReplaceString(strDate1, ":", "");
		strDate2 = StringUtil.ReplaceString(strDate2, ":", "");
		strDate1 = StringUtil.ReplaceString(strDate1, " ", "");
		strDate2 = StringUtil.ReplaceString(strDate2, " ", "");
		strDate1 = StringUtil.ReplaceString(strDate1, ".", "");
		strDate2 = StringUtil.ReplaceString(strDate2, ".", "");
		if (strDate1.length() > 11) {
			strDate1 = strDate1.substring(0, 12);
		}
		if (strDate2.length() > 11) {
			strDate2 = strDate2.substring(0, 12);
		}


		// Year, month, day, hour and minute come from offsets 0, 4, 6, 8 and 10 of the stripped
		// text.
		int intYear1 = Integer.parseInt(StringUtil.substring(strDate1, 0, 4));
		int intMonth1 = Integer.parseInt(StringUtil.substring(strDate1, 4, 2));
		int intDay1 = Integer.parseInt(StringUtil.substring(strDate1, 6, 2));
		int intHour1 = Integer.parseInt(StringUtil.substring(strDate1, 8, 2));
		int intMin1 = Integer.parseInt(StringUtil.substring(strDate1, 10, 2));

		int intYear2 = Integer.parseInt(StringUtil.substring(strDate2, 0, 4));
		int intMonth2 = Integer.parseInt(StringUtil.substring(strDate2, 4, 2));
		int intDay2 = Integer.parseInt(StringUtil.substring(strDate2, 6, 2));
		int intHour2 = Integer.parseInt(StringUtil.substring(strDate2, 8, 2));
		int intMin2 = Integer.parseInt(StringUtil.substring(strDate2, 10, 2));

		// Seconds and milliseconds are not set, so they keep the values from when each instance
		// was created.
		d1.set(intYear1, intMonth1 - 1, intDay1, intHour1, intMin1);
		d2.set(intYear2, intMonth2 - 1, intDay2, intHour2, intMin2);

		//날자 차이를 구한다.
		System.out.println("기준일 : " + d1.getTime().getTime());
		System.out.println("현재일 : " + d2.getTime().getTime());
		// Integer division truncates, so 1 day 23 hours counts as 1; a reference date later than
		// the current one gives a negative value that is clamped to 0 below.
		long days = (d2.getTime().getTime() - d1.getTime().getTime()) / 86400000;
		if (days <= 0) {
			days = 0;
		}
		return days;
	}

	/**
	 * Null gives 0; otherwise the first four characters go to StringUtil.toInt, and a string
	 * shorter than four characters throws StringIndexOutOfBoundsException from substring.
	 */
	public static int getYear(String str) {
		int iYear = 0;
		if (str != null) {
			String year = str.substring(0, 4);
			iYear = StringUtil.toInt(year);
		}

		return iYear;
	}

	//오늘 날자와 요일 리턴
	public static String currentdate() {
		// The names start with Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday, so subtracting one indexes this array.
		String week[] = { "일", "월", "화", "수", "목", "금", "토" };
		Calendar c = Calendar.getInstance();
		// Month and day are not padded, and two spaces separate the date from the weekday name, as
		// in 2010.5.5 followed by the name.
		return c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DATE) + "  " + week[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * <p>
	 * 오늘날자를 date 형태의 문자열로 반환한다.
	 *
	 * @return java.lang.String
	 */
	public static String today() {
		// Calendar.MONTH counts from 0, so one is added before formatting; month and day go
		// through StringUtil.format with the same pattern.
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + StringUtil.format("%2.2d", c.get(Calendar.MONTH) + 1) + "-" + StringUtil.format("%2.2d", c.get(Calendar.DATE));
	}

	/**
	 * <p>
	 * parameter로 넘어온 수치만큼 오늘 날짜 에서 더한다.
	 * <br>
	 * 이때 parameter가 음수일 경우는 오늘 날짜에서 빼진다.
	 * </p>
	 *
	 * @return java.lang.String
	 */

	public static String privday(int n) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries, so adding 1 to the last day of
		// December gives January 1 of the next year; a negative n moves back.
		c.add(Calendar.DATE, n);

		return c.get(Calendar.YEAR) + "-" + StringUtil.format("%2.2d", c.get(Calendar.MONTH) + 1) + "-" + StringUtil.format("%2.2d", c.get(Calendar.DATE));
	}

	/**
	 * Current year in the default time zone, as text.
	 */
	public static String getYYYY() {
		Calendar c = Calendar.getInstance();
		return String.valueOf(c.get(Calendar.YEAR));
	}

	/**
	 * <p>
	 * Hour 가져오기.
	 */
	public static int getHour(java.util.Date datetimeValue) {
		GregorianCalendar date;
		date = new GregorianCalendar();
		date.setTime(datetimeValue);
		// Calendar.HOUR is the 12-hour field, ranging 0 to 11, so 15:00 gives 3; the 24-hour value
		// lives in HOUR_OF_DAY.
		return date.get(Calendar.HOUR);
	}

	/**
	 * Current month, shifted from Calendar's 0-based MONTH to 1 through 12 before formatting.
	 */
	public static String getMM() {
		return StringUtil.format("%2.2d", Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/**
	 * Current day of the month, formatted with the same pattern as getMM.
	 */
	public static String getDD() {
		return StringUtil.format("%2.2d", Calendar.getInstance().get(Calendar.DATE));
	}

	/**
	 * 자바 날짜 객체를 문자열로 변환한다.
	 */
	public static String dateFormat(Date date, String format) {
		// A null date gives null rather than an exception; the format is not checked, so a null or
		// malformed pattern fails in the SimpleDateFormat constructor.
		if (date == null) {
			return null;
		} else {
			// A new formatter is built on every call, so no SimpleDateFormat instance is shared
			// between callers here.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		}
	}

	/**
	 * Validity means only that the strict parse in toDate did not throw ParseException;
	 * SimpleDateFormat.parse may stop before the end of the text, so trailing characters after a
	 * complete date do not by themselves fail the check.
	 */
	public static boolean isValid(String format, String value) {
		boolean flag = false;
		try {
			toDate(value, format);
			flag = true;
		} catch (ParseException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Current year from the default-zone calendar.
	 */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Year of the given instant in the default time zone; a null date fails in setTime.
	 */
	public static int getYear(Date datetimeValue) {
		GregorianCalendar date;
		date = new GregorianCalendar();
		date.setTime(datetimeValue);
		return date.get(Calendar.YEAR);
	}

	/**
	 * Formats as yyyy-MM-dd through FORMAT_DISPLAY, passing null through.
	 */
	public static String toString(Date param) {
		return param != null ? dateFormat(param, FORMAT_DISPLAY) : null;
	}

	/**
	 * Eight-digit form through FORMAT_INTERNAL, passing null through.
	 */
	public static String yyyyMMdd(Date param) {
		return param != null ? dateFormat(param, FORMAT_INTERNAL) : null;
	}

	/**
	 * The null check comes before getTime, since calling it on a null Calendar would throw.
	 */
	public static String yyyyMMdd(Calendar param) {
		return param == null ? null : yyyyMMdd(param.getTime());
	}

	public static String toString(Calendar param) {
		return param != null ? dateFormat(param.getTime(), FORMAT_DISPLAY) : null;
	}

	/**
	 * Passes the value through StringUtil.digitOnly, then parses it strictly with FORMAT_INTERNAL;
	 * text that does not then fit the pattern throws ParseException.
	 */
	public static Date toDate(String param) throws ParseException {
		return toDate(StringUtil.digitOnly(param), FORMAT_INTERNAL);
	}

	public static Date toDate(String value, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict parsing rejects out-of-range fields, such as month 13 or day 30 in February,
		// instead of rolling them into the next month or year.
		sdf.setLenient(false);
		return sdf.parse(value);
	}

	public static Date get1MonthAgo(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// add changes the month and carries into the year, so January goes to December of the
		// previous year. Rolling the day then wraps inside that month without carrying, so the
		// last day of a month goes back to 1.
		calendar.add(Calendar.MONTH, -1);
		// For example, the 15th becomes the 16th of the previous month. March 31 in a non-leap
		// year becomes February 28 after add, and the roll then gives February 1.
		calendar.roll(Calendar.DATE, true);
		return calendar.getTime();
	}

	/**
	 * Adds offset days, carrying into month and year; a negative offset moves backward and the
	 * time of day is kept.
	 */
	public static Date addDays(Date date, int offset) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DATE, offset);
		return c.getTime();
	}

	public static Date getFistDateOfMonth(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Only the day changes, so the input's time of day stays.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	public static Date getLastDateOfMonth(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// getActualMaximum depends on the month and year already set, so February gives 28 or 29;
		// the time of day stays.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	/**
	 * 날짜에서 시,분,초를 모두 0으로 만들어서 격리한다.
	 * 지우는것이 아니라 0 만들어줌 00:00:00의 초(sec)의 단위로 격리하고자 할때 씀.
	 */
	public static java.util.Date clearTime(java.util.Date date) {
		// Same result as getBetweenFrom, returned as a Date.
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		// The six-value set leaves milliseconds untouched, so they are zeroed separately;
		// otherwise the input's milliseconds would remain.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 날짜에서 시,분,초를 23:59:59로 만든다.
	 */
	public static java.util.Date lastTime(java.util.Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
		// With milliseconds at 999 this is the last instant of the day, so comparing against it
		// includes every time on that date.
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * 날짜에서 시,분,초를 모두 0으로 만들어서 격리한다.
	 * 지우는것이 아니라 0 만들어줌 00:00:00의 초(sec)의 단위로 격리하고자 할때 씀.
	 */
	public static Timestamp getBetweenFrom(java.util.Date date) {
		// Paired with getBetweenTo, the two Timestamps bracket one whole local day, from
		// 00:00:00.000 to 23:59:59.999.
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The Timestamp is built from the calendar's millisecond value, so it keeps the zero
		// milliseconds set above.
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * 날짜에서 시,분,초를 23:59:59로 만든다.
	 */
	public static Timestamp getBetweenTo(java.util.Date date) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
		c.set(Calendar.MILLISECOND, 999);

		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * curr - next 날짜간의 일자를 구함
	 * @param curr - 현재 일자 i.e 20100505 (year : 4자리 수 필요)
	 * @param next - 이전 일자 i.e 20100505 (year : 4자리 수 필요)
	 * @return curr - next 날짜 차이(일수)
	 */
	public static long getDiffDays(String curr, String next, String format) throws ParseException {
		// The default lenient formatter is used, so out-of-range fields roll over rather than
		// failing; both strings must follow the same format.
		SimpleDateFormat df = new SimpleDateFormat(format);
		// Returns curr minus next, negative when curr is earlier, with partial days truncated
		// toward zero; curr 20100510 and next 20100505 with yyyyMMdd give 5.
		return ( df.parse(curr).getTime() - df.parse(next).getTime() ) / ( 1000 * 60 * 60 * 24);

	}


	/**
	 * <p>주어진 시작날짜부터 주어진 종료날짜사이에 있는 모든 날짜를 YYYYMMDD 형식의 문자열 배열로 반환한다.</p>
	 *
	 * @param fromYear
	 * @param fromMonth
	 * @param fromDay
	 * @param toYear
	 * @param toMonth
	 * @param toDay
	 *
	 * @return String[] 포함된 날자들 배열
	 *
	 * @throws Exception
	 */
	public static String[] getIncludedYYYYMMDD(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) throws Exception {

		// Collects days in ascending order as yyyyMMdd strings; both ends are included, and a
		// start after the end yields an empty array.
		List rtn = new ArrayList();
		String oneDay = null;
		int startMonth, endMonth, startDay, endDay;
		for (int year = fromYear; year <= toYear; year++) {
			startMonth = 1; endMonth = 12;
			// The first year starts at fromMonth and the last ends at toMonth, years between cover
			// all 12 months, and when both are the same year both limits apply.
			if (year == fromYear) {
				startMonth = fromMonth;
			}

			if (year == toYear) {
				endMonth = toMonth;
			}

			for (int month = startMonth; month <= endMonth; month++) {
				startDay = 1;
				if (year == fromYear && month == fromMonth) {
					startDay = fromDay;
				}

				// The final month ends at toDay as given; every other month ends on its last day,
				// found by parsing its first day with YYYYMMDD_FORMAT and passing that to
				// getLastDateOfMonth.
				if (year == toYear && month == toMonth) {
					endDay = toDay;
				} else {
					Date endDayDate = getLastDateOfMonth(YYYYMMDD_FORMAT.parse(
						StringUtil.padl(new StringBuffer(String.valueOf(year)).toString(), 4, '0') + StringUtil.padl(new StringBuffer(String.valueOf(month)).toString(), 2, '0') + "01"
						));
					Calendar c = GregorianCalendar.getInstance();
					c.setTime(endDayDate);
					endDay = c.get(Calendar.DAY_OF_MONTH);
				}
				// Year is padded to four digits and month and day to two, so 1976, 8, 14 gives
				// 19760814.
				for (int day = startDay; day <= endDay; day++) {
					oneDay = StringUtil.padl(new StringBuffer(String.valueOf(year)).toString(),4,'0') + StringUtil.padl(new StringBuffer(String.valueOf(month)).toString(),2,'0') + StringUtil.padl(new StringBuffer(String.valueOf(day)).toString(),2,'0');
					rtn.add(oneDay);
				}
			}

		}

		// The raw list holds only Strings, so it converts to a String array.
		return ((String[]) rtn.toArray(new String[0]));

	}

	/**
	 * One formatter instance shared by every caller of this class; getIncludedYYYYMMDD uses it to
	 * parse the first day of each month.
	 */
	public static SimpleDateFormat YYYYMMDD_FORMAT = new SimpleDateFormat("yyyyMMdd");

	public static Date fromAspDate(String aspDateStr) throws ParseException {
		// The pattern is the date, then the AM/PM marker, then an hour from 0 to 11, so 15:30
		// appears as 2010-05-05 PM 3:30:00; marker text follows the default locale and parsing is
		// lenient.
		return new SimpleDateFormat("yyyy-MM-dd a K:mm:ss").parse(aspDateStr);
	}

	/**
	 * Prints every day from 19760814 through 19770917, one per line: 140 days in 1976 and 260 in
	 * 1977, 400 lines in all.
	 */
	public static void main(String[] args) throws Exception {
		String[] yyyymmdd = getIncludedYYYYMMDD(1976, 8, 14, 1977, 9, 17);
		for (int i = 0; i < yyyymmdd.length; i++) {
			System.out.println(yyyymmdd[i]);
		}
	}


}
