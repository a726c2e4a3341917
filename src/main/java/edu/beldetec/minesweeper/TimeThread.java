/*
 * A timer that wakes about once a second and reports to the canvas the whole seconds elapsed since
 * it was created. stop only clears the flag, so the loop ends after its current sleep and one last
 * drawTime.
 */
package edu.beldetec.minesweeper;

import java.util.Date;

public class TimeThread implements Runnable{
    private Date myDate=new Date();
    private MineCan myMineCan;
    private long startTime=myDate.getTime();
    private long nowTime;
    private long time;
    private long oldTime = startTime;
    private volatile boolean run;

    public TimeThread(MineCan can)  {
        myMineCan=can;
        run=true;
    }

    public void run() {
        while(run) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            // The time is measured from startTime instead of adding one per loop, so a delay in
            // waking does not build up into drift.
            time= System.currentTimeMillis()-startTime;
            myMineCan.drawTime(time/1000);
        }
    }
    public void stop() {
        run=false;
    }
}
