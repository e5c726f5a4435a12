package com.garvirio.crema.module.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * DB 테이블 객체의 공통 클래스
 * 모든 table에서 공통으로 사용할 수 있도록 JSON 변환과 필드 이름 조회를 구현
 * 
 * */
public class TableObject {
	static Gson _gson = new GsonBuilder()
							.disableHtmlEscaping()
							.create();
	public String toJson(){
		return _gson.toJson(this);
	}
	
	/**
	 * getFields lists only public fields, including inherited ones; order is not guaranteed.
	 */
	public ArrayList<String> getFieldNameArray(){
		Field[] fields = this.getClass().getFields();
		ArrayList<String> array = new ArrayList<String>();
		
		for(Field field : fields){
			array.add(field.getName());
		}
		
		return array;
	}
}
