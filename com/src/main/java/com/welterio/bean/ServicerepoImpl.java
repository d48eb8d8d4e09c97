/*
 * Runs database reads, a delete and an insert for the "Servicerepo" record type, following the
 * same flow as ServiceparamImpl. Setters load the object name, search data, parent id, paging,
 * user and XML into the bean. Each operation builds its own TemplateQuery from that state and
 * wraps execution in object-rule and event-listener calls. The parent id is read by selects and
 * the delete, and written by the insert. The maindata field is overwritten by every parent select
 * and insert.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicerepoImpl {
	/**
	 * These static members are shared by all instances of this bean.
	 */
	protected static Log logger = LogFactory.getLog(ServicerepoImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility(); //Client Util Class
	/**
	 * This stores the most recent parent select result or insert table data.
	 */
	protected TemplateTable maindata = new TemplateTable();	
	protected String searchdata, object, parentobjid, filters, relationfilter, data, username, groupuser, token, clientip;
	protected String admingroup;
	/**
	 * This is the number of rows per page, applied only when page is positive.
	 */
	protected int pagesize = 30;
	/**
	 * This is a one-based page number; 0, the default, disables paging.
	 */
	protected int page;
	protected String mainxml;	
	public String ServicerepoFilter="";

	public void setObject(String obj) {
		this.object = obj;
	}
	public String getObject() {
		return this.object;
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}
	public String getFilters() {
		return this.filters;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getData() {
		return this.data;
	}
	public void setRelationFilters(String filters) {
		this.relationfilter = filters;
	}
	public String getRelationFilters() {
		return this.relationfilter;
	}
	public void setClientip(String clientip) {
		this.clientip = clientip;
	}
	public String getClientip() {
		return this.clientip;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	public int getPagesize() {
		return this.pagesize;
	}

	public void setPage(int page) {
		this.page = page;
	}
	public int getPage() {
		return this.page;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return this.token;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return this.username;
	}

	public void setMainxml(String mainxml) {
		this.mainxml = mainxml;
	}
	public String getMainxml() {
		return this.mainxml;
	}

	public void setGroupuser(String data) {
		this.groupuser = data;
	}
	public String getGroupuser() {
		return this.groupuser;
	}

	public void setSearchdata(String sdata) {
		this.searchdata = sdata;
	}
	public String getSearchdata() {
		return this.searchdata;
	}

	/**
	 * The parent id steers DogetPostSelect, is the record DogetPostDelete removes, and is reset by
	 * DogetPostInsert.
	 */
	public void setParentobjid(String data) {
		this.parentobjid = data;
	}
	public String getParentobjid() {
		return this.parentobjid;
	}
	
/* post select start */
	public TemplateTable DogetPostSelect(final String[] columns, final String[] columnTypes, String filter, boolean isForm) {
		TemplateQuery query = new TemplateQuery();
		// Pre-query listeners fire before building, and post-query listeners fire after the query
		// runs regardless of the result size.
		EventListener.registerPreQueryParent("Servicerepo", columns, columnTypes);
		query.setUserName(this.getUsername());
		// Only a true isForm is forwarded; false leaves the query's own setting untouched.
		if (isForm == true)
			query.setIsForm(isForm);

		// With a parent id set, the select matches the row whose ObjId equals it; without one, the
		// parsed searchdata array drives the search. A non-empty filter selects the filtered
		// builder in either case.
		if (tu.isEmptyValue(filter) == true) {
			if (tu.isEmptyValue(this.getParentobjid()) != true) {
				query.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), columns, columnTypes);
			} else {
				query.makeSQL(this.getObject(), query.getArrayData(this.getSearchdata()), columns, columnTypes);
			}
		} else {
			if (tu.isEmptyValue(this.getParentobjid()) != true) {
				query.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), columns, columnTypes, filter);
			} else {
				query.makeObjectFilterSQL(this.getObject(), query.getArrayData(this.getSearchdata()), columns, columnTypes, filter);
			}
		}

		if (ACONST.GENERATE_LOG == true) logger.info(query.getQuery());

// apply pagination to make result resonable.		
		if (this.getPage() > 0) {
			// Paging must be set before getTableResultset executes the query. For example, page 2
			// with pagesize 30 gives start row 30 and 30 rows.
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}
		maindata = query.getTableResultset();

