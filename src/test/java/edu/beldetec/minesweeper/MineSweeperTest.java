/*
 * The game as a player uses it: MineSweeper runs in MicroEmulator's headless mode, keys go to the
 * MineCan it shows, the commands go through commandAction, and the result is read from the canvas's
 * Game or from what paint draws.
 */
package edu.beldetec.minesweeper;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test gets a freshly started MIDlet, and these two fields hold it and the canvas it shows;
 * the helpers below reach the canvas's private fields by reflection.
 */
public class MineSweeperTest {
    private MineSweeper myMineSweeper;
    private MineCan myCan;

    @Before
    public void start() throws Exception {
        // The previous test's MIDlet is kept so the wait loop can tell when the new one has taken
        // over. The loop polls for up to 200 times 50 ms, about 10 s, until a different MIDlet is
        // current and has a displayable set.
        MIDlet old=MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", MineSweeper.class.getName()});
        for (int i=0; i<200 && (MIDletBridge.getCurrentMIDlet()==old
                || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()==null); i++)
            Thread.sleep(50);
        myMineSweeper=(MineSweeper) MIDletBridge.getCurrentMIDlet();
        // If the wait ran out, these casts see the old MIDlet or a null displayable, and the test
        // fails on its first use of myCan.
        myCan=(MineCan) Display.getDisplay(myMineSweeper).getCurrent();
    }

    @Test
    public void startShowsStartScreenWithExitAndMine() throws Exception {
        // getCommands is looked up with getDeclaredMethod and opened with setAccessible, then
        // invoked on the canvas to read the commands it carries.
        Method getCommands=Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands=(Vector) getCommands.invoke(myCan);
        assertEquals(2, commands.size());
        assertEquals("Exit", ((Command) commands.elementAt(0)).getLabel());
        assertEquals("Mine", ((Command) commands.elementAt(1)).getLabel());
        // No Game exists until the first FIRE.
        assertNull(game());
        // the placeholder, centred on black
        assertTrue(pixel(myCan.getWidth()/2, myCan.getHeight()/2)>0x808080);
        assertEquals(0, pixel(0, 0));
    }

    @Test
    public void fireStartsNineByNineGameWithTenMines() throws Exception {
        key(Canvas.FIRE);
        Game g=game();
        assertEquals(9, g.getFeldSizeX());
        assertEquals(9, g.getFeldSizeY());
        int mines=0;
        for (int i=0; i<9; i++)
            for (int o=0; o<9; o++)
                if (g.getFeld(i, o)==-1)
                    mines++;
        assertEquals(10, mines);
        // The mine counter starts at the number of mines placed, and the clock thread is already
        // running.
        assertEquals(10, get(myCan, "amountMines"));
        assertTrue(((Thread) get(myCan, "myThread")).isAlive());
    }

    @Test
    public void cursorMovesInFourDirectionsAndStopsAtEdge() throws Exception {
        key(Canvas.FIRE);
        Game g=game();
        key(Canvas.RIGHT);
        key(Canvas.DOWN);
        assertEquals(1, g.getCurserX());
        assertEquals(1, g.getCurserY());
        key(Canvas.LEFT);
        key(Canvas.UP);
        key(Canvas.LEFT);
        key(Canvas.UP);
        assertEquals(0, g.getCurserX());
        assertEquals(0, g.getCurserY());
        // moveTo first returns to 0,0, then 20 presses right and 20 down stop at column and row 8.
        moveTo(20, 20);
        // the 9x9 board fits the 176x176 screen, so nothing scrolls
        assertEquals(8, g.getCurserX());
        assertEquals(8, g.getCurserY());
        assertEquals(0, g.getOffsetX()+g.getOffsetY());
    }

    @Test
    public void fireOpensCellAndEmptyCellOpensItsArea() throws Exception {
        key(Canvas.FIRE);
        Game g=game();
        int[] numbered=find(g, 1);
        moveTo(numbered[0], numbered[1]);
        key(Canvas.FIRE);
        assertEquals(0, g.getMaskFeld(numbered[0], numbered[1]));
        // A numbered cell opens alone: 80 of the 81 cells stay hidden.
        assertEquals(80, count(g, 1));
        int[] empty=find(g, 0);
        moveTo(empty[0], empty[1]);
        key(Canvas.FIRE);
        // Near an edge this loop also visits cells off the board, where -2 is accepted as well as
        // 0.
        for (int i=empty[0]-1; i<=empty[0]+1; i++)
            for (int o=empty[1]-1; o<=empty[1]+1; o++)
                assertTrue(g.getMaskFeld(i, o)==0 || g.getMaskFeld(i, o)==-2);
    }

    @Test
    public void fireOnMineShowsBoardStopsClockAndFireAgainReturns() throws Exception {
        key(Canvas.FIRE);
        Game g=game();
        int[] mine=find(g, -1);
        moveTo(mine[0], mine[1]);
        key(Canvas.FIRE);
        // Losing keeps the same Game on the canvas and leaves no cell hidden (1) or flagged (2).
        assertSame(g, game());
        assertEquals(0, count(g, 1)+count(g, 2));
        assertStopped();
        // A second FIRE after the loss clears the game and returns to the start screen.
        key(Canvas.FIRE);
        assertNull(game());
    }

