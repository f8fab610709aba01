/*
 * Swaps System.out when constructed for a stream that records into a buffer and still prints each
 * line to the original output. The "Unity <- " lines can then be searched as a list. close must be
 * called to put the original stream back, or later tests keep writing into this buffer. waitFor
 * idles the main looper in 10 ms steps for up to 10 s.
 */
package com.fentenor.nationLib;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: collects what the Unity stand-in prints, and idles the main looper until a
 * condition holds (results of AsyncTasks arrive there).
 */
public class UnityMessages {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    public UnityMessages() {
        // Autoflush is on so that every println reaches the buffer at once. The override also
        // echoes each line, so output stays visible.
        System.setOut(new PrintStream(captured, true) {
            @Override
            public void println(String line) {
                super.println(line);
                original.println(line);
            }
        });
    }

    /** The messages sent so far, each as "object.method(message)". */
    public synchronized List<String> all() {
        List<String> messages = new ArrayList<>();
        // The whole buffer is split again on each call. Lines without the prefix are ordinary
        // output and are dropped, and the message is whatever follows the prefix.
        for (String line : captured.toString().split("\n"))
            if (line.startsWith("Unity <- "))
                messages.add(line.substring("Unity <- ".length()));
        return messages;
    }

    public boolean has(String message) {
        return all().contains(message);
    }

    public void close() {
        System.setOut(original);
    }

    public static void waitFor(BooleanSupplier condition) {
        // The loop fails with "timed out" once 10 s have passed without the condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Idling runs the work posted to the main thread, such as AsyncTask results, which is
            // what lets the condition become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
