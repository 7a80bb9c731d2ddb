/*
 * Screen that only inflates the discuss_list layout on creation, with no state, listeners or data
 * loading.
 */
package com.dravovio.rtxpro.ui;

import android.os.Bundle;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;

public class DiscussList extends BaseActivity {//讨论组列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_list);
    }
}
