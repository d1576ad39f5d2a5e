/*
 * Runs the full-screen timer shown for screen ID 4, inheriting from BaseActivity the counters,
 * views and helper calls used here. onCreate marks the active screen, binds and styles the views,
 * resumes a running countdown from the AppConstantData statics, then calls callPubnub. The home
 * button and back share one teardown: cancel counters, wipe all default preferences and return to
 * HomeActivity, so the next launch shows the entry form again.
 */
package com.JallaRix.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_activity);

        // Records in shared state that the timer screen is the current one.
        AppConstantData.is_screen="timer";

        hide_header();

        timertextview = (TextView) findViewById(R.id.timertextview);
        staymovetext = (TextView) findViewById(R.id.staymovetext);
        scrollImageLayout = (RelativeLayout) findViewById(R.id.scrollimageLayout);
        initfooter();


        Typeface mytf = Typeface.createFromAsset(this.getAssets(), "impact.ttf");
        timertextview.setTypeface(mytf);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        // Running countdowns are cancelled before any restart so two never tick at once.
        // is_started 1 means only workCounter runs; 2 means both do.
        if(AppConstantData.is_started==1 && workCounter!=null)
        {
            workCounter.cancel();
        }else if(AppConstantData.is_started==2 && restCounter!=null)
        {
            workCounter.cancel();
            restCounter.cancel();
        }

        // A countdown is rebuilt only when not paused and timercount is nonzero. Example:
        // is_paused 0, timercount 3, is_maintimer 0 builds the rest counter from s2 and starts it;
        // is_maintimer 1 would use the work counter and s1.
        if(AppConstantData.is_paused==0 && AppConstantData.timercount !=0 )
        {
            if(AppConstantData.is_maintimer==1)
            {
                buildWorkCounter(AppConstantData.s1, 1000);
                workCounter.start();
            }
            else
            {
                buildRestCounter(AppConstantData.s2, 1000);
                restCounter.start();
            }
            // joinPubnub runs only on this resume path, while callPubnub below runs on every
            // creation.
            joinPubnub();
        }

        callPubnub();

        // imageView2 serves as the home button.
        ImageView homeBtn = (ImageView)findViewById(R.id.imageView2);

        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Counters are stopped before leaving so they do not keep ticking after this
                // screen finishes.
                if(AppConstantData.is_started==1 && workCounter!=null)
                {
                    workCounter.cancel();
                }else if(AppConstantData.is_started==2 && restCounter!=null)
                {
                    workCounter.cancel();
                    restCounter.cancel();
                }

                SharedPreferences.Editor sha = PreferenceManager.getDefaultSharedPreferences(TimerActivity.this).edit();
                // clear removes every key in the default preferences, including gymId and
                // screenId, so HomeActivity shows the form instead of routing straight back here.
                sha.clear();
                sha.commit();

                startActivity(new Intent(TimerActivity.this,HomeActivity.class));
                finish();
            }
        });
    }

    /**
     * Binds the inherited fields timertext1 to timertext27 to the footer views, gives them the
     * YanoneKaffeesatz Bold asset font, then calls startScrollView once all are set.
     */
    void initfooter(){
        timertext1 = (TextView) findViewById(R.id.textView1);
        timertext2 = (TextView) findViewById(R.id.textView2);
        timertext3 = (TextView) findViewById(R.id.textView3);
        timertext4 = (TextView) findViewById(R.id.textView4);
        timertext5 = (TextView) findViewById(R.id.textView5);
        timertext6 = (TextView) findViewById(R.id.textView6);
        timertext7 = (TextView) findViewById(R.id.textView7);
        timertext8 = (TextView) findViewById(R.id.textView8);
        timertext9 = (TextView) findViewById(R.id.textView9);
        timertext10 = (TextView) findViewById(R.id.textView10);
        timertext11 = (TextView) findViewById(R.id.textView11);
        timertext12 = (TextView) findViewById(R.id.textView12);
        timertext13 = (TextView) findViewById(R.id.textView13);
        timertext14 = (TextView) findViewById(R.id.textView14);
        timertext15 = (TextView) findViewById(R.id.textView15);
        timertext16 = (TextView) findViewById(R.id.textView16);
        timertext17 = (TextView) findViewById(R.id.textView17);
        timertext18 = (TextView) findViewById(R.id.textView18);
        timertext19 = (TextView) findViewById(R.id.textView19);
        timertext20 = (TextView) findViewById(R.id.textView20);
        timertext21 = (TextView) findViewById(R.id.textView21);
        timertext22 = (TextView) findViewById(R.id.textView22);
        timertext23 = (TextView) findViewById(R.id.textView23);
        timertext24 = (TextView) findViewById(R.id.textView24);
        timertext25 = (TextView) findViewById(R.id.textView25);
        timertext26 = (TextView) findViewById(R.id.textView26);
        timertext27 = (TextView) findViewById(R.id.textView27);
        // One Typeface instance is shared by all 27 views rather than loading the asset per view.
        Typeface myreststf = Typeface.createFromAsset(this.getAssets(), "YanoneKaffeesatz-Bold.ttf");
        timertext1.setTypeface(myreststf);
        timertext2.setTypeface(myreststf);
        timertext3.setTypeface(myreststf);
        timertext4.setTypeface(myreststf);
        timertext5.setTypeface(myreststf);
        timertext6.setTypeface(myreststf);
        timertext7.setTypeface(myreststf);
        timertext8.setTypeface(myreststf);
        timertext9.setTypeface(myreststf);
        timertext10.setTypeface(myreststf);
        timertext11.setTypeface(myreststf);
        timertext12.setTypeface(myreststf);
        timertext13.setTypeface(myreststf);
        timertext14.setTypeface(myreststf);
        timertext15.setTypeface(myreststf);
        timertext16.setTypeface(myreststf);
        timertext17.setTypeface(myreststf);
        timertext18.setTypeface(myreststf);
        timertext19.setTypeface(myreststf);
        timertext20.setTypeface(myreststf);
        timertext21.setTypeface(myreststf);
        timertext22.setTypeface(myreststf);
        timertext23.setTypeface(myreststf);
        timertext24.setTypeface(myreststf);
        timertext25.setTypeface(myreststf);
        timertext26.setTypeface(myreststf);
        timertext27.setTypeface(myreststf);
        startScrollView();
    }
    /**
     * Uses the same fullscreen logic as HomeActivity: the fullscreen flag before Jelly Bean,
     * otherwise hidden navigation and status bars plus a hidden action bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    private void hide_header() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);

            final ActionBar actionBar = getActionBar();
            actionBar.hide();
        }
    }
    /**
     * Back performs the same teardown as the home button: stop counters, clear preferences, open
     * HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(AppConstantData.is_started==1 && workCounter!=null)
        {
            workCounter.cancel();
        }else if(AppConstantData.is_started==2 && restCounter!=null)
        {
            workCounter.cancel();
            restCounter.cancel();
        }

        SharedPreferences.Editor sha = PreferenceManager.getDefaultSharedPreferences(TimerActivity.this).edit();
        sha.clear();
        sha.commit();

        startActivity(new Intent(TimerActivity.this,HomeActivity.class));
        finish();
    }
    /**
     * Nothing is cancelled on pause, so running counters keep going while the activity is in the
     * background.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

}
