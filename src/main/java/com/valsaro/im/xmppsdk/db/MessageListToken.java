/*
 * Gives Gson the runtime type List<BodyElement>, captured by subclassing TypeToken, for parsing
 * MSGBODY.
 */
package com.valsaro.im.xmppsdk.db;

import com.google.gson.reflect.TypeToken;
import com.valsaro.im.xmppsdk.message.body.BodyElement;

import java.util.List;

class MessageListToken extends TypeToken<List<BodyElement>> {
    final MessageDao dao;

    MessageListToken(MessageDao dao) {
        this.dao = dao;
    }
}
