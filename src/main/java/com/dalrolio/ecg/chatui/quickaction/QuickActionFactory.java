/*
 * Turns the quick-action types a chat message supports into a popup menu anchored to a view, and
 * runs the chosen action when an item is tapped. createAndShow builds a popup and fills it through
 * wrap, which maps each type to an IQuickAction through BaseQuickAction.wrap. When the filled row
 * is wider than the screen, createAndShow rebuilds the popup in vertical layout. Each menu item is
 * an ActionItemWrap that keeps its IQuickAction, so QuickActionClick can find it by the tapped
 * position and call doAction.
 */
package com.dalrolio.ecg.chatui.quickaction;

import android.app.Activity;
import android.view.View;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.quickaction.impl.BaseQuickAction;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * 根据消息的 中支持的action数组 拼装成为ui 需要显示的 iquiuckaction 信息
 */
public class QuickActionFactory {

    public static void createAndShow(Activity activity,View anchorView, MessageItemView itemView, IMessage message){
        QuickAction quickAction = createQuickAction(activity);
        addQuickAction(quickAction,itemView,message);
        // The width is only known once the items are added, so the vertical fallback is chosen here.
        if (quickAction.isWiderThanScreen()) {
            // The widest item measured in the horizontal layout is carried into the vertical popup
            // so its rows keep that width; a value of 0 or less leaves the new popup's own
            // default.
            int maxItemWidth = quickAction.getMaxItemWidth();
            quickAction = new QuickAction(activity, 1);
            if (maxItemWidth > 0){
                quickAction.maxItemWidth = maxItemWidth;
            }
            // Items are added again because the new popup starts empty; wrap runs a second time
            // and builds fresh IQuickAction objects for it.
            addQuickAction(quickAction,itemView,message);
        }
        showQuickAction(quickAction,anchorView);
    }

    /**
     * Returns the horizontal popup unless it already reports being wider than the screen, in which
     * case a vertical popup is returned that carries over the measured item width.
     */
    private static QuickAction createQuickAction(Activity activity){
        // 0: horizontal layout, 1: vertical layout when horizontal does not fit the screen
        QuickAction quickAction = new QuickAction(activity, 0);
        int maxItemWidth = quickAction.getMaxItemWidth();
        if (quickAction.isWiderThanScreen()) {
            quickAction = new QuickAction(activity, 1);
            if (maxItemWidth > 0){
                quickAction.maxItemWidth = maxItemWidth;
            }
        }

        return quickAction;
    }
    private static void addQuickAction(QuickAction quickAction,MessageItemView itemView, IMessage message) {
        List<IQuickAction> list = wrap(itemView, message);
        for (IQuickAction iquickAction : list) {
            quickAction.addActionItem(new ActionItemWrap(iquickAction));
        }
    }

    private static void showQuickAction(QuickAction quickAction,View anchorView) {
        // Nothing is shown when no type produced an action, for example for a null message or one
        // with no supported types, so an empty popup never appears.
        if (quickAction != null && quickAction.getActionItems()!=null && quickAction.getActionItems().size()>0){
            // A new listener is attached on each show; it holds no state and reads the tapped item
            // back from the popup it is given.
            quickAction.setOnActionItemClickListener(new QuickActionClick());
            quickAction.currentTextView = anchorView;
            quickAction.show(anchorView);
        }

    }

    /**
     * Returns an empty list rather than null for a null message or a null or empty type list.
     * Types that BaseQuickAction.wrap maps to null, such as TOP on an audio message, are dropped,
     * so the result can be shorter than the type list.
     */
    private static List<IQuickAction> wrap(MessageItemView itemView, IMessage message) {
        List<IQuickAction> iquckActionList = new ArrayList<>();
        if (message == null){
            return iquckActionList;
        }
        List<QuickActionType> quickList = message.getSupportQuickAction();
        if (quickList == null || quickList.isEmpty()){
            return iquckActionList;
        }
        for (QuickActionType type : quickList) {
            IQuickAction quickAction = BaseQuickAction.wrap(itemView,message, type);
            if (quickAction != null){
                iquckActionList.add(quickAction);
            }
        }
        return iquckActionList;
    }

    private static class ActionItemWrap extends ActionItem{
        private IQuickAction iQuickAction;
        public ActionItemWrap(IQuickAction iQuickAction) {
            // The menu item's action id is the type's value(), and its title and icon come
            // straight from the wrapped action.
            super(iQuickAction.getAction().value(),iQuickAction.getTitle(),iQuickAction.getIcon());
            this.iQuickAction = iQuickAction;
        }

        public IQuickAction getQuickAction() {
            return iQuickAction;
        }
    }

    private static class QuickActionClick implements QuickAction.OnActionItemClickListener {

        public QuickActionClick() {
        }

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            handleItemClick(source, pos, actionId);
        }

        public void handleItemClick(QuickAction source, int pos, int actionId) {
            if (source == null){
                return ;
            }
            // The item is looked up by the tapped position; items that are not ActionItemWrap
            // carry no action and are ignored.
            ActionItem actionItem = source.getActionItem(pos);
            if (actionItem instanceof ActionItemWrap){
                IQuickAction quickAction = ((ActionItemWrap) actionItem).getQuickAction();
                if (quickAction != null) {
                    quickAction.doAction();
                }
            }
        }

    }

}
