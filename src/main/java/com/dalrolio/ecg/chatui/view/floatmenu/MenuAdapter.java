/*
 * Binds a list of MenuItem entries to RecyclerView rows for a PopupMenu. Each row layout holds
 * both an item part (icon, text, toggle) and a title part, and the item's type code decides which
 * one is visible. PopupMenu creates the adapter with its own item list and passes data, icon
 * visibility and listeners in through the setters, and bind time attaches those listeners to the
 * row. Icons come either from a resource id or from a URL that Glide loads, and a view tag stops
 * stale loads from landing on recycled rows.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolderHolder> {

    private Context mContext;
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
    private PopupMenu.OnMenuItemToggleStateChangedListener onItemToggleStateChangedListener;
    private List<MenuItem> menuItemList;
    /**
     * Owning popup; a row click calls its dismiss before the click listener runs.
     */
    private PopupMenu mTopRightMenu;
    /**
     * When false, every item row hides its icon view whatever the item's icon fields hold.
     */
    private boolean showIcon;

    public MenuAdapter(Context mContext,PopupMenu mPopupMenu,List<MenuItem> menuItemList,boolean showIcon) {
        this.mContext = mContext;
        this.mTopRightMenu = mPopupMenu;
        this.menuItemList = menuItemList;
        this.showIcon = showIcon;
    }

    /**
     * Keeps the passed list reference instead of copying it and refreshes all rows; a null list
     * gives zero rows through getItemCount.
     */
    public void setData(List<MenuItem> menuItems){
        this.menuItemList = menuItems;
        notifyDataSetChanged();
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuViewHolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_popup_menu_list_item,parent,false);
        return new MenuViewHolderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolderHolder holder, int position) {

        MenuItem menuItem = menuItemList.get(position);

        // Types 1 (channel item) and 2 (game-type item) render as icon/text/toggle rows; every
        // other type code, including 3 and 4, takes the title branch.
        if(menuItem.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE || menuItem.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL){
            holder.titleContainer.setVisibility(View.GONE);
            holder.itemContainer.setVisibility(View.VISIBLE);

            if(showIcon){
                holder.icon.setVisibility(View.VISIBLE);
                // A non-empty URL takes priority over the resource id.
                if (!TextUtils.isEmpty(menuItem.getIconUrl())) {
                    setIcon(holder.icon, menuItem.getIconUrl(), menuItem.getIcon());
                } else {
                    int res = menuItem.getIcon();
                    // Clamps a negative id to 0 before it reaches setImageResource, e.g. -1
                    // becomes 0.
                    res = Math.max(res, 0);
                    // Clearing the tag makes a Glide callback from an earlier URL on this recycled
                    // view fail its tag check, so it cannot replace the resource image.
                    holder.icon.setTag(R.id.popup_menu_avatar, null);
                    holder.icon.setImageResource(res);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.text.setText(menuItem.getContentStr());
            // Detach the old listener first: otherwise setChecked on a recycled holder would fire
            // the callback bound for a different item.
            holder.button.setOnCheckedChangeListener(null);
            holder.button.setChecked(menuItem.isToggleSelected());
            holder.button.invalidate();

            // Position captured at bind time; both callbacks below report this value rather than
            // reading the holder when the event happens.
            final int pos = holder.getAdapterPosition();

            // A listener is attached only if one was set before this bind; one set later takes
            // effect once rows are rebound, e.g. by setData.
            if(onItemToggleStateChangedListener != null){
                holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(onItemToggleStateChangedListener != null){
                            onItemToggleStateChangedListener.onMenuItemToggleChanged(pos, isChecked, buttonView, menuItem);
                        }
                    }
                });
            }

            if(onMenuItemClickListener != null){
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onMenuItemClickListener != null){
                            // Dismiss first, then notify, so the callback runs with the popup
                            // already closing.
                            mTopRightMenu.dismiss();
                            onMenuItemClickListener.onMenuItemClick(pos);
                        }
                    }
                });
            }

        } else {
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.itemContainer.setVisibility(View.GONE);
            // Titles are not clickable; clearing the listener stops a handler left from the
            // holder's earlier use as an item row.
            holder.container.setOnClickListener(null);

            // The top divider is hidden only for a channel title in the first row; INVISIBLE keeps
            // its space, and a game-type title at position 0 still shows the divider.
            if(position == 0 && menuItem.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_TITLE_CHANNEL){
                holder.titleTopDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.titleTopDivider.setVisibility(View.VISIBLE);
            }
            holder.title.setText(menuItem.getContentStr());
        }
    }

    /**
     * Tags the view with the url before loading; the completion callback sets the drawable only if
     * the tag still equals that url, so a result arrives too late if the view has since been
     * rebound to another URL or a resource, and is then dropped. A null view or empty url returns
     * without touching the view.
     */
    public static void setIcon(final ImageView view, String url, int holder) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // With the switch on, Glide is bound to the activity from ChatCommonManager when there is
        // one and to the view's context otherwise; with it off, to the view's context.
        RequestManager request = SwitchManager.get().isAndroidChatGlideContextOptEnable() ? Glide.with(ChatCommonManager.getInstance().getActivity() == null ? view.getContext() : ChatCommonManager.getInstance().getActivity()) : Glide.with(view.getContext());
        final String requestedUrl = url;
        view.setTag(R.id.popup_menu_avatar, requestedUrl);
        request.load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (requestedUrl.equals(view.getTag(R.id.popup_menu_avatar))) {
                            view.setImageDrawable(resource);
                        }
                    }
                });
    }

    /**
     * The pressed state uses idPressed and every other state uses idNormal; -1 leaves that state
     * without a drawable. Pressed is added first because StateListDrawable picks the first
     * matching entry and the empty set matches any state.
     */
    private StateListDrawable addStateDrawable(Context context, int idNormal, int idPressed) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * ViewHolder for RecyclerView to use.<br>
     * We just find views by their id, and nothing else.
     */
    class MenuViewHolderHolder extends RecyclerView.ViewHolder {
        /**
         * The root item view; item rows attach their click listener here, so the whole row is the
         * tap target.
         */
        ViewGroup container;
        /**
         * Show an icon for the corresponding menu item
         */
        ImageView icon;
        /**
         * Text of the menu item
         */
        TextView text;
        /**
         * Toggle button, manages the show state for the menu item
         */
        ToggleButton button;

        /**
         * container layer for content(text toggle button) for normal menu item
         * icon + text + toggle button
         */
        RelativeLayout itemContainer;

        /**
         * Title part, visible only for type codes other than 1 and 2, while itemContainer is
         * hidden.
         */
        LinearLayout titleContainer;

        View titleTopDivider;


        View titleBottomDivider;

        TextView title;

        MenuViewHolderHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
            icon = (ImageView) itemView.findViewById(R.id.popup_menu_avatar);
            text = (TextView) itemView.findViewById(R.id.popup_menu_content);
            button = (ToggleButton) itemView.findViewById(R.id.popup_menu_toggle);

            itemContainer = (RelativeLayout) itemView.findViewById(R.id.ecg_chatui_popup_menu_item_container);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.ecg_chatui_popup_menu_title_ll);
            titleTopDivider = itemView.findViewById(R.id.ecg_chatui_popup_menu_title_top_divider);
            titleBottomDivider = itemView.findViewById(R.id.ecg_chatui_popup_menu_title_bottom_divider);
            title = (TextView) itemView.findViewById(R.id.ecg_chatui_popup_menu_title);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible through setData(null), counts as empty.
        return menuItemList == null ? 0 : menuItemList.size();
    }

    /**
     * Set the callback for item clicking
     *
     * @param listener click listener
     */
    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Set the callback for item toggle state changing
     *
     * @param listener toggle state listener
     */
    public void setOnMenuItemToggleStateChanageListener(PopupMenu.OnMenuItemToggleStateChangedListener listener) {
        this.onItemToggleStateChangedListener = listener;
    }
}
