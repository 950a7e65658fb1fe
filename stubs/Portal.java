import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS portal that the program posts texts to; it sends nothing anywhere.
 * For a POST with a number ("to" in the query) and a text (the body) it appends the delivery to
 * an outbox file and answers a page carrying the MD5 of the number; otherwise an error page.
 * Usage: java stubs/Portal.java [PORT [OUTBOX]]  (defaults: 80, outbox.txt)
 */
public class Portal
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String outbox = args.length > 1 ? args[1] : "outbox.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, outbox));
        server.start();
        System.out.println("Portal stand-in on port " + port + ", outbox " + outbox);
    }

    static void answer(HttpExchange exchange, String outbox) throws java.io.IOException
    {
        String query = exchange.getRequestURI().getRawQuery();
        String to = parameter(query, "to");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8);

        int status;
        String page;
        if (exchange.getRequestMethod().equals("POST") && !to.isEmpty() && !text.isEmpty())
        {
            String line = exchange.getRequestURI().getPath() + " to=" + to + " c=" + parameter(query, "c")
                + " id=" + parameter(query, "id") + " text=" + text.replace('\n', ' ') + "\n";
            Files.write(Paths.get(outbox), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            status = 200;
            page = "<html><body>Sent. Code: " + md5(to) + "</body></html>";
        }
        else
        {
            status = 400;
            page = "<html><body>Error: a number and a text are needed.</body></html>";
        }
        byte[] reply = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(reply);
        }
    }

    /** The raw value of one query parameter, or "" when it is missing. */
    static String parameter(String query, String name)
    {
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return "";
    }

    static String md5(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
