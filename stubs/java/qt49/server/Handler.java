// Stand-in for the qt49 server (not the real one): answers one server method.
package qt49.server;

import java.util.Map;

public interface Handler {

	/** The returned value becomes respData of a 490200 reply. */
	Object handle(Map<String, String> form) throws Fail;
}
