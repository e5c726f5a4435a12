/*
 * Upload of last-read positions. Each SyncEbook carries a SyncLastpage with a nested XPath
 * position, finish-read values and status records, all CremaJsonObject nodes that encodeValues
 * reaches from the root. The nested classes are inner, so they are built through an instance, as
 * in req.new SyncEbook().
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.DeviceTypeUtil;

import java.util.ArrayList;

/**
 * 마지막 읽기 페이지를 업로드 한다.
 */


public class ReqLastReadPageUp extends ReqBaseObject {
	
	public String storeId = "";
	public String userNo = "";
	public ArrayList<SyncEbook> syncEbookList = new ArrayList<SyncEbook>();

	@Override
	public String getMethodName() {
		return "RequestLastReadPageSync";
	}
	
	public void setEbookList(SyncEbook forsyncEbookList){
		syncEbookList.add(forsyncEbookList);
	}

	public class SyncStatus extends CremaJsonObject{
		public String syncTypeCd  ="0";
		/**
		 * Filled from the device name when the status object is built.
		 */
		public String LastUpdateDeviceName = DeviceTypeUtil.getDeviceName();
		public String lastUpdateSeq = "0";
		public String lastUpdateDate = "";

	}
	
	public class syncLastpageXpath extends CremaJsonObject{
		public String seq ="0";
		public String ebookSeq ="0";
		public String syncType ="0";	
		public String statusCd = "C";
		public String chapterNo = "0";
		public String startPath = "";
		public String startOffset ="0";
	};
	
	public class SyncLastpage extends CremaJsonObject{
		public String seq ="0";
		public String ebookSeq = "0";
		public String syncType ="0";	
		public String statusCd = "C";
		public String chapterNo = "0";
		public String startPath = "";
		public String startOffset ="0";		
		/**
		 * Created eagerly, so every new SyncLastpage already has a nested position object to fill.
		 */
		public syncLastpageXpath syncLastpageXpath = new syncLastpageXpath();
	}
	
	public class SyncEbook extends CremaJsonObject{
		public String seq = "0";
		public String ebookId = "";
		public SyncLastpage syncLastpage = new SyncLastpage();
		/**
		 * Null by default, so encodeValues skips these three unless they are set.
		 */
		public String finishRead;
		public String finishReadDate;
		public String finishReadCount;
		
		public ArrayList<SyncStatus> syncStatusList = new ArrayList<ReqLastReadPageUp.SyncStatus>();
	}

	
}
