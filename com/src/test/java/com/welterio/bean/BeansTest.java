package com.welterio.bean;

import static com.welterio.Db.RUN;
import static com.welterio.Db.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.auth.bean.ConsoleImpl;

import org.junit.Test;

/** The beans without a resource, driven as their Java callers drive them. */
public class BeansTest {
	private static final String[] COLUMNS = {"objid", "name"}, TYPES = {DataType.INTEGER, DataType.VARCHAR};
	private static final String[] NO_CHILDREN = {""};

	private static String xml(String object, String fields) {
		return "<?xml version=\"1.0\"?><" + object + ">" + fields + "</" + object + ">";
	}

	private static String name(String name) {
		return "<name>" + name + "-" + RUN + "</name>";
	}

	private static String search(String name) {
		return "name\u0001like\u0001" + name + "-" + RUN;
	}

	@Test
	public void serviceapiInsertsSelectsPagesFindsChildrenAndDeletes() throws Exception {
		ServiceapiImpl api = new ServiceapiImpl();
		api.setObject("Serviceapi");
		api.setMainxml(xml("serviceapi", name("a1")));
		assertTrue(api.DogetPostInsert());
		String first = api.getParentobjid();
		api.setMainxml(xml("serviceapi", name("a2")));
		assertTrue(api.DogetPostInsert());
		String second = api.getParentobjid();

		api.setParentobjid(first);
		assertEquals("a1-" + RUN, api.DogetPostSelect(COLUMNS, TYPES, "", false).getValue(0, "name"));
		api.setParentobjid(null);
		api.setSearchdata(search("a_"));
		assertEquals(2, api.DogetPostSelect(COLUMNS, TYPES, "", false).getRowCount());
		api.setPage(2);
		api.setPagesize(1);
		TemplateTable page = api.DogetPostSelect(COLUMNS, TYPES, "", false);
		assertEquals(1, page.getRowCount());
		assertEquals(second, page.getValue(0, "objid"));

		ServiceparamImpl param = new ServiceparamImpl();
		param.setMainxml(xml("serviceparam", "<serviceapi>" + first + "</serviceapi>" + name("c")));
		assertTrue(param.DogetPostInsert());
		assertEquals("c-" + RUN, api.DogetPostSelectChild("Serviceparam", "=", first, new String[] {"name"}, TYPES, "").getValue(0, "name"));

		api.setParentobjid(first);
		assertTrue(api.DogetPostDelete(NO_CHILDREN));
		assertEquals(0, count("table_serviceapi", "a1-" + RUN));
	}

	@Test
	public void servicerepoFindsItsAuthKeysAndSelectsThroughTheObjectFilter() throws Exception {
		ServicerepoImpl repo = new ServicerepoImpl();
		repo.setObject("Servicerepo");
		repo.setGroupuser("g-" + RUN);
		repo.setMainxml(xml("servicerepo", name("r")));
		assertTrue(repo.DogetPostInsert());
		String id = repo.getParentobjid();
		ServiceauthImpl auth = new ServiceauthImpl();
		auth.setMainxml(xml("serviceauth", "<servicerepo>" + id + "</servicerepo>" + name("k")));
		assertTrue(auth.DogetPostInsert());

		assertEquals(1, repo.DogetPostSelectChild("Serviceauth", "=", id, COLUMNS, TYPES, "").getRowCount());
		assertEquals(0, repo.DogetPostSelectChild("Serviceauth", "=", id, COLUMNS, TYPES, "name = 'other'").getRowCount());
		assertEquals(1, repo.DogetPostSelect(COLUMNS, TYPES, "groupuser = 'g-" + RUN + "'", false).getRowCount());
		repo.setParentobjid(null);
		repo.setSearchdata(search("r"));
		assertEquals(0, repo.DogetPostSelect(COLUMNS, TYPES, "groupuser = 'other'", false).getRowCount());
	}

	@Test
	public void mytrainingInsertsWithItsRelationAndDeletes() throws Exception {
		MytrainingImpl training = new MytrainingImpl();
		training.setObject("Mytraining");
		training.setMainxml(xml("mytraining", name("t")));
		assertTrue(training.DogetPostInsert());
		assertEquals("t-" + RUN, training.DogetPostSelect(COLUMNS, TYPES, "", true).getValue(0, "name"));
		assertTrue(training.DogetPostDelete(NO_CHILDREN));
		assertFalse(training.DogetPostDelete(NO_CHILDREN));
		assertEquals(0, count("table_mytraining", "t-" + RUN));
	}

	@Test
	public void consoleDeletesThroughTheBulkDelete() throws Exception {
		ConsoleImpl console = new ConsoleImpl();
		console.setObject("Console");
		console.setMainxml(xml("console", name("c")));
		assertTrue(console.DogetPostInsert());
		String id = console.getParentobjid();
		console.setParentobjid(null);
		console.setSearchdata(search("c"));
		assertEquals(id, console.DogetPostSelect(COLUMNS, TYPES, "").getValue(0, "objid"));
		console.setParentobjid(id);
		assertTrue(console.DogetPostDelete());
		assertFalse(console.DogetPostDelete());
		assertEquals(0, count("table_console", "c-" + RUN));
	}

	@Test
	public void anEmptyMainxmlOrADuplicateInsertsNothing() throws Exception {
		ServiceapiImpl api = new ServiceapiImpl();
		assertFalse(api.DogetPostInsert());
		api.setMainxml(xml("serviceapi", name("d")));
		assertTrue(api.DogetPostInsert());
		assertFalse(api.DogetPostInsert());
		assertEquals(1, count("table_serviceapi", "d-" + RUN));
	}
}
