package com.torvidor.tsdk.notifier;

/**
 * Told when the player switches account in the channel's UI; no channel here reports it.
 */
public interface SwitchAccountNotifier {
}
