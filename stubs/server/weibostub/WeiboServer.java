// A stand-in for the Weibo servers (api.weibo.com, rm.api.weibo.com, m.weibo.cn and the picture
// host ww1.sinaimg.cn), for the tests and local runs: it keeps its data in memory. This file holds
// the HTTP(S) side and the sign-in stand-in; WeiboData does the work of the calls.
package weibostub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeiboServer {
	/** Lets a copy of this class in another class loader (a new Robolectric sandbox) stop us. */
	private static final String STOP_KEY = "weibostub.stop";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static Runnable stopper;
	private static WeiboData data = new WeiboData();
	/** oauth2 codes handed out by authorize, each to one screen name, used once. */
	private static final Map<String, String> codes = new HashMap<>();

	private WeiboServer() {
	}

	/**
	 * Starts HTTPS on 443 and HTTP on 80 at the address api.weibo.com resolves to; idempotent. A
	 * copy started from another class loader (another Robolectric sandbox) is stopped first.
	 */
	public static synchronized void start() {
		Object current = System.getProperties().get(STOP_KEY);
		if (current != null && current == stopper)
			return;
		try {
			if (current instanceof Runnable)
				((Runnable) current).run();
			// Both servers bind to this one address and answer every path whatever the Host header
			// says. So requests meant for m.weibo.cn and ww1.sinaimg.cn reach them only if those
			// names resolve here too.
			InetAddress address = InetAddress.getByName("api.weibo.com");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "weibostub");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer server : new HttpServer[] { https, http }) {
				server.createContext("/", WeiboServer::handle);
				server.setExecutor(pool);
				server.start();
			}
			stopper = () -> {
				https.stop(0);
				http.stop(0);
				pool.shutdown();
			};
			System.getProperties().put(STOP_KEY, stopper);
		} catch (Exception e) {
			throw new IllegalStateException("the Weibo stand-in can't start", e);
		}
	}

	/** Signs the screen name in (creating the user on first sign-in): the oauth2/access_token JSON. */
	public static synchronized String signIn(String screenName) {
		return data.signIn(screenName).toString();
	}

	/** Empties all data. */
	public static synchronized void reset() {
		data = new WeiboData();
		codes.clear();
	}

	/** The key and certificate are in the keystore the JVM is told to trust. */
	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] pic = null;
			if (type != null && type.startsWith("multipart/form-data"))
				pic = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			synchronized (WeiboServer.class) {
				if (path.startsWith("/2/"))
					send(ex, 200, "application/json", data.call(path.substring(3), params, pic).toString(), true);
				else if (path.equals("/oauth2/authorize"))
					authorize(ex, params);
				else if (path.equals("/oauth2/access_token"))
					send(ex, 200, "application/json", accessToken(params).toString(), false);
				else if (path.equals("/page/pageJson"))
					send(ex, 200, "application/json", data.webFeed(params).toString(), true);
				else {
					byte[] image = data.picture(path);
					if (image == null) {
						ex.sendResponseHeaders(404, -1);
					} else {
						ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
								: path.endsWith(".gif") ? "image/gif" : "image/jpeg");
						ex.sendResponseHeaders(200, image.length);
						ex.getResponseBody().write(image);
					}
				}
			}
		} catch (WeiboData.ApiError e) {
			JsonObject error = new JsonObject();
			error.addProperty("error", e.getMessage());
			error.addProperty("error_code", e.code);
			error.addProperty("request", path);
			send(ex, 400, "application/json", error.toString(), true);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** GET shows a form for a screen name; submitting it redirects to redirect_uri with a code. */
	private static void authorize(HttpExchange ex, Map<String, String> params)
			throws IOException, WeiboData.ApiError {
		String redirect = WeiboData.required(params, "redirect_uri");
		String name = params.getOrDefault("screen_name", "").trim();
		// Any screen name signs in, with no password or app key asked for, unlike Weibo's
		// authorize page.
		if (!ex.getRequestMethod().equals("POST") || name.isEmpty()) {
			send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<title>Sign in</title></head><body><form method=\"post\" action=\"/oauth2/authorize\">"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("&", "&amp;")
							.replace("\"", "&quot;").replace("<", "&lt;") + "\">"
					+ "<p><label>Screen name <input name=\"screen_name\"></label></p>"
					+ "<p><button type=\"submit\">Sign in</button></p></form></body></html>", true);
			return;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, name);
		ex.getResponseHeaders().set("Location",
				redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		ex.sendResponseHeaders(302, -1);
	}

	/** Turns an authorize code into a token for its user. */
	private static JsonObject accessToken(Map<String, String> params) throws WeiboData.ApiError {
		// Only the code is checked here. client_id, client_secret and redirect_uri are ignored,
		// though Weibo requires them for this call.
		String name = codes.remove(WeiboData.required(params, "code"));
		if (name == null)
			throw new WeiboData.ApiError(21325, "invalid_grant");
		return data.signIn(name);
	}

	private static void send(HttpExchange ex, int status, String type, String text, boolean gzip)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The body is gzipped whether or not the request sent Accept-Encoding, which HTTP servers
		// normally honour.
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
				zip.write(bytes);
			}
			bytes = out.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Puts the text parts into params and returns the file part's bytes (null when none). */
	private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0 || body[at + delimiter.length] == '-')
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int contentStart = headersEnd + 4;
			int contentEnd = next - 2; // the CRLF before the next delimiter
			Matcher name = PART_NAME.matcher(headers);
			if (headers.contains("filename="))
				file = Arrays.copyOfRange(body, contentStart, contentEnd);
			else if (name.find())
				params.put(name.group(1), new String(body, contentStart, contentEnd - contentStart,
						StandardCharsets.UTF_8));
			at = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
