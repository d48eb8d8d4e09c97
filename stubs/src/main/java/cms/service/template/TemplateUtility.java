// Replacement of the missing cms.service framework, written for this project.
// Its apply* methods are stand-ins for the framework's rule, relation and console engines: they
// only log what they are handed.
package cms.service.template;

import cms.service.app.ApplicationConstants;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateUtility {
	private static final Log logger = LogFactory.getLog(TemplateUtility.class);

	public static boolean isEmptyValue(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** Runs given SQL as written. */
	public TemplateTable getResultSet(String sql) {
		return TemplateQuery.execute(sql, Collections.emptyList(), null, Integer.MAX_VALUE);
	}

	public void executeQuery(String sql) {
		getResultSet(sql);
	}

	public Rows getXMLRows(TemplateTable table, String object, String[] code, String[] prop, String[] relation,
			String[] captions, String[] domains, String groupuser) {
		return rows(table, table.getColumns(), captions);
	}

	/** Cells in maincol order, blank names empty. */
	public Rows getXMLFilterRows(TemplateTable table, String object, String[] code, String[] prop, String[] relation,
			String[] maincol, String[] captions, String[] domains, String groupuser) {
		return rows(table, Arrays.asList(maincol), captions);
	}

	private static Rows rows(TemplateTable table, List<String> columns, String[] captions) {
		Rows rows = new Rows(captions);
		for (int r = 0; r < table.getRowCount(); r++) {
			List<String> cells = new ArrayList<>();
			for (String column : columns)
				cells.add(isEmptyValue(column) ? "" : table.getValue(r, column));
			rows.addRow(table.getValue(r, "objid"), cells);
		}
		return rows;
	}

	/** Rows numbered from 1. */
	public Rows getXMLSummaryRows(TemplateTable table, String[] captions) {
		Rows rows = new Rows(captions);
		for (int r = 0; r < table.getRowCount(); r++)
			rows.addRow(String.valueOf(r + 1), Arrays.asList(table.getRows().get(r)));
		return rows;
	}

	/** The id of a deleted or updated record; "-1" tells a failure. */
	public Rows getDeletedRows(String id) {
		Rows rows = new Rows();
		rows.addRow(id, Collections.<String>emptyList());
		return rows;
	}

	public Rows getFailedMessage(String message) {
		Rows rows = new Rows();
		rows.getUserdata().add(new Userdata("error", new ArrayList<>(Collections.singletonList(message))));
		return rows;
	}

	public Items getFailedItemMessage(String message) {
		Items items = new Items();
		items.addItem("label", null, message, null);
		return items;
	}

	/**
	 * One item a non-blank column, valued from the first row; a column named in prop lists the
	 * values that it holds in table_object as options. The size and integer check come from the
	 * column's domain in the database.
	 */
	public Items getXMLForm(TemplateTable table, String object, String[] code, String[] prop, String[] relation,
			String[] captions, String[] domains, String[] formfields, String groupuser, String relationfilter) {
		Items items = new Items();
		List<String> columns = table.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			String column = columns.get(i);
			if (isEmptyValue(column))
				continue;
			Items.Item item = items.addItem(formfields[i], column, captions[i],
					table.getRowCount() > 0 ? table.getRows().get(0)[i] : "");
			TemplateTable domain = TemplateQuery.execute("select data_type, character_maximum_length from "
					+ "information_schema.domains where domain_name = ?",
					Collections.singletonList(domains[i].toLowerCase()), null, 1);
			if (domain.getRowCount() > 0) {
				item.setMaxLength(domain.getValue(0, "character_maximum_length"));
				if ("integer".equals(domain.getValue(0, "data_type")))
					item.setValidate("ValidInteger");
			}
			if (Arrays.asList(prop).contains(column)) {
				TemplateQuery tq = new TemplateQuery();
				tq.makeSQL(object, Collections.<String[]>emptyList(), new String[] {column}, null);
				Set<String> values = new LinkedHashSet<>();
				for (String[] row : tq.getTableResultset().getRows())
					if (row[0] != null)
						values.add(row[0]);
				for (String value : values)
					item.addOption(value);
			}
		}
		return items;
	}

	/** The columns of the object's charts in table_chart. */
	public ArrayList<String> getChartSelectColumns(String object) {
		TemplateQuery tq = new TemplateQuery();
		tq.makeTableSelect("Chart", "objectname", "=", object, new String[] {"columnname"}, null);
		ArrayList<String> columns = new ArrayList<>();
		for (String[] row : tq.getTableResultset().getRows())
			columns.add(row[0]);
		return columns;
	}

	/** [0] the chart's properties, [1] the count of each value of the column in data. */
	public ArrayList<String> getChartPropertyJSON(String object, TemplateTable data, String column) {
		TemplateQuery tq = new TemplateQuery();
		tq.makeSQL("Chart", Arrays.asList(new String[] {"objectname", "=", object}, new String[] {"columnname", "=", column}),
				new String[] {"charttype"}, null);
		TemplateTable chart = tq.getTableResultset();
		String view = chart.getRowCount() > 0 ? chart.getRows().get(0)[0] : "";
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (int r = 0; r < data.getRowCount(); r++)
			if (data.getValue(r, column) != null)
				counts.merge(data.getValue(r, column), 1, Integer::sum);
		List<String> points = new ArrayList<>();
		for (Map.Entry<String, Integer> count : counts.entrySet())
			points.add("{\"" + json(column) + "\":\"" + json(count.getKey()) + "\",\"count\":" + count.getValue() + "}");
		return new ArrayList<>(Arrays.asList(
				"{\"view\":\"" + json(view) + "\",\"value\":\"#count#\",\"label\":\"#" + json(column) + "#\"}",
				"[" + String.join(",", points) + "]"));
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void log(String message) {
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(message);
	}

	public void applyObjectRule(String object, int ruleType, int handler, TemplateTable data) {
		log("Object rule " + ruleType + "/" + handler + " of " + object + " on " + data.getRowCount() + " row(s)");
	}

	public void applyObjectRuleForDelete(String object, int ruleType, int handler, String objid) {
		log("Object rule " + ruleType + "/" + handler + " of " + object + " on " + objid);
	}

	public void applyMTMRelation(String object, String relation, String objid) {
		log("Relations " + relation + " of " + object + " " + objid);
	}

	public void applyConsoleObject(String object, TemplateTable data, String username, boolean isNew) {
		log("Console object " + object + " of " + username + " on " + data.getRowCount() + " row(s)");
	}
}
