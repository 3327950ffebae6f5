/*
 * Static, process-wide list of activities: pull appends only when absent, pop removes the first
 * one, and current returns the last.
 */
package com.fenrimex.team.funnybike.update;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {

    private static LinkedList<Activity> stack = new LinkedList<>();

    public static Activity pop() {
        return stack.isEmpty() ? null : stack.pop();
    }

    public static void pull(Activity act) {
        if (!stack.contains(act))
            stack.add(act);
    }

    public static Activity current() {
        // Throws NoSuchElementException on an empty list, unlike pop, which returns null.
        return stack.getLast();
    }
}
