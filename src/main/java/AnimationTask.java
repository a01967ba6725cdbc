import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

final class AnimationTask extends TimerTask {

	/**
	 * The initial value of -10 becomes -9 on the first run, so the first pass waits 9 ticks
	 * without drawing the start frame.
	 */
	public AnimationTask(HintPanel animator)
	{
		this.owner = animator;
		ticks = -10;
	}
	
	/**
	 * Text is drawn from the right edge leftwards, shifted by scrollOffset steps of getStep
	 * pixels each.
	 */
	private void drawFrame(int scrollOffset)
	{
		// restrict clipping to the panel area
		HintPanel.getGraphics(owner).clipRect(HintPanel.getRect(owner).getX(), HintPanel.getRect(owner).getY(), HintPanel.getRect(owner).getWidth(), HintPanel.getRect(owner).getHeight());

		// draw background
		if (HintPanel.isCached(owner)){
			HintPanel.getGraphics(owner).drawImage(HintPanel.getImage(owner), 0, 0, Graphics.TOP+Graphics.LEFT);

		} else {
			HintPanel.getGraphics(owner).setColor(Theme.dimColor);
			HintPanel.getGraphics(owner).fillRect(HintPanel.getRect(owner).getX(), HintPanel.getRect(owner).getY(), HintPanel.getRect(owner).getWidth(), HintPanel.getRect(owner).getHeight());
		}

		// Start x is the panel's right edge plus the scroll distance. For example, with the right
		// edge at 100, a step of 2 and an offset of 5, x starts at 110.
		int x = HintPanel.getRect(owner).getX() + HintPanel.getRect(owner).getWidth() + HintPanel.getStep(owner) * scrollOffset;
		// The counter ends up holding the number of glyphs drawn, which run() compares against
		// getTotal.
		HintPanel.resetCounter(owner,0);

		// Stops once every glyph is drawn or the pen has moved past the panel's left edge.
		while (HintPanel.getCounter(owner) < HintPanel.getTotal(owner) && HintPanel.getRect(owner).getX() <= x) {
			x -= MainCanvas.uiFont.glyphWidths[HintPanel.getCodes(owner)[HintPanel.getCounter(owner)]];
			MainCanvas.uiFont.drawGlyph(HintPanel.getGraphics(owner), HintPanel.getCodes(owner)[HintPanel.getCounter(owner)], x, HintPanel.getRect(owner).getY());
			HintPanel.nextCounter(owner);
		}

		// flush changes
		PMM.game.repaint(HintPanel.getRect(owner).getX(), HintPanel.getRect(owner).getY(), HintPanel.getRect(owner).getWidth(), HintPanel.getRect(owner).getHeight());

		// reset clipping
		HintPanel.getGraphics(owner).setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}
	
	public final void run() {

		// A negative value is a pause, counted up to 0.
		ticks++;

		if (ticks < 0)
		{
			// redraw the start position once the pause after a pass is nearly over
			if (ticks == -10) drawFrame(0);
			// while the pause lasts, there is nothing to do
			return;
		}

		// draw the next frame
		drawFrame(ticks);

		// check if animation has finished
		if (HintPanel.getCounter(owner) == HintPanel.getTotal(owner)) ticks = -20;
		
	}
	
	private int ticks;
	private final HintPanel owner;
}
