/*
 * Hosts two tabs in a ViewPager, a browser page and a file list, and starts the background music
 * service. The browser page calls back into download, which saves files into the shared folder
 * through the system DownloadManager after checking that the name taken from the server's header
 * stays inside that folder. Back navigation goes to the browser history while its tab is showing.
 */
package com.us.tmgratuit;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends AppCompatActivity implements BrowserFragment.Downloader {

    FileManagerFragment fileManagerFragment;
    BrowserFragment browserFragment;
    SectionsPagerAdapter mSectionsPagerAdapter;
    TabLayout tabLayout;
    ViewPager mViewPager;
    /**
     * Set to whichever position the pager last asked getItem for, which may be a neighbouring page
     * rather than the one on screen.
     */
    int pos;
    DownloadManager downloadManager;
    String pageTitles[] = { "Télécharger", "Mes fichiers" };

    @Override
    public void onBackPressed() {
        if (browserFragment.isVisible() && mViewPager.getCurrentItem() == 0)
            browserFragment.goBack();
        else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // request permission
        isStoragePermissionGranted();

        browserFragment = new BrowserFragment();
        fileManagerFragment = new FileManagerFragment();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Must follow setupWithViewPager, because that call creates the tabs from the adapter;
        // before it, getTabAt would return null.
        setupTabIcons();

        // Each launch sends another start request, and the service's onStartCommand resumes
        // playback if a player exists.
        Intent svc = new Intent(this, BackgroundSoundService.class);
        startService(svc);
    }

    private void setupTabIcons() {
        View vwTabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabOne = vwTabOne.findViewById(R.id.txtTabName);
        ImageView imgOne = vwTabOne.findViewById(R.id.imgTabIcon);
        tabOne.setText("Télécharger");
        imgOne.setImageDrawable(getResources().getDrawable(R.drawable.ic_internet));

        tabLayout.getTabAt(0).setCustomView(vwTabOne);

        View vwTabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);

        TextView tabTwo = vwTabTwo.findViewById(R.id.txtTabName);
        ImageView imgTwo = vwTabTwo.findViewById(R.id.imgTabIcon);
        tabTwo.setText("Mes fichiers");
        imgTwo.setImageDrawable(getResources().getDrawable(R.drawable.second));
        tabLayout.getTabAt(1).setCustomView(vwTabTwo);
    }

    @Override
    public void download(String fileUrl, String contentDispositionFlatString) {
        File direct = FileManagerFragment.folder();
        if (!direct.exists())
            direct.mkdirs();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            // Takes the quoted filename out of the header, for example attachment;
            // filename="song.mp3" gives song.mp3; with no match, replaceFirst returns the whole
            // header unchanged as the name.
            String name = contentDispositionFlatString.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
            File target = new File(direct, name);
            // Skips the download when the resolved target is not strictly inside the folder, for
            // example a name of ../x.mp3 that resolves to the folder's parent.
            if (!target.getCanonicalPath().startsWith(direct.getCanonicalPath() + File.separator))
                return;
            request.setTitle("Downloading");
            request.setDescription(name);
            request.setDestinationUri(Uri.fromFile(target));
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            pos = position;
            // Always hands back the same two fragment instances created in onCreate, so the pager
            // never builds new ones.
            if (position == 0)
                return browserFragment;
            else
                return fileManagerFragment;
        }

        @Override
        public int getCount() {

            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return pageTitles[position];
        }
    }

    public boolean isStoragePermissionGranted() {

        // Storage permission is asked for at run time only from Android 6 on; earlier versions
        // grant it at install, so true is returned. Request code 1 identifies this request in any
        // permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                return false;
            }
        } else { return true; }
    }
}
