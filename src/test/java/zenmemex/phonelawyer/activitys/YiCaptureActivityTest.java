package zenmemex.phonelawyer.activitys;

import android.Manifest;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scan (扫码) of the mine tab: a scanned judgement link that carries a gift code redeems the code
 * once confirmed, then opens the judgement.
 */
public class YiCaptureActivityTest extends ServerTest {

    @Test
    public void aScannedGiftLinkRedeemsItsCodeAndOpensItsPage() throws Exception {
        // Camera and storage are granted up front, so the scan page does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openMine();
        YiCaptureActivity scan = open(main, R.id.head_download_state, YiCaptureActivity.class);
        // The gift code travels in the link's GAT parameter as Base64. NO_WRAP keeps a line break
        // out of the URL.
        String gat = Base64.encodeToString("GIFT2026".getBytes("UTF-8"), Base64.NO_WRAP);
        String link = ApiUrls.BASE_URL + "case/c1?GAT=" + gat;
        // what the decoder hands on once the camera sees the code
        scan.a(new Result(link, null, null, BarcodeFormat.QR_CODE), null, 1f);
        // The code is redeemed only once this dialog is confirmed.
        confirm(R.id.ensure);
        settle();
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        ActCaseDetail judgement = next(scan, ActCaseDetail.class);
        // The judgement page gets the link's case id, c1, at the end of its "url" extra.
        assertTrue(judgement.getIntent().getStringExtra("url").endsWith("c1"));
    }
}
