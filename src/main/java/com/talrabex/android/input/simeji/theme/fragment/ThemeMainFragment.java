/*
 * Drives the main screen: it builds a tabbed pager of download panels whose set and order depend
 * on the package type, loads more items as the user scrolls, and runs the apply, install,
 * wallpaper and download-resume flows through callbacks registered with ThemeApplier,
 * ThemeBroadcastReceiver and the dialogs. onStart registers the broadcast and layout listeners,
 * opens a statistics batch and may offer to resume a download; onStop reverses these, dismisses
 * dialogs and flushes statistics. Apply progress lives in loadingDialog, which handleIntent, a
 * large layout growth or onStop later closes or updates. Storage permission gates the wallpaper
 * export, and a pending flag replays the request once permission is granted.
 */
package com.talrabex.android.input.simeji.theme.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdManager;
import com.talrabex.android.input.simeji.theme.components.AbstractDownloadView;
import com.talrabex.android.input.simeji.theme.components.ExtApkNestedScrollView;
import com.talrabex.android.input.simeji.theme.components.GalleryPagerAdapter;
import com.talrabex.android.input.simeji.theme.components.MainHeaderView;
import com.talrabex.android.input.simeji.theme.components.NestedViewPager;
import com.talrabex.android.input.simeji.theme.template.ApplyingDialog;
import com.talrabex.android.input.simeji.theme.template.DownloadDialog;
import com.talrabex.android.input.simeji.theme.template.DownloadManager;
import com.talrabex.android.input.simeji.theme.template.EmojiPanel;
import com.talrabex.android.input.simeji.theme.template.IntentCallback;
import com.talrabex.android.input.simeji.theme.template.InstallActionListener;
import com.talrabex.android.input.simeji.theme.template.InstallPopupDialog;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.MetaCallback;
import com.talrabex.android.input.simeji.theme.template.ResumeDownloadDialog;
import com.talrabex.android.input.simeji.theme.template.ShareDialog;
import com.talrabex.android.input.simeji.theme.template.StickerPanel;
import com.talrabex.android.input.simeji.theme.template.StickerTemplateView;
import com.talrabex.android.input.simeji.theme.template.ThemeBroadcastReceiver;
import com.talrabex.android.input.simeji.theme.util.ApplyCallback;
import com.talrabex.android.input.simeji.theme.util.DrawableUtil;
import com.talrabex.android.input.simeji.theme.util.KeyboardVersion;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.util.ThemeApplier;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;
import com.talrabex.android.input.simeji.theme.widget.ClickThrottle;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;

public class ThemeMainFragment extends BaseThemeFragment implements View.OnLayoutChangeListener, ApplyCallback, IntentCallback, InstallActionListener, ResumeDownloadDialog.ResumeListener, MetaCallback {

    private MainHeaderView headerView;

    private ExtApkNestedScrollView scrollView;

    private NestedViewPager viewPager;

    private ViewPagerTabs tabs;

    private GalleryPagerAdapter pagerAdapter;

    private ApplyingDialog loadingDialog;

    private ShareDialog shareDialog;

    private DownloadDialog downloadDialog;

    private ResumeDownloadDialog resumeDialog;

    private InstallPopupDialog messageDialog;

    private boolean loadingCancelled;

    /**
     * Set when a wallpaper request is waiting on storage permission; onRequestPermissionsResult
     * clears it once after a grant.
     */
    private boolean wallpaperPending;

    /**
     * Display height in pixels read in initViews; it sets the pager minimum height and is the
     * threshold in onLayoutChange.
     */
    private int screenHeight;

    /**
     * Height of the visible pager area computed by calcPagerHeight; the scroll listener treats it
     * as the viewport height.
     */
    private int pagerHeight;

    /**
     * The activity becomes the selection listener only when it implements OnSelectedListener;
     * otherwise notifyListener does nothing for this fragment.
     */
    public static ThemeMainFragment newInstance(Activity activity) {
        ThemeMainFragment mainFragment = new ThemeMainFragment();

        if (activity instanceof BaseThemeFragment.OnSelectedListener) {
            mainFragment.setListener((BaseThemeFragment.OnSelectedListener) activity);
        }

        return mainFragment;
    }

