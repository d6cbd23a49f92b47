/*
 * Robolectric tests that drive ChatActivity between the seller and the buyer BUYER, checking both
 * what reaches buyerInbox and what the chat's adapter shows. Each chat is opened the way the app
 * opens it, from the intent IntentUtils.jumpToIM starts. Most tests go through openSignedIn, which
 * signs the seller in, connects the buyer and binds before the screen is built. Sends and
 * deliveries finish after the clicks, so results are polled with waitFor, and messages are looked
 * up again by their text on each poll.
 */
package com.valsaro.weshop.module.newim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.body.TextBody;
import com.valsaro.weshop.R;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.newim.view.ShowBigImageActivity;
import com.valsaro.weshop.module.newim.view.photoview.PhotoView;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.stub.ImState;
import com.valsaro.weshop.stub.XmppServer;
import com.valsaro.weshop.utils.IntentUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen with a buyer, as an order or the conversation list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ImTestSupport {

    /**
     * The plain Activity only acts as the caller. The intent jumpToIM starts from it is taken off
     * its shadow, so ChatActivity gets the same extras the app would give it.
     */
    private ChatActivity openChat() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        C2CIMParams params = new C2CIMParams();
        params.setmUid(BUYER);
        params.setmNick("买家小王");
        IntentUtils.jumpToIM(from, params);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of the first body element. A body that is not text, or a message with no
     * body, throws here and gives null, so find passes over it.
     */
    private static String text(ChatMessage m) {
        try {
            return TextBody.fromElement(m.getBodyList().get(0)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the first message in the adapter whose text equals text, or null. Callers repeat it on
     * every poll because the list can be replaced.
     */
    private static ChatMessage find(ChatActivity chat, String text) {
        for (ChatMessage m : chat.adapter.getData()) {
            if (text.equals(text(m))) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void sendsAndReceivesWithReceipt() throws Exception {
        final ChatActivity chat = openSignedIn();
        type(chat, "您好，在的");
        waitFor(() -> buyerInbox.size() == 1);
        // The wire body wraps the text in a txt element and writes its angle brackets as ^lt; and
        // ^gt;.
        assertEquals("^lt;txt^gt;您好，在的^lt;/txt^gt;", buyerInbox.get(0).getBody());
        waitFor(() -> find(chat, "您好，在的") != null
                && find(chat, "您好，在的").getStatus() == MessageStatus.SUCCESS);

        buyerSays("多少钱？");
        waitFor(() -> find(chat, "多少钱？") != null);
    }

    private ChatActivity openSignedIn() throws Exception {
        signInSeller();
        connectBuyer();
        bindOnce();
        final ChatActivity chat = openChat();
        final TextView title = (TextView) chat.findViewById(R.id.tv_title);
        // contentEquals compares the title's CharSequence by content, whatever its type. The title
        // matching the nick set in openChat shows that the chat has read its params.
        waitFor(() -> "买家小王".contentEquals(title.getText()));
        return chat;
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** The row of m as the list shows it. */
    private static View row(ChatActivity chat, ChatMessage m) {
        // Builds a new row with no view to reuse, for the position of m in the adapter's data.
        return chat.adapter.getView(chat.adapter.getData().indexOf(m), null, chat.mListView);
    }

    @Test
    public void emptyOrOverlongTextIsNotSent() throws Exception {
        ChatActivity chat = openSignedIn();
        // Three spaces count as empty. 251 copies of one character are one over the 250 that the
        // second toast names.
        type(chat, "   ");
        assertEquals("请输入发送信息！", ShadowToast.getTextOfLatestToast());
        type(chat, new String(new char[251]).replace('\0', '字'));
        assertEquals("发送消息内容超过250字符，请分条发送", ShadowToast.getTextOfLatestToast());
        // A send that must not happen cannot be awaited. A fixed pause gives any send time to
        // reach buyerInbox before both lists are checked empty.
        Thread.sleep(300);
        assertTrue(buyerInbox.isEmpty() && chat.adapter.getData().isEmpty());
    }

    @Test
    public void pictureIsUploadedSentAndOpensFullSize() throws Exception {
        final ChatActivity chat = openSignedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File jpg = new File(chat.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.myphoto).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), album.getComponent().getClassName());
        // Gives the answer that PickerTest shows SelectPicActivity returning: the chosen path
        // under img_url.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("img_url", jpg.getAbsolutePath()));

        waitFor(() -> buyerInbox.size() == 1);
        String body = buyerInbox.get(0).getBody();
        assertTrue(body, body.startsWith("^lt;img ") && body.contains("url=^quot;http://s0.img.example/bbim/"));
        // A reload from the store replaces the list's messages, so the shown one is read each time.
        waitFor(() -> chat.adapter.getData().get(0).getStatus() == MessageStatus.SUCCESS);
        final ChatMessage sent = chat.adapter.getData().get(0);

        // With the local file gone, the drawable awaited at the end cannot come from it. The
        // full-size screen gets the sent message's url as remotepath.
        jpg.delete();
        row(chat, sent).findViewById(R.id.iv_chat_item_pic).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(sent.getUrl(), full.getStringExtra("remotepath"));
        ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class, full).setup().get();
        final PhotoView photo = (PhotoView) big.findViewById(R.id.image);
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void unreceiptedMessageFailsAndIsResent() throws Exception {
        final ChatActivity chat = openSignedIn();
        // Receipts are turned off before sending, yet the wait below still expects the stanza in
        // buyerInbox.
        XmppServer.of(backend).receipts = false;
        type(chat, "发货了");
        waitFor(() -> find(chat, "发货了") != null && buyerInbox.size() == 1);
        // Advances the main looper's clock by 31 seconds, so tasks delayed on it within that span
        // run. Only then is the message expected to be FAIL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> find(chat, "发货了").getStatus() == MessageStatus.FAIL);

        XmppServer.of(backend).receipts = true;
        View error = row(chat, find(chat, "发货了")).findViewById(R.id.iv_error_sending);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error icon opens an AlertDialog whose positive button resends. This shows as a
        // second stanza in buyerInbox and the same row turning SUCCESS, since receipts are back
        // on.
        error.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> buyerInbox.size() == 2 && find(chat, "发货了").getStatus() == MessageStatus.SUCCESS);
    }

    @Test
    public void openingAndPullingDownLoadEarlierMessages() throws Exception {
        signInSeller();
        // 25 messages the seller sent to the buyer from another device
        XMPPTCPConnection other = connect(String.valueOf(seller.uid));
        for (int i = 1; i <= 25; i++) {
            Message m = new Message(BUYER + "@" + ImState.DOMAIN, Message.Type.chat);
            m.setBody("^lt;txt^gt;第" + i + "条^lt;/txt^gt;");
            other.sendStanza(m);
            // sendStanza only queues: the server stamps each before the next is sent, so each
            // has a server time of its own (the history pages by it)
            final int sent = i;
            waitFor(() -> ImState.of(backend).messages.size() == sent);
        }
        other.disconnect();
        bindOnce();
        final ChatActivity chat = openChat();

        // The chat opens on the newest 20 of the 25 messages: numbers 6 to 25, oldest first. That
        // leaves 1 to 5 for the pull-down, which brings the list to 25 with 第1条 first. Waiting for
        // at least 20 and then asserting exactly 20 lets a page that is too large fail.
        waitFor(() -> chat.adapter.getData().size() >= 20);
        assertEquals(20, chat.adapter.getData().size());
        assertEquals("第6条", text(chat.adapter.getData().get(0)));
        assertEquals("第25条", text(chat.adapter.getData().get(19)));
        chat.pullDown();
        waitFor(() -> chat.adapter.getData().size() == 25);
        assertEquals("第1条", text(chat.adapter.getData().get(0)));
    }
}
