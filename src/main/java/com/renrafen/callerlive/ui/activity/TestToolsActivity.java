/*
 * Debug screen whose exportDatabase handler copies the app's download.db from the data directory
 * to caller_download.db at the external storage root, then toasts the destination path.
 */
package com.renrafen.callerlive.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class TestToolsActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tools);
    }

    public void exportDatabase(View view) {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        // File collapses the doubled separators. Under a data directory of "/data", this resolves
        // to /data/data/<package>/databases/download.db.
        String currentDBPath = "//data//" + getPackageName() + "//databases//download.db";
        String backupDBPath = "caller_download.db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try {
            // If external storage is not writable, nothing happens and no toast is shown. If the
            // database is missing, the success toast still appears although nothing was copied.
            if (sd.canWrite()) {
                if (currentDB.exists()) {
                    source = new FileInputStream(currentDB).getChannel();
                    destination = new FileOutputStream(backupDB).getChannel();
                    // Copies source.size() bytes from position 0; FileOutputStream first truncates
                    // any earlier backup.
                    destination.transferFrom(source, 0, source.size());
                }
                ToastUtil.shortToast(this, "export db success, to path==" + backupDB.getAbsolutePath());
            }
        } catch (Exception e) {
            // Failures are only logged; no toast tells the user.
            e.printStackTrace();
        } finally {
            // Both channels are closed whether the copy succeeded or not.
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
