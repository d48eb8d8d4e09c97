/*
 * Wraps the generic template query layer for the Mytraining object, turning bean properties set by
 * a caller into select, child select, delete and insert operations. Callers set properties such as
 * object, parentobjid, searchdata, page and mainxml first, because each operation reads them
 * instead of taking them as arguments. Each operation builds a fresh TemplateQuery and fires pre
 * and post hooks through EventListener around its query. Insert and delete also run before and
 * after object rules through TemplateUtility. Selected or inserted rows are kept in maindata, and
 * a successful insert replaces parentobjid with the new record's id.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MytrainingImpl {
	protected static Log logger = LogFactory.getLog(MytrainingImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the last result of DogetPostSelect, or the table data built by DogetPostInsert; the
	 * insert rule handlers and insert events receive this table.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
	protected String object;
	/**
	 * When set, DogetPostSelect fetches the record whose ObjId equals it instead of searching, and
	 * DogetPostDelete removes that record; DogetPostInsert overwrites it with the new id.
	 */
	protected String parentobjid;
	protected String filters;
	protected String relationfilter;
	protected String data;
	protected String username;
	protected String groupuser;
	protected String token;
	protected String clientip;
	protected String admingroup;
	/**
	 * Rows per page, used only when page is above zero.
	 */
	protected int pagesize = 30;
	protected int page;
	protected String mainxml;	
	public String MytrainingFilter="";

	public void setObject(String s) {
		object = s;
	}

	public String getObject() {
		return object;
	}

	public void setFilters(String s) {
		filters = s;
	}

	public String getFilters() {
		return filters;
	}

	public void setData(String s) {
		data = s;
	}

	public String getData() {
		return data;
	}

	public void setRelationFilters(String s) {
		relationfilter = s;
	}

	public String getRelationFilters() {
		return relationfilter;
	}

	public void setClientip(String s) {
		clientip = s;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int s) {
		pagesize = s;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPage(int s) {
		page = s;
	}

	public int getPage() {
		return page;
	}

	public void setToken(String s) {
		token = s;
	}

	public String getToken() {
		return token;
	}

	public void setUsername(String s) {
		username = s;
	}

	public String getUsername() {
		return username;
	}

	public void setMainxml(String s) {
		mainxml = s;
	}

	public String getMainxml() {
		return mainxml;
	}
	public void setGroupuser(String s) {
		groupuser = s;
	}

	public String getGroupuser() {
		return groupuser;
	}

	public void setSearchdata(String s) {
		searchdata = s;
	}

	public String getSearchdata() {
		return searchdata;
	}
	public void setParentobjid(String s) {
		parentobjid = s;
	}

	public String getParentobjid() {
		return parentobjid;
	}
	
	/**
	 * A non-empty parentobjid selects one record by ObjId; otherwise searchdata is parsed with
	 * getArrayData into search terms. isForm is passed on only when true, so a false value leaves
	 * the query's own default.
	 */
	public TemplateTable DogetPostSelect(String[] columns, String[] columnTypes,String filter,boolean isForm){	
		TemplateQuery tq = new TemplateQuery();
		EventListener.registerPreQueryParent("Mytraining", columns, columnTypes);
		tq.setUserName(this.getUsername());
		if(isForm)
			tq.setIsForm(isForm);
		// The object-filter variants are used only when a filter is given. Otherwise the plain
		// builders are used.
		if(tu.isEmptyValue(filter)){
			if(!tu.isEmptyValue(this.getParentobjid())){
				tq.makeTableSelect(this.getObject(),"ObjId", "=", this.getParentobjid(), columns, columnTypes);
			}
			else{
				tq.makeSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), columns, columnTypes);
			}
		}
		else{
			if(!tu.isEmptyValue(this.getParentobjid())){
				tq.makeTableSelectObjectFilter(this.getObject(),"ObjId", "=", this.getParentobjid(), columns, columnTypes,filter);
			}
			else{
				tq.makeObjectFilterSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), columns, columnTypes,filter);
			}
		}
		if(ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());	
		// Page numbers start at 1: page 3 with pagesize 30 gives start row 60 and 30 rows. A page
		// of 0 or below sets no start row or row count.
		if(this.getPage() > 0){
			tq.setStartRow((this.getPage()-1)*this.getPagesize());
			tq.setNumRows(this.getPagesize());
		}
		this.maindata = tq.getTableResultset();	
		EventListener.registerPostQueryParent("Mytraining", columns, columnTypes);
		return this.maindata;
	}
  
	/**
	 * The pre-query event always fires, but the post-query event fires only if the child query
	 * returned at least one row.
	 */
	public TemplateTable DogetPostSelectChild(String child,String operator, String value, String[] columns, String[] columnTypes,String filter){
		String childSql ="";
		TemplateTable ttab = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		EventListener.registerPreQueryChild("Mytraining",child, value, operator, columns, columnTypes);
		if(tu.isEmptyValue(filter))
			childSql = tq.makeChildSql(this.getObject(),child, operator, value, columns, columnTypes);
		else
			childSql = tq.makeChildObjectFilterSql(this.getObject(),child, operator, value, columns, columnTypes,filter);
		tq.setQuery(childSql);
		ttab = tq.getTableResultset();	
		if(ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());	
		if(ttab.getRowCount() > 0){
			EventListener.registerPostQueryChild("Mytraining",child, value, operator, columns, columnTypes);									
		}
		return ttab;
	}
			
	/**
	 * Deletes the record in parentobjid together with the named child tables. Rules and the
	 * pre-delete event run only when removeSql yields a statement; the after-handler, post-delete
	 * event and true result also need the delete query to report a row count above zero.
	 */
	public boolean DogetPostDelete(String[] childtabs)
	{
		TemplateQuery tq = new TemplateQuery();
		String sql = tq.removeSql("Mytraining", this.getParentobjid(), childtabs);
		if(!tu.isEmptyValue(sql))
		{
			tu.applyObjectRuleForDelete("Mytraining", ACONST.DELETE_RULE_TYPE, ACONST.BEFOREHANDLER, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Mytraining", this.getParentobjid());
			tq.setQuery(sql);
			if(ACONST.GENERATE_LOG)
				logger.info(tq.getQuery());
			if(tq.getTableResultset().getRowCount() > 0){
				tu.applyObjectRuleForDelete("Mytraining", ACONST.DELETE_RULE_TYPE, ACONST.AFTERHANDLER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Mytraining", this.getParentobjid());
				return true;
		}}return false;
	}	
	
	/**
	 * An empty mainxml leaves resultSql null, so it takes the same false branch as a duplicate
	 * record.
	 */
	public boolean DogetPostInsert(){	
		String resultSql = null;
		String childSql = "";
		TemplateQuery tq = new TemplateQuery();
		if(!tu.isEmptyValue(this.getMainxml())){
			resultSql = tq.makeBulkSQL(true,this.getMainxml(),
				"MyTraining2Training", this.getUsername(), this.getGroupuser());		
				this.maindata = tq.getTableData();
			tu.applyObjectRule("Mytraining", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, this.maindata);
			EventListener.registerPreInsertEvent("Mytraining",this.maindata);
		}	
		// makeBulkSQL returning null is reported as an existing parent record.
		if(resultSql  == null ){
			if(ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}		
		if(ACONST.GENERATE_LOG)
			logger.info("parent ObjId="+tq.getObjId());
		// Stored before the after-handlers run so applyMTMRelation works on the newly inserted id.
		this.setParentobjid(tq.getObjId());
		// The generated statement is closed with end; before it is set on the query and run.
		resultSql += "\t\t end;";
		tq.setQuery(resultSql);
		if(ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());
		// Success means the insert query reported at least one row; only then do the after rules,
		// the many-to-many relation step and the post-insert event run.
		if(tq.getTableResultset().getRowCount() > 0){
			if(!childSql.equals(""))
				childSql = "\n\t begin"+childSql+"\n\t end;";
			if(!childSql.equals(""))
				tu.executeQuery(childSql) ;

				tu.applyObjectRule("Mytraining", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, this.maindata);
				tu.applyMTMRelation("Mytraining","Mytraining",this.getParentobjid());
				EventListener.registerPostInsertEvent("Mytraining",this.maindata);
			return true;
		}
		return false;	
	}
}
