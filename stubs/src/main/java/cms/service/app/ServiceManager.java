// Replacement of the missing cms.service framework, written for this project.
package cms.service.app;

import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
	private static final String[] USER_COLUMNS = {"username", "groupuser", "admingroup"};

	/**
	 * The user that table_usertoken, the plain stand-in for the sign-in service, holds for a token;
	 * an empty map for an unknown token.
	 */
	public static Map<String, String> verifyUserToken(String token) {
		TemplateQuery tq = new TemplateQuery();
		tq.makeTableSelect("Usertoken", "token", "=", token, USER_COLUMNS, null);
		TemplateTable user = tq.getTableResultset();
		Map<String, String> userdata = new HashMap<>();
		if (user.getRowCount() > 0)
			for (String column : USER_COLUMNS)
				userdata.put(column, user.getValue(0, column));
		return userdata;
	}
}
