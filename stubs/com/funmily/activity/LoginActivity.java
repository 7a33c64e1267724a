// Stand-in for the Funmily SDK's login screen, which holds itself in _activity while it shows.
package com.funmily.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    public static Activity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
    }
}
