/*
 * Holds a fixed description of an app: its domain, display name, image URL and Android package
 * name, all set once in the constructor and only read back through the getters; none of the values
 * is checked for null.
 */
package org.renbenex.auth.model;

/**
 * App info object that stores the domain, name, image URL
 * and package name of an app
 *
 */
public class MTAppInfo {
	
	private MTDomain mDomain;
	private String mName;
	private String mImageUrl;
	private String mPackageName;
	

	public MTAppInfo(MTDomain domain, String name,String imageurl, String packageName)
	{
		this.mDomain = domain;
		this.mName = name;
		this.mImageUrl = imageurl;
		this.mPackageName = packageName;
	}

	public MTDomain getDomain() {
		return mDomain;
	}
	public String getName() {
		return mName;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public String getPackageName() {
		return mPackageName;
	}
	
	
	

}
