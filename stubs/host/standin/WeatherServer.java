/*
 * Stand-in for the outside weather server that WeatherProvider asks (its city-select and
 * weather-data requests). An HTTP server on loopback; the app's URLs stay as written and reach it
 * through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>). It answers
 * from a plain data file (stubs/weather-data.txt) in the XML elements AccuCityHandler and
 * AccuWeatherHandler read; a country or city it doesn't hold gets 404.
 *
 * Start by hand: java -cp target/test-classes standin.WeatherServer [port] [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

	private static HttpServer running;

	private final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();

	/** Rows of the data file by kind and key: "country|DE", "now|10115", "day|10115". */
	public WeatherServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			rows.computeIfAbsent(f[0] + "|" + f[1], k -> new ArrayList<String[]>()).add(f);
		}
	}

	/** Starts one server for this JVM on the proxy port the JVM is set to use; later calls reuse it. */
	public static synchronized void start() throws IOException {
		if (running == null) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
			running = serve(port, System.getProperty("weather.data", "stubs/weather-data.txt"));
		}
	}

	public static HttpServer serve(int port, String dataFile) throws IOException {
		final WeatherServer data = new WeatherServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> data.answer(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		serve(port, args.length > 1 ? args[1] : "stubs/weather-data.txt");
		System.out.println("Weather stand-in on 127.0.0.1:" + port + "; point http.proxyHost/http.proxyPort at it");
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String body = null;
		if (path.endsWith("/city-select.asp")) {
			body = cities(query.get("country"));
		} else if (path.endsWith("/weather-data.asp")) {
			body = weather(query.get("location"));
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String cities(String country) {
		List<String[]> list = rows.get("country|" + country);
		if (list == null) return null;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<citylist>\n");
		for (String[] f : list) {
			xml.append("<city code=\"").append(esc(f[2])).append("\">").append(esc(f[3])).append("</city>\n");
		}
		return xml.append("</citylist>\n").toString();
	}

	private String weather(String city) {
		List<String[]> now = rows.get("now|" + city);
		if (now == null) return null;
		String[] c = now.get(0);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weather>\n<current>")
				.append(tag("temperature", c[2])).append(tag("weathericon", c[3])).append(tag("weathertext", c[4]))
				.append("</current>\n<forecast>\n");
		int number = 1;
		for (String[] d : rows.getOrDefault("day|" + city, new ArrayList<String[]>())) {
			xml.append("<day number=\"").append(number++).append("\">").append(tag("daycode", d[2]))
					.append("<daytime>").append(tag("weathericon", d[3])).append(tag("txtlong", d[7]))
					.append(tag("hightemperature", d[5])).append(tag("lowtemperature", d[6])).append("</daytime>")
					.append("<nighttime>").append(tag("weathericon", d[4])).append(tag("txtlong", d[8]))
					.append("</nighttime></day>\n");
		}
		return xml.append("</forecast>\n</weather>\n").toString();
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
