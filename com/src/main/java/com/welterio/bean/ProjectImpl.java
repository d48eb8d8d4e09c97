/*
 * Inserts one Project record from the XML held in mainxml, which must be set first.
 * DogetPostInsert has TemplateQuery build bulk SQL from mainxml, username and groupuser, runs the
 * before-insert rule and pre-insert event on the parsed table data, then runs the SQL and keeps
 * the new ObjId in parentobjid. The after-insert rule, the many-to-many relation step and the
 * post-insert event follow, and true is returned, only when the result set has rows.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the state of a posted Project record: the insert of mainxml and the new ObjId.
 */
public class ProjectImpl {
	protected static Log logger = LogFactory.getLog(ProjectImpl.class);
	
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Replaced by the parsed data on each insert, so the rules and both events of one call share
	 * the same table.
	 */
	protected TemplateTable maindata = new TemplateTable();
    protected String parentobjid;
    protected String username;
    protected String groupuser;
    protected String mainxml;

    public String getUsername() {
        return username;
    }

    public void setMainxml(String rl) {
        mainxml = rl;
    }

    public String getMainxml() {
        return mainxml;
    }

    public String getGroupuser() {
        return groupuser;
    }

    public void setParentobjid(String oid) {
        parentobjid = oid;
    }

    public String getParentobjid() {
        return parentobjid;
    }

    /**
     * Inserts the record described by mainxml and stores the new ObjId in parentobjid.
     */
    public boolean DogetPostInsert() {
        String sql = null;

        TemplateQuery tq = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            sql = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            maindata = tq.getTableData();
            tu.applyObjectRule("Project", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, maindata);
            EventListener.registerPreInsertEvent("Project", maindata);
        }

        // sql stays null for an empty mainxml or when makeBulkSQL returns null, which the log
        // reports as an existing parent record.
        if (sql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        }

        if (ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + tq.getObjId());
        // Set before the query runs, so parentobjid keeps this ObjId even when false is returned
        // below.
        setParentobjid(tq.getObjId());

        tq.setQuery(sql + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        if (tq.getTableResultset().getRowCount() > 0) {
            tu.applyObjectRule("Project", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, maindata);
            tu.applyMTMRelation("Project", "Project", getParentobjid());
            EventListener.registerPostInsertEvent("Project", maindata);
            return true;
        }
        return false;

    }
}
