// Replacement of the missing cms.service framework, written for this project.
package cms.service.template;

import java.util.ArrayList;
import java.util.List;

/** Column names and rows of string values. */
public class TemplateTable {
	private final List<String> columns = new ArrayList<>();
	private final List<String[]> rows = new ArrayList<>();

	public List<String> getColumns() {
		return columns;
	}

	public List<String[]> getRows() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The value of the named column, in any case, in a row; null where the table has no such column. */
	public String getValue(int row, String column) {
		int i = 0;
		for (String name : columns) {
			if (name.equalsIgnoreCase(column))
				return rows.get(row)[i];
			i++;
		}
		return null;
	}
}
