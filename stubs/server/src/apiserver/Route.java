// Part of the replacement API server (stubs/server): one endpoint.
package apiserver;

/**
 * Answers one request. What it returns becomes the reply's "body" (status "200"); a {@link Reply} is sent as it
 * is; a byte[] is sent raw (files). A user error is thrown as {@link ApiError}.
 */
public interface Route {
    Object handle(Request req) throws ApiError;
}
