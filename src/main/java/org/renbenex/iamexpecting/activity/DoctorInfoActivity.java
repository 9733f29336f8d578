/*
 * Edit form for the user's doctor and hospital contact details, stored through PreferenceUtil.
 * onCreate binds the seven text fields, fills them from the stored doctor and hospital maps, and
 * then wires the save button. Pressing save reads back the trimmed text, writes both groups, shows
 * a confirmation toast and closes the screen.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener, C.PregnancyData
{
	private EditText mDoctorName;
	private EditText mDoctorPhone1;
	private EditText mDoctorPhone2;
	private EditText mDoctorAddress;
	private EditText mHospitalName;
	private EditText mHospitalPhone;
	private EditText mHospitalAddress;
	private Button mSaveBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info);
		
		mDoctorName = (EditText) findViewById(R.id.et_doctor_name);
		mDoctorPhone1 = (EditText) findViewById(R.id.et_doctor_phone1);
		mDoctorPhone2 = (EditText) findViewById(R.id.et_doctor_phone2);
		mDoctorAddress = (EditText) findViewById(R.id.et_doctor_address);
		mHospitalName = (EditText) findViewById(R.id.et_hospital_name);
		mHospitalPhone = (EditText) findViewById(R.id.et_hospital_phone);
		mHospitalAddress = (EditText) findViewById(R.id.et_hospital_address);
		
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		
		// The fields are filled before the listener is attached, so the form shows the stored
		// values before any save can run.
		populateFields();
		
		mSaveBtn.setOnClickListener(this);
	}
	
	private void populateFields()
	{
		// These keys must match the ones PreferenceUtil writes; a missing key gives null, which
		// setText shows as an empty field.
		Map<String, String> doctorInfo = PreferenceUtil.getDoctorInfo(this);
		mDoctorName.setText(doctorInfo.get("doctor_name"));
		mDoctorPhone1.setText(doctorInfo.get("doctor_phone_1"));
		mDoctorPhone2.setText(doctorInfo.get("doctor_phone_2"));
		mDoctorAddress.setText(doctorInfo.get("doctor_address"));
		
		Map<String, String> hospitalInfo = PreferenceUtil.getHospitalInfo(this);
		mHospitalName.setText(hospitalInfo.get("hospital_name"));
		mHospitalPhone.setText(hospitalInfo.get("hospital_phone"));
		mHospitalAddress.setText(hospitalInfo.get("hospital_address"));
	}
	
	private synchronized void saveDoctorInfo()
	{
		// Every value is trimmed, so input made only of spaces is saved as an empty string.
		String name = mDoctorName.getText().toString().trim();
		String phone1 = mDoctorPhone1.getText().toString().trim();
		String phone2 = mDoctorPhone2.getText().toString().trim();
		String address = mDoctorAddress.getText().toString().trim();
		PreferenceUtil.saveDoctorInfo(this, name, phone1, phone2, address);
		
		// The doctor locals are reused for the hospital group, which has no second phone, so only
		// name, phone1 and address are passed on.
		name = mHospitalName.getText().toString().trim();
		phone1 = mHospitalPhone.getText().toString().trim();
		address = mHospitalAddress.getText().toString().trim();
		PreferenceUtil.saveHospitalInfo(this, name, phone1, address);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Persist, confirm, then finish, so the toast appears only after both groups have been
			// written.
			case R.id.btn_save:
				saveDoctorInfo();
				Toast.makeText(this, getResources().getString(R.string.doctor_save_confirmation), Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}
}
