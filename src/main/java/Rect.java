/**
 * A screen area: left x, top y, width and height.
 */
public final class Rect {

	/**
	 * Every field is final; a changed area needs a new Rect.
	 */
	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	private final int x, y, width, height;
}
