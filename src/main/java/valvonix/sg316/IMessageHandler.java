/*
 * Receives connection outcomes and each incoming Message.
 */
package valvonix.sg316;

public interface IMessageHandler {
   void onConnectionFail();

   void onDisconnected();

   void onConnectOK();

   void onMessage(Message message);
}
