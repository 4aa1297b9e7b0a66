/*
 * Empty FileProvider subclass that inherits all of its file-sharing behaviour unchanged.
 */
package com.dalrolio.ecg.chatui.provider;

import androidx.core.content.FileProvider;

public class ChatFileProvider extends FileProvider {
}
