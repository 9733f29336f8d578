/*
 * Shows an editable form of doctor and hospital contact details, fills it from PreferenceUtil when
 * the activity is created, and writes it back when the fragment stops. onActivityCreated binds the
 * seven EditText fields before populateFields reads them, so the fields must be bound first.
 * saveDoctorInfo stores trimmed values for both groups, shows a confirmation toast and then starts
 * a background task.
 */
package org.renbenex.iamexpecting.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import java.util.Map;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTViewUtil;

public class DoctorInfoFragment extends MTFragment implements C.PregnancyData
{
	/**
	 * These stay null until onActivityCreated binds them, and both populateFields and
	 * saveDoctorInfo dereference every one of them.
	 */
	private EditText mDoctorName, mDoctorPhone1, mDoctorPhone2, mDoctorAddress,
			mHospitalName, mHospitalPhone, mHospitalAddress;
	@Override
	public int getLayoutResourceId() 
	{
		return R.layout.doctor_info;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mDoctorName = (EditText) findViewById(R.id.et_doctor_name);
		mDoctorPhone1 = (EditText) findViewById(R.id.et_doctor_phone1);
		mDoctorPhone2 = (EditText) findViewById(R.id.et_doctor_phone2);
		mDoctorAddress = (EditText) findViewById(R.id.et_doctor_address);
		
		mHospitalName = (EditText) findViewById(R.id.et_hospital_name);
		mHospitalPhone = (EditText) findViewById(R.id.et_hospital_phone);
		mHospitalAddress = (EditText) findViewById(R.id.et_hospital_address);
		
		// Called only after all seven fields are bound, because populateFields calls setText on
		// each of them.
		populateFields();
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		// The form is saved, and the toast shown, on every stop, so edits persist whenever the
		// fragment leaves view without a separate save action.
		saveDoctorInfo();
	}
	
	private void populateFields()
	{
		// The keys used below must match the ones PreferenceUtil stores under; a key missing from
		// the map gives null from Map.get, and that null is passed straight to setText.
		Map<String, String> mDoctorInfo = PreferenceUtil.getDoctorInfo();
		
		mDoctorName.setText(mDoctorInfo.get("doctor_name"));
		mDoctorPhone1.setText(mDoctorInfo.get("doctor_phone_1"));
		mDoctorPhone2.setText(mDoctorInfo.get("doctor_phone_2"));
		mDoctorAddress.setText(mDoctorInfo.get("doctor_address"));
		
		Map<String, String> mHospitalInfo = PreferenceUtil.getHospitalInfo();
		
		mHospitalName.setText(mHospitalInfo.get("hospital_name"));
		mHospitalPhone.setText(mHospitalInfo.get("hospital_phone"));
		mHospitalAddress.setText(mHospitalInfo.get("hospital_address"));
	}
	
	private synchronized void saveDoctorInfo() 
	{
		String name = mDoctorName.getText().toString().trim();
		String phone1 = mDoctorPhone1.getText().toString().trim();
		String phone2 = mDoctorPhone2.getText().toString().trim();
		String address = mDoctorAddress.getText().toString().trim();
		
		PreferenceUtil.saveDoctorInfo(name, phone1, phone2, address);
		
		// The locals are reused for the hospital values; phone2 still holds the doctor's second
		// phone but is not passed to saveHospitalInfo.
		name = mHospitalName.getText().toString().trim();
		phone1 = mHospitalPhone.getText().toString().trim();
		address = mHospitalAddress.getText().toString().trim();
		
		PreferenceUtil.saveHospitalInfo(name, phone1, address);
		
		MTViewUtil.showToast(getActivity(), R.string.doctor_save_confirmation);
		
		// An AsyncTask instance can run only once, so a new task is built on each save.
		SyncUserSettingsTask syncSettings = new SyncUserSettingsTask();
		syncSettings.execute("");
	}
	
	private class SyncUserSettingsTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected synchronized String doInBackground(String... params) 
		{
			return null;
		}
		
	}

}
