// Replacement of the missing cms.service framework, written for this project.
// A stand-in: no listener exists anywhere, so each event is only logged.
package cms.service.event;

import cms.service.app.ApplicationConstants;
import cms.service.template.TemplateTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventListener {
	private static final Log logger = LogFactory.getLog(EventListener.class);

	private static void log(String event, String object) {
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(event + " event of " + object);
	}

	public static void registerPreQueryParent(String object, String[] columns, String[] types) {
		log("pre-query", object);
	}

	public static void registerPostQueryParent(String object, String[] columns, String[] types) {
		log("post-query", object);
	}

	public static void registerPreQueryChild(String object, String child, String value, String operator, String[] columns, String[] types) {
		log("pre-query of child " + child, object);
	}

	public static void registerPostQueryChild(String object, String child, String value, String operator, String[] columns, String[] types) {
		log("post-query of child " + child, object);
	}

	public static void registerPreDeleteEvent(String object, String objid) {
		log("pre-delete of " + objid, object);
	}

	public static void registerPostDeleteEvent(String object, String objid) {
		log("post-delete of " + objid, object);
	}

	public static void registerPreInsertEvent(String object, TemplateTable data) {
		log("pre-insert", object);
	}

	public static void registerPostInsertEvent(String object, TemplateTable data) {
		log("post-insert", object);
	}
}
