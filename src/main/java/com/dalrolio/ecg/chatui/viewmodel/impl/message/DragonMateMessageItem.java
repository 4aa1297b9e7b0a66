package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * Row model for a mate report message; only its view type differs from the base item.
 */
public class DragonMateMessageItem extends MessageItem {

	public DragonMateMessageItem(IMessage message) {
		super(message);
	}

	@Override
	public int getItemType() {
		// view type for the left or right variant of the mate report row
		return isLeft() ? 8 : 9;
	}
}
