// Replacement of the missing cms.service framework, written for this project.
package cms.service.dhtmlx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** A dhtmlx grid: a head of captions, rows of cells and userdata. */
@XmlRootElement(name = "rows")
@XmlAccessorType(XmlAccessType.FIELD)
public class Rows {
	private Head head;
	private List<Row> row = new ArrayList<>();
	private ArrayList<Userdata> userdata = new ArrayList<>();

	public Rows() {
	}

	public Rows(String[] captions) {
		head = new Head();
		head.column.addAll(Arrays.asList(captions));
	}

	public void addRow(String id, List<String> cells) {
		Row r = new Row();
		r.id = id;
		for (String cell : cells)
			r.cell.add(cell == null ? "" : cell);
		row.add(r);
	}

	public ArrayList<Userdata> getUserdata() {
		return userdata;
	}

	public void setUserdata(ArrayList<Userdata> userdata) {
		this.userdata = userdata;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Head {
		private List<String> column = new ArrayList<>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Row {
		@XmlAttribute
		private String id;
		private List<String> cell = new ArrayList<>();
	}
}
