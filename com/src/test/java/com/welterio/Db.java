/*
 * Gives tests their own JDBC access to the database whose url cms.properties names. value connects
 * anew on each call and returns the first column of the first row, or null when there is no result
 * set or no row.
 */
package com.welterio;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/** The tests' own reads and writes of the database of cms.properties. */
public class Db {
	/**
	 * Fixed once per JVM; tests add it to names so that rows from earlier runs are not counted.
	 */
	public static final String RUN = Long.toString(System.nanoTime());

	public static String value(String sql, Object... params) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = Db.class.getResourceAsStream("/cms.properties")) {
			settings.load(in);
		}
		try (Connection c = DriverManager.getConnection(settings.getProperty("url"), settings);
				PreparedStatement statement = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				statement.setObject(i + 1, params[i]);
			if (!statement.execute())
				return null;
			ResultSet rs = statement.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static int count(String table, String name) throws Exception {
		return Integer.parseInt(value("select count(*) from " + table + " where name = ?", name));
	}
}
