// Stands in for the GitHub gist API (POST /gists, and /api/v3/gists as GitHub Enterprise serves
// it), which cannot be reached here. It keeps each posted gist and answers with its id and
// address; a request without a token is refused with 401, as GitHub refuses anonymous gists.
// Run: java standin.GistApi [port]; set the Gist integration's enterprise address to
// http://127.0.0.1:<port>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class GistApi {

    private final HttpServer server;
    private final List<JSONObject> gists = new CopyOnWriteArrayList<JSONObject>();

    public GistApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The gists received so far, as posted, each with its id added.
     */
    public List<JSONObject> getGists() {
        return gists;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Gist API stand-in on port " + new GistApi(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        int status;
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/gists")) {
            status = 404;
            answer = new JSONObject().put("message", "Not Found");
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
            answer = new JSONObject().put("message", "Requires authentication");
        } else {
            JSONObject gist = new JSONObject(body);
            // Ids count up from 1, unlike GitHub's hex ids.
            String id = String.valueOf(gists.size() + 1);
            gist.put("id", id);
            gists.add(gist);
            status = 201;
            String base = "http://127.0.0.1:" + getPort();
            answer = new JSONObject(gist.toString()).put("url", base + "/api/v3/gists/" + id).put("html_url", base + "/gist/" + id);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

}
