// Stand-in for FCM's send endpoint (a Google server): an HTTP server on 127.0.0.1 that takes the
// JSON POST of MessengerActivity.SendMessageTask, keeps it and answers as FCM does for one
// target: "success" 1 for a message to a non-empty token, 0 otherwise. The app posts to the
// system property fcm.url; point it at url().
package fcm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FcmSendServer {

    private final HttpServer mServer;
    private final List<Map<String, Object>> mReceived = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public FcmSendServer() throws IOException {
        final ObjectMapper mapper = new ObjectMapper();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                @SuppressWarnings("unchecked")
                Map<String, Object> message = mapper.readValue(exchange.getRequestBody(), Map.class);
                mReceived.add(message);
                Object to = message.get("to");
                int success = to instanceof String && !((String) to).isEmpty() ? 1 : 0;
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("success", success);
                answer.put("failure", 1 - success);
                byte[] body = mapper.writeValueAsBytes(answer);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/fcm/send";
    }

    /**
     * Every message posted so far, as parsed from its JSON body.
     */
    public List<Map<String, Object>> received() {
        return mReceived;
    }
}
