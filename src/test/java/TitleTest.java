/*
 * Sets the game to state 2, ticks once, then sends key codes: -5 opens title modes 1 and 2, -7
 * returns to mode 0, and a final -5 reaches state 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest extends GameHarness {
	@Test
	public void startsAtTitleAndShowsAboutAndHelp() {
		CommandSender.setState((byte) 2);
		CommandSender.menuIndex = 0;
		tick(1);
		assertEquals(2, CommandSender.currentState);
		assertEquals("初入江湖", UiStyle.titleMenuLabels[0]);
		// Index 0 with two -2 presses gives mode 1.
		press(-2);
		press(-2);
		press(-5);
		assertEquals(1, CommandSender.titleMode);
		press(-7);
		assertEquals(0, CommandSender.titleMode);
		// Another -2 press gives mode 2.
		press(-2);
		press(-5);
		assertEquals(2, CommandSender.titleMode);
		press(-7);
		press(-1);
		press(-1);
		press(-1);
		press(-5);
		assertEquals(4, CommandSender.currentState);
	}
}
