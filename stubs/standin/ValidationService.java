// Stands in for the W3C markup, feed and CSS validation services (validator.w3.org/check,
// validator.w3.org/feed/check.cgi and jigsaw.w3.org/css-validator/validator), which cannot be
// reached here. It checks the posted document for real (markup and feeds: well-formed XML, by the
// JDK's parser; CSS: balanced braces) and answers in the services' SOAP 1.2 form.
// Run: java standin.ValidationService [port]; point the services' host names at it (a hosts file
// with port 80, or the proxy's Map Remote tool).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class ValidationService {

    private final HttpServer server;

    public ValidationService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Validation stand-in on port " + new ValidationService(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean css = path.startsWith("/css-validator");
        boolean feed = path.startsWith("/feed");
        // Only the pasted-text field of each service is read, so a file upload gets "No document
        // was posted" here, while the W3C markup and CSS validators also accept an uploaded file.
        String document = field(body, contentType, css ? "text" : feed ? "rawdata" : "fragment");

        // Each error: line, column, message.
        List<Object[]> errors = new ArrayList<Object[]>();
        if (document == null) {
            errors.add(new Object[] { 1, 1, "No document was posted" });
        } else if (css) {
            checkBraces(document, errors);
        } else {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External DTDs are not loaded, so a document is checked for well-formedness only,
                // never against its doctype as the W3C markup validator does.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Reports nothing itself: the fatal error comes back as the exception.
                builder.setErrorHandler(new DefaultHandler());
                builder.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
            } catch (SAXParseException e) {
                // The parser stops at the first fatal error, so markup and feeds get at most one
                // error here, where the W3C services list every problem they find.
                errors.add(new Object[] { e.getLineNumber(), e.getColumnNumber(), e.getMessage() });
            } catch (Exception e) {
                errors.add(new Object[] { 1, 1, e.toString() });
            }
        }

        String kind = css ? "css" : feed ? "feed" : "markup";
        StringBuilder soap = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">\n<env:Body>\n");
        soap.append("<m:").append(kind).append("validationresponse xmlns:m=\"http://www.w3.org/2005/10/markup-validator\">\n");
        soap.append("<m:validity>").append(errors.isEmpty()).append("</m:validity>\n<m:errors>\n<m:errorcount>").append(errors.size()).append("</m:errorcount>\n<m:errorlist>\n");
        for (Object[] error : errors) {
            soap.append("<m:error><m:line>").append(error[0]).append("</m:line><m:col>").append(error[1]).append("</m:col><m:message>")
                    .append(escape(String.valueOf(error[2]))).append("</m:message></m:error>\n");
        }
        // The warning count and list are always empty here, whereas the W3C services report
        // warnings as well as errors.
        soap.append("</m:errorlist>\n</m:errors>\n<m:warnings>\n<m:warningcount>0</m:warningcount>\n<m:warninglist>\n</m:warninglist>\n</m:warnings>\n");
        soap.append("</m:").append(kind).append("validationresponse>\n</env:Body>\n</env:Envelope>\n");

        byte[] out = soap.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.getResponseHeaders().add("X-W3C-Validator-Status", errors.isEmpty() ? "Valid" : "Invalid");
        exchange.getResponseHeaders().add("X-W3C-Validator-Errors", String.valueOf(errors.size()));
        exchange.getResponseHeaders().add("X-W3C-Validator-Warnings", "0");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The named field of a multipart or URL-encoded form, or null.
     */
    private static String field(String body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b != -1) {
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
            for (String part : body.split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                if (start != -1 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                    String value = part.substring(start + 4);
                    return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                }
            }
            return null;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq != -1 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void checkBraces(String css, List<Object[]> errors) {
        int depth = 0;
        int line = 1;
        int col = 0;
        for (char c : css.toCharArray()) {
            col++;
            if (c == '\n') {
                line++;
                col = 0;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth < 0) {
                errors.add(new Object[] { line, col, "Unexpected \"}\"" });
                depth = 0;
            }
        }
        if (depth > 0) {
            errors.add(new Object[] { line, col, "Unclosed \"{\" at the end of the style sheet" });
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
