// Replacement of the missing cms.service framework, written for this project.
package cms.service.exceptions;

public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}
