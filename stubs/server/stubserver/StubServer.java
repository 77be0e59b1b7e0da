// Stands in for the company's inspection server that the app reaches at http://IP:Port (its server
// setting). HTTP side: binds loopback, parses GET queries, urlencoded and multipart bodies, serves
// uploaded files, and hands every API path to Backend. Start: StubServer 8080 | 127.0.0.1:8080.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final Backend backend;

	private StubServer(InetSocketAddress address, String seed) throws IOException {
		backend = new Backend(seed);
		http = HttpServer.create(address, 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1 (port 0 = a free port) with the seed read from the working directory. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
				new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code made for this phone by GetVerifyCode (null if none), as the SMS would carry it. */
	public String verifyCode(String phone) {
		return backend.verifyCode(phone);
	}

	/** Feedback stored by AddFeedBack, oldest first: staffCode, content, time, files (name -> path). */
	public List<Map<String, Object>> feedbacks() {
		return backend.feedbacks();
	}

	/** Changes the latest version that UpdateVersion compares against (the seed's version.latest). */
	public void latestVersion(String version) {
		backend.latestVersion(version);
	}

	public static void main(String[] args) throws IOException {
		String arg = args.length > 0 ? args[0] : "8080";
		int colon = arg.lastIndexOf(':');
		String host = colon < 0 ? "127.0.0.1" : arg.substring(0, colon);
		int port = Integer.parseInt(arg.substring(colon + 1));
		StubServer server = new StubServer(new InetSocketAddress(InetAddress.getByName(host), port),
				new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		System.out.println("Stand-in server on http://" + host + ":" + server.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The raw request target keeps a doubled slash ("//CheckPoint/..."), which getPath would
			// read as an authority.
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
			Map<String, String> params = new HashMap<>();
			Map<String, Backend.Upload> uploads = new HashMap<>();
			if (q >= 0)
				parseForm(raw.substring(q + 1), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, attr(type, "boundary"), params, uploads);
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8), params);

			byte[] file = backend.file(path);
			if (file != null) {
				sendFile(ex, path, file);
				return;
			}
			if (path.equals("/FuncIntroductionApi/FunctionDescription")) {
				send(ex, 200, "text/html; charset=utf-8", backend.functionDescription());
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String json = backend.call(path, params, uploads, host != null ? host : "127.0.0.1:" + port());
			if (json == null)
				send(ex, 404, "application/json; charset=utf-8", Backend.NOT_FOUND);
			else
				send(ex, 200, "application/json; charset=utf-8", json);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Whole file, or the rest from "Range: bytes=N-" (206); a range past the end gets 416. */
	private static void sendFile(HttpExchange ex, String path, byte[] file) throws IOException {
		String type = java.net.URLConnection.guessContentTypeFromName(path);
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			String first = range.substring(6).split("-")[0].trim();
			from = first.isEmpty() ? 0 : Integer.parseInt(first);
			if (from >= file.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, file.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(file, from, file.length - from);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: parts with a filename become uploads, the others text parameters. */
	private static void parseMultipart(byte[] b, String boundary, Map<String, String> params,
			Map<String, Backend.Upload> uploads) {
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			int headEnd = indexOf(b, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
			if (next < 0)
				break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name != null) {
				if (filename != null)
					uploads.put(name, new Backend.Upload(filename, content));
				else
					params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	/** The value of key=value or key="value" after a ';' or space in a header. */
	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?i)[; \\n]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
