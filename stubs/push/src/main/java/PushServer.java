// Stand-in for the chat push server (another program): a Vert.x event-bus bridge over SockJS at /eventbus
// (raw web socket at /eventbus/websocket, where ChatService publishes) that prints each frame it receives.
// Port: -Dport=7000 (the default); start the web application with -DWebPushHost=localhost -DWebPushPort=<port>.
import io.vertx.core.Vertx;
import io.vertx.ext.bridge.PermittedOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.sockjs.SockJSBridgeOptions;
import io.vertx.ext.web.handler.sockjs.SockJSHandler;

public class PushServer {
	public static void main(String[] args) {
		int port = Integer.getInteger("port", 7000);
		Vertx vertx = Vertx.vertx();
		PermittedOptions any = new PermittedOptions().setAddressRegex(".*");
		SockJSBridgeOptions options = new SockJSBridgeOptions().addInboundPermitted(any).addOutboundPermitted(any);
		Router router = Router.router(vertx);
		router.mountSubRouter("/eventbus", SockJSHandler.create(vertx).bridge(options, event -> {
			if (event.getRawMessage() != null) {
				System.out.println(event.type() + " " + event.getRawMessage().encode());
			}
			event.complete(true);
		}));
		vertx.createHttpServer().requestHandler(router).listen(port, r -> System.out.println(
				r.succeeded() ? "push stand-in listening on port " + port : "push stand-in failed: " + r.cause()));
	}
}