    /**
     * CLEAR_TOP reuses an existing MainActivity by finishing the activities above it, and NEW_TASK
     * lets a non-activity context start it.
     */
    public static void launchMainActivity(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Null or empty messages are dropped without a toast.
     */
    private void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills both lists in step, so page i belongs to tab name i; for example, package type 2
     * yields Emojis, Themes, Stickers. Every panel gets the same in-list ad flag and receives this
     * fragment for both callback parameters.
     */
    private void setupTabs(List<AbstractDownloadView> pages, List<String> tabNames) {
        final Activity activity = getActivity();
        final boolean adEnabled = AdManager.hasAds(getActivity(), AdConstants.AdScene.IN_LIST);
        AbstractDownloadView view;
        // Tab order depends on the package type; any type besides 0, 1 and 2 throws.
        switch (KeyboardVersion.packageType) {
            case 0:
                view = new StickerTemplateView(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Themes");

                view = new StickerPanel(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Stickers");

                break;
            case 2:
                view = new EmojiPanel(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Emojis");

                view = new StickerTemplateView(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Themes");

                view = new StickerPanel(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Stickers");

                break;
            // Both pages are added before their names, and the names follow the same order,
            // Stickers then Themes, so the lists stay aligned.
            case 1:
                view = new StickerPanel(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);

                view = new StickerTemplateView(activity, this, this);
                view.setAdEnabled(adEnabled);
                pages.add(view);
                tabNames.add("Stickers");
                tabNames.add("Themes");
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the extras passed to ThemeApplier.apply: a type string plus one key entry whose name
     * depends on the package type. Types 1 and 2 use this app's package name as the value; any
     * other type counts as a theme, also carries the theme name, id and version from manifest
     * meta-data, and uses the theme key as the value.
     */
    public static Bundle buildArguments(Context context) {
        Bundle args;
        String extra = null, keyName = null;
        switch (SimejiUtil.getPackageType(context)) {
            case 1:
                args = new Bundle();
                args.putString("type", "sticker");
                keyName = "sticker_extpackage";
                extra = context.getPackageName();
                break;
            case 2:
                args = new Bundle();
                args.putString("type", "emoji");
                keyName = "emoji_extpackage";
                extra = context.getPackageName();
                break;
            default:
                args = new Bundle();
                args.putString("type", "theme");
                extra = SimejiUtil.getMetaDataString(context, "theme_name");
                args.putString("theme_extpackage", context.getPackageName());
                args.putString("theme_name", extra);
                args.putString("theme_id", SimejiUtil.getMetaDataString(context, "theme_id"));
                args.putInt("theme_version", SimejiUtil.getMetaDataInt(context, "theme_version"));
                keyName = "theme_key";
                extra = SimejiUtil.getMetaDataString(context, "theme_key");
                break;
        }

        // In the theme branch extra was overwritten with the theme key, so theme_name above keeps
        // the earlier value while this entry stores the key.
        args.putString(keyName, extra);
        return args;
    }

    /**
     * Runs from onActivityCreated only after a layout was inflated, so view is non-null here; it
     * finds the views, builds the panels and adapter, and sizes the pager.
     */
    @Override
    protected void initViews() {

        final CollapsingToolbarLayout toolbarCollapseLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbarCollapse);
        toolbarCollapseLayout.setTitle("");

        headerView = (MainHeaderView) view.findViewById(R.id.header_view);
        headerView.setOnClickMainHeaderViewListener(this);

        tabs = (ViewPagerTabs) view.findViewById(R.id.view_pager_tabs);

        viewPager = (NestedViewPager) view.findViewById(R.id.tab_view_pager);

        scrollView = (ExtApkNestedScrollView) view.findViewById(R.id.nested_scroll_view);

        scrollView.setOnScrollChangeListener(scrollListener);

        final List<AbstractDownloadView> pages = new ArrayList<AbstractDownloadView>();
        final List<String> tabNames = new ArrayList<String>();
        setupTabs(pages, tabNames);

        pagerAdapter = new GalleryPagerAdapter(getActivity(), pages, tabNames);
        // The tabs are bound to the pager and adapter before the pager gets its adapter, and tab 0
        // is highlighted to match the pager's first page.
        tabs.setViewPager(viewPager, pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        tabs.highlightTab(0);

        // A single tab needs no tab strip, so the strip is hidden.
        if (tabNames.size() <= 1) {
            tabs.setVisibility(View.GONE);
        }

        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        viewPager.setMinHeight(calcPagerHeight(screenHeight, tabs));

        view.findViewById(R.id.share).setVisibility(View.VISIBLE);
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.send(100012);
                shareDialog = new ShareDialog(getActivity());
                shareDialog.show();
            }
        });

        // Asks for storage permission early; wallpaperPending is still false at this point, so on
        // the result only a denial shows a message.
        checkStoragePermission();

        // Registers this fragment with ThemeApplier; onInstall later calls ThemeApplier.apply, so
        // this must happen first.
        ThemeApplier.setCallback(this);
    }

    /**
     * Subtracts the tab strip's layout height and the tab_scroll_height dimension from the screen
     * height, and caches the result in pagerHeight for the scroll listener. Example: a 1920 px
     * screen, 144 px tabs and a 168 px dimension give 1608. The tab strip must already have layout
     * params from inflation.
     */
    private int calcPagerHeight(int screenHeight, ViewPagerTabs tabs) {
        final Resources resources = getResources();
        pagerHeight = screenHeight - tabs.getLayoutParams().height - (int) resources.getDimension(R.dimen.tab_scroll_height);
        return pagerHeight;
    }

    /**
     * On a downward scroll, calls loadNextPage on the current panel once the bottom of the visible
     * area comes within 30% of pagerHeight of the pager's measured height. Example: with
     * pagerHeight 1000 and measured height 5000, scrollY 3701 gives 4701 > 4700, so loading
     * starts. This fires on each downward step inside that zone, not just once.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {

        @Override
        public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            final int pagerFullHeight = viewPager.getMeasuredHeight();

            // load the next page when scrolling down near the end of the pager
            if (scrollY > oldScrollY) {
                double fromBottom = scrollY + pagerHeight;
                double preloadMargin = pagerHeight * 0.3;
                if (fromBottom > pagerFullHeight - preloadMargin) {
                    final AbstractDownloadView panel = pagerAdapter.getPage(viewPager.getCurrentItem());
                    if (panel != null) {
                        panel.loadNextPage();
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_design;
    }

    /**
     * Registered on the root view in onStart. When the root's bottom edge grows by more than a
     * third of the screen height between two non-zero layouts, the showing apply dialog is
     * dismissed. Example: with a 1920 screen, a bottom moving from 1100 to 1800 grows by 700,
     * which exceeds 640, so the dialog closes. Zero values from a first layout are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > screenHeight / 3)
                && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceUtil.setAppFirstStart();
    }

    /**
     * Called from onStop. Dismisses each dialog that is showing, but keeps the loading dialog
     * while loadingCancelled is set.
     */
    private void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing() && !loadingCancelled) {
            loadingDialog.dismiss();
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        if (resumeDialog != null && resumeDialog.isShowing()) {
            resumeDialog.dismiss();
        }

        // Download and resume dialogs are dropped here, so onStart builds a new resume dialog when
        // one is needed.
        downloadDialog = null;
        resumeDialog = null;
        // Reset so the next stop dismisses the loading dialog again.
        loadingCancelled = false;
    }

    /**
     * The null guards cover a resume before initViews has run, when the adapter and tabs do not
     * exist yet; the selected tab's panel is then refreshed and installed packages rescanned.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pagerAdapter != null && tabs != null) {
            final AbstractDownloadView panel = pagerAdapter.getPage(tabs.getSelection());
            if (panel != null) {
                panel.notifyAdapter();
            }
        }

        ThemeApplier.scanInstalledPackages(App.instance);
    }

    /**
     * Ignores rapid repeated taps. Either shows an install popup or, when the keyboard is present
     * and current, builds the arguments and starts ThemeApplier.apply.
     */
    @Override
    public void onInstall(Context context) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        StatisticManager.send(100006);

        // Unknown package types leave the popup label empty.
        String packageType = "";

        switch (SimejiUtil.getPackageType(context)) {
            case 1:
                packageType = "sticker";
                break;
            case 2:
                packageType = "Emoji style";
                break;
            case 0:
                packageType = "theme";
                break;
        }

        // The popup appears when there is neither a preinstalled package nor the guide activity,
        // or when the keyboard needs an update.
        if (!(SimejiUtil.hasPreInstalledPackage(context)
                || SimejiUtil.isActivityAvailable(getActivity(), "com.baidu.simeji.settings.guide.GuidingForUserActivity"))
                || SimejiUtil.needsKeyboardUpdate(context)) {
            // needsKeyboardUpdate is checked again to pick the popup: the update case, message
            // type 3, takes priority over the missing keyboard, type 1.
            if (SimejiUtil.needsKeyboardUpdate(context)) {
                StatisticManager.send(100009);
                messageDialog = new InstallPopupDialog(getActivity(), packageType, 3, "com.simejikeyboard");
            } else {
                StatisticManager.send(100002);
                messageDialog = new InstallPopupDialog(getActivity(), packageType, 1, "com.simejikeyboard");
            }
            messageDialog.show();
            return;
        }

        final Bundle args = buildArguments(context);
        ThemeApplier.apply(context, args);
    }

    /**
     * Saves the skin_wallpaper drawable to the media store and hands its URI to whatever activity
     * handles ACTION_ATTACH_DATA; the result returns under REQUEST_SET_BACKGROUND.
     */
    @Override
    public void onSetWallpaper(Context context) {
        StatisticManager.send(100015);

        final int res = DrawableUtil.getDrawableId(getActivity(), "skin_wallpaper");
        // A missing drawable resolves to defaultDrawableId, and the action stops with a message
        // before any permission prompt.
        if (res == DrawableUtil.defaultDrawableId) {
            Log.e(getActivity().getPackageName(), "No such name of drawable : skin_wallpaper");
            Toast.makeText(getActivity(), "This theme is no supported for wallpaper.", Toast.LENGTH_SHORT).show();

            return;
        }

        // Without permission, the request is remembered and replayed from
        // onRequestPermissionsResult after a grant.
        if (!checkStoragePermission()) {
            wallpaperPending = true;
            return;
        }

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);

        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("mimeType", "image/*");

        // insertImage returns null when saving fails, and TextUtils.isEmpty treats that as empty,
        // which triggers one retry.
        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
        if (TextUtils.isEmpty(url)) {
            SimejiUtil.createCameraDir();
            url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
        }
        // If the retry also fails, the failure is reported and nothing is handed on.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), getText(R.string.wallpaper_save_failed), Toast.LENGTH_LONG).show();
            return;
        }
        final Uri uri = Uri.parse(url);

        intent.setData(uri);

        startActivityForResult(intent, REQUEST_SET_BACKGROUND);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts an
     * asynchronous request under REQUEST_EXTERNAL_STORAGE and returns false, so callers must not
     * proceed on false.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_EXTERNAL_STORAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // An empty grantResults array, as with a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The wallpaper is set only if it was asked for before permission was granted, and
                // once for each such request.
                if (wallpaperPending) {
                    wallpaperPending = false;
                    onSetWallpaper(getActivity());
                }

            } else {
                Toast.makeText(getActivity(), getText(R.string.permission_external_storage_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the statistic is recorded; the result code is not checked, so a cancelled attach is
        // counted too.
        if (requestCode == REQUEST_SET_BACKGROUND) {
            StatisticManager.send(200010);
        }
    }

    /**
     * Request codes that tell the permission result and the wallpaper result apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 100;

    private static final int REQUEST_SET_BACKGROUND = 200;

    /**
     * Shows a new ApplyingDialog on each call; it stays until handleIntent, onLayoutChange or
     * onStop closes it.
     */
    @Override
    public void onApply() {
        loadingDialog = new ApplyingDialog(getActivity());
        loadingDialog.show();
        loadingDialog.startApplying();
        // for event tracing
        StatisticManager.send(100003);
    }

    /**
     * Maps the package type to the popup label, leaving it empty for unknown types; messageType
     * and packageName are passed through unchanged.
     */
    @Override
    public void onOpenApp(int messageType, String packageName) {
        String packageType = "";

        switch (SimejiUtil.getPackageType(getActivity())) {
            case 0:
                packageType = "theme";
                break;
            case 1:
                packageType = "sticker";
                break;
            case 2:
                packageType = "Emoji style";
                break;
        }

        messageDialog = new InstallPopupDialog(getActivity(), packageType, messageType, packageName);
        messageDialog.show();
        StatisticManager.send(100008);
    }

    /**
     * Counts as a success only when the target package is both the default and an enabled input
     * method. A non-empty result extra is shown as a toast and closes the apply dialog. Otherwise
     * the dialog shows the final result through a context for the last package, and the selected
     * panel is told which package was chosen. The yes or no outcome is recorded in every case.
     */
    @Override
    public void handleIntent(Intent intent) {
        boolean success = false;
        String targetPackage = ThemeApplier.getTargetPackage();
        if (SimejiUtil.isDefaultInputMethod(getActivity(), targetPackage) &&
                SimejiUtil.isInputMethodEnabled(getActivity(), targetPackage)) {
            success = true;
            String result = null;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    result = extras.getString("result", null);
                }
            }

            if (!TextUtils.isEmpty(result)) {
                showToast(result);
                loadingDialog.dismiss();
            } else {

                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    try {
                        // If lastPackage is not installed, NameNotFoundException is logged and no
                        // result is shown in the dialog.
                        final Context packageContext = getActivity().createPackageContext(AbstractDownloadView.lastPackage, Context.CONTEXT_IGNORE_SECURITY);
                        loadingDialog.showResult(packageContext, false);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(AbstractDownloadView.lastPackage)) {
                    final AbstractDownloadView panel = pagerAdapter.getPage(tabs.getSelection());
                    if (panel != null) {
                        panel.onPackageSelected(AbstractDownloadView.lastPackage);
                    }
                }
            }
        }
        StatisticManager.sendStatistic(200002, success ? "yes" : "no");
    }

    /**
     * Shows a new DownloadDialog for the given meta; onStop dismisses it and drops the reference.
     */
    @Override
    public void notifyListener(final DownloadManager.DownloadMeta meta) {
        downloadDialog = new DownloadDialog(getActivity(), meta);
        downloadDialog.show();
    }

    /**
     * The startBatch here is paired with endBatch in onStop, so statistics sent while the fragment
     * is visible are grouped. A valid pending download is offered for resume on every start,
     * because onStop discarded the previous resume dialog.
     */
    @Override
    public void onStart() {
        super.onStart();

        // start batch statistic manually
        StatisticManager.startBatch();

        ThemeBroadcastReceiver.setListener(this);

        // view is used without a check, so this depends on onCreateView having inflated a layout.
        view.addOnLayoutChangeListener(this);

        if (DownloadManager.getInstance().isValid()) {
            resumeDialog = new ResumeDownloadDialog(getActivity(), this, DownloadManager.getInstance().getMeta());
            resumeDialog.show();
        }
    }

    /**
     * endBatch runs before flushStatistic, so the batch is closed and written first; force set to
     * true sends even without Wi-Fi.
     */
    @Override
    public void onStop() {
        super.onStop();

        ThemeBroadcastReceiver.clearListener();

        dismissDialogs();

        // end batch statistic manually
        StatisticManager.endBatch();
        // try to send logs at the end of this activity life cycle
        StatisticManager.flushStatistic(getActivity(), true);

        view.removeOnLayoutChangeListener(this);
    }

    /**
     * Handles the answer from the resume dialog. On resume, the new download dialog is set as the
     * progress listener before the download restarts, so it receives every update; otherwise the
     * saved download is cleared. A call after onStop has nulled resumeDialog does nothing.
     */
    @Override
    public void onResult(boolean needResume) {
        if (resumeDialog != null) {
            resumeDialog.dismiss();

            if (needResume) {
                downloadDialog = new DownloadDialog(getActivity(), DownloadManager.getInstance().getMeta());
                DownloadManager.getInstance().setProgressListener(downloadDialog);
                DownloadManager.getInstance().resume();
                downloadDialog.show();
            } else {
                DownloadManager.getInstance().clear();
            }
        }
    }
}
