/*
 * Shows the update prompt as its own activity. start() puts an UpdateInfo in an intent extra and
 * launches this activity in a new task, and onCreate reads it back, finishing at once if it is
 * missing, before hosting an UpdateDialogView. onResume closes the activity once the view has seen
 * a completed download, and finish() turns off the exit animation.
 */
package welvinia.muj.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import sdk.client.model.UpdateInfo;
import sdk.client.support.ActivityUtils;

public class UpdateDialogActivity extends Activity {
    private UpdateDialogView dialog;

    public static void start(Context context, UpdateInfo updateInfo) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("EXTRA_NAME_UPDATE_INFO_BEAN", updateInfo);
        // NEW_TASK lets start() be called with a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        ActivityUtils.onActivityFinish(this);
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in start(); a missing or mismatched extra yields null
        // and ends the activity.
        UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra("EXTRA_NAME_UPDATE_INFO_BEAN");
        if (updateInfo == null) {
            finish();
            return;
        }

        this.dialog = new UpdateDialogView(this);
        dialog.setUpdateInfo(updateInfo);
        setContentView(dialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is only polled here, so a download that completes while this activity is in
        // front is acted on at its next resume.
        if (dialog != null && dialog.isFinished()) {
            finish();
        }
    }
}
