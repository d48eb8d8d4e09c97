/*
 * Holds the settings for one request on the Serviceauth object: object name, parent ObjId, search
 * data, paging, user and XML payload. It turns them into select, child-select, delete or insert
 * statements through TemplateQuery and runs them. Each operation is wrapped in EventListener
 * pre/post notifications, and delete and insert also apply object rules before and after. Callers
 * set fields through the setters before calling a Doget method. The methods share state:
 * DogetPostInsert overwrites parentobjid with the new ObjId, and later select and delete calls on
 * the same instance read it. DogetPostSelect and DogetPostInsert both replace maindata.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceauthImpl {
	protected static Log logger = LogFactory.getLog(ServiceauthImpl.class);
	
	/**
	 * Both helpers are static, so every instance of this class shares them, and
	 * ACONST.GENERATE_LOG decides for all of them whether queries get logged.
	 */
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Replaced by each DogetPostSelect result, and by the parsed insert data in DogetPostInsert,
	 * which is then handed to the insert rules and events.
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
     * Defaults to 30 rows and is only read when page is above zero.
     */
    protected int pagesize=30;
	
    /**
     * Starts at 0, which leaves DogetPostSelect unpaged until a positive page is set.
     */
    protected int page;
    protected String mainxml;
    
	public String ServiceauthFilter = "";
	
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
    
    public void setParentobjid(String oid) {
        parentobjid = oid;
    }

    public String getParentobjid() {
        return parentobjid;
    }
    
    /**
     * Builds and runs the parent query. A non-empty parentobjid selects the row with that ObjId;
     * otherwise searchdata drives the search. A non-empty filter switches either case to its
     * object-filter variant.
     */
    public TemplateTable DogetPostSelect(String[] columns, String[] columnTypes, String filter, boolean isForm) {
        TemplateQuery tq = new TemplateQuery();
     
        // The pre-query event fires before any SQL is built, with the same column arrays that are
        // later passed to the builder.
        EventListener.registerPreQueryParent("Serviceauth", columns, columnTypes);
        tq.setUserName(getUsername());
        // setIsForm is only called with true, so a false argument leaves whatever default
        // TemplateQuery has.
        if (isForm)
            tq.setIsForm(isForm);
                        
        // The outer test on filter picks plain versus object-filter SQL, and the inner else
        // belongs to the parentobjid test, giving four builders in all.
        if (tu.isEmptyValue(filter))
            if (!tu.isEmptyValue(getParentobjid()))
                tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes);
            else
                tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes);
        else if (!tu.isEmptyValue(getParentobjid()))
            tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes, filter);
        else
            tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes, filter);
        // Logged before paging is applied, so the logged text shows the query without start row or
        // row limit.
        if (ACONST.GENERATE_LOG)
          logger.info(tq.getQuery());

        // Page numbers are 1-based: page 3 with pagesize 30 starts at row (3-1)*30 = 60 and takes
        // 30 rows. Page 0 or negative fetches everything.
        if (getPage() > 0) {
            tq.setStartRow((getPage() - 1) * getPagesize());
            tq.setNumRows(getPagesize());
        }
        
        maindata = tq.getTableResultset();
        // The post-query event fires even when no rows come back, unlike the child query.
        EventListener.registerPostQueryParent("Serviceauth", columns, columnTypes);
        return maindata;
    } 

    /**
     * Queries rows of child related to this object. A non-empty filter selects the filtered
     * variant.
     */
    public TemplateTable DogetPostSelectChild(String child, String operator, String value, String[] columns, String[] columnTypes, String filter) {
        TemplateQuery tq = new TemplateQuery();
        TemplateTable rltable = new TemplateTable();
        String sqlchildstrng = "";

        // The event receives value before operator, the reverse of the builder arguments below.
        EventListener.registerPreQueryChild("Serviceauth", child, value, operator, columns, columnTypes);

        if (tu.isEmptyValue(filter)) // filter for child
            sqlchildstrng = tq.makeChildSql(getObject(), child, operator, value, columns, columnTypes);
        else
            sqlchildstrng = tq.makeChildObjectFilterSql(getObject(), child, operator, value, columns, columnTypes, filter);
        // The child builders return the SQL text, which must be set explicitly here before the
        // query is run.
        tq.setQuery(sqlchildstrng);
        rltable = tq.getTableResultset();
        // Here the query is logged after it has run, not before.
        if (ACONST.GENERATE_LOG)
          logger.info(tq.getQuery());

        // Listeners only hear about child queries that returned at least one row.
        if (rltable.getRowCount() > 0) {
            EventListener.registerPostQueryChild("Serviceauth", child, value, operator, columns, columnTypes);
        }
        return rltable;
    }

    /**
     * Deletes the record whose ObjId is parentobjid, along with rows in the given child tables. It
     * returns true only when running the generated statement yields rows.
     */
    public boolean DogetPostDelete(String[] childtabs) {
        TemplateQuery tq = new TemplateQuery();
        String sql = tq.removeSql("Serviceauth", getParentobjid(), childtabs);

        // An empty statement means nothing to delete, so no rules or events run and the result is
        // false.
        if (!tu.isEmptyValue(sql)) {
            // Before-delete rules and the pre-delete event run before the statement executes, so
            // they still fire when the delete later reports no rows.
            tu.applyObjectRuleForDelete("Serviceauth", ACONST.DELETE_RULE_TYPE, ACONST.BEFOREHANDLER, getParentobjid());
            EventListener.registerPreDeleteEvent("Serviceauth", getParentobjid());
            tq.setQuery(sql);
            if (ACONST.GENERATE_LOG)
                logger.info(tq.getQuery());

            if (tq.getTableResultset().getRowCount() > 0) {
                // After-handlers and the post-delete event run only on a reported success.
                tu.applyObjectRuleForDelete("Serviceauth", ACONST.DELETE_RULE_TYPE, ACONST.AFTERHANDLER, getParentobjid());
                EventListener.registerPostDeleteEvent("Serviceauth", getParentobjid());
                return true;
            }
        }
        return false;

    }

    /**
     * Inserts the record described by mainxml. On success the new ObjId is left in parentobjid for
     * later calls.
     */
    public boolean DogetPostInsert() {
        String mtmsql = "", sql = null;
        String bindsql = "";

        TemplateQuery tq = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            // The bulk builder returns null when it produces no statement; an empty mainxml also
            // leaves sql null. Either way, false is returned below.
            sql = tq.makeBulkSQL(true, getMainxml(), mtmsql, getUsername(), getGroupuser());
            // The parsed record is read back after building, so the before-insert rule and event
            // see the same table the after-insert steps will use.
            maindata = tq.getTableData();
            // apply the object rules before the insert
            tu.applyObjectRule("Serviceauth", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, maindata);
            EventListener.registerPreInsertEvent("Serviceauth", maindata);
        }

        if (sql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        }
        
        if (ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + tq.getObjId());
        // parentobjid is overwritten before the statement runs, so it holds the new ObjId even if
        // execution then returns no rows.
        setParentobjid(tq.getObjId());

        // close the generated statement block
        tq.setQuery(sql + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        // A non-zero row count from the combined statement is taken as a successful insert.
        if (tq.getTableResultset().getRowCount() > 0) {
            // call binding
            String bindstrng = "";
            // bindstrng wraps bindsql in its own begin/end block. With bindsql empty, the check
            // below clears it and nothing extra is executed.
            bindstrng = "\n\t begin";
            bindstrng = bindstrng + bindsql + "\n\t end;";

            if (bindsql.equals(""))
                bindstrng = "";

            // execute binding sql
            if (!bindstrng.equals("")) {
                tu.executeQuery(bindstrng);
            }

            // apply the object rules after the insert
            tu.applyObjectRule("Serviceauth", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, maindata);
            // add relations
            tu.applyMTMRelation("Serviceauth", "Serviceauth", getParentobjid());
            // The post-insert event is raised last, after the after-insert rule and the relation
            // step.
            EventListener.registerPostInsertEvent("Serviceauth", maindata);
            return true;
        }
        return false;

    }
}
