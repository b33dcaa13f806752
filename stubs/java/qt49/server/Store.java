// Stand-in for the qt49 server (not the real one): its in-memory store, tables of JSON rows and uploaded files.
package qt49.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final AtomicInteger uploadCount = new AtomicInteger();
	final File uploadDir;

	public Store() {
		try {
			uploadDir = Files.createTempDirectory("qt49-upload").toFile();
			uploadDir.deleteOnExit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		load("/qt49/server/catalogue-core.json");
		load("/qt49/server/catalogue-college.json");
	}

	private void load(String resource) {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				return;
			}
			byte[] data = readAll(in);
			JSONObject catalogue = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
			for (String name : catalogue.keySet()) {
				JSONArray rows = catalogue.getJSONArray(name);
				table(name);
				for (int i = 0; i < rows.size(); i++) {
					add(name, rows.getJSONObject(i));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(resource, e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public synchronized JSONObject add(String table, JSONObject row) {
		Integer last = lastIds.get(table);
		int max = last == null ? 0 : last;
		for (JSONObject r : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.getString("_id")));
			} catch (NumberFormatException e) {
				// ids given by the catalogue may be any text
			}
		}
		if (row.getString("_id") == null) {
			row.put("_id", String.valueOf(++max));
		}
		lastIds.put(table, max);
		table(table).add(row);
		return row;
	}

	public synchronized JSONObject byId(String table, String id) {
		if (id == null) {
			return null;
		}
		for (JSONObject r : table(table)) {
			if (id.equals(r.getString("_id"))) {
				return r;
			}
		}
		return null;
	}

	public String saveUpload(String fileName, byte[] data) {
		String name = uploadCount.incrementAndGet() + "_" + new File(fileName == null || fileName.isEmpty() ? "file" : fileName).getName();
		try {
			File f = new File(uploadDir, name);
			Files.write(f.toPath(), data);
			f.deleteOnExit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "upload/" + name;
	}

	/** The uploads of a form (fn1/ck1/fak1, fn2/ck2/fak2, ...: file name, Base64 content, kind), kept; their relative paths in order. */
	public List<String> uploads(Map<String, String> form) {
		List<String> paths = new ArrayList<String>();
		for (int i : uploadSlots(form)) {
			String content = form.get("ck" + i);
			byte[] data = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
			paths.add(saveUpload(form.get("fn" + i), data));
		}
		return paths;
	}

	/** The slot numbers of the uploads in a form, ascending (a screen may leave a slot empty, e.g. ck1 and ck3). */
	static List<Integer> uploadSlots(Map<String, String> form) {
		java.util.TreeSet<Integer> slots = new java.util.TreeSet<Integer>();
		for (String k : form.keySet()) {
			if (k.matches("(ck|fn)[0-9]+")) {
				slots.add(Integer.valueOf(k.substring(2)));
			}
		}
		return new ArrayList<Integer>(slots);
	}

	public JSONObject user(String uid) {
		if (uid == null) {
			return null;
		}
		synchronized (this) {
			for (JSONObject r : table("user")) {
				if (uid.equals(r.getString("username"))) {
					return r;
				}
			}
		}
		return null;
	}
}
