/*
 * Declares the health-data operations: create and update send lists of MHHealthData, while the
 * read overloads and readPage return the server's reply as a String. MHApiClient implements it
 * over HTTP.
 */
package org.renbenex.hapi.hd;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.MHHapiException;

/**
 * Top level interface for calls into the Data Access API.
 */
public interface MHApi {

	void create(List<MHHealthData> healthDataList) throws MHHapiException;

	void update(List<MHHealthData> healthDataList) throws MHHapiException;

	String read(List<String> stringList) throws MHHapiException;

	String read(Date startDate, Date endDate, List<String> stringList) throws MHHapiException;

	String read(Date startDate, Date endDate, Date updatedAfter, List<String> stringList)
			throws MHHapiException;
	
	/**
	 * In MHApiClient, a perPage of zero or less is replaced by 100.
	 */
	String read(Date startDate, Date endDate, Date updatedAfter, List<String> stringList, int perPage)
			throws MHHapiException;

	String readPage(String queryId, int pageNumber) throws MHHapiException;
}
