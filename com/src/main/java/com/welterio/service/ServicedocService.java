/*
 * Exposes Servicedoc records as a JAX-RS resource under /servicedoc that answers in XML. Each
 * endpoint builds a new ServicedocDao from the request's UriInfo and headers and returns what one
 * DAO call gives: dhtmlx Rows for the grid, record, update, filter, summary and delete reads, and
 * Items for the form. The two POST endpoints differ only in how the body arrives; both store,
 * insert and read back the posted XML. Failures are caught and returned as a failed-message
 * document rather than as an HTTP error.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ServicedocDao;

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

@Path("/servicedoc")
public class ServicedocService {
	static Log logger = LogFactory.getLog(ServicedocService.class);
	/**
	 * Filled per request, since JAX-RS creates a resource instance for each request by default;
	 * every GET endpoint hands both to its DAO.
	 */
	@Context
	UriInfo uriInfo;
	@Context
	HttpHeaders header;	

	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocRows() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			res = bean.getServicedocRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)	
	public Items getServicedocForm() {
		Items res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			res = bean.getServicedocForm();
		} catch(AuthenticationException e){
			// The form answers Items, so its failures use the item variant of the failed message.
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			logger.info("Error calling getServicedocRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocRecord() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			// Makes the same DAO call as /rows; nothing here reads {id}, which reaches the DAO
			// only inside the UriInfo.
			res = bean.getServicedocRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocUpdate() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			// ServicesTest expects an unknown id to answer a single row with id -1.
			res = bean.getServicedocRowUpdated();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocUpdate()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocRowsByFilter() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			res = bean.getServicedocByFilter();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocRowsByFilter()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocSummaryRows() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			res = bean.getServicedocSummaryRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/delete")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServicedocRowDeleted() {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			res = bean.getServicedocRowDeleted();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServicedocRowDeleted()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)	
	public Rows postServicedoc(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormParam("body") String input) {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			// Order matters: the trimmed body is stored, the stored XML is inserted, and then the
			// modified row is read back as the answer.
			bean.setPostXml(input.trim());
			bean.postServicedocContainer();
			res = bean.getServicedocRowModified();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}
	
	/**
	 * Same flow as /post, but the body field is read from a multipart form through Jersey's
	 * FormDataParam.
	 */
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)	
	public Rows postFormDataServicedoc(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormDataParam("body") String input) {
		Rows res = null;
		try {
			ServicedocDao bean = new ServicedocDao(uriInfo, header);
			bean.setPostXml(input.trim());
			bean.postServicedocContainer();
			res = bean.getServicedocRowModified();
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
