/*
 * Random integer in the range min..max-1; max must be greater than min.
 */
package edu.beldetec.minesweeper;

import java.util.Random;

public class RandomI extends Random{
    public int nextNumber(int min, int max ) {
        // Example: nextNumber(0, 9) takes the remainder in -8..8, and its absolute value gives
        // 0..8.
        return min+Math.abs(this.nextInt()%(max-min));
    }
}
