/*
 * Picks the project document out of a posted body of one or more XML documents and inserts it
 * through ProjectImpl. setPostXml must run first, and postProjectContainer throws when no project
 * document was kept.
 */
package com.welterio.dao;

import cms.service.exceptions.DaoException;

import com.welterio.bean.ProjectImpl;

import java.util.regex.Pattern;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ProjectDao extends ProjectImpl {

	//Built by TestBean with no request: it reads no parameter
	public ProjectDao(UriInfo uri, HttpHeaders httpHeaders) {
	}
 
	public void setPostXml(String postXml) throws DaoException {
		String xmlDoc[],entityXml="";
		if(!tu.isEmptyValue(postXml)) {
			if(postXml.contains("<?xml")) {
				xmlDoc = postXml.split(Pattern.quote("<?xml"));
				for(String xml: xmlDoc) {
					entityXml = ""; //Reset entityXml string for every match
					if(xml.toLowerCase().contains("<project>")) {
						// Splitting on "<?xml" strips it, so a piece such as "
						// version='1.0'?><project>…" loses any further "<?" and gets "<?xml" back
						// in front. The tag test ignores case, and when several pieces hold a
						// project, the last one stays in mainxml.
						entityXml = xml; entityXml = entityXml.replace("<?", ""); entityXml = "<?xml"+entityXml;
						setMainxml(entityXml);
						if(ACONST.GENERATE_LOG) {logger.info("Setting Main XML=" + getMainxml());}
					}
					
				} 
	    	} else { throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");}
		}  else { throw new DaoException("ERROR: Post XML Is null or empty");}  
	}
	
		public void postProjectContainer() throws DaoException {
			if(!tu.isEmptyValue(getMainxml())) {
				DogetPostInsert();
			}else{
				throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
			}
		}

}
