// Stand-in for the app's health server (not available here): one endpoint of the stand-in, a function from the request to the JSON reply.
package healthserver;

/** An endpoint, routed with {@link HealthServer#route(String, Endpoint)}; one that throws is answered with HTTP 500. */
@FunctionalInterface
public interface Endpoint {

	Reply handle(Request req) throws Exception;
}
