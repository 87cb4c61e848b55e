/*
 * Empty type; only a non-null instance on SocketClient matters, enabling message parsing.
 */
package selvilio.socket;

public class StatusListener {

}
