// Part of the stand-in server that replaces the app's backend (which can't be had):
// one route's handler, turning a Request into a Reply.
package stubserver;

public interface Handler {
    Reply handle(Request request) throws Exception;
}
