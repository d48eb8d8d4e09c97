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
import cms.service.template.TemplateUtility;

import com.welterio.bean.ServiceparamImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ServiceparamDao extends ServiceparamImpl {
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	// Fields for Child tables
	private String[] childtabs = {""};

	//Initialize Main Table Columns
	private String[] maincol = {"objid","","","name","keyvalue","paramtype"};
	private String[] maincolcaption = {"","ServiceApi","ServiceRepo","Key Name","Key Value","Param Type"};
	private String[] mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	private String[] mainformfields = {"input","input","input","input","input","combo"};
	private String[] maindatadomain = {"Int_t","Int_t","Int_t","Name_t","String200_t","Type_t"};
	
	//Initialize Grid Summary Table Columns
	private String[] summarycol = {"name"};
	private String[] summarycolcaption = {"Name"};
	private String[] summarysqldatatype = {DataType.VARCHAR};

	private String[] propServiceparamlist = {"paramtype"};
	private String[] codeServiceparamlist = {};
	private String[] relationServiceparamlist = {"",""};
	
	public ServiceparamDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException {
		// Gets the parameters from user request
		setObject("Serviceparam");
		ACONST.GENERATE_LOG = !TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		if (!TemplateUtility.isEmptyValue(ui.getPathParameters().getFirst("id"))) {
			 setParentobjid(ui.getPathParameters().getFirst("id"));
		} else {
			setSearchdata("");
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("token"))) {
			setToken(ui.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		}
		if (userdata != null && !userdata.isEmpty()) {
			this.setGroupuser(userdata.get("groupuser"));
			this.setUsername(userdata.get("username"));
			this.setAdmingroup(userdata.get("admingroup"));
		} else {
			throw new AuthenticationException("Authentication Failed for user=" + getUsername() + " Token =" + getToken());
		}
		
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
			setFilters(ui.getQueryParameters().getFirst("filters"));
			if (ui.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
				setSearchdata(ui.getQueryParameters().getFirst("filters"));
			}
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))) {
			this.setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
		}
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("data"))) {
			this.setData(ui.getQueryParameters().getFirst("data"));
		}
		if (ACONST.GENERATE_LOG) {
			logger.info("getPathParameters=" + ui.getPathParameters().values());
			logger.info("getQueryParameters=" + ui.getQueryParameters().values());
			logger.info("User Data=" + userdata.toString());
		}
		
		// get cookie information
		cookies = hh.getCookies();
		
		// Prepare SearchData
		if (!TemplateUtility.isEmptyValue(getSearchdata())) {
			if (!TemplateUtility.isEmptyValue(getAdmingroup()) && !getGroupuser().equals(getAdmingroup())) {
				setSearchdata(getSearchdata() + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
			}
		}

	}

	public void setPostXml(String postXml) throws DaoException {
		if (TemplateUtility.isEmptyValue(postXml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postXml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		// Split the post xml into its separate entity documents

		String xml_split[] = postXml.split(Pattern.quote("<?xml"));
		String xml;
		for (int i = 0; i < xml_split.length; i++) {
			xml = "";
			// Parse Main Xml Element
			if (xml_split[i].toLowerCase().contains("<serviceparam>")) {

				// remove any leftover "<?" from the split
				xml = xml_split[i].replace("<?", "");
				setMainxml("<?xml" + xml);
				if (ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML=" + getMainxml());
				}
			} // end if
		} // end for
	}

	public Rows getServiceparamSummaryRows() {
		//Get Main Table Summary Data using column list
		TemplateTable summarydata = DogetPostSelect(summarycol,summarysqldatatype,ServiceparamFilter, false);
		// get Chart List
		ArrayList<String> charts = tu.getChartSelectColumns("Serviceparam");
		// Generate XML Summary Rows using main table summary data
		Rows res = tu.getXMLSummaryRows(summarydata, summarycolcaption);
		
		// Get Chart Data
		ArrayList<Userdata> ud = res.getUserdata();
		ud.add(new Userdata("charts", charts));
		ArrayList<String> pv;
		for (String c : charts) {
			pv = tu.getChartPropertyJSON("Serviceparam", summarydata, c);
			ArrayList<String> clist = new ArrayList<>();
			clist.add(pv.get(0));
			ud.add(new Userdata(c + ".chart", clist));
			ArrayList<String> cdata = new ArrayList<>();
			cdata.add(pv.get(1));
			ud.add(new Userdata(c + ".data", cdata));
		}
		res.setUserdata(ud);
		return res;
	}
	
	public Rows getServiceparamRows() {
		TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype, ServiceparamFilter, false);
		Rows res = tu.getXMLRows(maindata, "Serviceparam", codeServiceparamlist, propServiceparamlist,
				relationServiceparamlist, maincolcaption, maindatadomain, getGroupuser());
		return res;
	} 
	
	public Items getServiceparamForm() {
		TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype, ServiceparamFilter, true);
		Items formdata = tu.getXMLForm(maindata, "Serviceparam", codeServiceparamlist, propServiceparamlist,
				relationServiceparamlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
		return formdata;
	}
	
	public Rows getServiceparamRowModified() {
		Rows res = tu.getXMLRows(maindata, "Serviceparam", codeServiceparamlist, propServiceparamlist,
				relationServiceparamlist, maincolcaption, maindatadomain, getGroupuser());
		return res;
	}
	
	public Rows getServiceparamRowUpdated() {
		Rows r = null;
		// Check if updateRecord is success
		TemplateQuery tq = new TemplateQuery();
		tq.makeUpdateSQL("Serviceparam", getData(), getParentobjid(), getGroupuser());
		if (tq.getTableResultset().getRowCount() > 0)
			r = tu.getDeletedRows(getParentobjid());
		else
			r = tu.getDeletedRows("-1");
		return r;
	}	
	
	public Rows getServiceparamRowDeleted() {
		Rows res = null;
		// Check if Deleted Child Record is Success
		if (DogetPostDelete(childtabs)) {
			// Return Deleted Parent ID
			res = tu.getDeletedRows(getParentobjid());
		}else {
			// Error While Deleting
			res = tu.getDeletedRows("-1");
		}
		return res;
	}

	public void postServiceparamContainer() throws DaoException {
		if (!TemplateUtility.isEmptyValue(getMainxml()) ) {
			if (!DogetPostInsert()) {
				throw new DaoException("ERROR: Post unsuccessful! The record exists already or could not be stored.",this.getClass().getName());
			}
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}
	
	public Rows getServiceparamByFilter() {
		Rows res = null;
		// Make SQL Select Where Clause --------------------------
		TemplateQuery tq = new TemplateQuery();
		tq.makeFilterSQL("Serviceparam", getGroupuser(), getFilters(), maincol);
		TemplateTable maindata = tq.getTableResultset();

		res = tu.getXMLFilterRows(maindata, "Serviceparam", codeServiceparamlist, propServiceparamlist, relationServiceparamlist,
				maincol, maincolcaption, maindatadomain, getGroupuser());
		return res;
	} 
	
}
