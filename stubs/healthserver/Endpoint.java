// Stand-in for the app's health server (not available here): one endpoint of the stand-in, a function from the request to the JSON reply.
package healthserver;

/**
 * One endpoint of the stand-in health server, registered under a name such as "user/login"
 * (answering {@code /api/user/login}) with {@link HealthServer#route(String, Endpoint)}.
 * A handler that throws is answered with HTTP 500.
 */
@FunctionalInterface
public interface Endpoint {

	/** Computes the reply from what the request carries and what the server's {@link Store} holds. */
	Reply handle(Request req) throws Exception;
}
