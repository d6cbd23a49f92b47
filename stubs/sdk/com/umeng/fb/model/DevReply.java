// Stand-in for the Umeng feedback SDK: a reply written by the developer (none arrive here).
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}
