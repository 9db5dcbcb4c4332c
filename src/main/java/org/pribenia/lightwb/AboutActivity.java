/*
 * Shows a fixed about screen with the app name, version and contact lines, and closes itself when
 * the toolbar's Home button is pressed.
 */
package org.pribenia.lightwb;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于Lightwb");
        TextView textView = (TextView) findViewById(R.id.textView);
        // The text is a single hard-coded string, and its "\n" escapes split it into separate
        // lines within one TextView.
        String text = "Lightwb 微博客户端 \nv1.5.1\n\n新浪微博：@sample_account\n网站：http://www.site.example/app\n邮箱：contact@mail.example";
        textView.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home ends the activity and returns to the previous screen; any other item goes to the
        // base class handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
