/*
 * Заглушка сайта ресторана: настоящего сервера здесь нет, это его простая замена для тестов.
 * Маленький HTTP-сервер на 127.0.0.1 (свободный порт): на каждый GET отвечает 200
 * и короткой страницей с путём и запросом, которые у него спросили.
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SiteStub
{
	private final HttpServer server;
	
	public SiteStub() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			String asked = exchange.getRequestURI().getRawPath();
			if (exchange.getRequestURI().getRawQuery() != null)
			{
				asked += "?" + exchange.getRequestURI().getRawQuery();
			}
			byte[] page = ("<html><body>" + asked.replace("&", "&amp;").replace("<", "&lt;") + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(page);
			}
		});
		server.start();
	}
	
	public String address()		//адрес в том виде, в каком его хранит file.txt
	{
		return "127.0.0.1:" + server.getAddress().getPort();
	}
	
	public void stop()
	{
		server.stop(0);
	}
}
