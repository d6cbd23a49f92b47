// Stand-in for the Umeng feedback SDK: the agent keeps the user's contact and one conversation
// in memory; nothing is sent to a server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private final Conversation mDefaultConversation = new Conversation();
    private UserInfo mUserInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return mDefaultConversation;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
