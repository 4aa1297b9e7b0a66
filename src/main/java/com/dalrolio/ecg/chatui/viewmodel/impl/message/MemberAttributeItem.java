/*
 * Wraps a message as a member attribute row of view type 7, whose title and content are both empty
 * text.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class MemberAttributeItem extends MessageItem {

	public MemberAttributeItem(IMessage message) {
		super(message);
	}

	public Spannable getAttributeTitle() {
		return new SpannableString("");
	}

	/**
	 * The side argument does not change the result, and each call returns a new empty spannable.
	 */
	public Spannable getAttributeContent(boolean side) {
		return new SpannableString("");
	}

	@Override
	public int getItemType() {
		// view type for the member attribute row
		return 7;
	}
}
