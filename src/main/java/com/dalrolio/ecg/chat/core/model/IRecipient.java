/*
 * Identifies a recipient by name and id and exposes the wrapped value of type T.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IRecipient<T> {

    String getName();

    String getRecipientId();

    T getRecipient();
}
