// Stand-in for the Umeng feedback SDK: a feedback conversation kept in memory. sync() marks the
// user's new replies as sent and brings in the developer's replies added since the last sync
// (FeedbackAgent.addDevReply), appending them to the reply list.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {

        void onReceiveDevReply(List<DevReply> replyList);

        void onSendUserReply(List<Reply> replyList);
    }

    private final List<Reply> mReplies = new ArrayList<Reply>();
    private final List<DevReply> mPendingDevReplies = new ArrayList<DevReply>();
    private int mSentCount;

    public void addUserReply(String content) {
        mReplies.add(new Reply(content));
    }

    /** Stand-in only: a developer's reply waiting for the next sync. */
    public synchronized void addDevReply(String content) {
        mPendingDevReplies.add(new DevReply(content));
    }

    public List<Reply> getReplyList() {
        return mReplies;
    }

    /**
     * Finishes and calls the listener before returning; the SDK syncs with its server in the
     * background and answers later.
     */
    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(mReplies.subList(mSentCount, mReplies.size()));
        List<DevReply> received;
        synchronized (this) {
            received = new ArrayList<DevReply>(mPendingDevReplies);
            mPendingDevReplies.clear();
        }
        mReplies.addAll(received);
        mSentCount = mReplies.size();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(received);
        }
    }
}
