/*
 * MIDlet entry: startApp creates one MainCanvas and runs it on its own thread only once, and the
 * canvas, midlet and Display are shared through static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMM extends MIDlet
{
	
	private boolean started = false;
	static MainCanvas game = null;
	static PMM instance = null;
	static Display display;

	public PMM() {
		game = null;
		instance = this;
		display = Display.getDisplay(this);
	}
	
	public void startApp() {
		if (game == null)
			game = new MainCanvas();
		
		if (!started) {
			new Thread(game).start();
			started = true;
		}
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
		game = null;
		instance = null;
		notifyDestroyed();
	}
}
