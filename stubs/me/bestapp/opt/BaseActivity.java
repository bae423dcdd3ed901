// Stand-in for the ad/offer SDK's base screen (the SDK is not served): a plain AppCompatActivity.
package me.bestapp.opt;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
