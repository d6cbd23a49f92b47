/*
 * Checks Home's messages tab against the IM test server. Two buyers send one message each, then
 * the tab's list must show both sessions, newest first, and the badge must sum their unread
 * messages. As the asserts read them, the contact's name comes from SessionItem.getDraft and the
 * last message from getNickname.
 */
package com.valsaro.weshop.module.newim;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.im.C2CMessageCenterFragment;
import com.valsaro.weshop.stub.ImState;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Home's messages tab: recent contacts from the IM server, their profiles, unread counts, badge. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends ImTestSupport {

    @Test
    public void listsRecentContactsNewestFirstWithUnreadAndBadge() throws Exception {
        signInSeller();
        // Gives uid 20002 a nickname, so its row can show a name.
        ImState.of(backend).setProfile("20002", "买家老李", "");
        // This buyer speaks first and then disconnects, so its session is the older one.
        XMPPTCPConnection older = connect("20002");
        say(older, "发货了吗？");
        older.disconnect();
        connectBuyer();
        buyerSays("在吗？");
        bindOnce();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(WeShopApplication.getApp(), HomeActivity.class)).setup().get();
        // The shop tab is tapped before the messages tab; the messages fragment is then found by
        // its class name used as a tag.
        home.findViewById(R.id.tab_mine_shop).performClick();
        home.findViewById(R.id.tab_message).performClick();
        final C2CMessageCenterFragment list = (C2CMessageCenterFragment) home.getSupportFragmentManager()
                .findFragmentByTag(C2CMessageCenterFragment.class.getName());

        final ListView lv = ((AutoLoadMoreListView) list.getView().findViewById(R.id.lv_cart))
                .getRefreshableView();
        // Newest first: the regular buyer's later message puts it at row 0, ahead of 20002.
        waitFor(() -> rows(lv).size() == 2 && "买家小王".equals(rows(lv).get(0).getDraft())
                && "买家老李".equals(rows(lv).get(1).getDraft()));
        final TextView badge = (TextView) home.findViewById(R.id.txt_msg_count);
        // One unread message from each buyer: 1 + 1 = 2 on the badge.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));
        // The first row's getPosition reads 1, matching its single message.
        assertEquals(1, rows(lv).get(0).getPosition());
        assertEquals("在吗？", rows(lv).get(0).getNickname());
    }

    private static List<SessionItem> rows(ListView lv) {
        List<SessionItem> rows = new ArrayList<SessionItem>();
        // The adapter is checked on every pass, so an unset adapter gives an empty list; items
        // that aren't SessionItem are skipped.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof SessionItem) {
                rows.add((SessionItem) lv.getAdapter().getItem(i));
            }
        }
        return rows;
    }
}
