/*
 * Serves both hosts from one HttpServer context, which picks the handler by the request URI's
 * host, or by the Host header when the URI has none, with any port cut off. A number that fails to
 * parse becomes a 400 answer. Scores live only in an in-memory map that is locked by synchronizing
 * on it, so they are lost when the process stops. /get copies the rows while holding that lock,
 * then sorts and pages the copy, with pages counted from 1, and marks the asking phone's row.
 */
package cn.solrelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the maker's update server (the host of CheckVersion's URL_CHECK) and the
 * game's rank server, neither of which can be had here. The app reaches it through the JVM
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port), so requests carry an
 * absolute URI and a Host header; the host picks the service, anything else is 404.
 *
 * Update host: /ver[/debug]/phoneId/appKey/versionCode/language answers the XML read by
 * RssKeywordParser. Precedence: an older version code gets the update (status 1); a current
 * one gets the promotion (status 2) if the settings hold one, else status 0.
 * Rank host: /set records a best score per type and phone id, /get lists them as HTML.
 * What it holds comes from a settings file (see stubs/standin.properties).
 */
public class StandInServer {
	public static final String HOST_UPDATE = "dc.vendor.example";
	public static final String HOST_RANK = "rank.vendor.example";

	private HttpServer server;
	private Properties props;
	// type -> phone id -> {name, best score}
	private Map<Integer, Map<String, String[]>> mapRank = new HashMap<Integer, Map<String, String[]>>();

