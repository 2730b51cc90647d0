/*
 * Shows a list screen with three tool entries, each built by menu from an icon, a title and a
 * click action that opens the matching screen. onCreate inflates the menu layout into the
 * template's content area and fills a MenuAdapter with the entries. The adapter both supplies the
 * rows and receives their taps. The band entry chooses between the BLE manager screen and the
 * other manager screen.
 */
package com.ixdevia.iwan2.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManageActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManagerforBLE;
import com.ixdevia.iwan2.module.menu.adapter.MenuAdapter;
import com.ixdevia.iwan2.module.menu.entity.MenuEntity;

import java.util.ArrayList;

/**
 * 工具：环境测试、心率测试、手环管理
 */
public class ToolboxActivity extends TemplateActivity {
	private final String title = "工具";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitle(title);
		// Inflating with a non-null root attaches the layout to layout_content and returns that
		// root, so the list is looked up inside it.
		ListView listView = (ListView) getLayoutInflater().inflate(R.layout.bracelet_help_menu_fragment,
				(ViewGroup) findViewById(R.id.layout_content)).findViewById(R.id.listView);
		MenuAdapter adapter = new MenuAdapter(this);
		ArrayList<MenuEntity> menus = new ArrayList<MenuEntity>();
		menus.add(menu(R.drawable.ic_environment, "环境测试", new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				EnvironmentActivity.gotoActivity(ToolboxActivity.this);
			}
		}));
		menus.add(menu(R.drawable.ic_heartrate, "心率测试", new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				HeartRateActivity.gotoActivity(ToolboxActivity.this);
			}
		}));
		menus.add(menu(R.drawable.ic_bracelet, "手环管理", new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				// supportBLE is read when the row is tapped, not when the screen is built.
				if (MainActivity.supportBLE) {
					startActivity(new Intent(ToolboxActivity.this, BraceletManagerforBLE.class));
				} else {
					BraceletManageActivity.gotoActivity(ToolboxActivity.this);
				}
			}
		}));
		adapter.setContents(menus);
		listView.setAdapter(adapter);
		// The adapter also serves as the item click listener, so row taps go to it rather than to
		// this activity.
		listView.setOnItemClickListener(adapter);
	}

	private static MenuEntity menu(int icon, String title, MenuEntity.OnClickListener listener) {
		MenuEntity menuEntity = new MenuEntity();
		menuEntity.setIcon(icon);
		menuEntity.setTitle(title);
		menuEntity.setOnClickListener(listener);
		return menuEntity;
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, ToolboxActivity.class);
		packageContext.startActivity(intent);
	}
}
