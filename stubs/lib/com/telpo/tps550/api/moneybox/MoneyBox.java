// Stand-in for the till maker's cash drawer SDK, which no registry here serves: remembers whether
// the drawer is open; its battery is low only when a test says so.
package com.telpo.tps550.api.moneybox;

public class MoneyBox {

    private static volatile boolean open;

    private static boolean lowBattery;

    /** Opens the drawer: 0, or -3 when the battery is too low. */
    public static int open() {
        if (lowBattery) {
            return -3;
        }
        open = true;
        return 0;
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }

    public static void setLowBattery(boolean low) {
        lowBattery = low;
    }
}
