// Stand-in for the store's report server, which can't be had here: it answers each install report
// that FileUtils.reportInstalled sends and prints what it received.
// Run: java stubs/ReportServer.java [port]   (8089 by default, AppConfig.REPORT_URL's)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReportServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange ->
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("report " + exchange.getRequestURI() + ": " + URLDecoder.decode(body, StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("report server on http://localhost:" + port + "/");
	}
}
