package com.welterio.service;

import static com.welterio.Db.RUN;
import static com.welterio.Db.count;
import static com.welterio.Db.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cms.service.app.ApplicationConstants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three resources over HTTP, in the web app as web.xml joins it. */
public class ServicesTest {
	private static final String ADMIN = "admin-" + RUN, MEMBER = "member-" + RUN, GROUP = "g-" + RUN, QUOTED = "quoted-" + RUN;
	private static final String ERROR = "<userdata name=\"error\">";
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		value("insert into table_usertoken values (?, 'ann', ?, ?)", ADMIN, GROUP, GROUP);
		value("insert into table_usertoken values (?, 'bob', ?, 'admins')", MEMBER, "other-" + RUN);
		value("insert into table_usertoken values (?, 'oscar', ?, 'admins')", QUOTED, "O'Neil-" + RUN);
		server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String call(String method, String path, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	private static String get(String path) throws Exception {
		return call("GET", path, null, null);
	}

	private static String post(String object, String token, String body) throws Exception {
		return call("POST", "/" + object + "/post?token=" + token, "application/x-www-form-urlencoded",
				"body=" + URLEncoder.encode(body, "UTF-8"));
	}

	private static String formdata(String object, String token, String body) throws Exception {
		return call("POST", "/" + object + "/formdata?token=" + token, "multipart/form-data; boundary=b0",
				"--b0\r\nContent-Disposition: form-data; name=\"body\"\r\n\r\n" + body + "\r\n--b0--\r\n");
	}

	private static String id(String rows) {
		Matcher m = Pattern.compile("<row id=\"(\\d+)\"").matcher(rows);
		assertTrue(rows, m.find());
		return m.group(1);
	}

	private static String filters(String... condition) throws Exception {
		return URLEncoder.encode(String.join("\u0001", condition), "UTF-8");
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	@Test
	public void serviceauthPostsListsReadsUpdatesAndDeletes() throws Exception {
		String id = id(post("serviceauth", ADMIN, "<?xml version=\"1.0\"?><serviceauth><name>k1-" + RUN + "</name><keyvalue>v1</keyvalue></serviceauth>"));
		assertTrue(get("/serviceauth/rows?token=" + ADMIN).contains("<row id=\"" + id + "\">"));
		assertTrue(get("/serviceauth/" + id + "/record?token=" + ADMIN).contains("<cell>k1-" + RUN + "</cell>"));
		assertEquals(id, id(get("/serviceauth/" + id + "/update?token=" + ADMIN + "&data=" + URLEncoder.encode("name='x-" + RUN + "'", "UTF-8"))));
		assertEquals(1, count("table_serviceauth", "x-" + RUN));
		assertEquals(id, id(get("/serviceauth/" + id + "/delete?token=" + ADMIN)));
		assertEquals(0, count("table_serviceauth", "x-" + RUN));
	}

	@Test
	public void serviceparamStoresMultipartPostsWholeAndPagesAndFormsThem() throws Exception {
		formdata("serviceparam", ADMIN, "<?xml version=\"1.0\"?><serviceparam><name>p1-" + RUN + "</name><keyvalue>text/xml</keyvalue><paramtype>query</paramtype></serviceparam>");
		String second = id(formdata("serviceparam", ADMIN, "<?xml version=\"1.0\"?><serviceparam><name>p2-" + RUN + "</name><keyvalue>k</keyvalue><paramtype>header</paramtype></serviceparam>"));
		assertEquals("text/xml", value("select keyvalue from table_serviceparam where name = ?", "p1-" + RUN));
		String page = get("/serviceparam/rows?token=" + ADMIN + "&page=2&pagesize=1&filters=" + filters("groupuser", "=", GROUP));
		assertEquals(second, id(page));
		assertFalse(page.contains("p1-"));
		String form = get("/serviceparam/form?token=" + ADMIN + "&filters=" + filters("name", "=", "p2-" + RUN));
		assertTrue(form, form.contains("<item type=\"combo\" name=\"paramtype\" label=\"Param Type\" value=\"header\" maxLength=\"50\">"));
		assertTrue(form, form.contains("<option value=\"query\" text=\"query\"/>"));
	}

	@Test
	public void servicedocIsFilteredAndSummarisedWithItsCharts() throws Exception {
		String id = id(post("servicedoc", ADMIN, "<?xml version=\"1.0\"?><servicedoc><name>d-" + RUN + "</name><filepath>/doc</filepath></servicedoc>"));
		assertEquals(id, id(get("/servicedoc/filter?token=" + ADMIN + "&filters=" + URLEncoder.encode("name='d-" + RUN + "'", "UTF-8"))));
		value("insert into table_chart select 'Servicedoc', 'name', 'bar' where not exists (select 1 from table_chart where objectname = 'Servicedoc')");
		String summary = get("/servicedoc/" + id + "/summary?token=" + ADMIN);
		assertTrue(summary, summary.contains("<row id=\"1\"><cell>d-" + RUN + "</cell></row>"));
		assertTrue(summary, summary.contains("<userdata name=\"name.chart\">{\"view\":\"bar\",\"value\":\"#count#\",\"label\":\"#name#\"}</userdata>"));
		assertTrue(summary, summary.contains("<userdata name=\"name.data\">[{\"name\":\"d-" + RUN + "\",\"count\":1}]</userdata>"));
	}

	@Test
	public void anUnknownOrMissingTokenAnswersTheFailedMessage() throws Exception {
		assertTrue(get("/serviceauth/rows?token=wrong").contains("<userdata name=\"error\">Authentication Failed"));
		assertTrue(get("/serviceparam/form").contains("<item type=\"label\" label=\"Authentication Failed"));
	}

	@Test
	public void aDuplicateAHeaderlessOrAnUnstoredPostAddsNoRowAndAnswersTheError() throws Exception {
		String body = "<serviceauth><name>dup-" + RUN + "</name></serviceauth>";
		post("serviceauth", ADMIN, "<?xml version=\"1.0\"?>" + body);
		assertTrue(post("serviceauth", ADMIN, "<?xml version=\"1.0\"?>" + body).contains(ERROR));
		assertTrue(post("serviceauth", ADMIN, body.replace("dup-", "bare-")).contains(ERROR));
		assertTrue(formdata("serviceparam", ADMIN, "<serviceparam><name>bare-" + RUN + "</name></serviceparam>").contains(ERROR));
		String tooLong = new String(new char[101]).replace('\0', 'x');
		assertTrue(post("servicedoc", ADMIN, "<?xml version=\"1.0\"?><servicedoc><name>" + tooLong + "</name></servicedoc>").contains(ERROR));
		assertEquals(1, count("table_serviceauth", "dup-" + RUN));
		assertEquals(0, count("table_serviceauth", "bare-" + RUN));
		assertEquals(0, count("table_serviceparam", "bare-" + RUN));
	}

	@Test
	public void aGroupNamedWithAQuoteUpdatesAndFiltersItsRecords() throws Exception {
		for (String object : new String[] {"serviceauth", "serviceparam", "servicedoc"}) {
			String id = id(post(object, QUOTED, "<?xml version=\"1.0\"?><" + object + "><name>q-" + RUN + "</name></" + object + ">"));
			String name = encode("name='it''s-" + RUN + "'");
			assertEquals(id, id(get("/" + object + "/" + id + "/update?token=" + QUOTED + "&data=" + name)));
			assertEquals(id, id(get("/" + object + "/filter?token=" + QUOTED + "&filters=" + name)));
		}
	}

	@Test
	public void generateLogLogsOnlyTheRequestThatAsks() throws Exception {
		get("/serviceparam/rows?token=" + ADMIN + "&generate_log=1");
		get("/serviceauth/rows?token=" + ADMIN);
		assertFalse(ApplicationConstants.GENERATE_LOG);
	}

	@Test
	public void updateAndDeleteOfAnUnknownIdAnswerMinusOne() throws Exception {
		assertEquals("<rows><row id=\"-1\"/></rows>", get("/servicedoc/0/update?token=" + ADMIN + "&data=name='x'").replaceAll("<\\?xml.*\\?>", ""));
		assertTrue(get("/serviceparam/0/delete?token=" + ADMIN).contains("<row id=\"-1\"/>"));
	}

	@Test
	public void aMemberOutsideTheAdminGroupSearchesOnlyItsGroup() throws Exception {
		post("serviceauth", ADMIN, "<?xml version=\"1.0\"?><serviceauth><name>s-" + RUN + "</name></serviceauth>");
		String search = "&filters=" + filters("name", "=", "s-" + RUN);
		assertTrue(get("/serviceauth/rows?token=" + ADMIN + search).contains("s-" + RUN));
		assertFalse(get("/serviceauth/rows?token=" + MEMBER + search).contains("s-" + RUN));
		assertFalse(get("/serviceauth/filter?token=" + MEMBER + "&filters=" + encode("name='none' or name='s-" + RUN + "'")).contains("s-" + RUN));
	}
}
