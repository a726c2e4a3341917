/*
 * Keeps one minesweeper board as two equal-sized grids: myFeld holds the mines and neighbour
 * counts, and maskFeld holds what the player sees. The constructor fills both through createFeld,
 * and unHide, dropMine and checkWin then only change or read maskFeld. The cursor is relative to a
 * scrolled view, so the cell it points at is always cursor plus offset. Both getters return -2
 * outside the grid, and the neighbour counting and the recursive reveal rely on that to stop at
 * the edges without bounds checks.
 */
package edu.beldetec.minesweeper;

public class Game {
    // -1 = mine, otherwise number of neighbouring mines
    private int[][] myFeld;
    // 0 = open, 1 = hidden, 2 = flagged
    private int[][] maskFeld;
    private int feldSizeX;
    private int feldSizeY;
    private int curserX;
    private int curserY;
    private int offsetX;
    private int offsetY;

    public Game(int x, int y, int mines) {
        feldSizeX=x;
        feldSizeY=y;
        curserX=0;
        curserY=0;
        myFeld=new int[feldSizeX][feldSizeY];
        maskFeld=new int[feldSizeX][feldSizeY];
        createFeld(mines);
    }

    /**
     * Places the mines first and computes the counts afterwards, because a count is only correct
     * once every mine is in place.
     */
    private void createFeld(int amountMines) {
        RandomI myRandom=new RandomI();
        int x;
        int y;
        for(int i=0; i<feldSizeX; i++) {
            for(int o=0; o<feldSizeY; o++) {
                myFeld[i][o]=0;
            }
        }

        // Mines
        for (int i=0; i<amountMines; i++) {
            // nextNumber(0, feldSizeX) yields 0..feldSizeX-1, so every index is inside the grid.
            x=myRandom.nextNumber(0, feldSizeX);
            y=myRandom.nextNumber(0, feldSizeY);

            if (myFeld[x][y]==0)
                myFeld[x][y]=-1;
            else
                i--;
        }

        // Numbers
        for(int i=0; i<feldSizeX; i++) {
            for(int o=0; o<feldSizeY; o++) {
                // Only non-mine cells get a count, so a mine keeps -1. An out-of-range neighbour
                // reads as -2 and is never counted, so a corner cell checks only its three real
                // neighbours.
                if(getFeld(i, o)==0) {
                    if(getFeld(i-1, o)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i, o-1)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i+1, o)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i, o+1)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i-1, o-1)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i-1, o+1)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i+1, o+1)==-1)
                        myFeld[i][o]++;
                    if(getFeld(i+1, o-1)==-1)
                        myFeld[i][o]++;
                }
            }
        }

        // Every cell starts hidden (1), which unHide and checkWin both depend on.
        for(int i=0; i<feldSizeX; i++) {
                for(int o=0; o<feldSizeY; o++) {
                    maskFeld[i][o]=1;
                }
            }
    }

    public boolean checkWin() {
        for(int i=0; i<feldSizeX; i++) {
            for(int o=0; o<feldSizeY; o++) {
                // The game is won once no non-mine cell is still hidden (1); the mine cells may
                // stay hidden or flagged.
                if((getFeld(i, o)!=-1 && getMaskFeld(i, o)==1))
                    return false;
            }
        }
        return true;
    }

    /**
     * Acts only on hidden cells, so open (0), flagged (2) and out-of-range (-2) cells end the
     * recursion. Because the cell is opened before recursing, it is never visited twice.
     */
    public void unHide(int x, int y) {
        if(getMaskFeld(x, y)==1) {
            maskFeld[x][y]=0;
            // A numbered cell is opened but does not spread. Only cells with no neighbouring mines
            // open all eight neighbours, so the flood fill never reaches a mine.
            if(getFeld(x,y)>0)
                return;
            unHide(x+1, y);
            unHide(x+1, y+1);
            unHide(x, y+1);
            unHide(x-1, y+1);
            unHide(x-1, y);
            unHide(x-1, y-1);
            unHide(x, y-1);
            unHide(x+1, y-1);
        }
    }

    public void unHideAll() {
        for(int i=0; i<feldSizeX; i++) {
            for(int o=0; o<feldSizeY; o++) {
                    maskFeld[i][o]=0;
            }
        }
    }

    // direction: 0 = up, 1 = right, 2 = down, 3 = left; scrolls the view once the cursor reaches the border
    public void moveCurser(int direction, int border) {
        // border is a view-relative limit: when the cursor is at it, the view offset scrolls
        // instead, as long as the view has not reached the edge of the field.
        if(direction==0) {
            if(curserY>border)
                curserY--;
            else if(offsetY>0)
                offsetY--;
        }
        if(direction==1) {
            // Example with feldSizeX 9 and border 4: the cursor walks 0..4, then offsetX rises
            // while offsetX+4 < 8, so it stops at 4 and the cell under the cursor is never beyond
            // column 8.
            if(curserX<(feldSizeX-1)) {
                if(curserX<(border))
                    curserX++;
                else if(offsetX+curserX<(feldSizeX-1))
                    offsetX++;
            }
        }
        if(direction==2) {
            if(curserY<(feldSizeY-1)) {
               if(curserY < border)
                    curserY++;
                else if(offsetY + curserY < (feldSizeY - 1))
                    offsetY++;
            }
        }
        if(direction==3) {
            if(curserX>border)
                curserX--;
            else if(offsetX>0)
                offsetX--;
        }
    }

    /**
     * Toggles a flag on the absolute cursor cell. It returns 2 when a flag was placed, 1 when one
     * was removed and 0 for an open cell, and MineCan uses this value to adjust its mine counter.
     */
    public int dropMine() {
            if (getMaskFeld(curserX+offsetX,curserY+offsetY)==1) {
                maskFeld[curserX+offsetX][curserY+offsetY] = 2;
                return 2;
            }
            if (getMaskFeld(curserX+offsetX,curserY+offsetY)==2) {
                maskFeld[curserX+offsetX][curserY+offsetY] = 1;
                return 1;
            }
       return 0; 
    }

    /**
     * Any exception, including an out-of-range index, maps to -2. That value is neither a mine nor
     * a count, so callers can probe past the edges.
     */
    public int getFeld(int x, int y) {
        try {
            return myFeld[x][y];
        } catch (Exception e) {
            return -2;
        }
    }

    public int getMaskFeld(int x, int y) {
        try {
            return maskFeld[x][y];
        } catch (Exception e) {
            return -2;
        }
    }
    public int getFeldSizeX() {
        return feldSizeX;
    }

    public int getFeldSizeY() {
        return feldSizeY;
    }

    public int getCurserX() {
        return curserX;
    }

    public int getCurserY() {
        return curserY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
