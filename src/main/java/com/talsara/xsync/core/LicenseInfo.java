/*
 * Parses a license XML document into plain fields and a list of Permission objects, all in the
 * constructor through init. Scalar values come from the root element: its TYPE attribute, plus the
 * LID, WHEN, CID and TITLE child values read through XMLUtil. Each PERMISSION element then becomes
 * one Permission typed COUNT, SUBSCRIPTION or DURATION. A malformed or unknown permission throws
 * XDRM_ERR_LIC_INVALIDRIGHT and aborts construction, whereas a bad WHEN date is only logged. The
 * protected getters and getPermission read the parsed result, and copyPermission hands out a
 * separate list.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * <pre>
 * licence info.
 * </pre>
 */
public class LicenseInfo {

	private String type = null;
	
	private String licenseId = null;
	
	private Date issueDate = null;
	
	private String cid = null;
	
	private String title = null;
	
	/**
	 * Each instance owns its own formatters: sdf reads the day-only WHEN value and sdf2 reads
	 * permission dates down to the second.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd");
	
	private SimpleDateFormat sdf2= new SimpleDateFormat ( "yyyy-MM-dd-HH-mm-ss");
	
	private SimpleLogger log = SimpleLogger.getInstance();
	
	/**
	 * <pre>
	 * generated permission list.
	 * </pre>
	 */
	private List<Permission> permissionList = new ArrayList<Permission>();

	/**
	 * <pre>
	 * constuctor
	 * </pre>
	 * 
	 * @param doc
	 * @throws XSyncException
	 */
	protected LicenseInfo(Document doc) throws XSyncException {
		init(doc);
	}

	/**
	 * <pre>
	 * init resources.
	 * </pre>
	 * 
	 * @param doc
	 * @throws XSyncException
	 */
	protected void init(Document doc) throws XSyncException {
		// license type
		this.type = doc.getDocumentElement().getAttribute("TYPE");

		// license id
		this.licenseId = XMLUtil.getElementValue(doc.getDocumentElement(), "LID");
		
		String when = XMLUtil.getElementValue(doc.getDocumentElement(), "WHEN");
		try {
			// Any exception here is caught and only logged, so issueDate stays null and callers of
			// getIssueDate must allow for that.
			this.issueDate = sdf.parse(when);
		} catch (Exception e) {
			log.warn(this, "date format parsing error! " + e.getMessage());
		}
		
		this.cid = XMLUtil.getElementValue(doc.getDocumentElement(), "CID");
		this.title = XMLUtil.getElementValue(doc.getDocumentElement(), "TITLE");

		// getElementsByTagName searches the whole document in document order, so PERMISSION
		// elements at any depth are read, and that order decides which one getPermission returns
		// first.
		NodeList nl = doc.getElementsByTagName("PERMISSION");
		for (int i = 0; i < nl.getLength(); i++) {
			Permission permission = new Permission();
			Element elePermission = (Element) nl.item(i);
			String name = elePermission.getAttribute("NAME");
			if ("COUNT".equals(name)) { // count
				permission.setType("COUNT");

				try {
					// A VALUE of "5" gives count 5; a non-numeric or absent value makes parseInt
					// fail, and the license is rejected.
					permission.setCount(Integer.parseInt(elePermission.getAttribute("VALUE")));
				} catch (Exception e) {
					throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT,
							"invalid coount. [" + elePermission.getAttribute("VALUE") + "]", e);
				}
			} else if ("SUBSCRIPTION".equals(name)) {
				permission.setType("SUBSCRIPTION");

				String strBeginDate = elePermission.getAttribute("BEGINDATE");
				String strEndDate = elePermission.getAttribute("ENDDATE");
				
				if(strBeginDate == null && strEndDate == null){
					throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT,
							"begine, end date is null.");
				}

				if(strBeginDate != null){
					try {
						permission.setBeginDate(sdf2.parse(elePermission.getAttribute("BEGINDATE")));
					} catch (ParseException e) {
						throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT,
								"invalid begin date. [" + elePermission.getAttribute("BEGINDATE") + "]", e);
					}
				}
				if(strEndDate != null){
					try {
						permission.setEndDate(sdf2.parse(elePermission.getAttribute("ENDDATE")));
					} catch (ParseException e) {
						throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT,
								"invalid end date. [" + elePermission.getAttribute("ENDDATE") + "]", e);
					}
				}
			} else if ("DURATION".equals(name)) {
				permission.setType("DURATION");
				try {
					permission.setDuration(Integer.parseInt(elePermission.getAttribute("VALUE")));
				} catch (Exception e) {
					throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT,
							"invalid duration. [" + elePermission.getAttribute("VALUE") + "]", e);
				}
			} else {
				// Names are compared case-sensitively, so any other value, including an absent
				// NAME attribute, rejects the whole license.
				throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT, "invalid permission name.");
			}

			// init appends without clearing the list, so calling it again on the same object adds
			// the new permissions after the existing ones.
			this.permissionList.add(permission);
		}
	}
	
	/**
	 * <pre>
	 * license type. 
	 * </pre>
	 * 
	 * @return : TYPE attribute of the license document
	 */
	protected String getType() {
		return type;
	}

	/**
	 * <pre>
	 * getter.
	 * </pre>
	 * 
	 * @return : license id
	 */
	protected String getLicenseId() {
		return licenseId;
	}

	protected Date getIssueDate() {
		return issueDate;
	}

	protected String getCid() {
		return cid;
	}

	protected String getTitle() {
		return title;
	}

	/**
	 * <pre>
	 * first permission of the given type, or null.
	 * </pre>
	 * 
	 * @param type
	 * @return
	 */
	protected Permission getPermission(String type) {
		Permission permission = null;
		for (int i = 0; i < permissionList.size(); i++) {
			// The comparison is exact and case-sensitive against the type strings set in init;
			// with no match the method returns null.
			if (permissionList.get(i).getType().equals(type)) {
				permission = permissionList.get(i);
				break;
			}
		}
		return permission;
	}
	
	/**
	 * <pre>
	 * copy of the permission list.
	 * </pre>
	 * 
	 * @return
	 */
	protected List<Permission> copyPermission() {
		// Each entry is rebuilt field by field into a new Permission, so the returned list and its
		// elements are separate objects from permissionList; an empty list yields an empty copy.
		List<Permission> copyPermission = new ArrayList<Permission>();

		for (int i = 0; i < permissionList.size(); i++) {
			Permission newPermission = new Permission();
			newPermission.setBeginDate(permissionList.get(i).getBeginDate());
			newPermission.setCount(permissionList.get(i).getCount());
			newPermission.setDuration(permissionList.get(i).getDuration());
			newPermission.setEndDate(permissionList.get(i).getEndDate());
			newPermission.setType(permissionList.get(i).getType());

			copyPermission.add(newPermission);
		}

		return copyPermission;
	}
}
