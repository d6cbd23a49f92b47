// Stand-in for the Umeng feedback SDK: a developer's reply (FeedbackAgent.addDevReply).
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}
