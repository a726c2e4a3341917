/*
 * Draws the game on a phone Canvas and turns key presses into moves on a Game. While myGame is
 * null it shows the start screen, and FIRE then starts a new 9x9 game with a TimeThread that
 * reports the elapsed seconds through drawTime. The MIDlet's commands reach it through mineButton
 * and exitButton. Winning, hitting a mine or exiting stops the timer, and winning or exiting also
 * sets myGame back to null, which returns the canvas to the menu.
 */
package edu.beldetec.minesweeper;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MineCan extends Canvas {
    /**
     * Pixel origin of the board. The grid lines are drawn 6 pixels to its left, and the digits sit
     * at the origin itself.
     */
    private int xOffset;
    private int yOffset;
    /**
     * Number of whole 15-pixel cells that fit on the screen, less one. This is used as the
     * cursor's scroll border.
     */
    private int viewableSizeX;
    private int viewableSizeY;
    /**
     * Number of cells actually drawn: the smaller of the field size and the viewable size.
     */
    private int sizeX;
    private int sizeY;
    private int feldOffsetX;
    private int feldOffsetY;
    /**
     * Counts the mines minus the flags placed, as shown beside the time.
     */
    private int amountMines;
    private long time;
    private Thread myThread;
    private TimeThread myTimeThread;
    private Game myGame=null;
    private MineSweeper myMineSweeper;
    private Image myStartScreen;

    public MineCan(MineSweeper newMinesweeper) {
        myMineSweeper=newMinesweeper;
        try {		
			// If the image cannot be loaded, myStartScreen stays null and drawMenu skips it.
			myStartScreen=Image.createImage("/edu/beldetec/minesweeper/images/start.jpg");
		} catch (IOException e) {}
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(myGame!=null)
            drawGame(g);
        else
            drawMenu(g);
    }

    protected void keyPressed(int code)
    {
        int action = getGameAction(code);
        switch (action) {
            case DOWN:
                // The border viewableSizeY-1 lets the cursor reach the last visible row before the
                // view starts scrolling. UP and LEFT use 0, so they scroll once the cursor is at
                // the top or left edge.
                if (myGame!=null)
                    myGame.moveCurser(2, viewableSizeY -1);
                break;
            case LEFT:
                if (myGame!=null)
                    myGame.moveCurser(3, 0);
                break;
            case RIGHT:
                if (myGame!=null)
                    myGame.moveCurser(1, viewableSizeX -1);
                break;
            case UP:
                if (myGame!=null)
                    myGame.moveCurser(0, 0);
                break;
            case FIRE:
                if (myGame==null)
                    startGame();
                else {
                    // hidden mine hit: reveal everything and stop the clock
                    if (myGame.getFeld(myGame.getCurserX()+myGame.getOffsetX(), myGame.getCurserY()+myGame.getOffsetY())== -1&& myGame.getMaskFeld(myGame.getCurserX()+myGame.getOffsetX(), myGame.getCurserY()+myGame.getOffsetY())== 1) {
                        myGame.unHideAll();
                        myTimeThread.stop();
                        repaint();
                    } else {
                            myGame.unHide(myGame.getCurserX()+myGame.getOffsetX(), myGame.getCurserY()+myGame.getOffsetY());
                        if (myGame.checkWin()) {
                            myTimeThread.stop();
                            // Clearing the game sends the next paint to the menu.
                            myGame=null;
                            repaint();
                        }
                    }
                }
                break;
            default:
                break;
        }        
        repaint();
    }

    private void drawMenu(Graphics g) {
        if (myStartScreen!=null)
        	g.drawImage(myStartScreen, (getWidth()-myStartScreen.getWidth())/2, (getHeight()-myStartScreen.getHeight())/2, 0);
        // The red frame shows while the timer thread is still alive. After stop, it lasts until
        // the thread's current one-second sleep ends.
        if(myThread!=null)
            if(myThread.isAlive()) {
                g.setColor(250, 0, 0);
                g.drawRect(20, 40, 50, 80);
            }
    }

    private void drawGame(Graphics g) {
        g.setColor(200, 200, 200);
        g.drawString(String.valueOf(time), 0, 0, 0);
        g.setColor(200, 200, 200);
        g.drawString(String.valueOf(amountMines), 40,0,0);
        feldOffsetX=myGame.getOffsetX();
        feldOffsetY=myGame.getOffsetY();
        g.setColor(230,230,230);
        g.fillRect(xOffset -6, yOffset, sizeX *15, sizeY *15);
        g.setColor(150,150,150);
        // Draws sizeX+1 vertical and sizeY+1 horizontal lines, so every drawn cell is closed on
        // all four sides.
        for (int i=0; i<sizeX+1; i++)
            g.drawLine(i*15+ xOffset -6, yOffset, i*15+ xOffset -6, sizeY *15+ yOffset);
        for (int i=0; i<sizeY +1; i++)
            g.drawLine(xOffset -6, i*15+ yOffset, sizeX*15+ xOffset -6, i*15+ yOffset);
        g.setColor(200, 0, 0);
        // Cell contents are drawn first and the hidden tiles are painted over them afterwards, so
        // digits and the letter B show only on open cells.
        for (int i=0; i<sizeX; i++) {
            for (int o=0; o<sizeY; o++) {
                int tmpFeld=myGame.getFeld(i+feldOffsetX, o+feldOffsetY);
                if(tmpFeld>0)
                    g.drawString(String.valueOf(tmpFeld), i*15+ xOffset, o*15+ yOffset, 0);
                if(tmpFeld==-1)
                    g.drawString("B", i*15+ xOffset, o*15+ yOffset, 0);
            }
        }
        for (int i=0; i<sizeX; i++) {
            for (int o=0; o<sizeY; o++) {
                int tmpFeld=myGame.getMaskFeld(i+feldOffsetX, o+feldOffsetY);
                if(tmpFeld==1)
                    drawHidden(i*15+ xOffset -6, o*15+ yOffset, g);
                if(tmpFeld==2) {
                    drawHidden(i*15+ xOffset -6, o*15+ yOffset, g);
                    drawMine(i*15+ xOffset -6, o*15+ yOffset, g);
                }
            }
        }
        // The cursor is drawn at its view-relative position without the offset, because the board
        // is already drawn shifted by that offset.
        drawCurser(myGame.getCurserX()*15+ xOffset -6, myGame.getCurserY()*15+ yOffset, g);
    }

    private void drawHidden(int x, int y, Graphics g) {
        g.setColor(250, 250, 250);
        g.drawLine(x+1, y+1, x+14, y+1);
        g.drawLine(x+1, y+1, x+1, y+14);
        g.setColor(50,50, 50);
        g.drawLine(x+14, y+2, x+14,y+14);
        g.drawLine(x+2, y+14, x+14,y+14);
        g.setColor(230,230,230);
        g.fillRect((x+2), y+2, 12,12);
    }

    private void drawMine(int x, int y, Graphics g) {
        g.setColor(200, 0, 0);
        g.drawRect(x+7, y+3, 1, 3);
        g.drawRect(x+5, y+4, 1, 1);
        g.setColor(0,0,0);
        g.drawRect(x+8, y+6, 0, 3);
        g.drawRect(x+6, y+10, 3, 1);
        g.drawRect(x+4, y+11, 7, 1);
    }

    private void drawCurser(int x, int y, Graphics g) {
        g.setColor(0,0,200);
        g.drawLine(x+1, y+1, x+14, y+14);
        g.drawLine(x+14, y+1, x+1, y+14);
    }

    public void mineButton() {
        if (myGame!=null) {
            int tmp=myGame.dropMine();
            // Placing a flag (2) lowers the counter and removing one (1) raises it, so the counter
            // can go negative when more flags than mines are set.
            if (tmp==2)
                amountMines--;
             if(tmp==1)
                 amountMines++;
            repaint();
        }
    }

    public void exitButton() {
        // In the menu this ends the application. During a game it only abandons the game and stops
        // the timer.
        if (myGame==null)
            myMineSweeper.destroyApp(true);
        else {
            myGame=null;
            myTimeThread.stop();
            repaint();
        }
    }

    /**
     * Called from the timer thread with whole seconds. It only stores the value and requests a
     * repaint.
     */
    public void drawTime(long newtime) {
        time=newtime;
        repaint();
    }

    private void startGame() {
        int mines = 10;
        myGame=new Game(9, 9, mines);
        amountMines=mines;
        time=0;
        xOffset=6;
        yOffset=15;
        myTimeThread=new TimeThread(this);
        myThread=new Thread(myTimeThread);
        myThread.start();
        // Example: on a 176x208 screen, viewableSizeX is 176/15-1 = 10 and viewableSizeY is
        // 208/15-1 = 12, so the whole 9x9 field fits. xOffset then becomes 6+(176-135)/2 = 26,
        // which centres the grid at x = 20.
        viewableSizeX=getWidth()/15-1;
        viewableSizeY=getHeight()/15-1;
        sizeX =myGame.getFeldSizeX();
        sizeY=myGame.getFeldSizeY();
        sizeX = sizeX >viewableSizeX? viewableSizeX : sizeX;
        sizeY =sizeY>viewableSizeY? viewableSizeY :sizeY;
        xOffset+=(getWidth()-sizeX*15)/2;
    }
}
