package com.raltania.wastatus;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.raltania.wastatus.Views.MyViewPager;
import com.raltania.wastatus.gallery.GalleryPagerAdapter;

/**
 * The gallery: an Images and a Videos tab over the recent statuses, or over the saved ones when
 * the "saved" extra is true.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        boolean saved = getIntent().getBooleanExtra("saved", false);

        MyViewPager pager = (MyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), 2, saved));

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(0).setText("Images");
        tabs.getTabAt(1).setText("Videos");
    }
}
