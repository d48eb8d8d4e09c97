// Replacement of the missing cms.service framework, written for this project.
package cms.service.exceptions;

public class DaoException extends Exception {
	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, String className) {
		super(message + " (" + className + ")");
	}
}
