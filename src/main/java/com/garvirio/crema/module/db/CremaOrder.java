/*
 * Sorts lists of records by a named key. getComparator maps a sort key and direction to a
 * comparator: CremaDateComparator for date fields, with a parse pattern where one is set, and
 * CremaNaturalOrderComparator for text and number fields. For the authorName and serialNumber
 * keys, a title comparator is chained to break ties. Both list methods build the comparator first,
 * let CommonOrder sort with it, and copy the result into a new ArrayList. An unknown or null key
 * yields a null comparator, which is passed on to CommonOrder as is.
 */
package com.garvirio.crema.module.db;

import com.garvirio.model.order.CommonComparator;
import com.garvirio.model.order.CommonOrder;
import com.garvirio.model.order.ComparatorChain;
import com.garvirio.model.order.DateComparator;
import com.garvirio.model.order.NaturalOrderComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 정렬
 */
public class CremaOrder<T> extends CommonOrder<T>
{

	public CremaOrder()
	{
		super();
	}

	public ArrayList<T> getOrderedList(String strSort, boolean ASC, ArrayList<T> list)
	{
		Comparator<T> comp = getComparator(strSort, ASC); 
		// Copying into a new ArrayList gives callers an ArrayList whatever collection type the
		// superclass returns.
		return new ArrayList<T>( super.getOrderedList(comp, list) );
	}

	public ArrayList<T> getSubOrderedList(String strSort, ArrayList<T> list, int start, int count)
	{
		// Direction is fixed at false, so every key that honours the flag sorts descending here;
		// start and count go to CommonOrder unchanged.
		Comparator<T> comp = getComparator(strSort, false); 
		return  new ArrayList<T>( super.getSubOrderedList(comp, list, start, count) );
	}
	
	/**
	 * 정렬 기준과 차순을 지정하면 그에 해당하는 알맞는 정렬 비교를 생성하여 반환 한다.
	 */
	public Comparator<T> getComparator(String strSort, boolean ASC)
	{
		// Stays null when strSort is null or matches no key below, because each test calls equals
		// on the literal.
		Comparator<T> comp = null;
		// 최근 읽은순
		if( "lastReadDate".equals( strSort ) )
		{
			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "lastReadDate" );
			// The pattern includes milliseconds, as does regDate, while orderDate and downloadDate
			// use whole seconds.
			dateComparator.setTimeFormat( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS") );
			// Behavior is changed only for descending order; ascending keeps CommonComparator's
			// default.
			if (!ASC) {
				dateComparator.setBehavior(CommonComparator.Behavior.DESC);
			}
			comp = dateComparator;
		}
		// 가나다순
		else if( "title".equals( strSort ) )
		{
			CremaNaturalOrderComparator<T> titleComparator = new CremaNaturalOrderComparator<T>( "title" );
			if (!ASC) 
				titleComparator.setBehavior( CommonComparator.Behavior.DESC );
			comp = titleComparator;
		}
		else if( "authorName".equals( strSort ) )
		{

			CremaNaturalOrderComparator<T> authorComparator = new CremaNaturalOrderComparator<T>( "authorName" );
			CremaNaturalOrderComparator<T> titleComparator = new CremaNaturalOrderComparator<T>( "title" );

			// Author is compared first, and title decides only among equal authors. The ASC flag
			// is not consulted in this branch, so both comparators keep their default behavior.
			ComparatorChain<T> groupComparator = new ComparatorChain<T>();
			groupComparator.addComparator( authorComparator );
			groupComparator.addComparator( titleComparator );
			comp = groupComparator;

		}
		// 구매 일순
		else if( "orderDate".equals( strSort ) )
		{

			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "orderDate" );
			dateComparator.setTimeFormat( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss") );

			if (!ASC) {
				dateComparator.setBehavior(CommonComparator.Behavior.DESC);
			}
			comp = dateComparator;
		}
		// 다운로드 일순
		else if( "downloadDate".equals( strSort ) )
		{

			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "downloadDate" );
			dateComparator.setTimeFormat( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss") );
			if (!ASC) {
				dateComparator.setBehavior(CommonComparator.Behavior.DESC);
			}
			comp = dateComparator;
		}
		// 연재순
		else if( "serialNumber".equals( strSort ) )
		{
			CremaNaturalOrderComparator<T> ConTypeComparator = new CremaNaturalOrderComparator<T>( "serialNumber" );
			// Only the serial comparator is reversed; items with equal serial numbers fall back to
			// title in its default direction.
			if (!ASC) ConTypeComparator.setBehavior( CommonComparator.Behavior.DESC );

			CremaNaturalOrderComparator<T> titleComparator = new CremaNaturalOrderComparator<T>( "title" );

			ComparatorChain<T> serialComparator = new ComparatorChain<T>();
			serialComparator.addComparator( ConTypeComparator );
			serialComparator.addComparator( titleComparator );

			comp = serialComparator;
		}
		// RegDate 순
		else if( "regDate".equals( strSort ) )
		{
			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "regDate" );
			dateComparator.setTimeFormat( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ) );
			if( !ASC )
				dateComparator.setBehavior( CommonComparator.Behavior.DESC );
			comp = dateComparator;
		}
		// EBookDate 순
		else if( "ebookDate".equals( strSort ) )
		{
			// No time format is set for ebookDate or rentEndDate, so DateComparator parses them
			// with whatever it uses when none is given.
			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "ebookDate" );
			if( !ASC )
				dateComparator.setBehavior( CommonComparator.Behavior.DESC );
			comp = dateComparator;
		}
		// 대여 종료일순
		else if( "rentEndDate".equals( strSort ) )
		{
			CremaDateComparator<T> dateComparator = new CremaDateComparator<T>( "rentEndDate" );
			if( !ASC )
				dateComparator.setBehavior( CommonComparator.Behavior.DESC );
			comp = dateComparator;
		}
		// 랭크순
		else if( "rank".equals( strSort ) )
		{
			// rank goes through the natural-order comparator like the text keys, not through a
			// date comparator.
			CremaNaturalOrderComparator<T> rankComparator = new CremaNaturalOrderComparator<T>( "rank" );
			if( !ASC )
				rankComparator.setBehavior( CommonComparator.Behavior.DESC );
			comp = rankComparator;
		}

		return comp;
	}


	// 커스텀 가나다순 비교
	public  static class CremaNaturalOrderComparator<T> extends NaturalOrderComparator<T>
	{
		/**
		 * The field name given at construction, which getKeyFieldName reports unchanged in place
		 * of the base comparator's key.
		 */
		private String strFieldName;

		public CremaNaturalOrderComparator( String strFieldName )
		{
			this.strFieldName = strFieldName;
		}
		@Override
		public String getKeyFieldName()
		{
			return strFieldName;
		}		
	}

	// 커스텀 날짜순 비교
	public  static class CremaDateComparator<T> extends DateComparator<T>
	{
		/**
		 * The field name given at construction, which getKeyFieldName reports unchanged, paired
		 * with the pattern set through setTimeFormat.
		 */
		private String strFieldName;

		public CremaDateComparator( String strFieldName )
		{
			this.strFieldName = strFieldName;
		}
		@Override
		public String getKeyFieldName()
		{
			return strFieldName;
		}		
	}

}
