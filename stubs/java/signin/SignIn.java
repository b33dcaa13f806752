// A plain stand-in for the QQ and Weibo sign-in services: it signs in no real account. signIn answers a newly
// generated account id, and user answers the user of an id, made from that id only (a nickname; no photo,
// gender, sign or location), under the names each service uses in its answer.
package signin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SignIn {

	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";

	private static final Random RANDOM = new Random();

	/** A QQ openid (32 hex digits) or a Weibo uid (digits). */
	public static String signIn(String platform) {
		if (WEIBO.equals(platform)) {
			return String.valueOf(1000000000L + RANDOM.nextInt(1000000000));
		}
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * QQ: nickname, figureurl_qq_1, gender. Weibo: idstr, screen_name, avatar_large, gender,
	 * description, location.
	 */
	public static Map<String, String> user(String platform, String id) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("gender", "");
		if (WEIBO.equals(platform)) {
			user.put("idstr", id);
			user.put("screen_name", "微博用户" + id);
			user.put("avatar_large", "");
			user.put("description", "");
			user.put("location", "");
		} else {
			user.put("nickname", "QQ用户" + id.substring(0, 6));
			user.put("figureurl_qq_1", "");
		}
		return user;
	}
}
