// Replacement of the missing cms.service framework, written for this project.
package cms.service.dhtmlx;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** A named value of a grid; the values comma-joined as its text. */
@XmlAccessorType(XmlAccessType.FIELD)
public class Userdata {
	@XmlAttribute
	private String name;
	@XmlValue
	private String value;

	Userdata() {
	}

	public Userdata(String name, ArrayList<String> values) {
		this.name = name;
		this.value = String.join(",", values);
	}
}
