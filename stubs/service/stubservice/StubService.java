/*
 * Stand-in for the app's backend (the SOAP service at /mobile/WebServiceServer.php, which can't be had),
 * plus the image host it names and the Google driving-directions XML that DirectionGen asks for.
 * JDK only (com.sun.net.httpserver, javax.xml). State lives in memory, seeded from seed.txt beside this file.
 * Run alone: java -cp target/classes stubservice.StubService [port]   (default 8080, bound to 127.0.0.1)
 */
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves three kinds of request from one local HTTP server: SOAP calls, answered from in-memory
 * tables loaded from seed.txt and changed by Ops; Google-style driving directions built from
 * coordinates alone; and images, returned as generated solid-colour placeholders.
 */
public class StubService {
	public static final String SOAP_PATH = "/mobile/WebServiceServer.php";
	public static final String DIRECTIONS_PATH = "/maps/api/directions/xml";

	/** All state, table name -> rows (each row: column -> text). Seeded tables: see seed.txt; the ops add
	 *  member, otp, friend, card, used, slot, rate, comment, shopmem, mood, chatmember, chatmsg, booking. */
	final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
	private final HttpServer server;
	private final Ops ops = new Ops(this);
	boolean verbose;
	/** Operations that fail as a network fault would (HTTP 503, no SOAP reply); tests of the app's error paths fill it. */
	public final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();

