/*
 * Stand-in for the push SDK's internals (com.xiaomi.push), which no registry serves: the error
 * for a malformed protocol-buffer message, caught by the app's copy of that code.
 */
package com.xiaomi.push;

import java.io.IOException;

public class d extends IOException {

    public d(String message) {
        super(message);
    }
}
