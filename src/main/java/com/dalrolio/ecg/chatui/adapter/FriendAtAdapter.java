/*
 * Supplies friend suggestions for an @-mention text box: each row shows the friend's text and
 * avatar. The filter keeps friends whose name, or any space-separated word of it, starts with what
 * follows the last '@'. isFilterCondition is the per-item test given to BaseFilterAdapter. When a
 * suggestion is picked, FriendAtFilter turns it back into the friend's name.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

public class FriendAtAdapter extends BaseFilterAdapter<IFriend> {

    public FriendAtAdapter(Context context, int resource) {
        super(context, resource);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public FriendAtAdapter(Context context, int resource, IFriend[] objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId, IFriend[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public FriendAtAdapter(Context context, int resource, List<IFriend> objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId, List<IFriend> objects) {
        super(context, resource, textViewResourceId, objects);
    }


    /**
     * Follows the ArrayAdapter pattern: it reuses convertView when given and takes the TextView
     * either as the whole row (mFieldId 0) or by id. It fails at once if that view is missing or
     * is not a TextView. The row text is the item's toString, unless the item is itself a
     * CharSequence.
     */
    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;
        AvatarView avatarView;

        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);

                if (text == null) {
                    throw new RuntimeException("Failed to find view with ID "
                            + mContext.getResources().getResourceName(mFieldId)
                            + " in item layout");
                }
            }

            // The avatar container is looked up by a fixed id, so the row layout must contain it.
            avatarView = view.findViewById(R.id.ecg_chatui_avater_container);
        } catch (ClassCastException e) {
            SDKLog.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        IFriend item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        ChatUIManager.get().getAvatar().setAvatar(avatarView, item);
        return view;
    }

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new FriendAtFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isFilterCondition(IFriend item, String atName) {
        if (item == null || TextUtils.isEmpty(item.getName())) {
            return false;
        }

        if (!hasAtPrefix(atName)) {
            return false;
        }
        atName = getAtPrefix(atName);
        if (TextUtils.isEmpty(atName)) {
            return true;
        }

        String name = item.getName().toLowerCase();
        if (name.startsWith(atName)) {
            return true;
        } else {
            String[] names = name.split(" ");
            for (String s : names) {
                if (s.startsWith(atName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class FriendAtFilter extends CustomFilter {

        /**
         * Gives the text that replaces the typed query when a suggestion is chosen: the friend's
         * name for an IFriend result, otherwise the value's string form, and an empty string for
         * null.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue == null) {
                return "";
            }

            StringBuffer value = new StringBuffer();
            if (resultValue instanceof IFriend) {
                value.append(((IFriend) resultValue).getName());
            } else {
                value.append(resultValue);
            }
            return value;
        }
    }

    private boolean hasAtPrefix(CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) {
            return false;
        }
        String str = sequence.toString();
        final int atIndex = str.lastIndexOf("@");
        return atIndex >= 0 && atIndex < str.length();
    }

    /**
     * Lowercases only the prefix, while isFilterCondition lowercases the name, so the comparison
     * is case-insensitive. Returns null when the text has no '@'.
     */
    private String getAtPrefix(CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) {
            return null;
        }
        String str = sequence.toString();
        final int atIndex = str.lastIndexOf("@");
        return (atIndex >= 0 && atIndex < str.length()) ? str.substring(atIndex + 1).toLowerCase() : null;
    }
}