	private StubService(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the service on 127.0.0.1:port (0 = a free port). */
	public static StubService start(int port) throws IOException {
		return new StubService(port);
	}

	public int port() { return server.getAddress().getPort(); }
	/** The SOAP endpoint, for Soap_Webservice.URL (system property ixrator.service.url). */
	public String url() { return "http://127.0.0.1:" + port() + SOAP_PATH; }
	/** The directions base address, for DirectionGen (system property ixrator.directions.url). */
	public String directionsUrl() { return "http://127.0.0.1:" + port() + DIRECTIONS_PATH; }
	public void stop() { server.stop(0); }

	/** Live rows of a table (e.g. "member", "booking", "friend", "card", "otp"); tests may read and edit them. */
	public synchronized List<Map<String, String>> rows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The member row (Mem_ID, Mem_Email, Mem_Username, Mem_Mobile, Mem_UDID, Mem_Device, Token_Value, Lang, EmoGroup_ID, ...) or null. */
	public synchronized Map<String, String> member(String memId) {
		return one("member", "Mem_ID", memId);
	}

	public static void main(String[] args) throws IOException {
		StubService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.verbose = true;
		System.out.println("Stand-in service: " + s.url());
		System.out.println("Directions:       " + s.directionsUrl());
		System.out.println("Images:           http://127.0.0.1:" + s.port() + "/images/... and /mobile/emoticon/...");
	}

	// ---------------------------------------------------------------- table helpers (used by Ops)

	Map<String, String> one(String t, String... kv) {
		List<Map<String, String>> l = all(t, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	List<Map<String, String>> all(String t, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows(t)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1].equals(r.get(kv[i]));
			if (ok) out.add(r);
		}
		return out;
	}

	Map<String, String> add(String t, String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		rows(t).add(r);
		return r;
	}

	String nextId(String t, String key) {
		int max = 0;
		for (Map<String, String> r : rows(t)) try { max = Math.max(max, Integer.parseInt(r.get(key))); } catch (NumberFormatException e) { }
		return String.valueOf(max + 1);
	}

	private void load() throws IOException {
		// seed.txt is looked up as a class resource, then from the project root (the working directory), then
		// from the classes folder (target/classes -> ../../stubs/service/stubservice/seed.txt).
		InputStream in = StubService.class.getResourceAsStream("seed.txt");
		File file = new File("stubs/service/stubservice/seed.txt");
		if (in == null && !file.exists())
			file = new File(StubService.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "../../stubs/service/stubservice/seed.txt");
		if (in == null) in = new FileInputStream(file);
		String[] cols = null;
		List<Map<String, String>> cur = null;
		for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (line.startsWith("=")) {
				cols = f;
				cur = rows(f[0].substring(1));
				continue;
			}
			if (f.length != cols.length - 1) throw new IOException("seed.txt: " + cols[0] + " row has " + f.length + " fields: " + line);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 0; i < f.length; i++) r.put(cols[i + 1], f[i].trim());
			cur.add(r);
		}
		in.close();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals(SOAP_PATH)) {
				String xml;
				synchronized (this) { xml = soap(body, base); }
				if (xml == null) { send(ex, 503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8)); return; }
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(DIRECTIONS_PATH)) {
				send(ex, 200, "application/xml; charset=utf-8", directions(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
			} else if ((path.startsWith("/images/") || path.startsWith("/mobile/emoticon/")) && path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				// Any matching path gets the same kind of answer, whether or not the file exists:
				// a 48×48 PNG in one colour taken from the path's hash, always labelled image/png,
				// even for a .jpg or .gif name.
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/videos/")) {
				// Video paths always get an empty body, whatever file is named.
				send(ex, 200, "video/mp4", new byte[0]);
			} else {
				send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The server closes the connection after answering a "Connection: close" request (as ksoap2 sends); say so,
		// or the client keeps the closed connection for its next request, which then fails ("Connection reset").
		if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection"))) ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---------------------------------------------------------------- SOAP 1.1 in, JSON-in-<return> out

	private String soap(byte[] body, String base) {
		String op = "Unknown";
		String json;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
			Element req = firstChild(firstChild(env, "Body"), null);
			op = req.getLocalName();
			if (down.contains(op)) return null;
			Map<String, String> p = new LinkedHashMap<>();
			for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))
							|| "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
					p.put(e.getLocalName(), nil ? "" : e.getTextContent());
				}
			}
			if (verbose) System.out.println(op + " " + p);
			json = json(ops.call(op, p, base));
		} catch (Exception e) {
			e.printStackTrace();
			json = json(Ops.o("Return", "false", "Message", "Service error: " + e));
		}
		if (verbose) System.out.println("  -> " + json);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body><ns1:" + op + "Response xmlns:ns1=\"http://tempuri.org/\">"
				+ "<return xsi:type=\"xsd:string\">" + xml(json) + "</return>"
				+ "</ns1:" + op + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Writes String / Map / List values as JSON (every scalar as a JSON string). */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(sb, v);
		return sb.toString();
	}

	private static void json(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				json(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) v) { sb.append(sep); json(sb, o); sep = ","; }
			sb.append(']');
		} else {
			String s = v == null ? "" : v.toString();
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c == '\n') sb.append("\\n");
				else if (c == '\r') sb.append("\\r");
				else if (c == '\t') sb.append("\\t");
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- placeholder PNG (solid colour from the path)

	static byte[] png(String path) {
		int w = 48, h = 48, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] z = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.writeBytes(t);
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// ---------------------------------------------------------------- driving directions (Google Directions XML shape)

	static String directions(Map<String, String> q) {
		// Only origin and destination are read, and each must be "lat,lng". Other parameters such
		// as mode, waypoints or key are ignored, so every reply says DRIVING. A place name or
		// address gives INVALID_REQUEST here, whereas the Google Directions API geocodes
		// addresses.
		double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
		if (a == null || b == null)
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
		// An L-shaped "road": first along the latitude, then along the longitude, two steps each.
		double[][] pts = { a, { (a[0] + b[0]) / 2, a[1] }, { b[0], a[1] }, { b[0], (a[1] + b[1]) / 2 }, b };
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n  <summary>Stand-in route</summary>\n  <leg>\n");
		long total = 0;
		// Each leg always has exactly four steps, and their distances are straight-line lengths
		// between the five points rather than lengths along a road network as Google returns. For
		// example, going from 0,0 to 1,1 gives two steps north of about 55.6 km each, then two
		// steps east of about 55.6 km each.
		for (int i = 0; i < 4; i++) {
			double[] s = pts[i], e = pts[i + 1];
			long m = Math.round(Ops.km(s[0], s[1], e[0], e[1]) * 1000);
			total += m;
			sb.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n")
					.append("    <start_location>").append(loc(s)).append("</start_location>\n")
					.append("    <end_location>").append(loc(e)).append("</end_location>\n")
					.append("    <polyline><points>").append(xml(polyline(s, new double[] { (s[0] + e[0]) / 2, (s[1] + e[1]) / 2 }, e))).append("</points></polyline>\n")
					.append("    <duration>").append(dur(m)).append("</duration>\n")
					.append("    <html_instructions>").append(xml(i % 2 == 0 ? "Head " + (i < 2 ? (e[0] >= s[0] ? "north" : "south") : (e[1] >= s[1] ? "east" : "west")) : "Continue straight")).append("</html_instructions>\n")
					.append("    <distance>").append(dist(m)).append("</distance>\n   </step>\n");
		}
		sb.append("   <duration>").append(dur(total)).append("</duration>\n   <distance>").append(dist(total)).append("</distance>\n")
				.append("   <start_location>").append(loc(a)).append("</start_location>\n   <end_location>").append(loc(b)).append("</end_location>\n")
				.append("  </leg>\n  <overview_polyline><points>").append(xml(polyline(pts))).append("</points></overview_polyline>\n </route>\n</DirectionsResponse>\n");
		return sb.toString();
	}

	private static double[] latLng(String s) {
		try {
			String[] p = s.split(",");
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String loc(double[] p) {
		return String.format(Locale.ROOT, "<lat>%.7f</lat><lng>%.7f</lng>", p[0], p[1]);
	}

	private static String dur(long meters) { // city driving at about 25 km/h
		long sec = Math.round(meters / (25000.0 / 3600));
		return "<value>" + sec + "</value><text>" + Math.max(1, Math.round(sec / 60.0)) + " mins</text>";
	}

	private static String dist(long meters) {
		return "<value>" + meters + "</value><text>" + (meters < 1000 ? meters + " m" : String.format(Locale.ROOT, "%.1f km", meters / 1000.0)) + "</text>";
	}

	/** Standard Google encoded-polyline algorithm. */
	static String polyline(double[]... pts) {
		StringBuilder sb = new StringBuilder();
		long pLat = 0, pLng = 0;
		for (double[] p : pts) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			enc(sb, lat - pLat);
			enc(sb, lng - pLng);
			pLat = lat;
			pLng = lng;
		}
		return sb.toString();
	}

	private static void enc(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
