// Stand-in for the Umeng feedback SDK: the agent keeps the user's contact and one conversation
// per application in memory, so every screen of the app sees the same one (a new Application
// starts afresh); nothing is sent to a server. addDevReply stands in for the developer's side:
// its reply arrives with the conversation's next sync.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.Map;
import java.util.WeakHashMap;

public class FeedbackAgent {

    private static final Map<Context, Conversation> sConversations =
            new WeakHashMap<Context, Conversation>();
    private static final Map<Context, UserInfo> sUserInfos = new WeakHashMap<Context, UserInfo>();

    private final Context mApp;

    public FeedbackAgent(Context context) {
        mApp = context.getApplicationContext();
    }

    /** The developer answers the app's conversation; the reply comes with the next sync. */
    public static void addDevReply(Context context, String content) {
        conversation(context.getApplicationContext()).addDevReply(content);
    }

    private static synchronized Conversation conversation(Context app) {
        Conversation c = sConversations.get(app);
        if (c == null) {
            c = new Conversation();
            sConversations.put(app, c);
        }
        return c;
    }

    public Conversation getDefaultConversation() {
        return conversation(mApp);
    }

    public UserInfo getUserInfo() {
        synchronized (FeedbackAgent.class) {
            return sUserInfos.get(mApp);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        synchronized (FeedbackAgent.class) {
            sUserInfos.put(mApp, userInfo);
        }
    }
}
