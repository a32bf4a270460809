package com.syverio.inshare.mytrans;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.syverio.EngineCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UzMXmlTest {

    private Application app;
    private UzMXml module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = new UzMXml(EngineCall.webView(app.getFilesDir().getPath()));
    }

    /**
     * A solid red image saved losslessly, so exact pixel checks hold after the round trip through
     * base64 and disk.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void parseDataPathAndCustomKey() throws Exception {
        EngineCall call = new EngineCall("{\"data\":\"<shop id='1'><item>a</item><item>b</item><name>K</name></shop>\"}");
        module.jsmethod_parse(call.context);
        // Attributes become string fields, repeated elements become an array, a single element
        // becomes an object, and element text sits under plainText.
        JSONObject shop = call.successes.get(0).getJSONObject("shop");
        assertEquals("1", shop.getString("id"));
        assertEquals("b", shop.getJSONArray("item").getJSONObject(1).getString("plainText"));
        assertEquals("K", shop.getJSONObject("name").getString("plainText"));

        Files.write(new File(app.getFilesDir(), "book.xml").toPath(),
                "<book lang='zh'>书</book>".getBytes(StandardCharsets.UTF_8));
        // customKey replaces plainText as the key that holds element text.
        call = new EngineCall("{\"path\":\"fs://book.xml\",\"customKey\":\"text\"}");
        module.jsmethod_parse(call.context);
        JSONObject book = call.successes.get(0).getJSONObject("book");
        assertEquals("zh", book.getString("lang"));
        assertEquals("书", book.getString("text"));

        call = new EngineCall("{\"path\":\"fs://none.xml\"}");
        module.jsmethod_parse(call.context);
        // A missing file still answers as a success, with status false rather than as an error.
        assertFalse(call.successes.get(0).getBoolean("status"));
    }

    @Test
    public void saveImageToPathAndAlbum() throws Exception {
        String base64 = Base64.encodeToString(png(8, 6), Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks. They are stripped because a raw newline inside a
        // JSON string literal would make the params invalid JSON.
        EngineCall call = new EngineCall("{\"base64Str\":\"" + base64.replace("\n", "")
                + "\",\"imgPath\":\"fs://pics\",\"imgName\":\"red.png\"}");
        module.jsmethod_saveImage(call.context);
        call.awaitAnswers(1);
        JSONObject saved = call.successes.get(0);
        assertTrue(saved.getBoolean("status"));
        // The returned path is compared in canonical form against files/pics/red.png.
        assertEquals(new File(app.getFilesDir(), "pics/red.png").getCanonicalPath(), saved.getString("path"));
        Bitmap decoded = BitmapFactory.decodeFile(saved.getString("path"));
        assertEquals(8, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(3, 3));

        call = new EngineCall("{\"base64Str\":\"" + base64.replace("\n", "") + "\",\"album\":true,\"imgName\":\"a.png\"}");
        module.jsmethod_saveImage(call.context);
        call.awaitAnswers(1);
        String albumPath = call.successes.get(0).getString("path");
        // With album set, the image goes under DCIM/Camera, and the latest broadcast must be a
        // media-scan request for that same file.
        assertTrue(albumPath.endsWith("DCIM/Camera/a.png"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(albumPath)).getPath(), new File(scan.getData().getPath()).getCanonicalPath());

        // Truncated base64 that does not decode to an image gives a success with status false.
        call = new EngineCall("{\"base64Str\":\"iVBORw0KG\",\"imgPath\":\"fs://pics\",\"imgName\":\"b.png\"}");
        module.jsmethod_saveImage(call.context);
        call.awaitAnswers(1);
        assertFalse(call.successes.get(0).getBoolean("status"));
    }

    @Test
    public void decodeImgToBase64OfFileAndOfMissingFile() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "in.png"))) {
            out.write(png(5, 7));
        }
        EngineCall call = new EngineCall("{\"imgPath\":\"fs://in.png\"}");
        module.jsmethod_decodeImgToBase64(call.context);
        call.awaitAnswers(1);
        byte[] bytes = Base64.decode(call.successes.get(0).getString("base64Str"), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(decoded);
        // The base64 answer decodes back to a PNG with the original height of 7.
        assertEquals(7, decoded.getHeight());

        call = new EngineCall("{\"imgPath\":\"fs://none.png\"}");
        module.jsmethod_decodeImgToBase64(call.context);
        call.awaitAnswers(1);
        // A missing image answers through the error channel, with its text under msg.
        assertEquals("图片不存在或图片路径错误", call.errors.get(0).getString("msg"));
    }
}
