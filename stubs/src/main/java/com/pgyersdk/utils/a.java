/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): runs a report task on its own thread.
 */
package com.pgyersdk.utils;

public class a {

    public static void a(Runnable task) {
        new Thread(task, "Pgyer").start();
    }
}
