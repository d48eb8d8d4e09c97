/*
 * A command-line harness that joins its arguments into one XML request string and prints it. It
 * then feeds the string to a ProjectDao and prints the DAO's main XML. Finally it calls
 * postProjectContainer, and any exception is only printed.
 */
package com.auth.dao;

import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;

import com.welterio.dao.ProjectDao;

public class TestBean {

    public static void main(String[] args) {
        
        //# get command line options
        String reqOptionsLine = "";
        // Every argument gets a trailing space, which the replaceAll below relies on to find "> <"
        // and which the trim in testProjectBean later removes.
        for (String a: args) {
	        reqOptionsLine += a + " ";
        }
        
        // put a line break between adjacent xml tags
        String pHttpRequestXML = reqOptionsLine.replaceAll( "> <", ">\n<" );
        System.out.println(pHttpRequestXML);
        
		try {
			TestBean.testProjectBean(pHttpRequestXML);
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
    }

	private static void testProjectBean(String pHttpRequestXML) throws AuthenticationException {
		ProjectDao proj;		
		try {
			// Both constructor arguments are passed as null.
			proj = new ProjectDao(null, null);
			proj.setPostXml(pHttpRequestXML.trim());
			
			System.out.println(proj.getMainxml());
			
			proj.postProjectContainer();
			
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
	}

}
