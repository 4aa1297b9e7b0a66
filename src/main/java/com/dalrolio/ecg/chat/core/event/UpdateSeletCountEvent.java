/*
 * Marker event with no fields, so only its type carries meaning to receivers.
 */
package com.dalrolio.ecg.chat.core.event;

public class UpdateSeletCountEvent {
}
