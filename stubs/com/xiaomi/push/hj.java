/*
 * Stand-in for the push SDK's internals (com.xiaomi.push), which no registry serves: the kinds
 * of message the push channel carries, switched on by the app's copy of that code.
 */
package com.xiaomi.push;

public enum hj {
    Registration,
    UnRegistration,
    Subscription,
    UnSubscription,
    SendMessage,
    AckMessage,
    SetConfig,
    ReportFeedback,
    MultiConnectionBroadcast,
    MultiConnectionResult,
    Notification,
    Command
}
