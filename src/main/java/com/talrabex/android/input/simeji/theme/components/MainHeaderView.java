/*
 * Serves as a list header that forwards clicks to an InstallActionListener set by
 * setOnClickMainHeaderViewListener. Clicks on the header area and on the preview text both trigger
 * the install callback. The wallpaper button triggers onSetWallpaper. After inflation, the
 * wallpaper button is shown only when the skin_wallpaper drawable lookup succeeds. Without a
 * listener, every click is ignored.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.template.InstallActionListener;
import com.talrabex.android.input.simeji.theme.util.DrawableUtil;

public class MainHeaderView extends FrameLayout {
    private Button setWallpapersButton;
    private TextView previewText;
    private InstallActionListener listener;
    private View headerView;

    public MainHeaderView(Context context) {
        super(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true when the skin_wallpaper lookup gives an id other than
     * DrawableUtil.defaultDrawableId.
     */
    private boolean hasWallpaper() {
        return DrawableUtil.getDrawableId(getContext(), "skin_wallpaper") != DrawableUtil.defaultDrawableId;
    }
    /**
     * One handler serves all three views and dispatches on view id. The header and preview text
     * share a branch, which stores this app's package name in AbstractDownloadView.lastPackage
     * before calling onInstall.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_view:
                case R.id.gallery_list_preview_btn:
                    if (null != listener) {
                        AbstractDownloadView.lastPackage = getContext().getPackageName();
                        listener.onInstall(getContext());
                    }
                    break;
                case R.id.gallery_list_set_wallpapers:
                    if (null != listener) {
                        listener.onSetWallpaper(getContext());
                    }
                    break;
            }
        }
    };
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.header_view);
        setWallpapersButton = (Button) findViewById(R.id.gallery_list_set_wallpapers);
        previewText = (TextView) findViewById(R.id.gallery_list_preview_btn);
        headerView.setOnClickListener(clickListener);
        setWallpapersButton.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);

        previewText.setText(getResources().getString(R.string.gallery_list_preview_bottom_btn_text));
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        setWallpapersButton.setVisibility(hasWallpaper() ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnClickMainHeaderViewListener(InstallActionListener listener) {
        this.listener = listener;
    }

}
