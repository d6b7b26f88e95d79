/*
 * Delivery states of a message, stored by name in the status column.
 */
package com.meltador.android.util;

public enum MessageStatus
{
    SENT, DELIVERED, RECEIVED, SEEN
}
