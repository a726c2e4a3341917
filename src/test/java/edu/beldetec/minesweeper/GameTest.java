/*
 * The board's rules, on a Game alone: the neighbour counts, the flood fill and the scrolling
 * view. The mines are placed at random, so each test reads them from the Game's own cells.
 */
package edu.beldetec.minesweeper;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest {

    @Test
    public void neighbourCountsIncludingCornersAndEdges() {
        Game g=new Game(9, 9, 10);
        for (int i=0; i<9; i++)
            for (int o=0; o<9; o++)
                if (g.getFeld(i, o)!=-1)
                    assertEquals("cell "+i+","+o, minesAround(g, i, o), g.getFeld(i, o));
    }

    @Test
    public void floodFillStopsAtNumberedAndFlaggedCells() {
        Game g=new Game(9, 9, 10);
        int[] empty=null;
        for (int i=0; i<9 && empty==null; i++)
            for (int o=0; o<9 && empty==null; o++)
                if (g.getFeld(i, o)==0)
                    empty=new int[] {i, o};
        // flag a neighbour of the empty cell, which the fill would otherwise open
        int flagX=empty[0]>0 ? empty[0]-1 : 1;
        for (int i=0; i<flagX; i++)
            g.moveCurser(1, 8);
        for (int o=0; o<empty[1]; o++)
            g.moveCurser(2, 8);
        assertEquals(2, g.dropMine());
        g.unHide(empty[0], empty[1]);
        assertEquals(2, g.getMaskFeld(flagX, empty[1]));
        for (int i=0; i<9; i++)
            for (int o=0; o<9; o++) {
                if (g.getMaskFeld(i, o)!=0)
                    continue;
                assertTrue(g.getFeld(i, o)>=0);
                // an open empty cell has opened all its neighbours but the flagged one, and every
                // other open cell was reached from an open empty cell
                boolean fromEmpty=(i==empty[0] && o==empty[1]);
                for (int x=i-1; x<=i+1; x++)
                    for (int y=o-1; y<=o+1; y++) {
                        if (g.getFeld(i, o)==0)
                            assertTrue(g.getMaskFeld(x, y)!=1);
                        fromEmpty|=g.getMaskFeld(x, y)==0 && g.getFeld(x, y)==0;
                    }
                assertTrue(fromEmpty);
            }
    }

    @Test
    public void viewScrollsWhenCursorReachesBorder() {
        Game g=new Game(9, 9, 10);
        for (int i=0; i<10; i++) {
            g.moveCurser(1, 4);
            g.moveCurser(2, 4);
        }
        assertEquals(4, g.getCurserX());
        assertEquals(4, g.getOffsetX());
        assertEquals(4, g.getCurserY());
        assertEquals(4, g.getOffsetY());
        g.moveCurser(3, 0);
        g.moveCurser(0, 0);
        assertEquals(3, g.getCurserX());
        assertEquals(4, g.getOffsetX());
        for (int i=0; i<10; i++) {
            g.moveCurser(3, 0);
            g.moveCurser(0, 0);
        }
        assertEquals(0, g.getCurserX()+g.getOffsetX()+g.getCurserY()+g.getOffsetY());
    }

    private static int minesAround(Game g, int x, int y) {
        int n=0;
        for (int i=Math.max(x-1, 0); i<=Math.min(x+1, 8); i++)
            for (int o=Math.max(y-1, 0); o<=Math.min(y+1, 8); o++)
                if (g.getFeld(i, o)==-1)
                    n++;
        return n;
    }
}
