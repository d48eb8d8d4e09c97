// Replacement of the missing cms.service framework, written for this project.
package cms.service.app;

public class ApplicationConstants {
	/** Switched on by a request's generate_log parameter. */
	public static boolean GENERATE_LOG = false;
	public static final int INSERT_RULE_TYPE = 1;
	public static final int DELETE_RULE_TYPE = 2;
	public static final int AFTERHANDLER = 1;
	public static final int BEFOREHANDLER = 2;
}
