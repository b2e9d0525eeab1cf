/*
 * Stand-in for the push SDK's internals (com.xiaomi.push), which no registry serves: the kinds
 * of device information the app's copy of that code collects.
 */
package com.xiaomi.push;

public enum hl {
    AppIsInstalled
}
