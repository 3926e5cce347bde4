/*
 * Keeps an ordered list of image URLs; duplicates are allowed, and remove drops only the first
 * match.
 */
package cn.com.renrovan.base.util;

import java.util.ArrayList;
import java.util.List;

public class UpImageHelper {
	private List<String> mims = new ArrayList<String>();

	public void addImageUrl(String imageUrl) {
		mims.add(imageUrl);
	}

	public void remove(String imageUrl){
		mims.remove(imageUrl);
	}

	public boolean isHas(String imageUrl){
		return mims.contains(imageUrl);
	}

	public int getSize(){
		return mims.size();
	}

	public List<String> getImages() {
		return mims;
	}

	public void clear(){
		// Swaps in a new list, so lists from earlier getImages calls keep their entries.
		mims = new ArrayList<String>();
	}

}
