/*
 * Describes one menu row as plain data: a drawable id for the icon, a title, a hasNew flag and a
 * callback. It has its own OnClickListener interface, so a row carries its action without needing
 * a View.
 */
package com.ixdevia.iwan2.module.menu.entity;

/**
 * 菜单的一行：图标、标题、"new" 标记和点击动作
 */
public class MenuEntity {
	/**
	 * drawable id
	 */
	private int icon;
	private String title;
	private boolean hasNew;
	private OnClickListener onClickListener;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickListener {
		void onClick();
	}
}
