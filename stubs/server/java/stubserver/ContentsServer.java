// Stand-in for the app's contents server: serves check_version.xml, data.zip and the screen files of a local contents folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentsServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File root;
	private HttpServer server;
	private ExecutorService executor;
	private byte[] zip;
	private String zipMd5;

	public ContentsServer(File root) {
		this.root = root;
	}

	public ContentsServer start() throws IOException {
		zip = buildZip(new File(root, "package"));
		zipMd5 = md5(zip);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			requests.add(query == null ? path : path + "?" + query);
			if (path.equals("/check_version.xml")) {
				send(ex, 200, "text/xml; charset=UTF-8", versionInfo(parseQuery(query)).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/data.zip")) {
				send(ex, 200, "application/zip", zip);
			} else {
				File file = new File(root, path).getCanonicalFile();
				String base = root.getCanonicalPath() + File.separator;
				if (!file.getPath().startsWith(base) || !file.isFile()) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					String name = file.getName();
					String type = name.endsWith(".xml") ? "text/xml; charset=UTF-8"
							: name.endsWith(".png") ? "image/png" : "application/octet-stream";
					send(ex, 200, type, Files.readAllBytes(file.toPath()));
				}
			}
		} finally {
			ex.close();
		}
	}

	private String versionInfo(Map<String, String> q) throws IOException {
		String manifest = new String(Files.readAllBytes(new File(root, "package/manifest.xml").toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<app\\b[^>]*\\bversion=\"([^\"]*)\"").matcher(manifest);
		String data = m.find() ? m.group(1) : "0";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><version_info><result><code>0</code><msg>OK</msg></result>"
				+ "<info><versions><app>" + esc(q.get("app_version")) + "</app><data>" + esc(data) + "</data></versions>"
				+ "<download_url hash=\"" + zipMd5 + "\">" + esc(getUrl() + "data.zip") + "</download_url>"
				+ "<appstore_url>" + esc(getUrl() + "appstore") + "</appstore_url>"
				+ "<uiid>" + esc(q.get("uuid")) + "</uiid><sender_id>stub-sender</sender_id></info></version_info>";
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] buildZip(File dir) throws IOException {
		if (!dir.isDirectory()) {
			return new byte[0];
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir.toPath())) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path f : files) {
				zip.putNextEntry(new ZipEntry(dir.toPath().relativize(f).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
