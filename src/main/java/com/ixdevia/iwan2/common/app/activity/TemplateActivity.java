/*
 * Activity with a shared title bar layout. onCreate inflates the layout and caches the title,
 * progress indicator and divider views, and the public setters then change those views. A click on
 * the back button is replayed as a back key press.
 */
package com.ixdevia.iwan2.common.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdevia.iwan2.R;

public class TemplateActivity extends BaseActivity implements View.OnClickListener {
    private TextView textView_title;
    private View progressBar;
    private View view_divide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_activity);

        textView_title = (TextView) findViewById(R.id.textView_title);
        progressBar = findViewById(R.id.progressBar);

        view_divide = findViewById(R.id.view_divide);
    }

    /**
     * Works only after onCreate has run, because the cached views are null until then.
     */
    public void setCustomTitle(String title) {
        textView_title.setText(title);
    }

    public void setTitleBarDivideVisibility(int visibility) {
        view_divide.setVisibility(visibility);
    }

    public void showProgressBar(boolean b) {
        // Uses INVISIBLE rather than GONE, so the hidden indicator still keeps its space in the
        // title bar.
        progressBar.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Sending the down event and then the up event lets the normal back-key handling run
            // as if the hardware key were pressed.
            KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            dispatchKeyEvent(key);
            key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            dispatchKeyEvent(key);
            break;

        default:
            break;
        }
    }
}
