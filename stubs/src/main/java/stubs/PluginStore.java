/*
 * Stand-in for the remote plugin store at the console bundle's Osig-Clound URL, which can't be
 * had here. GET /JxOsgiClound/plugin.action answers a JSON array, one object per jar in its
 * folder, read from the jar's manifest; GET /jars/<name> serves the jar itself (JARURL).
 * Usage: java stubs.PluginStore <port> <folder>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PluginStore {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String base = "http://localhost:" + port;
		server.createContext("/JxOsgiClound/plugin.action", exchange -> send(exchange, 200,
				catalogue(folder, base).toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8"));
		server.createContext("/jars/", exchange -> {
			File jar = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (jar.isFile() && jar.getName().endsWith(".jar")) send(exchange, 200, Files.readAllBytes(jar.toPath()), "application/java-archive");
			else send(exchange, 404, new byte[0], "text/plain");
		});
		server.start();
		return server;
	}

	static JSONArray catalogue(File folder, String base) throws IOException {
		JSONArray plugins = new JSONArray();
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) return plugins;
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile file = new JarFile(jar)) {
				Attributes main = file.getManifest().getMainAttributes();
				plugins.put(new JSONObject()
						.put("JXOSGIID", plugins.length() + 1)
						.put("NAME", main.getValue("Bundle-Name"))
						.put("SYMBOLICNAME", main.getValue("Bundle-SymbolicName"))
						.put("VERSION", org.osgi.framework.Version.parseVersion(main.getValue("Bundle-Version")).toString())
						.put("DESCRIPTION", main.getValue("Bundle-Description"))
						.put("JARURL", base + "/jars/" + jar.getName()));
			}
		}
		return plugins;
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
