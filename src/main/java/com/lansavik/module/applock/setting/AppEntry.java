/*
 * Models one row of an app list: an installed app built from a ResolveInfo (type 3), or a non-app
 * row such as a title, group or other entry, told apart by the int type. Title and group rows set
 * lastModified to Long.MAX_VALUE, so a time-descending comparison puts them ahead of apps.
 * SortComparator falls back to sortKey when neither side has a time.
 */
package com.lansavik.module.applock.setting;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public class AppEntry extends LocalAppInfo implements Comparable<AppEntry> {

	private int type;

	private int groupId;

	private String title;

	private String subtitle;

	/**
	 * Title row: type 1 with lastModified at Long.MAX_VALUE, so it sorts before every entry with a
	 * smaller time.
	 */
	public AppEntry(String title) {
		this.name = title;
		this.type = 1;
		this.lastModified = Long.MAX_VALUE;
	}

	/**
	 * Sets sortKey to the name so SortComparator can order this row alphabetically; lastModified
	 * stays 0.
	 */
	public AppEntry(String name, int type) {
		this.name = name;
		this.type = type;
		this.sortKey = name;
	}
	
	public AppEntry(int type) {
		this.type = type;
		this.lastModified = Long.MAX_VALUE;
	}

	public AppEntry(String title, String name, String subtitle, int groupId) {
		this.name = title;
		this.title = name;
		this.subtitle = subtitle;
		this.groupId = groupId;
		this.type = 2;
		this.lastModified = Long.MAX_VALUE;
	}

	/**
	 * App row; the package name and label come from the LocalAppInfo constructor.
	 */
	public AppEntry(ResolveInfo pkg, String title) {
		super(pkg, title);
		type = 3;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isFromResolveInfo() {
		return type == 3;
	}

	public boolean isGroupEntry() {
		return type == 2;
	}

	public boolean isOtherEntry() {
		return type == 4;
	}

	/**
	 * Entries are equal when packageName, locked and name all match. hashCode comes from LocalAppInfo (packageName).
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof AppEntry)) {
			return false;
		}

		AppEntry that = (AppEntry) o;
		return ((packageName == null ? that.packageName == null : packageName.equals(that.packageName))
			&& (locked == that.locked)
			&& (name == null ? (that.name == null) : name.equals(that.name)));
	}

	@Override
	public int compareTo(AppEntry another) {
		return this.compareByTime(another);
	}

	public static class SortComparator implements Comparator<AppEntry> {
		
		@Override
		public int compare(AppEntry o1, AppEntry o2) {
			return compareForSort(o1, o2);
		}
		
		/**
		 * 根据收藏时间或者 Sort key排序
		 * 
		 * @return 如果任一方有收藏时间，时间大的在前；如果都没有收藏时间，Sort key 小的在前
		 */
		public int compareForSort(AppEntry o1, AppEntry o2) {

			// When both times are 0, rows are ordered by sortKey, which must then be non-null. If
			// the keys are equal and the types differ, the higher type comes first: types 1 and 3
			// with the same key give 3 - 1 = 2, so the type 3 entry sorts ahead.
			if (o1.getLastModified() == 0 && o2.getLastModified() == 0) {
				// 两者都没有收藏时间
				if (o1.getType() != o2.getType()) {
					if (o1.getSortKey().equals(o2.getSortKey())) {
						return o2.type - o1.type;
					}
				}
				return o1.getSortKey().compareTo(o2.getSortKey());
			} else {
				// 至少一方有收藏时间
				if (o1.getLastModified() > o2.getLastModified()) {
					return -1;
				} else if (o1.getLastModified() == o2.getLastModified()) {
					return 0;
				} else {
					return 1;
				}
			}
		}

	}

	/**
	 * Orders by lastModified, largest first, and returns -1 when this entry is newer; compareTo
	 * uses this order.
	 */
	public int compareByTime(AppEntry another) {
		if (lastModified > another.lastModified) {
			return -1;
		} else if (lastModified == another.lastModified) {
			return 0;
		} else {
			return 1;
		}
	}
}
