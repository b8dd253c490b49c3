/*
 * Holds one installed app's state for the lock lists: its ResolveInfo, label, package name, lock
 * flag, last-modified time, recommend score, sort key and hidden flag. Equality and hashing rest
 * on the package name, and equality also compares the lock state. clone gives a field-by-field
 * copy that subclasses such as AppEntry inherit.
 */
package com.lansavik.module.applock.setting;

import android.content.pm.ResolveInfo;

import java.io.Serializable;

public class LocalAppInfo implements Serializable, Cloneable {

	protected ResolveInfo		pkgInfo;
	protected String				name;
	protected String				packageName;
	protected boolean				locked;
	protected long					lastModified;
	protected float				recommend;

	protected String				sortKey;
	protected boolean				hidden;

	public LocalAppInfo() {
	}
	
	/**
	 * pkg and its activityInfo must be non-null, because the package name is read from the
	 * activity entry.
	 */
	public LocalAppInfo(ResolveInfo pkg, String title) {
		this.pkgInfo = pkg;
		this.packageName = pkg.activityInfo.packageName;
		this.name = title;
	}

	public ResolveInfo getPkgInfo() {
		return pkgInfo;
	}

	public String getName() {
		return name;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	protected Object clone() {
		LocalAppInfo o = null;
		try {
			// Object.clone copies the fields directly, so the copy shares the same ResolveInfo and
			// strings.
			o = (LocalAppInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof LocalAppInfo)) {
			return false;
		}

		LocalAppInfo that = (LocalAppInfo) o;

		// Two objects for the same package with different locked flags are unequal, yet they hash
		// alike because hashCode uses only packageName.
		return ((this.packageName == null ? (that.packageName == null) : this.packageName.equals(that.packageName))
			&& (this.locked == that.locked));
	}

	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}

	@Override
	public String toString() {
		return "LocalAppInfo{" +
			"mPkgInfo=" + pkgInfo +
			", mName='" + name + '\'' +
			", mPackage='" + packageName + '\'' +
			", mIsLocked=" + locked +
			", mLastModified=" + lastModified +
			", mRecommend=" + recommend +
			'}';
	}

	public String getPackageName() {
		return packageName;
	}

	public float getRecommend() {
		return recommend;
	}

	public void setRecommend(float recommend) {
		this.recommend = recommend;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
