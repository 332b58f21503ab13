// Stand-in for zxing's CaptureActivity, the camera barcode scanner, which is a device this host
// lacks: a plain screen where barcodes are typed in place of a camera scan. "Add" keeps the typed
// barcode (in batch mode, ISMULTIPLE, several may be kept); "Done" hands them back as the callers
// read them: the string set "BARCODES" in the SharedPreferences "BARCODES", and a result intent
// with SCAN_RESULT (the last barcode) for IntentIntegrator.parseActivityResult.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;

public class CaptureActivity extends Activity {

    private final LinkedHashSet<String> mBarcodes = new LinkedHashSet<String>();
    private EditText mBarcode;
    private boolean mMultiple;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMultiple = getIntent().getBooleanExtra("ISMULTIPLE", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBarcode = new EditText(this);
        mBarcode.setHint("Barcode");
        root.addView(mBarcode);
        Button add = new Button(this);
        add.setText("Add");
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addBarcode();
            }
        });
        root.addView(add);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private void addBarcode() {
        String barcode = mBarcode.getText().toString().trim();
        if (barcode.length() > 0) {
            if (!mMultiple)
                mBarcodes.clear();
            mBarcodes.add(barcode);
        }
        mBarcode.setText("");
    }

    private void done() {
        addBarcode();
        getSharedPreferences("BARCODES", MODE_PRIVATE).edit().putStringSet("BARCODES", mBarcodes).commit();
        if (mBarcodes.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String last = null;
            for (String barcode : mBarcodes)
                last = barcode;
            Intent result = new Intent("com.google.zxing.client.android.SCAN");
            result.putExtra("SCAN_RESULT", last);
            // The format is always CODE_128 here, while zxing reports the format of the barcode it
            // actually scanned.
            result.putExtra("SCAN_RESULT_FORMAT", "CODE_128");
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
