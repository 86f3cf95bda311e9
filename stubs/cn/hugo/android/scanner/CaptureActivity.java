/* Plain stand-in for the camera QR-code scanner cn.hugo.android.scanner.CaptureActivity (not served by any registry; it drives
 * the camera). It "scans" the text given in its intent's "scan_text" extra, else the text set in the shared preferences file
 * "stubs" under "scan_text", and returns it at once as its callers read it: result code 1 with the text in the
 * "webLoginCode" extra. With no text it returns RESULT_CANCELED, as when the user backs out of the scanner. */
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("scan_text");
        if (text == null) {
            text = getSharedPreferences("stubs", MODE_PRIVATE).getString("scan_text", null);
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(1, new Intent().putExtra("webLoginCode", text));
        }
        finish();
    }
}
