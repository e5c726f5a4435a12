package udk.android.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Value Object의 필드를 {필드명 : 필드값} 형태의 SUMMARY STRING형태로 빌드하여 반환한다.
 */
public class VOSummaryUtil
{
	public static String getSummaryStr(Object valueObject) throws Exception
	{
	    // 사용되지 않는 Map
	    Map<String, Object> fields = new HashMap<String, Object>();

	    // VALUE OBJECT의 메소드 목록에서 정보 획득.
	    // VALUE OBJECT의 명칭은 "필드명"으로 사용, VALUE OBJECT의 내용은 "필드값"으로 사용.
	    Method[] valueObjectMethods = valueObject.getClass().getMethods();

	    // 필드 목록 SUMMARY용 문자열 구성.
	    StringBuffer fieldsSummaryStringBuffer = new StringBuffer();

	    // 문자열 구성 - 명칭문자열
	    fieldsSummaryStringBuffer.append("## "+valueObject.getClass().getName()+" SUMMARY\n");

        // 문자열 구성 - VOBject필드목록을 필드명 = 필드값 형태로 builing.
        for (int seq = 0; seq < valueObjectMethods.length; seq++)
        {
            final Method valueObjectMethod = valueObjectMethods[seq];

            // VALUE OBJECT 필드들중 외부에서 값을 획득하기위하여, public visibility를 갖는다고 가정하고
            // reflection을 이용하여 해당"get"method를 직접 호출하여 필드값 획득.
            // 획득할수없는 경우는 정상적 실행을 위하여 skip.
            // ※Every getter's method must have get prefix
            if (valueObjectMethod.getName().indexOf("get") < 0)
            {
                // get method 가 아니므로 skip.
                continue;
            }
            else
            if (valueObjectMethod.getName().equals("getClass"))
            {
                // getClass 'get' method로 해당은 정보를 가지고 있기는 하나 필드 정보에서  제외 시킨다.
                continue;
            }

            Object fieldValue = null;

            try
            {
                // Getters that take arguments or throw are left with a null value and are skipped
                // below.
                fieldValue = valueObjectMethod.invoke(valueObject, null);
            }
            catch (Exception exception)
            {
                // skip.
            }

            // Null values are omitted entirely rather than printed.
            if(fieldValue == null)
            {
                continue;
            }

            String fieldValueTypeName = fieldValue.getClass().getName();
            String fieldValueStr = fieldValue.toString();

            // ※FIELD NAME = get 명칭 제거후 첫문자 소문자 변경.
            final String fieldNameStr =
                valueObjectMethod.getName().substring(3,4).toLowerCase()+
                valueObjectMethod.getName().substring(4,valueObjectMethod.getName().length());

            fieldsSummaryStringBuffer.append("# "+fieldNameStr+"["+fieldValueTypeName+"] = "+fieldValueStr+"\n");
        }

	    return fieldsSummaryStringBuffer.toString();
	}

	/**
	 * Lists each key and value as "# key = value"; a null value prints as empty text, and a null
	 * key throws on toString.
	 */
	public static String getSummaryStr(Map map)
	{
        final StringBuffer summaryStringBuffer = new StringBuffer();

        summaryStringBuffer.append("## "+map.getClass().getName()+" SUMMARY\n");

        final Set keySet = map.keySet();
	    final Iterator keySetItr = keySet.iterator();

	    while(keySetItr.hasNext())
        {
            final Object key = keySetItr.next();

            summaryStringBuffer.append("# ");
	        summaryStringBuffer.append(key.toString());
	        summaryStringBuffer.append(" = ");

            final Object value = map.get(key);
            if(value == null)
            {
                summaryStringBuffer.append("");
            }
            else
            {
                summaryStringBuffer.append(value.toString());
            }

            summaryStringBuffer.append("\n");
        }

	    return summaryStringBuffer.toString();
	}

	/**
	 * Summarises each element by reflection; a null element throws when its class is read.
	 */
	public static String getSummaryStr(Object[] objectArray) throws Exception
	{
	    final StringBuffer stringBuffer = new StringBuffer();

	    stringBuffer.append("##################################################\n");
	    stringBuffer.append("## OBJECT ARRAY SUMMARY START ####################\n");
	    stringBuffer.append("##################################################\n");

	    for(int seq=0;seq<objectArray.length;seq++)
	    {
	        final Object object = objectArray[seq];

	        stringBuffer.append(getSummaryStr(object));
	    }

	    stringBuffer.append("##################################################\n");
	    stringBuffer.append("## OBJECT ARRAY SUMMARY END ######################\n");
	    stringBuffer.append("##################################################\n");

	    return stringBuffer.toString();
	}

	/**
	 * Elements are printed by index, and null elements appear as "null".
	 */
	public static String getSummaryStr(String[] array)
	{
	    final StringBuffer stringBuffer = new StringBuffer();

	    stringBuffer.append("## "+array.getClass().getName()+" SUMMARY\n");
	    for(int seq=0;seq<array.length;seq++)
	    {
	        stringBuffer.append("# "+seq+" = "+array[seq]+"\n");
	    }

	    return stringBuffer.toString();
	}
}
