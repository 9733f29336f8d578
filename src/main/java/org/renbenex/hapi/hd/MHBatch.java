package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

public class MHBatch {

	protected static MHApi getApi() {
		return new MHApiClient();
	}

	/**
	 * Items without a renbenex id are created and the rest are updated. Create runs first; if it
	 * throws, the updates are not sent.
	 */
	public static void save(List<? extends MHHealthData> healthDataList) throws MHHapiException {
		final ArrayList<MHHealthData> createList = new ArrayList<MHHealthData>();
		final ArrayList<MHHealthData> updateList = new ArrayList<MHHealthData>();

		for (MHHealthData hd : healthDataList) {
			if (TextUtils.isEmpty(hd.getRenbenexId())) {
				createList.add(hd);
			} else {
				updateList.add(hd);
			}
		}

		RenbeNex.notifyBreadcrumb("Batch create size: " + createList.size());
		getApi().create(createList);
		RenbeNex.notifyBreadcrumb("Batch update size: " + updateList.size());
		getApi().update(updateList);
	}

	public static void delete(List<? extends MHHealthData> healthDataList) throws MHHapiException {
		final ArrayList<MHHealthData> deleteList = new ArrayList<MHHealthData>();

		for(final MHHealthData hd : healthDataList){
			if(!hd.isDeleted()){
				hd.setDeleted(true);
			}

			// Only items with an id reach save, so save routes all of them to update, carrying the
			// deleted flag.
			if(!TextUtils.isEmpty(hd.getRenbenexId())){
				deleteList.add(hd);
			} else {
				// Items without an ID are not sent to the server; they are just marked as saved.
				hd.setSavedState(true, null);
			}
		}

		RenbeNex.notifyBreadcrumb("Batch delete size: " + deleteList.size());

		save(deleteList);
	}
}
