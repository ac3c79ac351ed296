/*
 * A small replacement for the passcode keypad library com.nirigo.mobile.view.passcode, which is
 * not served by a registry reached here. It holds only what the app's PIN screen
 * (PasscodeActivity) uses: a key's name and its input type.
 */
package com.nirigo.mobile.view.passcode.models;

/**
 * One key of a passcode keypad: the name shown on it and what pressing it does.
 */
public class PasscodeItem {

    /**
     * A digit key: its name is the digit it enters.
     */
    public static final int TYPE_NUMBER = 0;
    /**
     * Removes the last digit entered.
     */
    public static final int TYPE_DELETE = 1;
    /**
     * A blank cell that does nothing, used to line up the keypad.
     */
    public static final int TYPE_EMPTY = 2;

    private final String name;
    private final int input;

    public PasscodeItem(String name, int input) {
        this.name = name;
        this.input = input;
    }

    public String getName() {
        return name;
    }

    public int getInput() {
        return input;
    }
}
