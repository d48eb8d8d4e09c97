/*
 * Holds the state of one request on the "Console" object and runs select, child select, delete and
 * insert queries for it through TemplateQuery. The request state is the object name, parent id,
 * search data, user, paging and insert XML, all set through the setters. Each operation fires
 * EventListener pre hooks before its query and post hooks after it, and delete and insert also run
 * TemplateUtility rule handlers around the query. DogetPostSelect and DogetPostInsert overwrite
 * the shared maindata field. Insert stores the new record's ObjId in parentobjid, so later calls
 * on the same instance that read it target that record.
 */
package com.auth.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleImpl {
	
    /**
     * Static, so the logger, constants and utility are shared by every instance rather than held
     * per request.
     */
    protected static Log logger = LogFactory.getLog(ConsoleImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Result of the last parent select, or the rows parsed from mainxml during an insert; later
     * insert steps pass it to the rule and event handlers.
     */
    protected TemplateTable maindata = new TemplateTable();
    protected String searchdata;
    protected String object;
    protected String parentobjid;
    protected String filters;
    protected String username;
    protected String groupuser;
    protected String token;
    protected String clientip;
    /**
     * Rows per page, used only when page is above zero.
     */
    protected int pagesize = 30;
    /**
     * Zero, the int default, means no paging, so the whole result set is fetched.
     */
    protected int page;    
    protected String mainxml;
    public String ConsoleFilter = "";
    
    public void setObject( String object ) {
        this.object = object;
    }

    public String getObject() {
        return object;
    }
        
    public void setFilters( String filters ) {
        this.filters = filters;
    }

    public String getFilters() {
        return filters;
    }

    public void setClientip( String clientip ) {
        this.clientip = clientip;
    }

    public String getClientip() {
        return clientip;
    }
    
    public void setPagesize( int pagesize ) {
        this.pagesize = pagesize;
    }
    
    public int getPagesize() {
        return pagesize;
    }
    
    public void setPage( int page ) {
        this.page = page;
    }
    
    public int getPage() {
        return page;
    }
    
    
    public void setToken( String token ) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
        
    public void setUsername( String username ) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }       

    public void setMainxml( String mainxml ) {
        this.mainxml = mainxml;
    }

    public String getMainxml() {
        return mainxml;
    }            

    public void setGroupuser( String groupuser ) {
        this.groupuser = groupuser;
    }

    public String getGroupuser() {
        return groupuser;
    }                

    public void setSearchdata(String searchdata) {
        this.searchdata = searchdata;
    }

    public String getSearchdata() {
        return searchdata;
    }

    public void setParentobjid(String parentobjid) {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
        return parentobjid;
    }
    
    /**
     * Builds the parent query from parentobjid, searchdata and the optional filter, applies
     * paging, runs it into maindata and returns that same table.
     */
    public TemplateTable DogetPostSelect (String[] columns, String[] columnTypes, String filter) {        
        TemplateQuery tq = new TemplateQuery();
        
		EventListener.registerPreQueryParent("Console", columns, columnTypes);
				
        tq.setUserName(getUsername());
        
        // One of four builders is chosen: with a parent id it selects the single row whose ObjId
        // equals it, otherwise it selects by the parsed search data, and a non-empty filter
        // switches each choice to its object-filter variant.
        if (TemplateUtility.isEmptyValue(filter)) {
        
            if (!TemplateUtility.isEmptyValue(getParentobjid())) {
                tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes);
            }
            else {
                tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes);
            }
        }
        else {
        
            if (!TemplateUtility.isEmptyValue(getParentobjid())) {
                tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns, columnTypes, filter);
            }
            else {
                tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), columns, columnTypes, filter);
            }            
        }        
                
        if ( ACONST.GENERATE_LOG ) logger.info( tq.getQuery() );                

        // Paging must be set before getTableResultset runs the query; for example, page 3 with
        // pagesize 30 starts at row (3-1)*30 = 60 and reads 30 rows.
        if (getPage()>0) {
            tq.setStartRow((getPage()-1)*getPagesize() );
            tq.setNumRows(getPagesize());
        }
                
        maindata = tq.getTableResultset();
		        
        EventListener.registerPostQueryParent("Console", columns, columnTypes );        
        return maindata;
    }
	
    /**
     * Selects child rows of the current object that match child, operator and value. The local
     * maindata shadows the field, so a parent select's result stays intact.
     */
    public TemplateTable  DogetPostSelectChild(String child, String operator, String value,  String[] columns,  String[] columnTypes, String filter) {
                                     
        String subquery = "";
        TemplateTable maindata = new TemplateTable();
        TemplateQuery tq = new TemplateQuery();    
        
        EventListener.registerPreQueryChild("Console", child, value, operator, columns, columnTypes);

        if (TemplateUtility.isEmptyValue(filter)) {
            subquery = tq.makeChildSql(getObject(), child, operator, value,  columns, columnTypes);
        }
        else {
            subquery = tq.makeChildObjectFilterSql(getObject(), child, operator, value, columns, columnTypes, filter);
        }
        
        // The child builders return SQL text rather than loading it, so it is set on tq explicitly
        // before execution.
        tq.setQuery(subquery);        
        maindata  = tq.getTableResultset();
                        
        if ( ACONST.GENERATE_LOG ) logger.info( tq.getQuery() );                        
        
        // The post-query child hook fires only when at least one row came back; the pre hook has
        // already fired regardless.
        if (maindata.getRowCount()>0) {
            EventListener.registerPostQueryChild("Console", child, value, operator, columns, columnTypes);
        }
        
        return maindata; 
    }
	
    /**
     * Deletes the Console record identified by parentobjid. The before rule and pre-delete event
     * run even when nothing ends up deleted, while the after rule and post event run only when the
     * result has rows, which is also what makes the method return true.
     */
    public boolean DogetPostDelete() {
        
        TemplateQuery tq = new TemplateQuery();
        
        tu.applyObjectRuleForDelete("Console", ACONST.DELETE_RULE_TYPE, ACONST.BEFOREHANDLER, getParentobjid());
				
        EventListener.registerPreDeleteEvent("Console", getParentobjid());
		        
        tq.setQuery( tq.makeBulkDelete("Console", getParentobjid(), 1 ) );
        
        if ( ACONST.GENERATE_LOG ) logger.info( tq.getQuery() );
        
        if (tq.getTableResultset().getRowCount()>0) {
            
            tu.applyObjectRuleForDelete("Console", ACONST.DELETE_RULE_TYPE, ACONST.AFTERHANDLER, getParentobjid());            
	        EventListener.registerPostDeleteEvent("Console", getParentobjid()); 
	        return true;
        }
        else return false;
    }
    
    /**
     * Parses mainxml into an insert statement and row data, runs it, then applies the console
     * object, after-insert rules, many-to-many relations and the post-insert event.
     */
    public boolean DogetPostInsert() {
        String parentSql = null;
        String childSql = "";
        
        TemplateQuery tq = new TemplateQuery();
                        
        if (!TemplateUtility.isEmptyValue(getMainxml())) {            
            parentSql = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser() );            
            maindata = tq.getTableData();            
            tu.applyObjectRule("Console", ACONST.INSERT_RULE_TYPE, ACONST.BEFOREHANDLER, maindata); 
            EventListener.registerPreInsertEvent("Console", maindata);	        
        }
        
        
        // parentSql stays null when mainxml is empty, and also when makeBulkSQL itself yields
        // null; in both cases nothing is inserted and false is returned.
        if (parentSql == null) {
            if ( ACONST.GENERATE_LOG ) logger.info( " WARNING: Parent record exists! Duplicate record" );
            return (false);
        }
        
        if ( ACONST.GENERATE_LOG ) logger.info( "parent ObjId=" + tq.getObjId() );        
        // The new ObjId is stored before execution so the relation step below, which reads
        // getParentobjid, links to this record.
        setParentobjid( tq.getObjId() );
        
        // The built SQL is closed with an end; terminator before it is run.
        tq.setQuery( parentSql + "\t\t end;"  );                
        
        if ( ACONST.GENERATE_LOG ) logger.info( tq.getQuery() );
        
        if (tq.getTableResultset().getRowCount()>0) {
        	String sqlQuery = childSql.equals("") ? "" : "\n\t begin" + childSql + "\n\t end;";        			        			
        	if (!sqlQuery.equals("")) {        		                		
				tu.executeQuery( sqlQuery );
			}
	        // These steps run in order only after the insert returns rows; the after rule and post
	        // event see the same maindata the before rule saw.
	        tu.applyConsoleObject("Console", maindata, getUsername(), true );
            tu.applyObjectRule("Console", ACONST.INSERT_RULE_TYPE, ACONST.AFTERHANDLER, maindata);                
            tu.applyMTMRelation("Console", "Console", getParentobjid());            					    
		    EventListener.registerPostInsertEvent("Console", maindata); 
            return true;
        }
        else return false;        
    }
}
