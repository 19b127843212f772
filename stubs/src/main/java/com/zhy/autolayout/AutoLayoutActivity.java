/*
 * Stand-in for AutoLayout's AutoLayoutActivity (the layout-scaling library is not served by any
 * registry here): a plain AppCompatActivity; layouts keep their sizes unscaled.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
