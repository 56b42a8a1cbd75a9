/*
 * Draws a modal update card over a translucent backdrop and carries it through a download.
 * setUpdateInfo must run before the card is shown, because buildLayout reads updateInfo for the
 * message and the buttons. The update button either opens updateInfo.url() in a viewer or passes
 * apkUrl to UpdateUtils.installApk. While the view is attached it is registered as an
 * UpdateCallback, so progress reports swap the buttons for a progress bar. A completion report
 * sets the flag the host activity checks in onResume.
 */
package welvinia.muj.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.IllegalFormatException;

import sdk.client.model.UpdateInfo;
import sdk.client.util.UpdateUtils;
import sdk.client.util.UpdateUtils.UpdateCallback;
import sdk.client.util.ViewUtils;

public class UpdateDialogView extends RelativeLayout implements UpdateCallback {
    private UpdateInfo updateInfo;
    private TextView titleView, messageView;
    private ProgressBar progressBar;
    private LinearLayout buttonBar;
    /**
     * Set only by onComplete and never cleared.
     */
    private boolean finished;

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 30dp at density 2.75 gives
        // 82.5 + 0.5 = 83 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public UpdateDialogView(Context context) {
        super(context);
        // The alpha byte 0x88 dims the screen behind the card without hiding it.
        setBackgroundColor(Color.parseColor("#88000000"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void buildLayout() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setId(layout.hashCode());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // In landscape each side gets a quarter of the width, so on a 2400 px wide screen the
        // margins are 600 px each and the card is 1200 px; in portrait the margins are a fixed
        // 30dp.
        if (screenWidth > screenHeight) {
            layoutParams.leftMargin = screenWidth / 4;
            layoutParams.rightMargin = screenWidth / 4;
        } else {
            layoutParams.leftMargin = dpToPx(getContext(), 30);
            layoutParams.rightMargin = dpToPx(getContext(), 30);
        }
        layoutParams.addRule(CENTER_IN_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, layoutParams);

        LinearLayout verticalLayout = new LinearLayout(getContext());
        verticalLayout.setId(verticalLayout.hashCode());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setBackgroundColor(Color.parseColor("#686a62"));
        verticalLayout.setPadding(0, dpToPx(getContext(), 5), 0, dpToPx(getContext(), 20));
        layout.addView(verticalLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setText("更新游戏");
        titleView.setBackgroundColor(Color.parseColor("#4c4e48"));
        titleView.setPadding(dpToPx(getContext(), 13), dpToPx(getContext(), 8), dpToPx(getContext(), 13), dpToPx(getContext(), 8));
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalLayout.addView(titleView, titleViewParams);

        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageView.setLineSpacing(dpToPx(getContext(), 6), 1);
        // Needs updateInfo to be non-null; setUpdateInfo assigns it before calling buildLayout.
        messageView.setText(updateInfo.description());
        messageView.setPadding(dpToPx(getContext(), 13), dpToPx(getContext(), 20), dpToPx(getContext(), 13), 0);
        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalLayout.addView(messageView, messageViewParams);

        progressBar = new ProgressBar(getContext());
        ViewUtils.setField(progressBar, "mOnlyIndeterminate", false);
        progressBar.setIndeterminate(false);
        progressBar.setMinimumHeight(dpToPx(getContext(), 8));
        progressBar.setMax(100);
        progressBar.setProgress(50);

        GradientDrawable backgroundDraw = new GradientDrawable();
        backgroundDraw.setColor(Color.parseColor("#11534f"));

        GradientDrawable progressDraw = new GradientDrawable();
        progressDraw.setColor(Color.parseColor("#24d3d0"));

        Drawable[] progressDrawables = new Drawable[2];
        progressDrawables[0] = backgroundDraw;
        // ProgressBar finds the layers by the background and progress ids set below, and it sets
        // the ClipDrawable's level so the fill shows from the left in proportion to progress.
        progressDrawables[1] = new ClipDrawable(progressDraw, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable progressDrawable = new LayerDrawable(progressDrawables);
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(progressDrawable);
        // Stays hidden until the first onProgress call makes it visible.
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(getContext(), 12));
        progressBarParams.topMargin = dpToPx(getContext(), 20);
        progressBarParams.leftMargin = dpToPx(getContext(), 13);
        progressBarParams.rightMargin = dpToPx(getContext(), 13);
        verticalLayout.addView(progressBar, progressBarParams);

        buttonBar = new LinearLayout(getContext());
        buttonBar.setId(buttonBar.hashCode());
        buttonBar.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonBarParams.topMargin = dpToPx(getContext(), 8);
        layout.addView(buttonBar, buttonBarParams);

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(Color.parseColor("#083f3e"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        ShapeDrawable borderShape = new ShapeDrawable();
        borderShape.getPaint().setColor(Color.parseColor("#24d3d0"));
        borderShape.getPaint().setStyle(Paint.Style.STROKE);


        Drawable[] drawables = new Drawable[2];
        drawables[0] = shapeDrawable;
        drawables[1] = borderShape;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(getContext(), 120), dpToPx(getContext(), 40));

        TextView negativeButton = new TextView(getContext());
        negativeButton.setTextColor(Color.parseColor("#24d3d0"));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negativeButton.setText("取消");
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setBackgroundDrawable(layerDrawable);
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonBar.addView(negativeButton, buttonParams);


        TextView positiveButton = new TextView(getContext());
        positiveButton.setTextColor(Color.parseColor("#24d3d0"));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        positiveButton.setText("更新");
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setBackgroundDrawable(layerDrawable);
        // Copies the params so the left margin spaces the update button without also changing the
        // cancel button's params.
        buttonParams = new LinearLayout.LayoutParams(buttonParams);
        buttonParams.leftMargin = dpToPx(getContext(), 5);
        buttonBar.addView(positiveButton, buttonParams);
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link only when no market package is set and a url is present. Every
                // other case, including both fields empty, goes to installApk with apkUrl.
                if (TextUtils.isEmpty(updateInfo.marketPackage()) && !TextUtils.isEmpty(updateInfo.url())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(updateInfo.url().trim()));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // A failure to open the link is only printed; the card stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    UpdateUtils.installApk(getContext(), updateInfo.apkUrl());
                }
            }
        });
    }

    private void dismiss() {
        Context context = getContext();
        // The view finishes its host only when its context is an Activity; otherwise cancel does
        // nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


    @Override
    public void onProgress(final long total, final long progress) {
        // post runs the body on the view's UI thread, whatever thread UpdateUtils reports from.
        post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(VISIBLE);
                    // The (int) casts keep only the low 32 bits, so totals above 2147483647 wrap
                    // to wrong or negative values.
                    progressBar.setMax((int) total);
                    progressBar.setProgress((int) progress);
                }

                if (buttonBar != null) {
                    buttonBar.setVisibility(GONE);
                }

                if (titleView != null) {
                    titleView.setText("下载中...请勿退出当前页面");
                }

                if (messageView != null) {
                    // Custom tips may hold a format specifier for the version: "Update to %s" with
                    // version 1.2 shows "Update to 1.2". A malformed specifier throws
                    // IllegalFormatException, and the raw text is shown instead.
                    String tips = !TextUtils.isEmpty(updateInfo.tips()) ? updateInfo.tips() : "Tips：安装APP后，搜索需要更新的游戏名，点击详情页中的【更新】按钮，即可更新到最新版本。";
                    try {
                        messageView.setText(String.format(tips, updateInfo.version()));
                    } catch (IllegalFormatException e) {
                        messageView.setText(tips);
                    }
                }
            }
        });
    }

    @Override
    public void onMessage(String error) {

    }

    public void setUpdateInfo(UpdateInfo updateInfoBean) {
        updateInfo = updateInfoBean;
        // Clearing first means repeated calls replace the card rather than stacking a second one.
        removeAllViews();
        buildLayout();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onComplete(String path) {
        // Only records the completion; the host activity finishes on its next onResume.
        finished = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, and the matching unregister in onDetachedFromWindow
        // stops callbacks reaching a view that has been removed.
        UpdateUtils.register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UpdateUtils.unregister(this);
    }
}