	public static StandInServer start(int iPort, Properties props) throws IOException {
		StandInServer stub = new StandInServer();
		stub.props = props;
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String sHost = uri.getHost();
			if (sHost == null) {
				sHost = ex.getRequestHeaders().getFirst("Host");
			}
			if (sHost != null && sHost.indexOf(':') >= 0) {
				sHost = sHost.substring(0, sHost.indexOf(':'));
			}
			String sPath = uri.getPath() == null ? "" : uri.getPath();
			if (HOST_UPDATE.equalsIgnoreCase(sHost) && sPath.startsWith("/ver/")) {
				answerUpdate(ex, sPath);
			} else if (HOST_RANK.equalsIgnoreCase(sHost) && sPath.equals("/set")) {
				answerSet(ex, query(uri));
			} else if (HOST_RANK.equalsIgnoreCase(sHost) && sPath.equals("/get")) {
				answerGet(ex, query(uri));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "bad request");
		} finally {
			ex.close();
		}
	}

	private void answerUpdate(HttpExchange ex, String sPath) throws IOException {
		// ver[/debug]/phoneId/appKey/versionCode/language
		List<String> arrPart = new ArrayList<String>(List.of(sPath.substring(1).split("/")));
		arrPart.remove(0);
		if (!arrPart.isEmpty() && arrPart.get(0).equals("debug")) {
			arrPart.remove(0);
		}
		if (arrPart.size() != 4) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		int iAsking = Integer.parseInt(arrPart.get(2));
		int iNewest = Integer.parseInt(props.getProperty("newest.versionCode", "0").trim());

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
		if (iAsking < iNewest) {
			sb.append("<status>1</status>\n");
			tag(sb, "title", props.getProperty("update.title", ""));
			tag(sb, "description", props.getProperty("update.description", ""));
			tag(sb, "link", props.getProperty("update.link", ""));
		} else if (props.getProperty("promotion.html") != null) {
			sb.append("<status>2</status>\n");
			tag(sb, "display", props.getProperty("promotion.display", "2"));
			tag(sb, "title", props.getProperty("promotion.title", ""));
			tag(sb, "link", props.getProperty("promotion.link", ""));
			sb.append("<promotion>\n");
			for (String sKey : new String[] { "title", "html", "link", "width", "height", "x", "y" }) {
				String sDefault = sKey.equals("title") || sKey.equals("link") ? "" : "0";
				tag(sb, sKey.equals("html") ? "description" : sKey,
						props.getProperty("promotion." + sKey, sDefault));
			}
			sb.append("</promotion>\n");
		} else {
			sb.append("<status>0</status>\n");
		}
		sb.append("</update>\n");
		send(ex, 200, "text/xml; charset=utf-8", sb.toString());
	}

	private void answerSet(HttpExchange ex, Map<String, String> mapQuery) throws IOException {
		String sPhoneId = mapQuery.get("phoneid");
		int iScore = Integer.parseInt(mapQuery.get("score"));
		int iType = Integer.parseInt(mapQuery.getOrDefault("type", "0"));
		if (sPhoneId == null || sPhoneId.isEmpty()) {
			send(ex, 400, "text/plain", "bad request");
			return;
		}
		synchronized (mapRank) {
			Map<String, String[]> mapType = mapRank.computeIfAbsent(iType, k -> new HashMap<String, String[]>());
			String[] arrOld = mapType.get(sPhoneId);
			int iBest = arrOld == null ? iScore : Math.max(iScore, Integer.parseInt(arrOld[1]));
			// latest name, best score
			mapType.put(sPhoneId, new String[] { mapQuery.getOrDefault("name", ""), String.valueOf(iBest) });
		}
		send(ex, 200, "text/plain", "ok");
	}

	private void answerGet(HttpExchange ex, Map<String, String> mapQuery) throws IOException {
		String sPhoneId = mapQuery.getOrDefault("phoneid", "");
		int iType = Integer.parseInt(mapQuery.getOrDefault("type", "0"));
		boolean bAsc = "asc".equalsIgnoreCase(mapQuery.get("order"));
		int iPage = Math.max(1, Integer.parseInt(mapQuery.getOrDefault("page", "1")));
		int iNum = Math.max(1, Integer.parseInt(mapQuery.getOrDefault("num", "50")));

		List<String[]> arrRow = new ArrayList<String[]>();// {phoneId, name, score}
		synchronized (mapRank) {
			for (Map.Entry<String, String[]> e : mapRank.getOrDefault(iType, Map.of()).entrySet()) {
				arrRow.add(new String[] { e.getKey(), e.getValue()[0], e.getValue()[1] });
			}
		}
		arrRow.sort((a, b) -> {
			int iCmp = Integer.compare(Integer.parseInt(a[2]), Integer.parseInt(b[2]));
			return bAsc ? iCmp : -iCmp;
		});

		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Rank</title>"
				+ "<style>tr.me{background:#ffd54f;font-weight:bold}</style></head><body>\n<table>\n"
				+ "<tr><th>Rank</th><th>Name</th><th>Score</th></tr>\n");
		int iFrom = (iPage - 1) * iNum;
		for (int i = iFrom; i < arrRow.size() && i < iFrom + iNum; i++) {
			String[] arr = arrRow.get(i);
			sb.append(arr[0].equals(sPhoneId) ? "<tr class=\"me\">" : "<tr>");
			sb.append("<td>").append(i + 1).append("</td><td>").append(escape(arr[1]))
					.append("</td><td>").append(arr[2]).append("</td></tr>\n");
		}
		sb.append("</table>\n</body></html>\n");
		send(ex, 200, "text/html; charset=utf-8", sb.toString());
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> mapQuery = new HashMap<String, String>();
		if (uri.getRawQuery() == null)
			return mapQuery;
		for (String sPair : uri.getRawQuery().split("&")) {
			int i = sPair.indexOf('=');
			if (i > 0) {
				mapQuery.put(URLDecoder.decode(sPair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(sPair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return mapQuery;
	}

	private static void tag(StringBuilder sb, String sName, String sText) {
		sb.append('<').append(sName).append('>').append(escape(sText.trim()))
				.append("</").append(sName).append(">\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int iCode, String sType, String sBody) throws IOException {
		byte[] arrBody = sBody.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", sType);
		ex.sendResponseHeaders(iCode, arrBody.length);
		OutputStream os = ex.getResponseBody();
		os.write(arrBody);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String sFile = args.length > 1 ? args[1] : "stubs/standin.properties";
		Properties props = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(sFile), StandardCharsets.UTF_8)) {
			props.load(reader);
		}
		StandInServer stub = start(iPort, props);
		System.out.println("StandInServer listening on 127.0.0.1:" + stub.getPort());
	}
}
