/*
 * Serves reads and writes of Serviceauth records on top of the data methods inherited from
 * ServiceauthImpl. The constructor must run first: it verifies the token, copies paging, filter,
 * relation-filter and data parameters into inherited state, and limits searches by users outside
 * the admin group to their own group. The get methods then select through DogetPostSelect or
 * TemplateQuery and turn the results into grid rows, summary rows with chart userdata, or form
 * items. Posting takes two calls in order: setPostXml picks out the entity XML, then
 * postServiceauthContainer inserts it.
 */
package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;

import com.welterio.bean.ServiceauthImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ServiceauthDao extends ServiceauthImpl {

	Map<String, Cookie> cookies;
	Map<String, String> userdata;

	//List of child UX tab name. if no children - keep it empty string initialized array
	private String childtabs[]= {""};
	/**
	 * The main arrays are parallel by index: the name, caption, SQL type, form field and domain at
	 * one position describe one field. All five must keep the same length (four here) and the same
	 * order. Index 1 has an empty column name with a ServiceRepo caption.
	 */
	private String maincol[]  = {"objid","","name", "keyvalue"};
	private String maincolcaption[] = {"","ServiceRepo","Auth Key Name","Auth Key Value"};
	
	private String mainsqldatatype[]= {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR};
	//Input form field type - like input or select for displaying
	private String mainformfields[] = {"input","input","input","password"};
	//Domain in scheme file created for validation and other constraint
	private String maindatadomain[] = {"Int_t","Int_t","String200_t","String300_t"};
	//Summary List of columns
	private String summarycol[]     = {"name"};
	private String summarycolcaption[] = {"Name"};
	private String summarysqldatatype[] = {DataType.VARCHAR};

	//List of Templates Data, keep this array even empty initialized. 	
	private String propServiceauthlist[] = {};
	//List of Template for User Defined Code, keep this array even empty initialized. 
	private String codeServiceauthlist[] = {};
	//List of child relation tables
	private String relationServiceauthlist[]= {""};
	
	/**
	 * Throws AuthenticationException unless a non-empty token query parameter verifies to
	 * non-empty user data. With no token, userdata stays null and the else branch throws.
	 */
	public ServiceauthDao(UriInfo uri, HttpHeaders httpHeaders) throws AuthenticationException {
		 
		setObject("Serviceauth");
		
			//Extracting Common Parameters
			ACONST.GENERATE_LOG = !tu.isEmptyValue(uri.getQueryParameters().getFirst("generate_log"));
			if(!tu.isEmptyValue(uri.getPathParameters().getFirst("id"))) {
				setParentobjid(uri.getPathParameters().getFirst("id"));	
			}else { setSearchdata(""); }
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("token"))) { 
				setToken(uri.getQueryParameters().getFirst("token")); 
				userdata = ServiceManager.verifyUserToken(getToken());
			}

			if(userdata!=null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser"); username = userdata.get("username");
			admingroup =  userdata.get("admingroup");
			
			//Extract Others Parameters
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("pagesize"))) { 
				// A pagesize or page value that is not an integer makes Integer.parseInt throw
				// NumberFormatException out of the constructor.
				setPagesize(Integer.parseInt(uri.getQueryParameters().getFirst("pagesize"))); 	}
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("page"))) { 	
				setPage(Integer.parseInt(uri.getQueryParameters().getFirst("page")));	}
			// The client address is read from a query parameter named X-Forwarded-For, not from
			// the request header.
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(uri.getQueryParameters().getFirst("X-Forwarded-For"));	} 
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("filters"))) {
				setFilters(uri.getQueryParameters().getFirst("filters"));   
				
				// Filters are always stored, but they are copied into search data only when they
				// contain the (char) 1 character.
				if(uri.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))){setSearchdata(uri.getQueryParameters().getFirst("filters"));}
			}
			//Relation filter of table records
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("relationfilter"))) {	setRelationFilters(uri.getQueryParameters().getFirst("relationfilter"));}
			if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("data"))) {	setData(uri.getQueryParameters().getFirst("data"));}
			
			if(ACONST.GENERATE_LOG) {
			logger.info("getPathParameters=" + uri.getPathParameters().values());
			//Keep the user token out of the log
			Map<String, List<String>> loggedParams = new HashMap<>(uri.getQueryParameters());
			loggedParams.remove("token");
			logger.info("getQueryParameters=" + loggedParams.values());
			logger.info("User Data=" + userdata.toString());
			}
			//Extract Cookie
			cookies = httpHeaders.getCookies();
			
			//Restrict searches of non-admin users to their own group
			if(!tu.isEmptyValue(getSearchdata())) {
				// Applies only when a search exists, an admin group is set and the user's group
				// differs from it. The appended suffix is (char) 2, groupuser, (char) 1, =, (char)
				// 1, then the user's group.
				if(!tu.isEmptyValue(admingroup) && !groupuser.equals(admingroup)) {
					setSearchdata(getSearchdata() + ((char) 2) + "groupuser" + ((char) 1) + "=" + ((char) 1) + getGroupuser());
				}	
			}	 			
			
		}else { throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());}
	}
 
	/**
	 * Splits the body at each <?xml header. A piece whose lowercase text contains <serviceauth>
	 * has every <? removed and gets <?xml put back in front, then becomes the main XML; if several
	 * pieces match, the last one wins. Example: "<?xml version='1.0'?><Serviceauth>.." splits into
	 * "" and " version='1.0'?><Serviceauth>..", which is rebuilt as "<?xml
	 * version='1.0'?><Serviceauth>..".
	 */
	public void setPostXml(String postXml) throws DaoException {
		String xmlDoc[],entityXml="";
		if(!tu.isEmptyValue(postXml)) {
			if(postXml.contains("<?xml")) {
				xmlDoc = postXml.split(Pattern.quote("<?xml"));
				for(String xml: xmlDoc) {
					entityXml = ""; //Reset entityXml string for every match
					if(xml.toLowerCase().contains("<serviceauth>")) {
						entityXml = xml; entityXml = entityXml.replace("<?", ""); entityXml = "<?xml"+entityXml;
						setMainxml(entityXml);
						if(ACONST.GENERATE_LOG) {logger.info("Setting Main XML=" + getMainxml());}
					}
					
				} 
	    	} else { throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");}
		}  else { throw new DaoException("ERROR: Post XML Is null or empty");}  
	}
	
	
		/**
		 * Adds userdata to the name-only summary: the chart list under charts, then for each chart
		 * its entry 0 under chart.chart and its entry 1 under chart.data. Each list from
		 * getChartPropertyJSON needs two entries or get(1) throws.
		 */
		public Rows getServiceauthSummaryRows() {
			TemplateTable summaryResults = DogetPostSelect(summarycol,summarysqldatatype,ServiceauthFilter,false);
			ArrayList<String> charts = tu.getChartSelectColumns("Serviceauth"); 
		    Rows row = tu.getXMLSummaryRows(summaryResults, summarycolcaption);
			ArrayList<Userdata> userdata = row.getUserdata();
			userdata.add(new Userdata("charts",charts) );
			for(String chart:charts) {
			ArrayList<String> chartattrs = tu.getChartPropertyJSON("Serviceauth",summaryResults,chart);	
			ArrayList<String> chartprop = new ArrayList<String>(); chartprop.add(chartattrs.get(0));
			userdata.add(new Userdata(chart + ".chart", chartprop));
			ArrayList<String> chartdata = new ArrayList<String>(); chartdata.add(chartattrs.get(1));
			userdata.add(new Userdata(chart + ".data", chartdata));
			}
			row.setUserdata(userdata);
			return row;	
		}
		
		public Rows getServiceauthRows() {
			TemplateTable result= DogetPostSelect(maincol,mainsqldatatype,ServiceauthFilter,false);
			Rows rows =tu.getXMLRows(result,"Serviceauth",codeServiceauthlist,propServiceauthlist,relationServiceauthlist,
						maincolcaption, maindatadomain,getGroupuser());
			return rows;
		}
		
		public Items getServiceauthForm() {
			TemplateTable result= DogetPostSelect(maincol,mainsqldatatype,ServiceauthFilter,true);
			Items items =tu.getXMLForm(result,"Serviceauth",codeServiceauthlist,propServiceauthlist,relationServiceauthlist,
					maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
			return items;
		}
		
		/**
		 * Formats maindata already held in inherited state, with no new query.
		 */
		public Rows getServiceauthRowModified() {
			Rows rows =tu.getXMLRows(maindata,"Serviceauth",codeServiceauthlist,propServiceauthlist,relationServiceauthlist,
					maincolcaption, maindatadomain,getGroupuser());
			return rows;
		}
		
		/**
		 * Updates the current id within the user's group using the data parameter. If rows come
		 * back, the id is echoed; otherwise -1 is sent in its place.
		 */
		public Rows getServiceauthRowUpdated() {
			TemplateQuery tq = new TemplateQuery();
			tq.makeUpdateSQL("Serviceauth", getData(), getParentobjid(), getGroupuser());
			TemplateTable result = tq.getTableResultset();
			Rows row = null;
			if(result.getRowCount()>0) { 
				row = tu.getDeletedRows(getParentobjid()); 
			}else {
				row = tu.getDeletedRows("-1"); 
				 
			} 
			return row;
		}
		
		public Rows getServiceauthRowDeleted() {
			Rows row = null;
			// childtabs holds one empty name, so no child tabs are passed. A false result sends -1
			// instead of the id.
			if(DogetPostDelete(childtabs)) {
				row = tu.getDeletedRows(getParentobjid()); 
			}else {
				row = tu.getDeletedRows("-1");
			}
			return row;
		}
		
		public void postServiceauthContainer() throws DaoException {
			// An empty main XML means setPostXml found no serviceauth entity or was never called.
			if(!tu.isEmptyValue(getMainxml())) {
				if(!DogetPostInsert()) { throw new DaoException("ERROR: Post unsuccessful! The record exists already or could not be stored.",this.getClass().getName()); }
			}else{
				throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
			}
		}
		
		public Rows getServiceauthByFilter() {
			TemplateQuery tq = new TemplateQuery();
			tq.makeFilterSQL("Serviceauth", getGroupuser(), getFilters(), maincol);
			TemplateTable listtemplateTable = tq.getTableResultset();
			return tu.getXMLFilterRows(listtemplateTable,"Serviceauth",codeServiceauthlist,propServiceauthlist,
    			relationServiceauthlist,maincol,maincolcaption,maindatadomain,getGroupuser());
		}
		
	

}
