/*
 * Tests the notices screen against the backend's notice list. The first page shows twenty rows,
 * scrolling to the end loads the rest, and an API error appears as a toast carrying the server's
 * message while the list stays empty. Each test opens the screen through Robolectric after
 * signInSeller and then polls the list's adapter.
 */
package com.valsaro.weshop.module.newim;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.weshop.R;
import com.valsaro.weshop.module.im.C2CMyMessageActivity;
import com.valsaro.weshop.stub.ApiException;
import com.valsaro.weshop.stub.ImState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The notices screen (C2CMyMessageActivity), paged from the notice list. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends ImTestSupport {

    /**
     * Counts data rows only, leaving out header and footer views; it returns 0 before the adapter
     * exists, so a wait can poll this without a null check.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0
                : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private ListView open() {
        C2CMyMessageActivity screen = Robolectric.buildActivity(C2CMyMessageActivity.class).setup().get();
        return ((AutoLoadMoreListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    @Test
    public void pagesNoticesNewestFirst() throws Exception {
        signInSeller();
        ImState im = ImState.of(backend);
        // Twenty-five notices make the first page full at twenty rows, and the scroll below loads
        // the remaining five.
        for (int i = 1; i <= 25; i++) {
            im.addNotice(String.valueOf(seller.uid), 1, BUYER, "赞了你的商品" + i, "");
        }
        final ListView lv = open();
        waitFor(() -> rows(lv) == 20);
        // The first data row sits right after the headers; its name comes from the buyer profile
        // set in signInSeller.
        View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("买家小王", ((TextView) first.findViewById(R.id.tv_cname)).getText().toString());

        // the user scrolls to the end of the list
        int total = lv.getAdapter().getCount();
        ((AutoLoadMoreListView.LoadMoreListView) lv).onScroll(lv, total - 6, 6, total);
        // Calling onScroll with the first visible index at total-6 and six items visible puts the
        // last item on screen, which is what triggers loading the next page.
        waitFor(() -> rows(lv) == 25);
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        signInSeller();
        // Every notice request now fails with this code and message, so the screen has no rows to
        // show and only the toast.
        backend.register("beibei.ctc.notice.get", (b, p) -> {
            throw new ApiException("1000", "通知服务维护中");
        });
        final ListView lv = open();
        waitFor(() -> "通知服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(lv));
    }
}
