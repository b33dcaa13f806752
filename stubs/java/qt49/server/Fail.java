// Stand-in for the qt49 server (not the real one): a failure reply (respCode, respInfo, respData null).
package qt49.server;

public class Fail extends Exception {

	private static final long serialVersionUID = 1L;

	final String respCode;

	public Fail(String respCode, String respInfo) {
		super(respInfo);
		this.respCode = respCode;
	}
}
