/*
 * Opens DistributionAddActivity by the two routes the app uses: an ad link given to HomeActivity,
 * and the profit link on a product's web page. The test then edits the profit and checks the
 * result in three places: the SKU price previews on the screen, the Distributed record in the stub
 * backend, and the My Products list. Each test first calls signInWithCatalogue and then adds a
 * distributed copy of the T-shirt with mode 1 and value 120, which the screen shows as 20 percent.
 * In percent mode the stored value is 100 above the figure shown; in amount mode it is the amount
 * in hundredths.
 */
package com.valsaro.weshop.module.distribution;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.myproducts.MyProductsScreen;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.module.webview.WebViewActivityTest;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductApi;
import com.valsaro.weshop.stub.ProductState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting the profit (DistributionAddActivity), opened by the product_edit_fx(_mart) targets. */
@RunWith(RobolectricTestRunner.class)
public class DistributionAddActivityTest extends BackendTestSupport {

    private Account seller;
    private ProductState.MarketProduct tshirt;

    /** Opens the home screen on an ad link with this target and data; returns the profit screen. */
    private DistributionAddActivity openTarget(String target, int data) throws Exception {
        // The link is an explicit HomeActivity intent whose data holds the target and the data
        // value, here the fxSid of the distributed product.
        Intent link = new Intent(WeShopApplication.getApp(), HomeActivity.class).setData(
                Uri.parse("weshop://open?target=" + target + "&data=" + data));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        // HomeActivity starts the profit screen only after its own handling, so the test waits
        // until a started intent appears.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DistributionAddActivity.class, intent).setup().get();
    }

    private void signInWithCatalogue() throws Exception {
        seller = signIn("13800000001", "secret1");
        // Scans the market for the product whose title starts with the T-shirt name. If several
        // match, the last one wins; if none matches, tshirt stays null.
        for (ProductState.MarketProduct m : ProductApi.state(backend).market.values()) {
            if (m.title.startsWith("纯棉短袖T恤")) {
                tshirt = m;
            }
        }
    }

