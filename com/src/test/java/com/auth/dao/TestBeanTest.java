/*
 * Runs TestBean.main on a project document spread over its arguments and counts rows by a name
 * unique to this run: with the XML header one row appears, and without it none does.
 */
package com.auth.dao;

import static com.welterio.Db.RUN;
import static com.welterio.Db.count;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TestBeanTest {

	@Test
	public void postsTheProjectOfItsArguments() throws Exception {
		TestBean.main(new String[] {"<?xml", "version='1.0'?>", "<project>", "<name>P-" + RUN + "</name>", "</project>"});
		assertEquals(1, count("table_project", "P-" + RUN));
	}

	@Test
	public void argumentsWithoutTheXmlHeaderAddNoRow() throws Exception {
		TestBean.main(new String[] {"<project>", "<name>Q-" + RUN + "</name>", "</project>"});
		assertEquals(0, count("table_project", "Q-" + RUN));
	}
}
