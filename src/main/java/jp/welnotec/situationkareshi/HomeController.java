/*
 * Runs the home screen: a pager of HomeFragment pages with a dot indicator, the movie bar, a
 * one-time tutorial overlay and a background download of coin prices. A tap on a character in a
 * page comes back through on_click_chara, which makes it the current character and moves on to
 * TitleActivity. A local "game_activity" broadcast with command "menu_open" opens TitleCallView.
 * The movie bar follows this activity's lifecycle through the forwarded onStart to onStop calls.
 */
package jp.welnotec.situationkareshi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import LanvaVan.KZIndicatorView;

/**
 * The home screen: the characters on four pages, the movie bar on top and the page indicator.
 */
public class HomeController extends FragmentActivity implements HomeFragmentClickListener, DownloadListener {

    MovieView movie = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        movie = (MovieView) findViewById(R.id.movie_view);
        // The bar's sprites are placed on a 640-wide, 100-high grid, as in PurchaseView.
        movie.getLayoutParams().height = (int) (A_Util.getDisplaySize(this).x / 6.4f);
        movie.init(this);
        movie.SetMenu(true);

        final KZIndicatorView indicator = (KZIndicatorView) findViewById(R.id.indicator);
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        // The adapter passes this activity to the pages it makes, as their click listener.
        adapter.controller = this;
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // One dot per page, 8 dp in pixels, light grey dots with a pink current one, starting on
        // page 0.
        indicator.init_inidicatior(adapter.getCount(), 8 * getResources().getDisplayMetrics().density, Color.LTGRAY, Color.rgb(255, 105, 140), 0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.draw_indicator(position);
            }
        });

        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandRecivier, new IntentFilter("game_activity"));
        ((MyApplication) getApplication()).getPageList("https://support.example/jp.welnotec.situationkareshi/coin_price.json", this);

        if (!A_Data.loadBooleanDataGB(this, "tutorial_shown", false)) {
            // The flag is saved before the tutorial is shown, so it appears on the first launch
            // only, even if that launch ends early.
            A_Data.saveBooleanDataGB(this, "tutorial_shown", true);
            MovieTutorialView tutorial = new MovieTutorialView(this);
            tutorial.init(this);
            addContentView(tutorial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("menu_open".equals(intent.getStringExtra("command"))) {
                startActivity(new Intent(HomeController.this, TitleCallView.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    // The shop's coin prices (addon_code to coins), kept for PurchaseView.
    @Override
    public void download_success(String data) {
        // Reached from the getPageList request made in onCreate; the JSON text is stored as
        // received.
        A_Data.saveStringGData(this, "coin_price", data);
    }

    // Keeps the prices stored before.
    @Override
    public void network_failed(String url) {
    }

    @Override
    public void on_click_chara(View view) {
        // The button's tag holds the character code and its text holds the title; both are stored
        // before TitleActivity starts.
        A_Data.init_data(this, view.getTag().toString());
        A_Data.init_title(this, ((Button) view).getText().toString());
        startActivity(new Intent(this, TitleActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing drops home from the back stack; MainActivity's s_select_scene(0) comes back by
        // starting a new one.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        movie.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        movie.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the movie bar before super, the reverse of the order used for start
        // and resume.
        movie.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        movie.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
        super.onDestroy();
    }
}