    /** The preview price of the SKU row named spec. */
    private static String preview(DistributionAddActivity screen, String spec) {
        // Each row is built through getView with no parent and matched on its spec text; null is
        // returned when no row has that spec.
        for (int i = 0; i < screen.mAdapter.getCount(); i++) {
            View row = screen.mAdapter.getView(i, null, null);
            if (spec.equals(((TextView) row.findViewById(R.id.tv_add_product_spec)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_add_product_price)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void changesTheProfitToAnAmountWithSkuPreviewAndMyProductsShowsTheNewPrice() throws Exception {
        signInWithCatalogue();
        ProductState.Distributed mine = ProductApi.state(backend).addDistributed(seller, tshirt.fxPid, 1, 120);
        final DistributionAddActivity screen = openTarget("product_edit_fx", mine.fxSid);
        waitFor(() -> screen.mAdapter.getCount() == 2);
        assertEquals("20", screen.mEdtProfit.getText().toString());
        // The 90cm SKU's base price is 39, and at 20 percent its preview is 39 × 1.2 = 46.8.
        assertEquals("￥46.8", preview(screen, "90cm"));

        // tv_value switches the screen to a fixed amount, so previews add the amount to the base:
        // 39 + 12.5 = 51.5 and 42 + 12.5 = 54.5.
        screen.findViewById(R.id.tv_value).performClick();
        screen.mEdtProfit.setText("12.5");
        assertEquals("￥51.5", preview(screen, "90cm"));
        assertEquals("￥54.5", preview(screen, "110cm"));
        screen.findViewById(R.id.btn_add_product).performClick();
        waitFor(screen::isFinishing);
        // Amount mode is stored as operator 2, and 12.5 is stored in hundredths as 1250.
        assertEquals(2, mine.profitOperator);
        assertEquals(1250.0, mine.profit, 0.001);

        final Activity products = Robolectric.buildActivity(MyProductsActivity.class,
                new Intent(WeShopApplication.getApp(), MyProductsActivity.class)).setup().get();
        // My Products reloads from the backend and shows the new price of 51.5.
        waitFor(() -> showsText(products.getWindow().getDecorView(), shown -> shown.contains("51.5")));
    }

    @Test
    public void theProfitLinkOnMyDistributedProductsPageSetsAPercentAndTheListShowsIt() throws Exception {
        signInWithCatalogue();
        ProductState.Distributed mine = ProductApi.state(backend).addDistributed(seller, tshirt.fxPid, 1, 120);
        final MyProductsActivity products = MyProductsScreen.open();
        waitFor(() -> MyProductsScreen.fxRow(products, 0, 0) != null);
        MyProductsScreen.fxRow(products, 0, 0).findViewById(R.id.product_info).performClick();
        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        // lastLoaded returns the URL the WebView was asked to load; the detail page is addressed
        // by the fxSid with type=fx.
        String url = WebViewActivityTest.lastLoaded(page);
        assertEquals("http://m.shop.example/product/app_detail_v1.html?id=" + mine.fxSid + "&type=fx", url);
        // The test follows the page's profit link; the app turns that link into a start of the
        // profit screen, which the test waits for.
        assertTrue(WebViewActivityTest.click(page, WebViewActivityTest.href(WebViewActivityTest.page(url), "profit")));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        final DistributionAddActivity screen = Robolectric.buildActivity(DistributionAddActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.mAdapter.getCount() == 2);

        screen.mEdtProfit.setText("30");
        screen.findViewById(R.id.btn_add_product).performClick();
        waitFor(screen::isFinishing);
        // Percent mode keeps operator 1, and 30 percent is stored as 130, just as 120 was shown as
        // 20.
        assertEquals(1, mine.profitOperator);
        assertEquals(130.0, mine.profit, 0.001);
        // The row's price range is 39 × 1.3 = 50.7 to 42 × 1.3 = 54.6, and its profit range of
        // 11.7 to 12.6 is 30 percent of those base prices.
        waitFor(() -> showsText(MyProductsScreen.fxRow(products, 0, 0), shown -> shown.endsWith("￥50.7-￥54.6")));
        assertTrue(showsText(MyProductsScreen.fxRow(products, 0, 0), "11.7-12.6"::equals));
    }

    @Test
    public void anEmptyProfitIsRefusedOnTheScreenAndAServerRefusalShowsItsMessage() throws Exception {
        signInWithCatalogue();
        ProductState.Distributed mine = ProductApi.state(backend).addDistributed(seller, tshirt.fxPid, 1, 120);
        final DistributionAddActivity screen = openTarget("product_edit_fx", mine.fxSid);
        waitFor(() -> screen.mAdapter.getCount() == 2);
        screen.mEdtProfit.setText("");
        screen.findViewById(R.id.btn_add_product).performClick();
        assertEquals("佣金值不能为空！", ShadowToast.getTextOfLatestToast());
        // lastParams still being null shows the empty value was refused on the screen, before any
        // update request reached the backend.
        assertNull(backend.lastParams("beibei.ctc.fenxiao.product.update"));
        // nor is a lone decimal point as an amount
        screen.findViewById(R.id.tv_value).performClick();
        screen.mEdtProfit.setText(".");
        // The toast is reset so the next assertion sees a toast raised by this click and not the
        // identical earlier one.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_add_product).performClick();
        assertEquals("佣金值不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastParams("beibei.ctc.fenxiao.product.update"));

        // The update method is re-registered to return a failure. The screen must show the
        // server's message, stay open, and leave the stored profit at 120.
        backend.register("beibei.ctc.fenxiao.product.update",
                (b, p) -> "{\"success\":false,\"message\":\"利润超出允许范围\"}");
        screen.mEdtProfit.setText("30");
        screen.findViewById(R.id.btn_add_product).performClick();
        waitFor(() -> "利润超出允许范围".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
        assertEquals(120.0, mine.profit, 0.001);
    }
}
