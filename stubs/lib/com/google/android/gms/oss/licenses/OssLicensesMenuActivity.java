package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for Google's open-source licences screen (com.google.android.gms:play-services-oss-licenses),
 * which can't be had in this build: the real one reads a list that a Gradle plugin generates.
 * This one lists the libraries this build ships, each with its licence, under a title.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {

    private static final String[] LICENSES = {
            "AndroidX AppCompat, Fragment, Core, Loader, CursorAdapter, ViewPager\nApache License 2.0",
            "Picasso (Square)\nApache License 2.0",
            "OkHttp (Square)\nApache License 2.0",
            "Okio (Square)\nApache License 2.0",
            "Retrofit and its Gson converter (Square)\nApache License 2.0",
            "Gson (Google)\nApache License 2.0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");

        ListView list = new ListView(this);
        TextView title = new TextView(this);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(getTitle());
        list.addHeaderView(title, null, false);
        // Rows are not clickable and show only a fixed name and licence line; the real screen
        // opens each library's licence text on tap.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LICENSES));
        setContentView(list);
    }
}