//		EventLister-PostQuery
		EventListener.registerPostQueryParent("Servicerepo", columns, columnTypes);
		
		return maindata;
	}

	/**
	 * Reads child rows joined to this object by operator and value, ignoring paging, parent id and
	 * user. The post-query event fires only if rows return.
	 */
	public TemplateTable DogetPostSelectChild(String child, String operator, String value, final String[] columns, final String[] columnTypes, String filter) {

		String result = "";
		TemplateTable ttempApp = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Servicerepo", child, value, operator, columns, columnTypes);

		if (tu.isEmptyValue(filter) == true) {
			result = query.makeChildSql(this.getObject(), child, operator, value, columns, columnTypes);
		} else {
			result = query.makeChildObjectFilterSql(this.getObject(), child, operator, value, columns, columnTypes, filter);
		}
		// The built text is assigned as the query before running, and it is logged after
		// execution.
		query.setQuery(result);
		ttempApp = query.getTableResultset();
		if (ACONST.GENERATE_LOG == true) logger.info(query.getQuery());

//		EventLister-PostQuery
		if (ttempApp.getRowCount() > 0)
			EventListener.registerPostQueryChild("Servicerepo", child, value, operator, columns, columnTypes);
		return ttempApp;
	}

/* Delete */

	public boolean DogetPostDelete(final String[] childtabs) {
		boolean result = false;
		TemplateQuery query = new TemplateQuery();
		// An empty delete statement from the builder makes the method return false, with no rules
		// or events run.
		String delQuery = query.removeSql("Servicerepo", this.getParentobjid(), childtabs);
		if (tu.isEmptyValue(delQuery) == false) {
			// delete event, pre-event stage
			tu.applyObjectRuleForDelete("Servicerepo", ACONST.DELETE_RULE_TYPE, ACONST.BEFOREHANDLER, this.getParentobjid());
//			EventLister-preDelete
			EventListener.registerPreDeleteEvent("Servicerepo", this.getParentobjid());
			query.setQuery(delQuery);
			if (ACONST.GENERATE_LOG == true) logger.info(query.getQuery());
			// Before-handlers and pre-delete listeners have already run at this point.
			// After-handlers and post-delete listeners follow only when the result has rows.
			TemplateTable test = query.getTableResultset();
			if (test.getRowCount() > 0) {
				// delete event, post-event stage
				tu.applyObjectRuleForDelete("Servicerepo", ACONST.DELETE_RULE_TYPE, ACONST.AFTERHANDLER, this.getParentobjid());
//				EventListener
				EventListener.registerPostDeleteEvent("Servicerepo", this.getParentobjid());
				result = true;
			} else
				result = false;
		}
		return result;
	}

/* Insert */

	public boolean DogetPostInsert() {
		boolean result = false;
		String mainQuery = null;
		String subQueryString = "";
		TemplateQuery query = new TemplateQuery();

		// With empty mainxml, mainQuery remains null and the call ends as false below.
		if (tu.isEmptyValue(this.getMainxml()) == false) {
			// The parsed table data feeds the before-handlers and pre-insert listeners here, and
			// the after-handlers later.
			mainQuery = query.makeBulkSQL(true, this.getMainxml(), "", this.getUsername(), this.getGroupuser() );
// Call Object Rule Script
			maindata = query.getTableData();
			// create event, pre-event stage
			tu.applyObjectRule("Servicerepo", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, maindata);
//			EventLister-preInsert
			EventListener.registerPreInsertEvent("Servicerepo", maindata);
		}
		// A null statement from the builder is logged as a duplicate parent and nothing is
		// executed.
		if (mainQuery == null) {
			if (ACONST.GENERATE_LOG == true) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if (ACONST.GENERATE_LOG == true) logger.info("parent ObjId=" + query.getObjId());
		// The new id is saved before execution and is used by applyMTMRelation. It remains set
		// even if the insert returns no rows.
		this.setParentobjid(query.getObjId());

		// The end; terminator is appended to the generated text before execution.
		mainQuery += "\t\t end;";
		query.setQuery(mainQuery);

		if (ACONST.GENERATE_LOG == true) logger.info(query.getQuery());
		TemplateTable test = query.getTableResultset();

		// Rows in the result count as success and lead to after-handlers, relation handling and
		// post-insert listeners. Without rows, these are skipped and the method returns false.
		if (test.getRowCount() > 0) {
			if (subQueryString.equals("")) {
				subQueryString = "";
			} else {
				subQueryString = "\n\t begin" + subQueryString + "\n\t end;";
			}

			if (subQueryString.equals("") == false) {
				tu.executeQuery(subQueryString);
			}

			// create event, post-event stage
			tu.applyObjectRule("Servicerepo", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, maindata);
			tu.applyMTMRelation("Servicerepo", "Servicerepo", this.getParentobjid());
//			EventListener-PostInsert
			EventListener.registerPostInsertEvent("Servicerepo", maindata);
			result = true;
		} else
			result = false;
		return result;
	}

}
