/*
 * Serves requests against the Servicedoc object: the setters load the request state, and four
 * Doget methods build SQL with TemplateQuery, run it, and notify EventListener before and after.
 * Select reads either one row by ObjId or a search built from searchdata, with optional paging.
 * The child query returns related rows, delete removes the record and given child tables, and
 * insert parses mainxml into a bulk statement. Insert stores the new ObjId in parentobjid, which
 * later select and delete calls on the same instance then use.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicedocImpl {
	protected static Log logger = LogFactory.getLog(ServicedocImpl.class);
	
	/**
	 * Static, so the constants and utility object are shared by all instances. GENERATE_LOG
	 * switches every log call in this class on or off.
	 */
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the latest parent query result or the record parsed during insert.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
    protected String object;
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
     * Only used when page is positive; 30 rows per page by default.
     */
    protected int pagesize=30;
	
    /**
     * Defaults to 0, meaning DogetPostSelect returns all matching rows.
     */
    protected int page;
    protected String mainxml;
    
	public String ServicedocFilter = "";
	
    public void setObject(String obj) {
        object = obj;
    }

    public String getObject() {
        return object;
    }

    public void setFilters(String fl) {
        filters = fl;
    }

    public String getFilters() {
        return filters;
    }

    public void setData(String datas) {
        data = datas;
    }

    public String getData() {
        return data;
    }
    
    public void setRelationFilters(String rl) {
        relationfilter = rl;
    }

    public String getRelationFilters() {
        return relationfilter;
    }
    
    public void setClientip(String ip) {
        clientip = ip;
    }

    public String getClientip() {
        return clientip;
    }
    
    public void setPagesize(int ps) {
        pagesize = ps;
    }

    public int getPagesize() {
        return pagesize;
    }
    public void setPage(int pn) {
        page = pn;
    }

    public int getPage() {
        return page;
    }
    
    public void setToken(String tk) {
        token = tk;
    }

    public String getToken() {
        return token;
    }

    public void setUsername(String un) {
        username = un;
    }

    public String getUsername() {
        return username;
    }
    
    public void setMainxml(String rl) {
        mainxml = rl;
    }

    public String getMainxml() {
        return mainxml;
    }
    
    public void setGroupuser(String rl) {
        groupuser = rl;
    }

    public String getGroupuser() {
        return groupuser;
    }
    
    public void setSearchdata(String ps) {
        searchdata = ps;
    }

    public String getSearchdata() {
        return searchdata;
    }
    
    /**
     * Insert sets this from the generated ObjId, so callers do not need to supply it before a
     * follow-up select or delete.
     */
    public void setParentobjid(String oid) {
        parentobjid = oid;
    }

    public String getParentobjid() {
        return parentobjid;
    }
    
    /**
     * Runs the parent query. If parentobjid is non-empty, the query selects by ObjId equal to it;
     * otherwise it searches with searchdata. A non-empty filter adds the object filter to either
     * form.
     */
    public TemplateTable DogetPostSelect(String[] columns, String[] columnTypes, String filter, boolean isForm) {
        TemplateQuery tq = new TemplateQuery();
     
        // Listeners are notified before the query is built, not just before it runs.
        EventListener.registerPreQueryParent("Servicedoc", columns, columnTypes);
        tq.setUserName(getUsername());
        // A false isForm never reaches TemplateQuery, which keeps its own default.
        if (isForm)
            tq.setIsForm(isForm);
                        
        // The filter test is outer: an empty filter uses makeTableSelect or makeSQL, and a
        // non-empty one uses their ObjectFilter versions, each chosen by whether parentobjid is
        // set.
        if (tu.isEmptyValue(filter))
            if (!tu.isEmptyValue(getParentobjid()))
                tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes);
            else
                tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes);
        else if (!tu.isEmptyValue(getParentobjid()))
            tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes, filter);
        else
            tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes, filter);
        if (ACONST.GENERATE_LOG)
          logger.info(tq.getQuery());

        // For example, page 1 with pagesize 30 gives start row 0, and page 2 gives start row 30,
        // with 30 rows each.
        if (getPage() > 0) {
            tq.setStartRow((getPage() - 1) * getPagesize());
            tq.setNumRows(getPagesize());
        }
        
        // The query runs only here, after the paging bounds are set.
        maindata = tq.getTableResultset();
        // Fires whether or not rows were found.
        EventListener.registerPostQueryParent("Servicedoc", columns, columnTypes);
        return maindata;
    } 

    /**
     * Queries rows of child related to this object, using the filtered variant when filter is
     * non-empty.
     */
    public TemplateTable DogetPostSelectChild(String child, String operator, String value, String[] columns, String[] columnTypes, String filter) {
        TemplateQuery tq = new TemplateQuery();
        TemplateTable rltable = new TemplateTable();
        String sqlchildstrng = "";

        EventListener.registerPreQueryChild("Servicedoc", child, value, operator, columns, columnTypes);

        // Either builder returns the SQL as a string instead of storing it in tq.
        if (tu.isEmptyValue(filter)) // filter for child
            sqlchildstrng = tq.makeChildSql(getObject(), child, operator, value, columns, columnTypes);
        else
            sqlchildstrng = tq.makeChildObjectFilterSql(getObject(), child, operator, value, columns, columnTypes, filter);
        // Without this setQuery, tq has no query to run on the next line.
        tq.setQuery(sqlchildstrng);
        rltable = tq.getTableResultset();
        if (ACONST.GENERATE_LOG)
          logger.info(tq.getQuery());

        // With zero rows the post-query event is skipped, but the empty table is still returned.
        if (rltable.getRowCount() > 0) {
            EventListener.registerPostQueryChild("Servicedoc", child, value, operator, columns, columnTypes);
        }
        return rltable;
    }

    /**
     * Removes the Servicedoc record identified by parentobjid plus the listed child tables. It
     * returns false when no statement is built or running it yields no rows.
     */
    public boolean DogetPostDelete(String[] childtabs) {
        TemplateQuery tq = new TemplateQuery();
        String sql = tq.removeSql("Servicedoc", getParentobjid(), childtabs);

        if (!tu.isEmptyValue(sql)) {
            // Before-rules and the pre-delete event come first and are not undone if the delete
            // then reports no rows.
            tu.applyObjectRuleForDelete("Servicedoc", ACONST.DELETE_RULE_TYPE, ACONST.BEFOREHANDLER, getParentobjid());
            EventListener.registerPreDeleteEvent("Servicedoc", getParentobjid());
            tq.setQuery(sql);
            if (ACONST.GENERATE_LOG)
                logger.info(tq.getQuery());

            // Only a non-empty result counts as deleted; then after-rules and the post-delete
            // event run.
            if (tq.getTableResultset().getRowCount() > 0) {
                tu.applyObjectRuleForDelete("Servicedoc", ACONST.DELETE_RULE_TYPE, ACONST.AFTERHANDLER, getParentobjid());
                EventListener.registerPostDeleteEvent("Servicedoc", getParentobjid());
                return true;
            }
        }
        return false;

    }

    /**
     * Builds one bulk insert from mainxml for the current user and group and returns true when it
     * reports rows.
     */
    public boolean DogetPostInsert() {
        String mtmsql = "", sql = null;
        String bindsql = "";

        TemplateQuery tq = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            // A null return (or skipping this block because mainxml is empty) makes the method
            // return false before anything executes.
            sql = tq.makeBulkSQL(true, getMainxml(), mtmsql, getUsername(), getGroupuser());
            maindata = tq.getTableData();
            // apply the object rules before the insert
            tu.applyObjectRule("Servicedoc", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, maindata);
            EventListener.registerPreInsertEvent("Servicedoc", maindata);
        }

        if (sql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        }
        
        if (ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + tq.getObjId());
        // Stored before execution, so a failed insert still leaves parentobjid changed.
        setParentobjid(tq.getObjId());

        // close the generated statement block
        tq.setQuery(sql + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        // Success is judged by the row count of running the completed statement.
        if (tq.getTableResultset().getRowCount() > 0) {
            // call binding
            String bindstrng = "";
            bindstrng = "\n\t begin";
            bindstrng = bindstrng + bindsql + "\n\t end;";

            // An empty bindsql means no binding block, and the executeQuery call below is skipped.
            if (bindsql.equals(""))
                bindstrng = "";

            // execute binding sql
            if (!bindstrng.equals("")) {
                tu.executeQuery(bindstrng);
            }

            // apply the object rules after the insert
            tu.applyObjectRule("Servicedoc", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, maindata);
            // add relations
            tu.applyMTMRelation("Servicedoc", "Servicedoc", getParentobjid());
            EventListener.registerPostInsertEvent("Servicedoc", maindata);
            return true;
        }
        return false;
    }
}
