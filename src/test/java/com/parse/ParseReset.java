package com.parse;

/**
 * Test helper: Parse keeps its setup in statics, and the app initializes it in every
 * Application.onCreate, so tests that boot the app undo it afterwards.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
