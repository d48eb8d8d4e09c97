// Replacement of the missing cms.service framework, written for this project.
package cms.service.template;

import cms.service.app.ApplicationConstants;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One statement with its parameters. Values go in as JDBC parameters; table and column names and
 * operators are spliced into the text.
 */
public class TemplateQuery {
	private static final Log logger = LogFactory.getLog(TemplateQuery.class);
	private static final Properties settings = new Properties();
	/** The operators that a condition may use. */
	private static final String OPERATOR = "<=|>=|<>|!=|=|<|>|(?i:(?:not\\s+)?i?like|is\\s+not\\s+distinct\\s+from)";
	/** The framework's own columns, which an update of the request leaves alone. */
	private static final List<String> OWN_COLUMNS = Arrays.asList("objid", "username", "groupuser");

	static {
		try (InputStream in = TemplateQuery.class.getResourceAsStream("/cms.properties")) {
			settings.load(in);
			Class.forName("org.postgresql.Driver");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private String query;
	private final List<Object> params = new ArrayList<>();
	private String[] columns;
	private String username;
	private boolean isForm;
	private Integer startRow, numRows;
	private String objId;
	private TemplateTable tableData = new TemplateTable();

	/** Sets the text; the parameters that this query's builder collected stay. */
	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	/** A form shows one record: at most one row. */
	public void setIsForm(boolean isForm) {
		this.isForm = isForm;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public String getObjId() {
		return objId;
	}

	/** The record that makeBulkSQL keeps, with its new objid. */
	public TemplateTable getTableData() {
		return tableData;
	}

	/** The conditions of searchdata: split by char 2, each column, operator and value split by char 1. */
	public List<String[]> getArrayData(String searchdata) {
		List<String[]> conditions = new ArrayList<>();
		if (!TemplateUtility.isEmptyValue(searchdata))
			for (String condition : searchdata.split("\u0002"))
				if (!condition.isEmpty())
					conditions.add(condition.split("\u0001", 3));
		return conditions;
	}

	public String makeTableSelect(String object, String column, String operator, String value, String[] columns, String[] types) {
		return select(object, condition(column, operator, value), columns, null);
	}

	public String makeTableSelectObjectFilter(String object, String column, String operator, String value, String[] columns, String[] types, String filter) {
		return select(object, condition(column, operator, value), columns, filter);
	}

	public String makeSQL(String object, List<String[]> conditions, String[] columns, String[] types) {
		return select(object, conditions, columns, null);
	}

	public String makeObjectFilterSQL(String object, List<String[]> conditions, String[] columns, String[] types, String filter) {
		return select(object, conditions, columns, filter);
	}

	/** Rows of table_child whose column named after the parent object compares with the value. */
	public String makeChildSql(String object, String child, String operator, String value, String[] columns, String[] types) {
		return select(child, condition(object, operator, value), columns, null);
	}

	public String makeChildObjectFilterSql(String object, String child, String operator, String value, String[] columns, String[] types, String filter) {
		return select(child, condition(object, operator, value), columns, filter);
	}

	private static List<String[]> condition(String column, String operator, String value) {
		return Collections.singletonList(new String[] {column, operator, value});
	}

	/** A blank column name is selected as an empty value, so that a row keeps one cell per caption. */
	private String select(String object, List<String[]> conditions, String[] columns, String filter) {
		this.columns = columns;
		params.clear();
		List<String> selected = new ArrayList<>(), where = new ArrayList<>();
		for (String column : columns)
			selected.add(TemplateUtility.isEmptyValue(column) ? "''" : column);
		for (String[] condition : conditions) {
			if (!condition[0].matches("\\w+") || !condition[1].matches(OPERATOR))
				return refuse(String.join(" ", condition));
			where.add(condition[0] + " " + condition[1] + " ?");
			params.add(condition[2]);
		}
		if (!TemplateUtility.isEmptyValue(filter))
			where.add("(" + filter + ")");
		query = "select " + String.join(", ", selected) + " from table_" + object;
		if (!where.isEmpty())
			query += " where " + String.join(" and ", where);
		return query;
	}

	/**
	 * The update of a record of the group by a set clause of the request, "column = value, ...", of
	 * the record's own columns.
	 */
	public String makeUpdateSQL(String object, String data, String objid, String groupuser) {
		List<String[]> terms = TemplateUtility.isEmptyValue(data) ? null : terms(data, "=", ",");
		if (terms == null)
			return refuse(data);
		columns = null;
		params.clear();
		List<String> set = new ArrayList<>();
		for (String[] term : terms) {
			if (OWN_COLUMNS.contains(term[0].toLowerCase()))
				return refuse(data);
			set.add(term[0] + " = ?");
			params.add(term[2]);
		}
		params.addAll(Arrays.asList(objid, groupuser));
		return query = "update table_" + object + " set " + String.join(", ", set) + " where objid = ? and groupuser = ?";
	}

	/** The rows of the group that a filter of the request picks: "column operator value" terms joined by and or or. */
	public String makeFilterSQL(String object, String groupuser, String filters, String[] columns) {
		List<String[]> terms = TemplateUtility.isEmptyValue(filters) ? new ArrayList<>() : terms(filters, OPERATOR, "(?i:and|or)\\b");
		if (terms == null)
			return refuse(filters);
		String filter = "";
		for (String[] term : terms)
			filter += term[0] + " " + term[1] + " ? " + term[3] + " ";
		select(object, condition("groupuser", "=", groupuser), columns, filter);
		for (String[] term : terms)
			params.add(term[2]);
		return query;
	}

	/**
	 * The terms of a clause of the request: each a column, an operator and a value (quoted as in SQL,
	 * '' for a quote, or bare, null for none) with the joiner that follows it. Null where the text
	 * is no such clause.
	 */
	private static List<String[]> terms(String text, String operators, String joiners) {
		Matcher m = Pattern.compile("\\s*(\\w+)\\s*(" + operators + ")\\s*('(?:[^']|'')*'|[^\\s',()]+)\\s*(" + joiners + "|$)").matcher(text);
		List<String[]> terms = new ArrayList<>();
		for (int at = 0; at < text.length(); at = m.end()) {
			if (!m.region(at, text.length()).lookingAt())
				return null;
			String value = m.group(3);
			terms.add(new String[] {m.group(1), m.group(2), value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'")
					: value.equalsIgnoreCase("null") ? null : value, m.group(4)});
		}
		return terms.isEmpty() || !terms.get(terms.size() - 1)[3].isEmpty() ? null : terms;
	}

	/** A text that is no condition or clause makes no statement. */
	private String refuse(String text) {
		logger.error("Not a condition: " + text);
		params.clear();
		return query = null;
	}

	/**
	 * The insert of the posted entity: the root names the table, its children the columns. Null
	 * where the XML holds no entity, or where this group already has a row with the same values.
	 */
	public String makeBulkSQL(boolean parent, String xml, String relation, String username, String groupuser) {
		Element entity;
		try {
			entity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			logger.error("No entity in the posted XML: " + e.getMessage());
			return null;
		}
		String object = entity.getTagName();
		List<String[]> record = new ArrayList<>();
		record.add(new String[] {"groupuser", "is not distinct from", groupuser});
		for (Node node = entity.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				record.add(new String[] {node.getNodeName(), "=", node.getTextContent()});
		TemplateQuery duplicate = new TemplateQuery();
		duplicate.makeSQL(object, record, new String[] {"objid"}, null);
		if (duplicate.getTableResultset().getRowCount() > 0)
			return null;

		objId = execute("select nextval('objid_seq')", Collections.emptyList(), null, 1).getRows().get(0)[0];
		tableData = new TemplateTable();
		List<String> names = tableData.getColumns(), marks = new ArrayList<>();
		List<String> values = new ArrayList<>(Collections.singletonList(objId));
		names.add("objid");
		for (String[] column : record.subList(1, record.size())) {
			names.add(column[0]);
			values.add(column[2]);
		}
		tableData.getRows().add(values.toArray(new String[0]));
		columns = null;
		params.clear();
		params.addAll(values);
		params.addAll(Arrays.asList(username, groupuser));
		for (Object value : params)
			marks.add("?");
		if (ApplicationConstants.GENERATE_LOG && !TemplateUtility.isEmptyValue(relation))
			logger.info("Relation " + relation + " of " + object + " " + objId + " is left to the relation engine, a stand-in");
		return query = "begin;\n insert into table_" + object + " (" + String.join(", ", names)
				+ ", username, groupuser) values (" + String.join(", ", marks) + ");\n";
	}

	/** Deletes the record and, for each non-blank child name, the child rows that hold its objid. */
	public String removeSql(String object, String objid, String[] childtabs) {
		if (TemplateUtility.isEmptyValue(objid))
			return "";
		columns = null;
		params.clear();
		query = "";
		for (String child : childtabs)
			if (!TemplateUtility.isEmptyValue(child)) {
				query += "delete from table_" + child + " where " + object + " = ?;\n";
				params.add(objid);
			}
		params.add(objid);
		return query += "delete from table_" + object + " where objid = ?";
	}

	/** Deletes the records of a comma-separated objid list. */
	public String makeBulkDelete(String object, String objids, int level) {
		columns = null;
		params.clear();
		List<String> marks = new ArrayList<>();
		for (String objid : String.valueOf(objids).split(",")) {
			marks.add("?");
			params.add(objid.trim());
		}
		return query = "delete from table_" + object + " where objid in (" + String.join(", ", marks) + ")";
	}

	/**
	 * Runs the statement: the rows of its first result, or one row holding the count of records it
	 * changed, none if it changed none.
	 */
	public TemplateTable getTableResultset() {
		if (query == null)
			return new TemplateTable();
		List<Object> values = new ArrayList<>(params);
		String sql = query;
		if (numRows != null) {
			sql += " order by objid limit ? offset ?";
			values.add(numRows);
			values.add(startRow);
		}
		if (ApplicationConstants.GENERATE_LOG)
			logger.info("user=" + username + ": " + sql);
		return execute(sql, values, columns, isForm ? 1 : Integer.MAX_VALUE);
	}

	/** One connection per statement; a statement that fails is logged and gives an empty table. */
	static TemplateTable execute(String sql, List<?> values, String[] names, int maxRows) {
		TemplateTable table = new TemplateTable();
		try (Connection connection = DriverManager.getConnection(settings.getProperty("url"),
				settings.getProperty("user"), settings.getProperty("password"));
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++)
				statement.setObject(i + 1, values.get(i));
			int changed = 0;
			for (boolean isRows = statement.execute(); isRows || statement.getUpdateCount() != -1; isRows = statement.getMoreResults()) {
				if (isRows) {
					ResultSet rs = statement.getResultSet();
					int count = rs.getMetaData().getColumnCount();
					for (int i = 1; i <= count; i++)
						table.getColumns().add(names != null ? names[i - 1] : rs.getMetaData().getColumnLabel(i));
					while (table.getRowCount() < maxRows && rs.next()) {
						String[] row = new String[count];
						for (int i = 1; i <= count; i++)
							row[i - 1] = rs.getString(i);
						table.getRows().add(row);
					}
					return table;
				}
				changed += statement.getUpdateCount();
			}
			if (changed > 0) {
				table.getColumns().add("count");
				table.getRows().add(new String[] {String.valueOf(changed)});
			}
		} catch (SQLException e) {
			logger.error("Statement failed: " + sql + ": " + e.getMessage());
		}
		return table;
	}
}
