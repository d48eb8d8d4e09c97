/*
 * Publishes the service-parameter entity as XML under /serviceparam, building a new
 * ServiceparamDao per request and calling one of its methods. The DAO constructor checks the token
 * query parameter and reads paging, filter, relationfilter and data parameters, so every endpoint
 * fails with an AuthenticationException when the token is absent or does not verify. Failures come
 * back as a TemplateUtility failure payload inside a normal response, not as an HTTP error status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ServiceparamDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/serviceparam")
public class ServiceparamService {
	static Log logger = LogFactory.getLog(ServiceparamService.class);
	@Context
	UriInfo uriInfo;
	@Context
	HttpHeaders header;	

	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamRows() {
		Rows res = null;
		try {
			// Besides authentication errors, the generic branch catches failures such as a
			// NumberFormatException from a non-numeric page or pagesize parameter, which the DAO
			// parses with Integer.parseInt.
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			res = bean.getServiceparamRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)	
	public Items getServiceparamForm() {
		Items res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// The form query runs with the last DogetPostSelect flag set to true, unlike the rows
			// query, and also receives the form field types and relation filters.
			res = bean.getServiceparamForm();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			logger.info("Error calling getServiceparamRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamRecord() {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// The {id} path segment becomes the DAO's parent object id, whereas without it the DAO
			// sets empty search data; that is the only difference from /rows.
			res = bean.getServiceparamRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamUpdate() {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// New values come from the data query parameter; the DAO answers with the path id as a
			// deleted-style row when the update touched at least one row, or with "-1" otherwise.
			res = bean.getServiceparamRowUpdated();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamUpdate()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamRowsByFilter() {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			res = bean.getServiceparamByFilter();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamRowsByFilter()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamSummaryRows() {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// Summary rows carry only the name column plus chart userdata, with a c.chart and a
			// c.data entry added for each chart c.
			res = bean.getServiceparamSummaryRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/delete")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceparamRowDeleted() {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// Success returns the id taken from the path and failure returns "-1", so callers tell
			// them apart by that value.
			res = bean.getServiceparamRowDeleted();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceparamRowDeleted()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)	
	public Rows postServiceparam(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormParam("body") String input) {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			// setPostXml rejects an empty body or one without an XML declaration and keeps the
			// piece containing a serviceparam element as main XML; postServiceparamContainer
			// throws if none was kept or the insert fails, so modified rows are read only after a
			// stored insert.
			bean.setPostXml(input.trim());
			bean.postServiceparamContainer();
			res = bean.getServiceparamRowModified();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}
	
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)	
	public Rows postFormDataServiceparam(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormDataParam("body") String input) {
		Rows res = null;
		try {
			ServiceparamDao bean = new ServiceparamDao(uriInfo, header);
			bean.setPostXml(input.trim());
			bean.postServiceparamContainer();
			res = bean.getServiceparamRowModified();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}
	
}
