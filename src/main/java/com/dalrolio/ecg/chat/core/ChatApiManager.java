/*
 * Serves as the process-wide entry point of the chat module, owning one instance of each manager
 * and operation API and handing them out through getters. The singleton is built through a holder
 * class, so construction, and with it every eagerly initialised field, happens on the first
 * getInstance call. Five APIs are instead created on first request inside synchronized getters.
 * getPersistence resolves the current user on every call rather than caching a store.
 */
package com.dalrolio.ecg.chat.core;

import com.lanvetor.util.SyncServerTimeWebSocketListener;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.api.impl.GameApiImpl;
import com.dalrolio.ecg.chat.core.config.ChatConfigManager;
import com.dalrolio.ecg.chat.core.config.UserSettingManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.transport.channel.ChannelOperationApi;
import com.dalrolio.ecg.chat.core.transport.impl.ChannelOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.impl.GroupOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.impl.UserOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.user.UserOperationApi;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.filetransfer.FileTransferManager;
import com.dalrolio.ecg.chat.keyTwdServerAndKvkMap.KeyTwdServerAndKvkMapApi;
import com.dalrolio.ecg.chat.keyTwdServerAndKvkMap.KeyTwdServerAndKvkMapImpl;
import com.dalrolio.ecg.chat.persistence.Persistence;
import com.dalrolio.ecg.chat.persistence.PersistenceManager;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.api.ChatOperationApi;
import com.dalrolio.ecg.chat.service.api.UserSettingApi;
import com.dalrolio.ecg.chat.service.api.impl.ChatHistoryApiImpl;
import com.dalrolio.ecg.chat.service.api.impl.ChatOperationApiImpl;
import com.dalrolio.ecg.chat.service.api.impl.UserSettingApiImpl;
import com.dalrolio.ecg.chat.translate.TranslateApi;
import com.dalrolio.ecg.chat.translate.impl.TranslateApiImpl;
import com.dalrolio.ecg.chat.user.UserManager;

public class ChatApiManager {
    private static final String TAG = "ChatApiManager";
    /**
     * The JVM initialises this nested class only when getInstance first touches it, and class
     * initialisation is thread-safe, so exactly one ChatApiManager is built without explicit
     * locking.
     */
    private static class Instance {
        public final static ChatApiManager instance = new ChatApiManager();
    }

    public static ChatApiManager getInstance() {
        return Instance.instance;
    }
    /**
     * Private so the holder is the only creator; the field initialisers below run as part of this
     * constructor, so a failure in any of them fails the first getInstance call.
     */
    private ChatApiManager() {
    }

    private final ChatConfigManager configManager = new ChatConfigManager();
    private final UserSettingManager userSettingManager = new UserSettingManager();
    private final ConversationManager conversationManager = new ConversationManager();
    /**
     * GroupManager receives its own GroupOperationApiImpl, which this class keeps no reference to,
     * unlike the channel and user operation APIs held in fields below.
     */
    private final GroupManager groupManager = new GroupManager(new GroupOperationApiImpl());
    private final FriendManager friendManager = new FriendManager();
    private final GameApi gameApi = new GameApiImpl();
    private final PersistenceManager persistenceManager = new PersistenceManager();
    private final FileTransferManager fileTransferManager = new FileTransferManager();
    private TranslateApi translateApi;
    /**
     * Compile-time constant, so the value 3 is copied into any class that reads it.
     */
    public static final int RETRY_COUNT = 3;
    private final ChatDotManager chatDotManager = new ChatDotManager();

    private final ChannelOperationApi channelOpApi = new ChannelOperationApiImpl();
    private final UserOperationApi userOpApi = new UserOperationApiImpl();

    private final LoginHandler loginHandler = new LoginHandler();

    private final SyncServerTimeWebSocketListener syncServerTimeWebSocketListener= new SyncServerTimeWebSocketListener();

    private UserSettingApi userSettingApi;

    private ChatOperationApi chatOpApi;
    private ChatHistoryApi chatHistoryApi;
    private KeyTwdServerAndKvkMapApi keyTwdServerAndKvkMapApi;

    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public UserSettingManager getUserSettingManager() {
        return userSettingManager;
    }

    /**
     * Because the method is synchronized, the null check and the creation happen as one step, so
     * concurrent first calls share a single TranslateApiImpl. The other lazy getters follow the
     * same pattern and lock the same monitor, this singleton.
     */
    public synchronized TranslateApi getTranslate() {
        if (translateApi == null) {
            translateApi = new TranslateApiImpl();
        }
        return translateApi;
    }

    public GameApi getGameManager() {
        return gameApi;
    }

    public ChatDotManager getDot() {
        return chatDotManager;
    }

    public Persistence getPersistence() {
        // The user id is looked up on each call, so the result follows whichever user UserManager
        // reports at that moment; a caller that keeps the returned Persistence still holds it
        // after the user changes.
        String userId = UserManager.getInstance().getCurrentUserId();
        return persistenceManager.getPersistence(userId);
    }

    public FileTransferManager getFileTransfer() {
        return fileTransferManager;
    }

    public ChatConfigManager getConfigManager() {
        return configManager;
    }

    public ChannelOperationApi getChannelOp() {
        return channelOpApi;
    }

    public synchronized ChatOperationApi getChatOp() {
        if (chatOpApi == null) {
            chatOpApi = new ChatOperationApiImpl();
        }
        return chatOpApi;
    }

    public synchronized UserSettingApi getUserSettingOp() {
        if (userSettingApi == null) {
            userSettingApi = new UserSettingApiImpl();
        }
        return userSettingApi;
    }

    public UserOperationApi getUserOpApi() {
        return userOpApi;
    }

    /**
     * Created along with the singleton, so every caller receives the same listener instance.
     */
    public SyncServerTimeWebSocketListener getSyncServerTimeWebSocketListener(){
        return syncServerTimeWebSocketListener;
    }

    public synchronized ChatHistoryApi getChatHistoryApi() {
        if (chatHistoryApi == null) {
            chatHistoryApi = new ChatHistoryApiImpl();
        }
        return chatHistoryApi;
    }

    /**
     * Created on first request like the other lazy APIs, so the KeyTwdServerAndKvkMapImpl
     * constructor runs only when some caller needs it.
     */
    public synchronized KeyTwdServerAndKvkMapApi getKeyOp() {
        if (keyTwdServerAndKvkMapApi == null) {
            keyTwdServerAndKvkMapApi = new KeyTwdServerAndKvkMapImpl();
        }
        return keyTwdServerAndKvkMapApi;
    }
}
