// Replacement of the missing cms.service framework, written for this project.
package cms.service.dhtmlx.forms;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** A dhtmlx form: one item a field, a combo's values as its options. */
@XmlRootElement(name = "items")
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {
	private List<Item> item = new ArrayList<>();

	public Item addItem(String type, String name, String label, String value) {
		Item i = new Item();
		i.type = type;
		i.name = name;
		i.label = label;
		i.value = value;
		item.add(i);
		return i;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Item {
		@XmlAttribute
		private String type, name, label, value, maxLength, validate;
		private List<Option> option = new ArrayList<>();

		public void setMaxLength(String maxLength) {
			this.maxLength = maxLength;
		}

		public void setValidate(String validate) {
			this.validate = validate;
		}

		public void addOption(String value) {
			Option o = new Option();
			o.value = value;
			o.text = value;
			option.add(o);
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Option {
		@XmlAttribute
		private String value, text;
	}
}
