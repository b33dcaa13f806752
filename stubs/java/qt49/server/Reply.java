// Stand-in for the qt49 server (not the real one): a reply whose callers also read fields beside respCode
// (e.g. "totalcount", "storelist", "msglist"); the handler returns it instead of the bare respData.
package qt49.server;

import com.alibaba.fastjson.JSONObject;

public class Reply {

	final Object data;
	final JSONObject top = new JSONObject(true);

	public Reply(Object data) {
		this.data = data;
	}

	/** Adds a field beside respCode/respInfo/respData. */
	public Reply put(String key, Object value) {
		top.put(key, value);
		return this;
	}
}