    @Test
    public void openingLastSafeCellWinsWithMinesHiddenOrFlagged() throws Exception {
        key(Canvas.FIRE);
        Game g=game();
        int[] mine=find(g, -1);
        moveTo(mine[0], mine[1]);
        // One mine is flagged first, so the win is shown to count with a flagged mine as well as
        // hidden ones. The loop ends early once the last safe cell clears the game.
        command("myCommandMine");
        for (int i=0; i<9 && game()!=null; i++)
            for (int o=0; o<9 && game()!=null; o++)
                if (g.getFeld(i, o)!=-1 && g.getMaskFeld(i, o)==1) {
                    moveTo(i, o);
                    key(Canvas.FIRE);
                }
        assertNull(game());
        // every safe cell is open, the mines are not
        assertEquals(71, count(g, 0));
        assertStopped();
        assertTrue(pixel(myCan.getWidth()/2, myCan.getHeight()/2)>0x808080);
    }

    @Test
    public void mineFlagsAndUnflagsCursorCell() throws Exception {
        // Without a game, Mine does nothing and no game is started.
        command("myCommandMine");
        assertNull(game());
        key(Canvas.FIRE);
        command("myCommandMine");
        assertEquals(2, game().getMaskFeld(0, 0));
        // Flagging lowers the counter from 10 to 9, and unflagging raises it back.
        assertEquals(9, get(myCan, "amountMines"));
        command("myCommandMine");
        assertEquals(1, game().getMaskFeld(0, 0));
        assertEquals(10, get(myCan, "amountMines"));
    }

    @Test
    public void exitAbandonsGameThenEndsMidlet() throws Exception {
        key(Canvas.FIRE);
        // The first Exit only abandons the game and stops its clock; the second ends the MIDlet,
        // so another becomes current.
        command("myCommandExit");
        assertNull(game());
        assertStopped();
        assertSame(myMineSweeper, MIDletBridge.getCurrentMIDlet());
        command("myCommandExit");
        assertNotSame(myMineSweeper, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void clockCountsWholeSecondsFromEachGamesStart() throws Exception {
        key(Canvas.FIRE);
        // After 1.5 s the clock shows whole seconds, 1; a new game restarts it at 0.
        Thread.sleep(1500);
        assertEquals(1L, get(myCan, "time"));
        command("myCommandExit");
        assertStopped();
        key(Canvas.FIRE);
        assertEquals(0L, get(myCan, "time"));
    }

    private void key(final int action) throws Exception {
        // The game action is mapped to the device's key code, as a real key press would arrive.
        serially(() -> myCan.keyPressed(myCan.getKeyCode(action)));
    }

    private void command(String name) throws Exception {
        final Command com=(Command) get(myMineSweeper, name);
        serially(() -> myMineSweeper.commandAction(com, myCan));
    }

    /** Runs r on the emulator's event thread, as the phone delivers keys and commands: between paints. */
    private void serially(Runnable r) throws Exception {
        // Wrapping r in a FutureTask lets get block until it has run; an exception from r comes
        // back as an ExecutionException and a stall past 5 s as a TimeoutException.
        FutureTask<Object> task=new FutureTask<Object>(r, null);
        Display.getDisplay(myMineSweeper).callSerially(task);
        task.get(5, TimeUnit.SECONDS);
    }

    private void moveTo(int x, int y) throws Exception {
        // Nine presses each way reach 0,0 from any cell of a 9x9 board, as the cursor stops at the
        // edge; the moves after that are then counted from the corner.
        for (int i=0; i<9; i++) {
            key(Canvas.LEFT);
            key(Canvas.UP);
        }
        for (int i=0; i<x; i++)
            key(Canvas.RIGHT);
        for (int i=0; i<y; i++)
            key(Canvas.DOWN);
    }

    private Game game() throws Exception {
        return (Game) get(myCan, "myGame");
    }

    private void assertStopped() throws Exception {
        Thread t=(Thread) get(myCan, "myThread");
        // Gives the clock thread up to 3 s to finish before checking it.
        t.join(3000);
        assertFalse(t.isAlive());
    }

    private int pixel(int x, int y) {
        // paint draws onto an off-screen image the size of the canvas; one pixel is read back and
        // its alpha byte masked off.
        Image img=Image.createImage(myCan.getWidth(), myCan.getHeight());
        myCan.paint(img.getGraphics());
        int[] rgb=new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0]&0xffffff;
    }

    /** A cell that holds a mine (-1), no neighbouring mine (0) or a count (1 for any count). */
    private static int[] find(Game g, int wanted) {
        for (int i=0; i<9; i++)
            for (int o=0; o<9; o++)
                if (Math.min(g.getFeld(i, o), 1)==wanted)
                    return new int[] {i, o};
        throw new AssertionError("no cell " + wanted);
    }

    private static int count(Game g, int mask) {
        int n=0;
        for (int i=0; i<9; i++)
            for (int o=0; o<9; o++)
                if (g.getMaskFeld(i, o)==mask)
                    n++;
        return n;
    }

    private static Object get(Object o, String name) throws Exception {
        // Only fields declared by the object's own class are found; primitive values come back
        // boxed, so int fields compare with int literals and the long time field with 1L.
        Field f=o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
