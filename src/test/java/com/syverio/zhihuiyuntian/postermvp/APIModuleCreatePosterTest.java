/*
 * Drives APIModuleCreatePoster's tuiGuang call and the poster screens it opens, working on live
 * screens under Robolectric. setUp initialises the image loader through the module and writes a
 * 4x4 PNG to the files folder, and that PNG's file URI serves as every image in the poster data.
 * open() calls tuiGuang, takes the intent the host started, checks that it names the expected
 * screen and runs that screen through full setup. Views are then looked up by resource name, so
 * the tests check what a user would see and tap.
 */
package com.syverio.zhihuiyuntian.postermvp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syverio.EngineCall;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APIModuleCreatePosterTest {

    private Application app;
    private Activity host;
    private APIModuleCreatePoster module;
    private String image;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UZWebView webView = EngineCall.webView(app.getFilesDir().getPath());
        host = webView.getActivity();
        module = new APIModuleCreatePoster(webView);
        module.jsmethod_initImageLoader(new EngineCall("{}").context);
        File file = new File(app.getFilesDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = Uri.fromFile(file).toString();
    }

    private <T extends Activity> T open(Class<T> screen, EngineCall call) {
        module.jsmethod_tuiGuang(call.context);
        // The next started intent is removed from the shadow's queue, so each open() call sees
        // only its own launch.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <V extends View> V view(Activity screen, String id) {
        // Resolves a view by its resource name through the engine's ID finder. An unknown name
        // yields a lookup miss, and the caller's cast or use then fails.
        return screen.findViewById(UZResourcesIDFinder.getResIdID(id));
    }

    private String item(String price, String discountPrice) {
        return "{\"img\":\"" + image + "\",\"price\":\"" + price + "\",\"discount_price\":\"" + discountPrice + "\"}";
    }

    @Test
    public void imageLoaderSetUpByTheModuleAndAtAppStart() {
        // The image loader is a process-wide singleton. After destroy, the application start hook
        // must initialise it again.
        assertTrue(ImageLoader.getInstance().isInited());
        ImageLoader.getInstance().destroy();
        assertFalse(ImageLoader.getInstance().isInited());
        new PosterApplication().onApplicationCreate(app, new AppInfo());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void goodsPosterShowsQrCodeAndPricesAndTheNextItemOnTap() throws Exception {
        PosterMainActivity screen = open(PosterMainActivity.class, new EngineCall("{\"data\":{\"qrcode\":\"https://example.com/q/7\","
                + "\"info\":\"hello\",\"avatar\":\"" + image + "\",\"title\":\"" + image + "\",\"item\":["
                + item("99", "79") + "," + item("20", "15") + "]}}"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(screen, "poster_erweima")).getDrawable()).getBitmap();
        // The QR image is expected to be two pixels wider than the screen's default QR width. It
        // must also decode back to the qrcode text, with zxing reading the ARGB pixels as
        // luminance.
        assertEquals(screen.getErWeiMaDefWidth() + 2, qr.getWidth());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://example.com/q/7", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        TextView nowPrice = view(screen, "poster_now_price");
        TextView price = view(screen, "poster_price");
        assertEquals("¥79", nowPrice.getText().toString());
        assertEquals("原价¥99", price.getText().toString());
        // The original price is struck through across all five characters of its text.
        assertEquals(1, ((Spanned) price.getText()).getSpans(0, 5, StrikethroughSpan.class).length);
        assertEquals("hello", ((TextView) view(screen, "poster_edit")).getText().toString());

        view(screen, "poster_goods_img").performClick();
        // Tapping the goods image shows the second item. Tapping the change area moves on again,
        // back to the first item's prices.
        assertEquals("¥15", nowPrice.getText().toString());
        view(screen, "poster_main_change_ll").performClick();
        assertEquals("原价¥99", price.getText().toString());
    }

    @Test
    public void selfPosterWithoutGoodsOrOfAnotherTypeShowsTheChangeHintForSeveralBackgrounds() throws Exception {
        PosterSelfMainActivity screen = open(PosterSelfMainActivity.class, new EngineCall(
                "{\"data\":{\"qrcode\":\"q\",\"backgroud\":[\"" + image + "\",\"" + image + "\"]}}"));
        // Without posterType, two entries under the "backgroud" key, spelled as the module reads
        // it, show the change hint.
        assertEquals(View.VISIBLE, view(screen, "poster_self_main_change_ll").getVisibility());
        screen = open(PosterSelfMainActivity.class, new EngineCall(
                "{\"posterType\":\"self\",\"data\":{\"qrcode\":\"q\",\"item\":[" + item("1", "1") + "]}}"));
        // A self poster with goods and no backgrounds hides the hint. The next open, with no data
        // at all, must still start the screen.
        assertEquals(View.GONE, view(screen, "poster_self_main_change_ll").getVisibility());
        open(PosterSelfMainActivity.class, new EngineCall("{\"posterType\":\"self\"}"));
    }

    @Test
    public void shareSavesTheScreenshotAndCallsBackForInstalledApps() throws Exception {
        EngineCall call = new EngineCall("{\"isCreateFile\":true,\"fileName\":\"poster\",\"imgSavePath\":\"fs://shots\","
                + "\"hideXL\":true,\"titleTheme\":1,\"titleBarColor\":\"#FF0000\",\"data\":{\"qrcode\":\"q\",\"item\":["
                + item("9", "8") + "]}}");
        PosterMainActivity screen = open(PosterMainActivity.class, call);
        // The fullscreen flag is expected to be clear. titleBarColor colours the bar red,
        // titleTheme 1 gives white title text, and hideXL hides one share button.
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Color.RED, ((ColorDrawable) view(screen, "poster_main_title_bar").getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) view(screen, "poster_main_title_bar_title")).getCurrentTextColor());
        assertEquals(View.GONE, view(screen, "xinlangweibo").getVisibility());

        view(screen, "poster_main_title_bar_share_img").performClick();
        assertEquals(View.VISIBLE, view(screen, "poster_share_window").getVisibility());
        File shot = new File(app.getFilesDir(), "shots/poster.png");
        // The share tap must already have saved the screenshot as shots/poster.png under the files
        // folder, following isCreateFile, fileName and imgSavePath.
        assertNotNull(BitmapFactory.decodeFile(shot.getPath()));

        // Registering an activity for the package the friend button targets makes the package
        // manager treat that app as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setPackage("com.tencent.mm"), new ResolveInfo());
        view(screen, "weixinghaoyou").performClick();
        JSONObject shared = call.successes.get(0);
        assertEquals(3, shared.getInt("status"));
        assertEquals("wxFriend", shared.getString("type"));
        // The share answer reports status 3, the share type, and the saved screenshot's absolute
        // path.
        assertEquals(shot.getAbsolutePath(), shared.getString("imgUri"));

        view(screen, "qqhaoyou").performClick();
        // The other app is not registered, so a toast appears and no second callback follows.
        assertEquals("未安装该应用！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, call.successes.size());

        view(screen, "share_cancle").performClick();
        assertEquals(View.GONE, view(screen, "poster_share_window").getVisibility());
        view(screen, "poster_main_title_bar_back_img").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareResultComesBackToTheTuiGuangCall() throws Exception {
        EngineCall call = new EngineCall("{\"data\":{\"qrcode\":\"q\"}}");
        module.jsmethod_tuiGuang(call.context);
        // The share result is answered through the context of the last tuiGuang call. This result
        // pair is expected to produce type "wechat" with status 3.
        module.onActivityResult(20000, 20003, null);
        assertEquals("wechat", call.successes.get(0).getString("type"));
        assertEquals(3, call.successes.get(0).getInt("status"));
    }
}
