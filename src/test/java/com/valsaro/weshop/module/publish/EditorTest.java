/*
 * Tests the product editor's description helpers and its location switch, through to the published
 * product. The "@" button, or typing "@", opens a screen of followed users grouped by letter with
 * recent contacts on top; the picked user is written into the description as "@nick ". Typing "#"
 * opens the topic screen, which writes "#topic# ". The position comes from a system property read
 * by LocationClient; the region is shown and published unless the switch hides it, and the editor
 * remembers that choice for the next product.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.valsaro.weshop.R;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.views.AlphabetListView;
import com.valsaro.weshop.views.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product editor's description helpers ("@" a followed user, "#" a topic) and its location
 * switch, down to the published product.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends SellerTestSupport {

    /**
     * Comma-separated values: province, city, district, latitude and longitude; the editor shows
     * the first two joined by a space.
     */
    private static final String POSITION = "广东省,深圳市,南山区,22.54,113.93";

    @After
    public void clearPosition() {
        // The property is cleared so a position set in one test is not seen by the next.
        System.clearProperty(LocationClient.POSITION_PROPERTY);
    }

    private void follow(String phone, String nick, String pinyin) {
        Account user = backend.addAccount(phone, "secret2");
        user.nick = nick;
        // The pinyin decides the letter group a user falls under; Bob is followed with null pinyin
        // and still lands under B.
        products.follow(seller, user, pinyin);
    }

    /** Opens the "@" screen the editor asked for and waits for the followed users. */
    private C2CAtActivity atScreen(Intent at) throws Exception {
        assertEquals(C2CAtActivity.class.getName(), at.getComponent().getClassName());
        C2CAtActivity screen = Robolectric.buildActivity(C2CAtActivity.class, at).setup().get();
        ListView list = ((AlphabetListView) screen.findViewById(R.id.contact)).getListView();
        // The wait ends once the list has laid out at least one row.
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    /** The header texts and nicks that the list shows, top down. */
    private static List<String> shown(View view, List<String> out) {
        // Collects section headers and nick texts in display order; children of views that are not
        // VISIBLE are skipped, so hidden sections do not count.
        int id = view.getId();
        if (view instanceof TextView && (id == R.id.c2c_header_view || id == R.id.c2c_piv_name)) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the first row of that nick and hands the result back to the editor. */
    private static void pickUser(C2CProductEditActivity editor, Intent at, C2CAtActivity screen, String nick) {
        // Only rows that are laid out are searched; if no row shows the nick, an AssertionError is
        // thrown.
        ListView list = ((AlphabetListView) screen.findViewById(R.id.contact)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.c2c_piv_name);
            if (name != null && nick.equals(name.getText().toString())) {
                row.findViewById(R.id.c2c_piv_item).performClick();
                // The at screen's result intent is passed back to the editor as the result of the
                // request that opened it.
                shadowOf(editor).receiveResult(at, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
                return;
            }
        }
        throw new AssertionError(nick + " not shown");
    }

    @Test
    public void atWritesThePickedFollowedUser() throws Exception {
        signIn();
        follow("13800138001", "Bob", null);
        follow("13800138002", "小明", "xiaoming");
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        EditText desc = (EditText) editor.findViewById(R.id.et_product_desc);
        desc.setText("hi ");
        editor.findViewById(R.id.at_friends).performClick();
        Intent at = shadowOf(editor).getNextStartedActivity();
        C2CAtActivity screen = atScreen(at);
        View contacts = screen.findViewById(R.id.contact);
        assertTrue(shown(contacts, new ArrayList<>()).toString(),
                shown(contacts, new ArrayList<>()).containsAll(List.of("B", "Bob", "X", "小明")));
        ((EditText) screen.findViewById(R.id.et_search)).setText("小");
        waitFor(() -> !shown(contacts, new ArrayList<>()).contains("Bob"));
        pickUser(editor, at, screen, "小明");
        // The picked nick is appended as "@nick " after the text already typed.
        assertEquals("hi @小明 ", desc.getText().toString());

        // Typing "@" opens the screen again, the last pick on top among the recent contacts.
        desc.append("and @");
        // Appending "and @" to the text is enough to start the at screen without a button press.
        Intent typed = shadowOf(editor).getNextStartedActivity();
        C2CAtActivity again = atScreen(typed);
        List<String> recent = shown(again.findViewById(R.id.contact), new ArrayList<>());
        // The recent-contacts header appears, and the user picked last time is listed above Bob.
        assertTrue(recent.toString(), recent.containsAll(List.of("最近联系人", "B", "X"))
                && recent.indexOf("小明") < recent.indexOf("Bob"));
        pickUser(editor, typed, again, "Bob");
        assertEquals("hi @小明 and @Bob ", desc.getText().toString());
    }

    @Test
    public void noFollowedUserShowsTheScreensMessage() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        editor.findViewById(R.id.at_friends).performClick();
        C2CAtActivity screen = Robolectric.buildActivity(C2CAtActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.empty_view).findViewById(R.id.tv_title);
        waitFor(() -> "还没有关注的人".equals(title.getText().toString()));
    }

    @Test
    public void topicIsWrittenBetweenHashes() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        EditText desc = (EditText) editor.findViewById(R.id.et_product_desc);
        // Typing "#" starts the topic screen, and its result is written as "#Summer# " after the
        // existing text.
        desc.setText("new #");
        Intent topic = shadowOf(editor).getNextStartedActivity();
        assertEquals(C2CAddTagActivity.class.getName(), topic.getComponent().getClassName());
        C2CAddTagActivity screen = Robolectric.buildActivity(C2CAddTagActivity.class, topic).setup().get();
        ((EditText) screen.findViewById(R.id.et_tag)).setText("Summer");
        screen.findViewById(R.id.ll_addtag).performClick();
        shadowOf(editor).receiveResult(topic, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("new #Summer# ", desc.getText().toString());
    }

    private static String location(C2CProductEditActivity editor) {
        return ((TextView) editor.findViewById(R.id.c2c_product_wish_user_location)).getText().toString();
    }

    @Test
    public void shownLocationIsPublished() throws Exception {
        // With the position set, the editor shows province and city, and the published product
        // keeps that region, showLocation 1, and the latitude and longitude.
        System.setProperty(LocationClient.POSITION_PROPERTY, POSITION);
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        assertEquals("广东省 深圳市", location(editor));
        publishShirt(editor);
        ProductState.Product shirt = products.productsOf(seller.uid).get(0);
        assertEquals("广东省 深圳市 1 22.54 113.93",
                shirt.displayRegion + " " + shirt.showLocation + " " + shirt.lat + " " + shirt.lon);
    }

    @Test
    public void hiddenLocationIsNotPublishedAndStaysHidden() throws Exception {
        System.setProperty(LocationClient.POSITION_PROPERTY, POSITION);
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        // Clicking the switch hides the location, so the product is published with an empty region
        // and showLocation 0; the next editor opens with the switch still checked and the location
        // hidden.
        editor.findViewById(R.id.c2c_product_wish_is_free_sw).performClick();
        assertEquals("显示位置", location(editor));
        publishShirt(editor);
        ProductState.Product shirt = products.productsOf(seller.uid).get(0);
        assertEquals(" 0", shirt.displayRegion + " " + shirt.showLocation);

        C2CProductEditActivity next = toEditor(pick(picture("b.jpg")));
        assertTrue(((SwitchButton) next.findViewById(R.id.c2c_product_wish_is_free_sw)).isChecked());
        assertEquals("显示位置", location(next));
    }
}
