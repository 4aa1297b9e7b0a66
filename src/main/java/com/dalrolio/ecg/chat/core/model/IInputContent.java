/*
 * Declares no methods, so it serves purely as a marker type.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IInputContent {
}
