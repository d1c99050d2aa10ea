// Stand-in for Discord's webhook server: an HTTPS server on 127.0.0.1:443 that records each JSON body posted under /api/webhooks/.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class DiscordWebhook {
    private final HttpsServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    private DiscordWebhook(HttpsServer server) {
        this.server = server;
    }

    // Starts the server with the keystore (password "standin"), e.g. stubs/discord/discord.p12.
    public static DiscordWebhook start(Path keystore) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        DiscordWebhook webhook = new DiscordWebhook(server);
        server.createContext("/api/webhooks/", exchange -> {
            try (exchange) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Answered before it is recorded, so a body seen in bodies() has had its reply.
                exchange.sendResponseHeaders(204, -1);
                webhook.bodies.add(body);
                System.out.println("[discord] " + body);
            }
        });
        server.start();
        return webhook;
    }

    // The bodies posted so far, in order.
    public List<String> bodies() {
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    // Runs beside the launcher until killed: java -cp ... standin.DiscordWebhook [keystore]
    public static void main(String[] args) throws Exception {
        Path keystore = Path.of(args.length > 0 ? args[0] : "stubs/discord/discord.p12");
        start(keystore);
        System.out.println("[discord] listening on https://127.0.0.1:443/api/webhooks/");
    }
}
