/*
 * Pairs a Trigger with the mouse event that produced it: the constructor passes every other
 * argument to Trigger and keeps the event for getMouseEvent.
 */
package bralaRio;

import java.awt.event.MouseEvent;

public class MouseClickTrigger extends Trigger {
	/**
	 * Bit flags combined with OR; the largest, MOD_RIGHT (16), still fits the byte modifiers
	 * parameter.
	 */
	public static final int MOD_NONE	= 0;
	public static final int MOD_SHIFT	= 1;
	public static final int MOD_CTRL	= 2;
	public static final int MOD_OPTION	= 4;
	public static final int MOD_ALT		= MOD_OPTION;
	public static final int MOD_DOUBLE	= (1<<3);
	public static final int MOD_RIGHT	= (1<<4);

	private MouseEvent mouseEvent;

	MouseClickTrigger(int triggerId, int type, boolean goTRSubstrate, int xl, int yl, byte modifiers, MouseEvent event) {
		super(triggerId, type, goTRSubstrate, xl, yl, modifiers);
		this.mouseEvent = event;
	}

	MouseEvent getMouseEvent() {
		return this.mouseEvent;
	}
}
