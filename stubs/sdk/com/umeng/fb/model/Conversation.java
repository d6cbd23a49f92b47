// Stand-in for the Umeng feedback SDK: a feedback conversation kept in memory. sync() marks the
// user's new replies as sent and reports no new developer replies.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {

        void onReceiveDevReply(List<DevReply> replyList);

        void onSendUserReply(List<Reply> replyList);
    }

    private final List<Reply> mReplies = new ArrayList<Reply>();
    private int mSentCount;

    public void addUserReply(String content) {
        mReplies.add(new Reply(content));
    }

    public List<Reply> getReplyList() {
        return mReplies;
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(mReplies.subList(mSentCount, mReplies.size()));
        mSentCount = mReplies.size();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }
}
