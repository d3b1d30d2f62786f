/*
 * Replacement for the app's backend server (all its host names), which can't be had here. It
 * serves the data folder stubs/data and computes every answer from that folder:
 *   walltone/paper/<code>-<name>/ holds a wallpaper category, its first image being the cover;
 *   walltone/ring/<code>-<name>/ holds a ring category;
 *   ads.properties maps an ad id to its ad unit id.
 * The app reaches it through the JVM's http.proxyHost and http.proxyPort set to this machine.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BackendServer {

	private final File data;
	private final Gson gson = new Gson();

	private BackendServer(File data) {
		this.data = data;
	}

	/** Starts serving data on 127.0.0.1:port (0 takes a free port). */
	public static HttpServer start(File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BackendServer backend = new BackendServer(data);
		server.createContext("/", backend::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Object answer;
		switch (path) {
		case "walltone/getCategoryInfo":
			answer = categories("paper");
			break;
		case "walltone/getToneCategoryInfo":
			answer = categories("ring");
			break;
		case "walltone/GetCategoryImages":
			answer = items("paper", query.get("categoryCode"));
			break;
		case "walltone/GetCategoryTones":
			answer = items("ring", query.get("categoryCode"));
			break;
		case "walltone/getAds":
			answer = adUnit(query.get("aId"));
			break;
		default:
			answer = file(path);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = answer instanceof byte[] ? (byte[]) answer
					: gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** Wallpaper categories as code, cName and cPath (the cover under walltone/); ring ones as code and name. */
	private List<Map<String, Object>> categories(String kind) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (File dir : sorted(new File(data, "walltone/" + kind))) {
			String[] codeName = dir.getName().split("-", 2);
			Map<String, Object> category = new LinkedHashMap<>();
			category.put("code", Integer.parseInt(codeName[0]));
			if (kind.equals("paper")) {
				category.put("cName", codeName[1]);
				File[] images = sorted(dir);
				if (images.length > 0) {
					category.put("cPath", kind + "/" + dir.getName() + "/" + images[0].getName());
				}
			} else {
				category.put("name", codeName[1]);
			}
			list.add(category);
		}
		return list;
	}

	/** A category's wallpapers as wPath and name, or its rings as id, wallpaperPath and name. */
	private List<Map<String, Object>> items(String kind, String code) {
		for (File dir : sorted(new File(data, "walltone/" + kind))) {
			if (!dir.getName().split("-", 2)[0].equals(code)) {
				continue;
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (File file : sorted(dir)) {
				String path = "walltone/" + kind + "/" + dir.getName() + "/" + file.getName();
				String name = file.getName().replaceAll("\\.[^.]*$", "");
				Map<String, Object> item = new LinkedHashMap<>();
				if (kind.equals("paper")) {
					item.put("wPath", path);
				} else {
					item.put("id", list.size() + 1);
					item.put("wallpaperPath", path);
				}
				item.put("name", name);
				list.add(item);
			}
			return list;
		}
		return null;
	}

	private List<Map<String, String>> adUnit(String adId) throws IOException {
		Properties ads = new Properties();
		try (InputStream in = new FileInputStream(new File(data, "ads.properties"))) {
			ads.load(in);
		}
		String unit = adId == null ? null : ads.getProperty(adId);
		return unit == null ? null : List.of(Map.of("admob", unit));
	}

	/** A file of the folder; a missing thumbnail name_s.ext is answered with name.ext. */
	private byte[] file(String path) throws IOException {
		File file = new File(data, path);
		if (!file.isFile()) {
			file = new File(data, path.replaceAll("_s(\\.[^./]*)$", "$1"));
		}
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
