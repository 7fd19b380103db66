package com.beltedex.apps;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher entry: shows the game as its content.
 */
public class BreakfastBlasterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BreakfastBlasterView(this));
    }
}
