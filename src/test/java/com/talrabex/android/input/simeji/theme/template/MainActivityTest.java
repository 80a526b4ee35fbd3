/*
 * Starts MainActivity under Robolectric. It first checks the splash and the user id the start
 * stores, then, with a keyboard installed, waits on the main screen until the stub's first page of
 * stickers is listed and its previews show in the rows.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.fragment.ThemeMainFragment;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.welvetor.utils.StorageUtils;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void startShowsTheSplash() {
        // The run uses the app's own App class as its application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView desc = (TextView) activity.findViewById(R.id.desc_text);
        assertEquals(activity.getString(R.string.splash_desc_text_sticker), desc.getText().toString());
        assertTrue(desc.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // the user id that the start stored stays in the app's own folders
        String id = SimejiUtil.getUserId(activity);
        assertTrue(StorageUtils.readUser(activity).startsWith(id));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".user").exists());
    }

    @Test
    public void startReachesTheMainScreenWithTheFirstPageFromTheStub() throws Exception {
        AppHost.installKeyboard(100, true);
        final MainActivity activity = AppHost.startToMain().get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ThemeMainFragment);

        // More than two items means the stub's page has arrived; the wait lasts up to 10000.
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.gallery_list);
                return list.getAdapter().getCount() > 2;
            }
        }, 10000);
        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        JSONArray firstPage = AppHost.stub().getCatalogue().getJSONArray("stickers");
        // The list's second child row holds the first two catalogue entries, one in each stamp
        // icon slot, checked by the image each slot shows.
        View row = list.getChildAt(1);
        assertTrue(AppHost.showsImage(row.findViewById(R.id.item_stamp_icon_1), firstPage.getJSONObject(0).getString("apk_preview_img")));
        assertTrue(AppHost.showsImage(row.findViewById(R.id.item_stamp_icon_2), firstPage.getJSONObject(1).getString("apk_preview_img")));
    }
}
