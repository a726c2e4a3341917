/*
 * Application entry point: it builds the canvas, attaches the Exit and Mine commands and routes
 * them to the canvas's exitButton and mineButton. startApp shows the canvas. destroyApp clears the
 * display and reports that the MIDlet has ended, and the canvas also calls it when Exit is chosen
 * from the menu.
 */
package edu.beldetec.minesweeper;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MineSweeper extends MIDlet implements CommandListener {

    private Display myDisplay;
    private MineCan myCanvas;
    private Command myCommandExit=new Command("Exit", Command.EXIT, 1);
    private Command myCommandMine=new Command("Mine", Command.ITEM, 2);

    public MineSweeper() {
        myDisplay=Display.getDisplay(this);
        myCanvas=new MineCan(this);
        myCanvas.setCommandListener(this);
        myCanvas.addCommand(myCommandExit);
        myCanvas.addCommand(myCommandMine);
    }

    protected void destroyApp(boolean unconditional){
        myDisplay.setCurrent(null);
        notifyDestroyed();
    }
    protected void pauseApp(){
    }
    protected void startApp()throws MIDletStateChangeException{
        myDisplay.setCurrent(myCanvas);
    }

    public void commandAction(Command com, Displayable dis) {
        // Compares by identity, which works because these are the two Command objects that were
        // added to the canvas.
        if(com==myCommandExit) {
            myCanvas.exitButton();
        }
        if(com==myCommandMine) {
            myCanvas.mineButton();
        }
    }
}
