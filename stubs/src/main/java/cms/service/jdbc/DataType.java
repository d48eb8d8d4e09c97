// Replacement of the missing cms.service framework, written for this project.
package cms.service.jdbc;

public class DataType {
	public static final String VARCHAR = "VARCHAR";
	public static final String INTEGER = "INTEGER";
}
