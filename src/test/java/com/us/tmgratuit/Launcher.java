/*
 * Waits for the browser tab to load a page, then prints the tab labels, the loaded URL and the
 * file list shown after switching tabs.
 */
package com.us.tmgratuit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's host here, in place of a device: starts MainActivity under Robolectric and prints what the screen holds.
// -DhomeUrl points Constants.HomeUrl at the content server.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        if (System.getProperty("homeUrl") != null)
            Constants.HomeUrl = System.getProperty("homeUrl");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 rounds of 50 ms, about 10 s. The home URL arrives asynchronously, and
        // idling the main looper runs the posted callback that loads it. If the limit is reached,
        // null is printed.
        for (int i = 0; i < 200 && activity.browserFragment.webView.getUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txtTabName)).getText());
        System.out.println("Télécharger loads: " + activity.browserFragment.webView.getUrl());
        // Selecting page 1 marks the file fragment visible, so setUserVisibleHint reloads
        // fileNames. The idle call below runs that pending work before printing.
        activity.mViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Mes fichiers: " + activity.fileManagerFragment.fileNames);
    }
}
