import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message assembled from the enabled parts, trying an SMS message connection first
 * and a datagram second.
 */
public final class SmsSender {

	public static boolean includeFirstPart, includeSecondPart, includeThirdPart, includePlatform;
	public static String phoneNumber, firstPart, secondPart, thirdPart;

	private static boolean sent = false;
	private static boolean sending = false;

	private String messageText;
	private String destinationUrl;

	/**
	 * Returns true whenever an attempt was started, even if it failed; use isSent for the outcome.
	 */
	public static boolean trySend()
	{
		if (sending)
		{
			// don't send another message yet - wait for this attempt to finish
			return false;
		}

		// send a message
		new SmsSender();
		return true;
	}

	/**
	 * Sends synchronously inside the constructor, so the caller blocks until both attempts finish.
	 */
	public SmsSender()
	{
		sending = true;
		sent = false;

		// The same URL is used as both the connection target and the message address.
		destinationUrl = "sms://" + phoneNumber;

		messageText = "";
		// assemble message
		if (includeFirstPart) messageText += firstPart + ' ';
		if (includeSecondPart) messageText += secondPart + ' ';
		if (includeThirdPart) messageText += thirdPart + ' ';
		if (includePlatform) messageText += System.getProperty("microedition.platform");
		
		try
		{
			sendMessage();
		} catch (Exception e) {
			// Every path clears sending, so a later trySend is never blocked by a failed attempt.
			sending = false;
		}
	}

	private void sendMessage()
	{
		try
		{
			MessageConnection mc = (MessageConnection) Connector.open(destinationUrl);
			TextMessage msg =  (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress(destinationUrl);
			msg.setPayloadText(messageText);
			mc.send(msg);
			mc.close();

			sent = true;
			sending = false;
		} catch (Throwable t) {
			// fall back to a datagram connection
			try
			{
				DatagramConnection dconn = (DatagramConnection) Connector.open(destinationUrl);
				Datagram msg = dconn.newDatagram (messageText.getBytes(), messageText.getBytes().length , destinationUrl);
				dconn.send(msg);
				dconn.close();
				sent = true;
				sending = false;
			} catch (Throwable t2) {
				sent = false;
				sending = false;
			}

		}
	}

	/**
	 * Reflects only the most recent attempt, because each new sender resets it to false.
	 */
	public static boolean isSent()
	{
		return sent;
	}
}
