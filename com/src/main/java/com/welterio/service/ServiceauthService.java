/*
 * Exposes the service-auth entity as XML endpoints under /serviceauth, each of which builds a
 * fresh ServiceauthDao from the request URI and headers and hands one operation to it. Reads,
 * filter, summary, update and delete are GET calls, while inserts arrive as POST with the XML in a
 * form field named body, either url-encoded or multipart. Each endpoint turns a caught failure
 * into a failure Rows or Items object from TemplateUtility instead of an HTTP error, so callers
 * must check the returned payload rather than the status code.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ServiceauthDao;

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

@Path("/serviceauth")
public class ServiceauthService {
	/**
	 * Shared by all instances and used only in the catch-all branches, which log at info level.
	 */
	static Log logger = LogFactory.getLog(ServiceauthService.class);
	/**
	 * Injected per request by the JAX-RS runtime and passed to each DAO constructor; the POST
	 * methods take their own injected parameters with the same names instead.
	 */
	@Context
	UriInfo uriInfo;
	@Context
	HttpHeaders header;	

	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthRows() {
		Rows res = null;
		try {
			// A new DAO per call keeps request state from carrying over between requests. The
			// AuthenticationException branch only prints the stack trace, while any other
			// exception is also logged before being wrapped into a failure message.
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			res = bean.getServiceauthRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)	
	public Items getServiceauthForm() {
		Items res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			// Form requests return Items, so failures use getFailedItemMessage rather than the
			// Rows variant.
			res = bean.getServiceauthForm();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedItemMessage(e.getMessage());
			logger.info("Error calling getServiceauthRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthRecord() {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			// Calls the same DAO method as /rows; the difference is the {id} path segment, which
			// the DAO can read through uriInfo.
			res = bean.getServiceauthRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthRecord()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthUpdate() {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			// Update is exposed as GET, so no request body is read and any input for it has to
			// come from the URI or headers.
			res = bean.getServiceauthRowUpdated();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthUpdate()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthRowsByFilter() {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			res = bean.getServiceauthByFilter();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthRowsByFilter()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}	

	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthSummaryRows() {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			res = bean.getServiceauthSummaryRows();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthRows()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@GET
	@Path("/{id}/delete")
	@Produces(MediaType.APPLICATION_XML)	
	public Rows getServiceauthRowDeleted() {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			// Delete also runs as GET, with the target available to the DAO through the {id}
			// segment of the path.
			res = bean.getServiceauthRowDeleted();
		} catch(AuthenticationException e){
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			res = new TemplateUtility().getFailedMessage(e.getMessage());
			logger.info("Error calling getServiceauthRowDeleted()" + e.getMessage());
			e.printStackTrace();
		}
		return res;
		
	}

	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)	
	public Rows postServiceauth(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormParam("body") String input) {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			// The calls run in order and stop at the first DaoException, so the modified rows are
			// fetched only when parsing and posting both succeeded.
			bean.setPostXml(input.trim());
			bean.postServiceauthContainer();
			res = bean.getServiceauthRowModified();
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
	public Rows postFormDataServiceauth(@Context UriInfo uriInfo, @Context HttpHeaders header, @FormDataParam("body") String input) {
		Rows res = null;
		try {
			ServiceauthDao bean = new ServiceauthDao(uriInfo, header);
			bean.setPostXml(input.trim());
			bean.postServiceauthContainer();
			res = bean.getServiceauthRowModified();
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
