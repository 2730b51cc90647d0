/*
 * Shows the FAQ page. It hides the template's title bar divider and puts a FaqFragment in the
 * content area; gotoActivity starts it from any Context.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.FaqFragment;

/**
 * FAQ页面
 */
@Deprecated
public class FaqActivity extends TemplateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The divider is hidden before the fragment is added, so the page never appears with it
        // showing.
        setTitleBarDivideVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new FaqFragment()).commit();
    }

    public static void gotoActivity(Context packageContext) {
        Intent intent = new Intent(packageContext, FaqActivity.class);
        packageContext.startActivity(intent);
    }

}
